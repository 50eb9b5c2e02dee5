package com.lorretix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. Starts MainActivity as the launcher does, past
 * the splash, then the home tab with its feed from the stand-in server, and writes each screen
 * under target/screens/. Run: mvn -B test -Dtest=AppStart (not a test: the plain test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		if (System.getProperty("http.proxyHost") == null) {
			TestHost.server();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen: " + TestHost.screen(main, "launch"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final HomeActivity home = TestHost.startTab(main, "home", HomeActivity.class);
		TestHost.waitFor(() -> ((ListView) home.findViewById(R.id.gridview)).getCount() > 3);
		// let the pictures arrive, then draw once to start their fade-in, as a frame would
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		TestHost.screen(home, "home");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("screen: " + TestHost.screen(main, "main"));
		System.out.println("screen: " + TestHost.screen(home, "home"));
	}
}

package com.lorretix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Does the host's part for the tests and the start: the stand-in server, the tab host, the main looper. */
public class TestHost {
	static StandInServer server;

	/**
	 * Starts the stand-in server in-process once and points the app at it through the JVM's proxy setting.
	 * Windows open in touch mode, as on a phone (Robolectric's windows start out of it).
	 */
	public static synchronized StandInServer server() throws IOException {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out waiting");
	}

	/** A step of a test. */
	public interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step while a connection opened on the main thread throws NetworkOnMainThreadException, as on a
	 * phone: every connection of the app asks the JVM's proxy selector first.
	 */
	public static void mainThreadRefusesNetwork(Step step) throws Exception {
		final ProxySelector given = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				return given.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				given.connectFailed(uri, address, e);
			}
		});
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(given);
		}
	}

	/** Starts the activity of MainActivity's tab, from the intent the tab records, as the real tab host would. */
	public static <T extends Activity> T startTab(MainActivity main, String tag, Class<T> type) {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws the activity's window into a PNG under target/screens/ and gives its path. */
	public static File screen(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}

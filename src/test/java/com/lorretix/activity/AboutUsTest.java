/*
 * Opens the fifth side-menu item from MainActivity and starts AboutUs with the recorded intent. It
 * checks that the WebView loaded the about page with JavaScript enabled.
 */
package com.lorretix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
	@Test
	public void loadsAboutPage() throws Exception {
		TestHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		// populateItems has the shadow create the menu rows, so getChildAt(4) returns a view to
		// click.
		shadowOf(menu).populateItems();
		menu.getChildAt(4).performClick();
		AboutUs about = Robolectric.buildActivity(AboutUs.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) about.findViewById(R.id.web);
		assertEquals("http://portal.example/aboutus.php", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
}

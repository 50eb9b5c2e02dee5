/*
 * Checks binding and unbinding of both share services from the share settings screen, and that a
 * stored binding whose expiry has passed is shown and treated as unbound. authorize plays the web
 * view's part: it fetches the binding screen's last loaded URL with redirects turned off and hands
 * the redirect target to the screen's WebViewClient. ShareMainActivityTest reuses it. rows and
 * bund re-read the settings list after every change, so button texts can be checked alongside the
 * keys in the "dreamshare" preferences.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.OAuthV2;
import com.fenmevik.share.tencent.TencentWebView;
import com.fenmevik.share.xinlang.utils.DialogUtils;
import com.lorretix.photos.util.Utils;
import com.sina.weibo.net.AccessToken;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSetActivityTest {
	@Before
	public void setUp() throws Exception {
		// Makes the binding screens' authorize URLs reach the in-process server through the proxy.
		TestHost.server();
	}

	/** Hands the stand-in's answer to the binding screen's authorize URL to its WebViewClient, as the WebView would. */
	static void authorize(final Activity binder) throws Exception {
		WebView web = (WebView) binder.findViewById(R.id.web);
		// The connection uses the http.proxy properties TestHost.server sets, so the request goes
		// to the in-process server.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// With redirects off, the server's redirect response is kept and its Location header can
		// be read; getHeaderField is what actually sends the request.
		c.setInstanceFollowRedirects(false);
		// The redirect target is passed straight to shouldOverrideUrlLoading, because
		// Robolectric's WebView does not load pages itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		// The binding screen finishes once it has handled that URL; waitFor lets any work it
		// started off the main thread complete.
		TestHost.waitFor(() -> binder.isFinishing());
	}

	private static ListView rows(ActivityController<ShareSetActivity> c) {
		// Pausing and then resuming before each read lets whatever the screen does on resume run
		// before the rows are read, which matters after preferences change.
		c.pause().resume();
		ListView list = (ListView) c.get().findViewById(R.id.share_list);
		// populateItems makes Robolectric add the adapter's rows as real children, so getChildAt
		// can reach them.
		shadowOf(list).populateItems();
		return list;
	}

	private static Button bund(ActivityController<ShareSetActivity> c, int row) {
		// Every call rebuilds the list, so the button returned always reflects the current binding
		// state.
		return (Button) rows(c).getChildAt(row).findViewById(R.id.bund);
	}

	@Test
	public void bindsAndUnbindsBothServices() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		shadowOf(menu).populateItems();
		// Row 0 of MainActivity's menu opens the share settings screen.
		menu.getChildAt(0).performClick();
		ActivityController<ShareSetActivity> c = Robolectric.buildActivity(ShareSetActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ShareSetActivity set = c.get();
		SharedPreferences prefs = set.getSharedPreferences("dreamshare", 0);
		// bind holds R.string.bound's text, which the button shows while a service is not bound;
		// unbind holds R.string.unbound's text, which it shows once bound.
		String bind = set.getString(R.string.bound), unbind = set.getString(R.string.unbound);
		assertEquals(bind, bund(c, 0).getText().toString());

		bund(c, 0).performClick();
		// Row 0 opens its binding screen with a plain start, while row 1 below uses a start for
		// result, so the two intents are fetched differently.
		authorize(Robolectric.buildActivity(SplashActivity.class, shadowOf(set).getNextStartedActivity()).setup().get());
		assertEquals(set.getString(R.string.bund_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.contains("sina") && prefs.contains("sinaUser"));

		bund(c, 1).performClick();
		Intent tencent = shadowOf(set).getNextStartedActivityForResult().intent;
		TencentWebView web = Robolectric.buildActivity(TencentWebView.class, tencent).setup().get();
		authorize(web);
		// Cleared so that the toast checked next can only come from handing the result back.
		ShadowToast.reset();
		// The settings screen gets the binding screen's result only through receiveResult;
		// Robolectric does not deliver it by itself.
		shadowOf(set).receiveResult(tencent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(set.getString(R.string.bund_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.contains("tencent") && prefs.contains("tencentUser"));

		assertEquals(unbind, bund(c, 0).getText().toString());
		assertEquals(unbind, bund(c, 1).getText().toString());
		assertTrue(((TextView) rows(c).getChildAt(1).findViewById(R.id.shareitem)).getText().toString().endsWith("(xiaoyu_dream)"));

		// Clicking a bound row's button unbinds at once, with no binding screen, so both
		// preference keys go away and both buttons revert.
		bund(c, 0).performClick();
		bund(c, 1).performClick();
		assertFalse(prefs.contains("sina") || prefs.contains("tencent"));
		assertEquals(bind, bund(c, 0).getText().toString());
		assertEquals(bind, bund(c, 1).getText().toString());
	}

	/** A kept binding whose absolute expiry is past counts as unbound in share settings, shareTo and the comment screen. */
	@Test
	public void expiredBindingCountsAsUnbound() throws Exception {
		ActivityController<ShareSetActivity> c = Robolectric.buildActivity(ShareSetActivity.class).setup();
		ShareSetActivity set = c.get();
		// One thousand before Utils.getSystemTime, stored as an absolute expiry, so both bindings
		// have already lapsed.
		String past = String.valueOf(Utils.getSystemTime() - 1000);
		AccessToken sina = new AccessToken("t", "s");
		sina.setExpiresIn(past);
		OAuthV2 tencent = new OAuthV2();
		tencent.setExpiresIn(past);
		tencent.setStatus(0);
		// Both bindings are saved after setup; the pause and resume inside bund are what make the
		// list pick them up.
		Utils.saveToShare(set, sina, "sina");
		Utils.saveToShare(set, tencent, "tencent");

		assertEquals(set.getString(R.string.bound), bund(c, 0).getText().toString());
		assertEquals(set.getString(R.string.bound), bund(c, 1).getText().toString());
		// An expired binding's button starts the binding screen again instead of unbinding.
		bund(c, 0).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		for (int which = 0; which < 2; which++) {
			// Each dialog item must open that service's binding screen, not the share screen.
			DialogUtils.shareTo(set, "title", "", "");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			assertEquals((which == 0 ? SplashActivity.class : TencentWebView.class).getName(),
					shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}

		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
		((TextView) comment.findViewById(R.id.edit_comment)).setText("hi");
		comment.findViewById(R.id.send).performClick();
		// Every service in the comment screen's dialog must end with R.string.unbounded's text in
		// parentheses.
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		for (CharSequence item : items) {
			assertTrue(item.toString().endsWith("(" + set.getString(R.string.unbounded) + ")"));
		}
	}
}

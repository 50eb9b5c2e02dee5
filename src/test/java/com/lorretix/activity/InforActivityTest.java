/*
 * Tests the article detail screen, InforActivity, opened with an "extra_data" path as HomeActivity
 * passes it. open waits until the activity either finishes or fills its time field, so it returns
 * for both a loaded and a missing article. bind saves a Sina AccessToken and a UserInfo through
 * Utils.saveToShare. comment types the text, presses send and picks the first entry of the account
 * dialog. An unexpired binding lets the comment reach the server, while an expired one sends the
 * user to SplashActivity. The count label is checked against the server's comment list filtered by
 * cid and mid.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenmevik.share.sina.SplashActivity;
import com.lorretix.model.UserInfo;
import com.lorretix.photos.util.Utils;
import com.sina.weibo.net.AccessToken;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InforActivityTest {
	/** Opens the detail as HomeActivity does, with the item's viewnews, and waits for the worker. */
	static InforActivity open(String viewnews) throws Exception {
		TestHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InforActivity.class).putExtra("extra_data", viewnews);
		final InforActivity a = Robolectric.buildActivity(InforActivity.class, intent).setup().get();
		// The time field stays empty until the page is filled. Finishing is the other way out, for
		// an id the server lacks, as id 999 shows below.
		TestHost.waitFor(() -> a.isFinishing() || text(a, R.id.time).length() > 0);
		return a;
	}

	static String text(InforActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Binds Sina with an expiry, and seeded app user 1000, as the binding screens save them. */
	static void bind(InforActivity a, long expiresAt) {
		AccessToken token = new AccessToken("t5", "");
		// expiresAt is an absolute time in milliseconds, passed as a string. The tests pass now
		// plus an hour for a live binding and now minus one second for an expired one.
		token.setExpiresIn(String.valueOf(expiresAt));
		Utils.saveToShare(a, token, "sina");
		UserInfo user = new UserInfo();
		user.setUserID("1000");
		Utils.saveToShare(a, user, "sinaUser");
	}

	/** Types the comment, presses send and picks Sina in the account dialog. */
	static void comment(InforActivity a, String words) {
		((TextView) a.findViewById(R.id.edit_comment)).setText(words);
		a.findViewById(R.id.sendcomment).performClick();
		// This needs the account dialog to be showing. With no dialog, getLatestAlertDialog gives
		// null and the call fails.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void photoArticleShowsTextPhotosAndTakesComment() throws Exception {
		StandInServer server = TestHost.server();
		final InforActivity a = open("view.php?id=3");
		assertEquals("组图：城市里的追梦人", text(a, R.id.title));
		assertEquals("2013-06-03 08:00", text(a, R.id.time));
		assertEquals("清晨的街头，每个人都在为梦想奔忙。", text(a, R.id.connext));
		assertEquals(3, ((ViewPager) a.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.thumbnail_bg).getVisibility());
		int n = 0;
		// Counts the comments the server already has for cid 1 and mid 3. The label is then
		// checked as n followed by its text, so no fixed number is assumed.
		for (Map<String, String> c : server.comments()) if ("1".equals(c.get("cid")) && "3".equals(c.get("mid"))) n++;
		assertEquals(n + "评论", text(a, R.id.send));

		// An expiry one hour ahead keeps the token valid while the comment is sent.
		bind(a, System.currentTimeMillis() + 3600000);
		final String words = "t5 评论 " + System.nanoTime();
		comment(a, words);
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server's last comment is the one just sent. Its userid of 1000 comes from the user
		// that bind saved.
		Map<String, String> got = server.comments().get(server.comments().size() - 1);
		assertEquals(words, got.get("content"));
		assertEquals("1", got.get("cid"));
		assertEquals("3", got.get("mid"));
		assertEquals("1000", got.get("userid"));
		assertEquals(a.getString(R.string.comment1_ok), ShadowToast.getTextOfLatestToast());
		// Each successful send raises the label by one, so the second comment below brings it to n
		// + 2.
		assertEquals((n + 1) + "评论", text(a, R.id.send));
		// Clearing the toasts makes the next wait pass only on the second send's toast.
		ShadowToast.reset();
		comment(a, words + " 2");
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals((n + 2) + "评论", text(a, R.id.send));
	}

	@Test
	public void emptyCommentExpiredBindingAndMissingArticle() throws Exception {
		InforActivity a = open("view.php?id=1");
		a.findViewById(R.id.sendcomment).performClick();
		assertEquals(a.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());

		// An expiry one second in the past marks the binding as expired. The send then starts
		// SplashActivity with the sendcomment flag instead of posting the comment.
		bind(a, System.currentTimeMillis() - 1000);
		comment(a, "x");
		Intent bindFirst = shadowOf(a).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), bindFirst.getComponent().getClassName());
		assertTrue(bindFirst.getBooleanExtra("sendcomment", false));

		// For an id the server does not have, the detail finishes and shows the no-data toast.
		// open returns as soon as finishing is true.
		assertTrue(open("view.php?id=999").isFinishing());
		assertEquals(a.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
	}
}

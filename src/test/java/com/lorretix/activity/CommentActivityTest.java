/*
 * Tests CommentActivity for one person's comments. open builds the intent by id, rows reads the
 * texts between header and footer views, get sends one request without following redirects, and
 * count tallies server comments with cid 2 for a person. The tests cover paging ten at a time,
 * posting after binding a sina account through SplashActivity's web login, and a send that fails
 * with a stored tencent token.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.OAuthV2;
import com.lorretix.photos.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	/** CommentActivity with the intent PlayerDetailActivity builds for a person. */
	static CommentActivity open(String person) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", person);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/** The comment texts the list shows. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Header views come first and footers last in the adapter, so this range covers only
		// comment rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.user_comment)).getText().toString());
		}
		return texts;
	}

	static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed so the caller can read the Location header. getResponseCode
		// makes the request go out.
		c.setInstanceFollowRedirects(false);
		c.getResponseCode();
		return c;
	}

	static long count(StandInServer server, String person) {
		// A comment counts when its cid is 2 and its mid is the person id. Each post below with
		// id=4 should add one such comment.
		return server.comments().stream().filter(c -> "2".equals(c.get("cid")) && person.equals(c.get("mid"))).count();
	}

	@Test
	public void listsTenThenMoreThenNoMore() throws Exception {
		StandInServer server = TestHost.server();
		// Eleven posts push this person past one page of ten. The flag is the md5 of the user id
		// followed by the server token.
		for (int i = 1; i <= 11; i++) {
			get("http://comments.example/postcomment.php?cid=2&id=4&comment=" + URLEncoder.encode("t4 more " + i, "UTF-8")
					+ "&userid=1000&flag=" + StandInServer.md5("1000" + server.token()));
		}
		final long total = count(server, "4");
		CommentActivity activity = open("4");
		final ListView list = (ListView) activity.findViewById(R.id.commentlistview);
		TestHost.waitFor(() -> rows(list).size() == 10);
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals("t4 more 11", rows(list).get(0));
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.getmore).performClick();
		// until the handler tells the list, the adapter keeps the count the list has laid out
		Thread.sleep(1500);
		// ListView fails when its adapter's count changes without a notification, so the adapter
		// must not grow before the handler tells the list.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		TestHost.waitFor(() -> rows(list).size() == total);
		assertEquals("t4 more 1", rows(list).get(10));
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.getmore).performClick();
		TestHost.waitFor(() -> activity.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(total, rows(list).size());
	}

	@Test
	public void postsAfterBindingSina() throws Exception {
		StandInServer server = TestHost.server();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", "6");
		ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, open).setup();
		// away to another screen and back before sending: one broadcast still sends once
		controller.pause().resume();
		final CommentActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.commentlistview);
		TestHost.waitFor(() -> !activity.mProgressDialog.isShowing());
		activity.findViewById(R.id.send).performClick();
		// An empty comment must be refused with a toast and must open no dialog, so the latest
		// dialog is still the progress one.
		assertEquals(activity.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == activity.mProgressDialog);

		final String text = "t4 comment " + System.nanoTime();
		((EditText) activity.findViewById(R.id.edit_comment)).setText(text);
		activity.findViewById(R.id.send).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// The first choice is marked unbounded. Picking it starts SplashActivity with sendcomment
		// set, so the comment is sent after binding.
		assertTrue(shadowOf(choose).getItems()[0].toString().contains(activity.getString(R.string.unbounded)));
		shadowOf(choose).clickOnItem(0);
		Intent bind = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(bind.getBooleanExtra("sendcomment", false));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, bind).setup().get();
		WebView web = (WebView) splash.findViewById(R.id.web);
		// The WebView's last URL is the login page. Requesting it without following redirects
		// yields the Location the browser would be sent to.
		String location = get(shadowOf(web).getLastLoadedUrl()).getHeaderField("Location");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		TestHost.waitFor(() -> rows(list).contains(text) && !activity.mProgressDialog.isShowing());
		// The uid is in the Location's fragment. Prefixing ? lets Uri read that fragment as a
		// query string.
		String uid = Uri.parse("?" + Uri.parse(location).getFragment()).getQueryParameter("uid");
		String userid = null;
		// The server user with type sina and the matching uid supplies the userid the stored
		// comment must carry.
		for (Map<String, String> u : server.users()) {
			if ("sina".equals(u.get("type")) && uid.equals(u.get("uid"))) userid = u.get("userid");
		}
		int stored = 0;
		for (Map<String, String> c : server.comments()) {
			if (text.equals(c.get("content"))) {
				stored++;
				assertEquals(userid, c.get("userid"));
			}
		}
		// One stored comment and one listed row show that the pause and resume before the send did
		// not send it twice.
		assertEquals(1, stored);
		assertEquals(1, Collections.frequency(rows(list), text));
	}

	@Test
	public void sendWithoutStoredUserFails() throws Exception {
		TestHost.server();
		final CommentActivity activity = open("6");
		TestHost.waitFor(() -> !activity.mProgressDialog.isShowing());
		OAuthV2 tencent = new OAuthV2();
		tencent.setName("tq");
		// 3600000 ms puts the expiry one hour ahead, so the token is still valid when the send
		// picks the second option.
		tencent.setExpiresIn(String.valueOf(Utils.getSystemTime() + 3600000));
		Utils.saveToShare(activity, tencent, "tencent");
		((EditText) activity.findViewById(R.id.edit_comment)).setText("no user");
		activity.findViewById(R.id.send).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestHost.waitFor(() -> !activity.mProgressDialog.isShowing());
		assertEquals(activity.getString(R.string.comment1_fail), ShadowToast.getTextOfLatestToast());
	}
}

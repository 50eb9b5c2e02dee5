/*
 * Drives the share flow under Robolectric. From an article screen the test picks a service, binds
 * it through that service's binding screen, then opens the share screen and posts through the
 * in-process server that TestHost starts and the JVM proxy points at. That server is static and
 * keeps every post across all tests, so each sent text carries a nanoTime stamp and send finds its
 * own post by text. Two further tests check the character counter with the refusal of over-long
 * text, and that the weibo runner calls back off the calling thread.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.TencentWebView;
import com.sina.weibo.net.AsyncWeiboRunner;
import com.sina.weibo.net.Weibo;
import com.sina.weibo.net.WeiboException;
import com.sina.weibo.net.WeiboParameters;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareMainActivityTest {
	@Before
	public void setUp() throws Exception {
		// Needed before any screen loads, because the app reaches the network only through the
		// proxy properties this call sets on first use.
		TestHost.server();
	}

	/** Clicks the article's share control and picks a service in the dialog DialogUtils.shareTo shows. */
	private static Intent share(InforActivity infor, int service) {
		infor.findViewById(R.id.share).performClick();
		// Items 0 and 1 of the dialog are the two services, in the same order as services[] and
		// binders[] in the caller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(service);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// what this click started: the binding screen while the service is unbound, the share
		// screen once it is bound.
		return shadowOf(infor).getNextStartedActivity();
	}

	/** Sends new text from the share screen (without its picture when asked), gives the stand-in's post. */
	private static Map<String, String> send(final Intent intent, boolean dropPicture) throws Exception {
		// A one-element array lets the lambda hand the built activity out, since a lambda cannot
		// assign a local variable.
		final ShareMainActivity[] opened = new ShareMainActivity[1];
		// as on a phone, with no network on the main thread; sending waits for the picture
		TestHost.mainThreadRefusesNetwork(() -> {
			opened[0] = Robolectric.buildActivity(ShareMainActivity.class, intent).setup().get();
			// waitFor pumps the main looper while the network guard is still on, so the picture
			// can finish loading here, and any connection the screen opens on the main thread
			// fails this step.
			TestHost.waitFor(() -> opened[0].findViewById(R.id.send).isEnabled());
		});
		final ShareMainActivity screen = opened[0];
		if (dropPicture) {
			screen.findViewById(R.id.ivDelPic).performClick();
			// Removing the picture asks for confirmation; the positive button confirms it, and
			// idling the looper runs whatever that click posted.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The nanoTime stamp keeps the text unique among all posts the shared server has kept.
		// Only the part before the first full-width '（' is typed, while the post searched for
		// below must carry the whole formatted string.
		String text = String.format(screen.getString(R.string.share_content), "t7 " + System.nanoTime());
		((TextView) screen.findViewById(R.id.share_content)).setText(text.substring(0, text.indexOf('（')));
		// Cleared so that the toast count below sees only the toast from this send.
		ShadowToast.reset();
		screen.findViewById(R.id.send).performClick();
		// The screen must close and a toast must appear; that toast's custom view must then carry
		// share_ok in its send_result text.
		TestHost.waitFor(() -> screen.isFinishing() && ShadowToast.shownToastCount() > 0);
		assertEquals(screen.getString(R.string.share_ok),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.send_result)).getText().toString());
		// Returns the first post with this text; if none matches, the test fails instead of
		// returning null.
		for (Map<String, String> post : TestHost.server().posts()) {
			if (post.get("text").equals(text)) return post;
		}
		throw new AssertionError("not posted: " + text);
	}

	@Test
	public void sharesAnArticleToEachService() throws Exception {
		// The test opens article 7 and waits until the send view's text starts with digits before
		// sharing.
		final InforActivity infor = Robolectric.buildActivity(InforActivity.class,
				new Intent().putExtra("extra_data", "view.php?id=7")).setup().get();
		TestHost.waitFor(() -> ((TextView) infor.findViewById(R.id.send)).getText().toString().matches("\\d+.*"));
		String[] services = { "sina", "tencent" };
		Class<?>[] binders = { SplashActivity.class, TencentWebView.class };
		for (int i = 0; i < 2; i++) {
			// Nothing is bound yet, so the first pick must open the binding screen; authorizing
			// there stores the binding, and a second pick of the same row reaches the share
			// screen.
			Intent bind = share(infor, i);
			assertEquals(binders[i].getName(), bind.getComponent().getClassName());
			ShareSetActivityTest.authorize(Robolectric.buildActivity(binders[i].asSubclass(Activity.class), bind).setup().get());
			Intent intent = share(infor, i);
			assertEquals(services[i], intent.getStringExtra("type"));
			// The share intent names the article's picture, n7.png for article 7.
			assertEquals("n7.png", intent.getStringExtra("image"));
			Map<String, String> post = send(intent, false);
			assertEquals(services[i], post.get("service"));
			assertFalse(post.get("pic").isEmpty());
			// A second share screen is opened from the same intent, this time with the picture
			// removed, and its post must have an empty pic field.
			assertEquals("", send(intent, true).get("pic"));
		}
	}

	@Test
	public void counterFollowsTheTextAndOver140IsRefused() throws Exception {
		Intent intent = new Intent().putExtra("type", "sina").putExtra("title", "残疾青年自学成才开网店");
		ShareMainActivity screen = Robolectric.buildActivity(ShareMainActivity.class, intent).setup().get();
		TextView limit = (TextView) screen.findViewById(R.id.tv_text_limit);
		TextView content = (TextView) screen.findViewById(R.id.share_content);
		// With this title and no typed text, the counter starts at 129.
		assertEquals("129", limit.getText().toString());
		content.setText(new String(new char[141]).replace('\0', 'a'));
		// At 141 characters the counter shows the excess, 1, in red; at exactly 140 it turns black
		// again.
		assertEquals("1", limit.getText().toString());
		assertEquals(Color.RED, limit.getCurrentTextColor());
		content.setText(new String(new char[140]).replace('\0', 'a'));
		assertEquals(screen.getResources().getColor(R.color.black), limit.getCurrentTextColor());
		content.setText(new String(new char[141]).replace('\0', 'a'));
		// The post count is taken first, so the refused send must add nothing to the shared
		// server's list.
		int before = TestHost.server().posts().size();
		screen.findViewById(R.id.send).performClick();
		assertEquals("已超1字", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(before, TestHost.server().posts().size());
	}

	/** The weibo runner that ShareMainActivity posts through answers on its own thread, not the caller's. */
	@Test
	public void weiboRunnerAnswersOnItsOwnThread() throws Exception {
		// An AtomicReference is used because the callback writes from another thread while waitFor
		// reads on the test thread.
		final AtomicReference<Thread> answered = new AtomicReference<Thread>();
		WeiboParameters params = new WeiboParameters();
		params.add("status", "t14");
		// Each of the three callbacks records its thread, so success, an IO error and an API error
		// all count; only the answering thread is checked.
		new AsyncWeiboRunner(Weibo.getInstance()).request(RuntimeEnvironment.getApplication(),
				Weibo.SERVER + "statuses/update.json", params, "POST", new AsyncWeiboRunner.RequestListener() {
					public void onComplete(String response) {
						answered.set(Thread.currentThread());
					}

					public void onIOException(IOException e) {
						answered.set(Thread.currentThread());
					}

					public void onError(WeiboException e) {
						answered.set(Thread.currentThread());
					}
				});
		TestHost.waitFor(() -> answered.get() != null);
		// assertNotSame compares the two Thread objects by identity.
		assertNotSame(Thread.currentThread(), answered.get());
	}
}

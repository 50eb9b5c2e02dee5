/*
 * Drives the feedback screen end to end. Menu row 2 of MainActivity starts FeedBack, and the test
 * replays that intent to build a real activity. An empty comment is refused with a toast, and a
 * blank one gets the failure toast without reaching the server. A real comment with a contact is
 * recorded by the server, after which the screen shows a thank-you toast and finishes.
 */
package com.lorretix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	@Test
	public void emptyRefusedBlankFailsTextSent() throws Exception {
		StandInServer server = TestHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		// populateItems lays out the list so that getChildAt can return the menu row views to
		// click.
		shadowOf(menu).populateItems();
		menu.getChildAt(2).performClick();
		FeedBack f = Robolectric.buildActivity(FeedBack.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// This count is the baseline, and the new entry is expected at index before. The checks
		// therefore hold however many entries the server already has.
		int before = server.feedback().size();

		f.findViewById(R.id.comment_commit).performClick();
		assertEquals(f.getString(R.string.input_please), ShadowToast.getTextOfLatestToast());
		((TextView) f.findViewById(R.id.edit_comment)).setText("  ");
		f.findViewById(R.id.comment_commit).performClick();
		// Spaces pass the empty check but still fail. waitFor polls until the failure toast
		// appears, and the server's count must stay unchanged.
		TestHost.waitFor(() -> f.getString(R.string.commint_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(f.isFinishing());
		assertEquals(before, server.feedback().size());

		String text = "反馈-" + System.nanoTime();
		((TextView) f.findViewById(R.id.edit_comment)).setText(text);
		((TextView) f.findViewById(R.id.edit_contact)).setText("qq 10001");
		f.findViewById(R.id.comment_commit).performClick();
		// the tap returns at once: the feedback goes out on a thread of its own
		assertFalse(f.isFinishing());
		TestHost.waitFor(() -> f.isFinishing());
		// The first entry added after the baseline is the feedback sent by this test.
		Map<String, String> sent = server.feedback().get(before);
		assertEquals(text, sent.get("content"));
		assertEquals("qq 10001", sent.get("contact"));
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
	}
}

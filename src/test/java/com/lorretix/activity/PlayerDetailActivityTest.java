/*
 * Tests PlayerDetailActivity as reached from the cheer ranking list built by
 * CheerActivityTest.ranking. Tapping the first ranked row starts the detail, and the test replays
 * that intent to build a real activity. The loaded page shows the player's name and description
 * and a comment count equal to the server's comments with cid 2 and mid 3. Tapping the count opens
 * CommentActivity. Without a network, the page shows the no-data toast and the count does nothing.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerDetailActivityTest {
	@Test
	public void rankedRowOpensDetailAndCommentCountOpensComments() throws Exception {
		// The expected count is taken from the server before the screen loads, so the label check
		// holds for any number of comments.
		long comments = TestHost.server().comments().stream().filter(c -> "2".equals(c.get("cid")) && "3".equals(c.get("mid"))).count();
		ListView list = CheerActivityTest.ranking();
		list.getChildAt(0).performClick();
		// The list's context is the cheer activity, which is where the started intent is recorded.
		Activity cheer = (Activity) list.getContext();
		Intent intent = shadowOf(cheer).getNextStartedActivity();
		final PlayerDetailActivity detail = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.player_name);
		// The name stays empty until the page loads, so its length shows when loading is done.
		TestHost.waitFor(() -> name.length() > 0);
		assertEquals("张强", name.getText().toString());
		assertEquals("消防员，梦想守护一方平安。", ((TextView) detail.findViewById(R.id.player_descrip)).getText().toString());
		TextView count = (TextView) detail.findViewById(R.id.send);
		// The label is the count followed directly by the comment string.
		assertEquals(comments + detail.getString(R.string.comment), count.getText().toString());
		count.performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("id"));
		assertEquals(2, open.getIntExtra("type", 2));
	}

	@Test
	public void commentCountDoesNothingWhenTheDetailFailedToLoad() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The detail is built directly with its "detail" extra, since no ranking can load without
		// a network.
		Intent intent = new Intent(app, PlayerDetailActivity.class).putExtra("detail", "player.php?id=3");
		PlayerDetailActivity detail = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
		assertEquals(detail.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.send).performClick();
		// A null intent means the click started nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}

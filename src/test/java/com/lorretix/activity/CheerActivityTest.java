/*
 * Tests the comeon tab's ranking. ranking() starts MainActivity, opens the tab, waits for six rows
 * and lays the list out at 480 by 4000 so all six exist as children. The test checks names, places
 * and badges, then votes twice on the last row and compares against the server's vote store.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheerActivityTest {
	/** The comeon tab's ranking, as MainActivity starts it, with its rows laid out. */
	static ListView ranking() throws Exception {
		TestHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		CheerActivity cheer = TestHost.startTab(main, "comeon", CheerActivity.class);
		final ListView list = (ListView) cheer.findViewById(R.id.cheerlistview);
		TestHost.waitFor(() -> list.getCount() == 6);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void ranksAndVotesOncePerPerson() throws Exception {
		StandInServer server = TestHost.server();
		ListView list = ranking();
		String[] names = { "张强", "王小明", "李芳", "赵雪", "刘丽", "陈刚" };
		// Badges are expected per place: places 1 to 5 get top1 to top5, and place 6 gets top4.
		int[] badges = { R.drawable.top1, R.drawable.top2, R.drawable.top3, R.drawable.top4, R.drawable.top5, R.drawable.top4 };
		for (int i = 0; i < 6; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], text(row, R.id.person_name));
			TextView place = (TextView) row.findViewById(R.id.rank_position);
			assertEquals(String.valueOf(i + 1), place.getText().toString());
			assertEquals(badges[i], shadowOf(place.getBackground()).getCreatedFromResId());
		}
		final View row = list.getChildAt(5);
		final int hot = Integer.parseInt(text(row, R.id.popularity_rank));
		int votes = server.votes().size();
		final String vote = list.getContext().getString(R.string.vote);
		row.findViewById(R.id.cheerup).performClick();
		// The vote toast marks the server's reply, after which the popularity must show one more.
		TestHost.waitFor(() -> vote.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(hot + 1), text(row, R.id.popularity_rank));
		row.findViewById(R.id.cheerup).performClick();
		// A second vote by the same person must give a different, non-empty toast and leave the
		// popularity at hot + 1. The server must gain exactly one vote in all.
		TestHost.waitFor(() -> !vote.equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(hot + 1), text(row, R.id.popularity_rank));
		assertEquals(votes + 1, server.votes().size());
	}
}

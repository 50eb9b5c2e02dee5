/*
 * Exercises the home tab inside MainActivity. After three seconds of main-looper idling past the
 * launch, TestHost.startTab returns the HomeActivity behind the "home" tab. The list's adapter is
 * a HeaderViewListAdapter, so headers and the footer are read through it and data rows through its
 * wrapped adapter. Rows are awaited as counts: 5 for the first page, 8 after more, and 5 again
 * after a refresh. PhotosActivityTest reuses the pull and text helpers.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/** The home tab: hot captions follow the pager, two items a row, more, no more, refresh, a tap opens the detail. */
	@Test
	public void feed() throws Exception {
		TestHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds of idling lets the delayed launch work posted on the main looper run
		// before the tab is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		HomeActivity home = TestHost.startTab(main, "home", HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.gridview);
		ListAdapter all = list.getAdapter();
		ListAdapter rows = ((HeaderViewListAdapter) all).getWrappedAdapter();
		TestHost.waitFor(() -> rows.getCount() == 5);

		// Position 1 of the full adapter is the header that holds the pager and its caption. The
		// caption follows the pager's current item.
		View head = all.getView(1, null, list);
		TextView caption = (TextView) head.findViewById(R.id.hot_imagedrip);
		assertEquals("晚会直播", caption.getText().toString());
		((ViewPager) head.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals("黄蕾", caption.getText().toString());

		// Each data row holds two items, one in the left pane and one in the right. The right
		// item's name is checked, and the left item's first child is tapped to open the detail.
		View row = rows.getView(0, null, list);
		assertEquals("林峰", text(row, R.id.right, R.id.name));
		((ViewGroup) row.findViewById(R.id.left)).getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(InforActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("view.php?id=16", detail.getStringExtra("extra_data"));

		// The footer is the last position of the full adapter. A header adapter returns the same
		// footer view each time, so this one view serves every later click and visibility check.
		View footer = all.getView(all.getCount() - 1, null, list);
		footer.findViewById(R.id.getmore).performClick();
		TestHost.waitFor(() -> rows.getCount() == 8);
		assertEquals("王建国", text(rows.getView(7, null, list), R.id.right, R.id.name));
		footer.findViewById(R.id.getmore).performClick();
		// The second more adds nothing. The footer is hidden, the no-more toast is shown, and the
		// count stays at 8.
		TestHost.waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(home.getString(R.string.no_more_load), ShadowToast.getTextOfLatestToast());
		assertEquals(8, rows.getCount());

		// a pull to refresh loads the first page again, and more loads after it
		pull(list);
		// A refresh loads the first page again: 5 rows with the footer visible. The next more
		// brings the count back to 8.
		TestHost.waitFor(() -> rows.getCount() == 5 && footer.getVisibility() == View.VISIBLE);
		footer.findViewById(R.id.getmore).performClick();
		TestHost.waitFor(() -> rows.getCount() == 8);
	}

	/** Pulls the list down past its refresh head and lets go. */
	static void pull(ListView list) {
		// The drag goes from y 10 down to y 400, 390 pixels, over times 0, 10 and 20 ms. The
		// events go straight to the list's onTouchEvent, not through the window.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/**
	 * Reads the TextView with the given id inside the first child of the given pane (left or
	 * right) of a row.
	 */
	static String text(View row, int pane, int id) {
		return ((TextView) ((ViewGroup) row.findViewById(pane)).getChildAt(0).findViewById(id)).getText().toString();
	}
}

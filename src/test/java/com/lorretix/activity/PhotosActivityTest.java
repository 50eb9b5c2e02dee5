/*
 * Exercises the photo tab the way HomeActivityTest exercises the home tab. Past the launch, the
 * PhotosActivity behind the "photo" tab loads 3 rows. The footer's more adds a fourth row, and a
 * second more gives the no-more toast. Tapping the first row's left cover starts
 * ImageDetailActivity with the set's path and title as extras. Row text is read with
 * HomeActivityTest.text.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorretix.photos.activity.ImageDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {
	/** The photo tab: covers two a row, more, no more, and a tap opens the set. */
	@Test
	public void covers() throws Exception {
		TestHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		PhotosActivity photos = TestHost.startTab(main, "photo", PhotosActivity.class);
		ListView list = (ListView) photos.findViewById(R.id.gridview);
		ListAdapter all = list.getAdapter();
		ListAdapter rows = ((HeaderViewListAdapter) all).getWrappedAdapter();
		// The wrapped adapter counts only data rows, so 3 means the first page has loaded without
		// counting headers or the footer.
		TestHost.waitFor(() -> rows.getCount() == 3);
		View row = rows.getView(0, null, list);
		assertEquals("毕业季", HomeActivityTest.text(row, R.id.left, R.id.title));

		// The more button is taken from the footer, the last position of the full adapter. The
		// same button is clicked for both loads.
		View more = all.getView(all.getCount() - 1, null, list).findViewById(R.id.getmore);
		more.performClick();
		TestHost.waitFor(() -> rows.getCount() == 4);
		assertEquals("工地上的午餐", HomeActivityTest.text(rows.getView(3, null, list), R.id.left, R.id.title));
		more.performClick();
		// The wait is on the toast, not on a count, because the last load adds no row.
		TestHost.waitFor(() -> photos.getString(R.string.no_more_load).equals(ShadowToast.getTextOfLatestToast()));

		((ViewGroup) row.findViewById(R.id.left)).getChildAt(0).performClick();
		Intent set = shadowOf(photos).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("photoview.php?id=8", set.getStringExtra("detail_path"));
		assertEquals("毕业季", set.getStringExtra("detail_title"));
	}
}

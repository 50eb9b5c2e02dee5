/*
 * Runs the photo set screen against the in-process server from TestHost. It covers opening a set
 * from the photos list, paging and captions, downloading a picture, dragging and double-tap zoom,
 * and clearing the cache, plus a set the server cannot supply and opening at a requested page.
 * Loading happens off the main thread, so each step first waits with TestHost.waitFor, which pumps
 * the main looper, before reading views. doubleTap sends the raw touch events for two taps.
 */
package com.lorretix.photos.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.activity.PhotosActivity;
import com.lorretix.activity.R;
import com.lorretix.activity.TestHost;
import com.lorretix.image.utility.ImageViewTouch;
import com.lorretix.image.utility.ScrollHandler;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
	@Test
	public void setFromPhotosShowsPagesCaptionsDownloadsZoomsAndClearsCache() throws Exception {
		TestHost.server();
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)).setup().get();
		final ListView grid = (ListView) photos.findViewById(R.id.gridview);
		// More than one entry means the list has loaded; populateItems then adds its rows as
		// children so findViewById can reach them.
		TestHost.waitFor(() -> grid.getCount() > 1);
		shadowOf(grid).populateItems();
		((ViewGroup) grid.findViewById(R.id.left)).getChildAt(0).performClick();
		// The left pane of the first row opens set 8.
		Intent intent = shadowOf(photos).getNextStartedActivity();
		assertEquals("photoview.php?id=8", intent.getStringExtra("detail_path"));

		final ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		final TextView desc = (TextView) a.findViewById(R.id.image_desc);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Holds once the first page exists and its progress bar is gone.
		TestHost.waitFor(() -> pager.getChildCount() > 0
				&& pager.getChildAt(0).findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("学士帽抛向天空(1/3)", desc.getText().toString());
		View page = pager.getChildAt(0);
		ImageViewTouch image = (ImageViewTouch) page.findViewById(R.id.imageView);
		assertEquals(160, image.mBitmapDisplayed.getWidth());
		// Downloads are kept under cacheDir/http, and a non-empty directory shows the load went
		// through it.
		File http = new File(a.getCacheDir(), "http");
		assertTrue(http.list().length > 0);

		// a drag that the pager takes over ends in a cancel, and the frame snaps back as on a lift
		ScrollHandler frame = (ScrollHandler) page.findViewById(R.id.scroller);
		long t = SystemClock.uptimeMillis();
		// A drag from x 200 to 100 in two moves, which the frame follows by scrolling.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 100, 0));
		assertTrue(frame.getScrollX() > 0);
		// The cancel arrives as it would when the pager takes over the gesture; one second of
		// looper time plus computeScroll lets the frame's scroll run to its end.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_CANCEL, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		frame.computeScroll();
		assertEquals(0, frame.getScrollX());

		// double tap: 3x, again: back to 1x
		doubleTap(page);
		// The zoom to 3x is animated, so the looper runs for a second before the check; the second
		// double tap must restore 1x without that wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3f, image.getScale(), 0.01f);
		doubleTap(page);
		assertEquals(1f, image.getScale(), 0.01f);

		// Paging to the second picture moves the caption with it.
		pager.setCurrentItem(1);
		assertEquals("与恩师合影(2/3)", desc.getText().toString());
		// With storage removed, the download is refused with the share_sdcard toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.down_image).performClick();
		assertEquals(a.getString(R.string.share_sdcard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
		// The download runs while main-thread network is refused, so its connection must be opened
		// off the main thread; the earlier toast reset lets the wait see only this toast.
		TestHost.mainThreadRefusesNetwork(() -> {
			a.findViewById(R.id.down_image).performClick();
			TestHost.waitFor(() -> ShadowToast.shownToastCount() > 0);
		});
		assertEquals(a.getString(R.string.download_over), ShadowToast.getTextOfLatestToast());
		// The second page's picture is saved under the public pictures directory.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "s8b.png").length() > 0);

		// Waits until all three pages are loaded with no progress bar showing, so no load is still
		// writing to the caches when they are cleared.
		TestHost.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).findViewById(R.id.progressBar).getVisibility() != View.GONE) return false;
			}
			return pager.getChildCount() == 3;
		});
		// Clearing must empty the http and images disk caches as well as the memory cache, which
		// is checked with the first picture's URL.
		shadowOf(a).clickMenuItem(R.id.clear_cache);
		assertEquals(a.getString(R.string.clear_cache_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, http.list().length);
		assertEquals(0, new File(a.getCacheDir(), "images").list().length);
		assertNull(a.getImageWorker().getImageCache().getBitmapFromMemCache("http://photos.example/public/s8a.png"));
	}

	@Test
	public void setThatCannotBeHadToastsAndCloses() throws Exception {
		TestHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("detail_path", "photoview.php?id=99");
		// Set 99 cannot be loaded; the share and download taps come before the set has loaded and
		// must be ignored.
		final ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// taps before the set has loaded do nothing
		a.findViewById(R.id.share_image).performClick();
		a.findViewById(R.id.down_image).performClick();
		// The screen closes itself after showing the nodata toast.
		TestHost.waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensAtThePageAsked() throws Exception {
		TestHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("detail_path", "photoview.php?id=8").putExtra(ImageDetailActivity.EXTRA_IMAGE, 2);
		// EXTRA_IMAGE 2 asks for the third page, counting from 0.
		final ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The adapter is set only once the set has loaded, so the current item is read after that.
		TestHost.waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("奔赴新的梦想(3/3)", ((TextView) a.findViewById(R.id.image_desc)).getText().toString());
	}

	/**
	 * Down, up, down, up at (100, 100), 60 ms apart with one shared down time, close enough
	 * together to count as a double tap.
	 */
	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
		}
	}
}

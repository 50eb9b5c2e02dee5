/*
 * Checks the two-items-per-row adapters for the feed and the covers, and the radio list adapter,
 * each on a bare Activity. news and covers build item lists from TITLES, whose lengths sit around
 * ten characters so the cutting rule is exercised. pane reads one text view from a freshly built
 * row's left or right pane. The tests cover row counts, cut and whole titles, recycled rows, the
 * intent a click starts, and that a picture drawn from the file cache does not leave file
 * descriptors open.
 */
package com.lorretix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;
import com.lorretix.model.CoverPhotos;
import com.lorretix.model.MainItemData;
import com.lorretix.utility.MD5Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {
	/**
	 * The first title is ten characters inside bold tags, the second is twelve characters, and the
	 * third is one.
	 */
	static final String[] TITLES = { "<b>一二三四五六七八九十</b>", "一二三四五六七八九十甲乙", "短" };

	/**
	 * Item i gets TITLES[i % 3] as both title and name, and view.php?id=i as its detail URL, so a
	 * click's intent shows which item was hit.
	 */
	static ArrayList<MainItemData> news(int n) {
		ArrayList<MainItemData> list = new ArrayList<MainItemData>();
		for (int i = 0; i < n; i++) {
			MainItemData item = new MainItemData();
			item.setTitle(TITLES[i % 3]);
			item.setName(TITLES[i % 3]);
			item.setDetailUrl("view.php?id=" + i);
			list.add(item);
		}
		return list;
	}

	/**
	 * Cover i gets TITLES[1] with i appended, at least thirteen characters, and
	 * photoview.php?id=i.
	 */
	static ArrayList<CoverPhotos> covers(int n) {
		ArrayList<CoverPhotos> list = new ArrayList<CoverPhotos>();
		for (int i = 0; i < n; i++) {
			CoverPhotos item = new CoverPhotos();
			item.setTitle(TITLES[1] + i);
			item.setPhotoDetail("photoview.php?id=" + i);
			list.add(item);
		}
		return list;
	}

	/**
	 * Builds a fresh row on every call and returns the text view inside the pane's first child, or
	 * null when the pane has no child, which is how an empty right pane shows up.
	 */
	static TextView pane(BaseAdapter adapter, int row, int pane, int id) {
		ViewGroup p = (ViewGroup) adapter.getView(row, null, null).findViewById(pane);
		return p.getChildCount() == 0 ? null : (TextView) p.getChildAt(0).findViewById(id);
	}

	/** Rows are the items halved, rounded up, for the feed and the covers alike. */
	@Test
	public void twoItemsARow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Worked pairs: 3 items give 2 rows, and 7 items give 4.
		int[] items = { 0, 1, 2, 3, 7 }, rows = { 0, 1, 1, 2, 4 };
		for (int i = 0; i < items.length; i++) {
			assertEquals(rows[i], new HomeItemAdpter(a, news(items[i])).getCount());
			assertEquals(rows[i], new CoverItemAdpter(a, covers(items[i])).getCount());
		}
	}

	/**
	 * Row r shows items 2r and 2r+1 (an odd last row leaves its right pane empty); feed titles and
	 * names past video_item_title_lenght (10) are cut with "...", after tags are stripped; cover
	 * titles are whole. A recycled row's right pane is emptied too.
	 */
	@Test
	public void rowsCutAndOpen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HomeItemAdpter feed = new HomeItemAdpter(a, news(3));
		// Item 0 is exactly ten characters once its tags are stripped, so it stays whole; item 1
		// is twelve, so it shows its first ten followed by "...".
		assertEquals("一二三四五六七八九十", pane(feed, 0, R.id.left, R.id.title).getText().toString());
		assertEquals("一二三四五六七八九十...", pane(feed, 0, R.id.right, R.id.title).getText().toString());
		assertEquals("一二三四五六七八九十...", pane(feed, 0, R.id.right, R.id.name).getText().toString());
		// Row 1 holds only item 2, so its right pane has no child.
		assertEquals(null, pane(feed, 1, R.id.right, R.id.title));
		// Row 0 has both panes filled; when it is passed as convertView for row 1, the right pane
		// must be emptied rather than keep showing item 1.
		View recycled = feed.getView(0, null, null);
		assertEquals(0, ((ViewGroup) feed.getView(1, recycled, null).findViewById(R.id.right)).getChildCount());
		((View) pane(feed, 1, R.id.left, R.id.title).getParent()).performClick();
		// Row 1's left pane is item 2, so its detail URL arrives as extra_data.
		assertEquals("view.php?id=2", shadowOf(a).getNextStartedActivity().getStringExtra("extra_data"));

		CoverItemAdpter cover = new CoverItemAdpter(a, covers(3));
		// Cover 1's title is thirteen characters and stays whole, unlike the feed's.
		assertEquals(TITLES[1] + 1, pane(cover, 0, R.id.right, R.id.title).getText().toString());
		assertEquals(null, pane(cover, 1, R.id.right, R.id.title));
		recycled = cover.getView(0, null, null);
		assertEquals(0, ((ViewGroup) cover.getView(1, recycled, null).findViewById(R.id.right)).getChildCount());
		((View) pane(cover, 1, R.id.left, R.id.title).getParent()).performClick();
		// Row 1's left pane is cover 2; its path and title arrive as detail_path and detail_title.
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals("photoview.php?id=2 " + TITLES[1] + 2, set.getStringExtra("detail_path") + " " + set.getStringExtra("detail_title"));
	}

	/** With the storage card in, a feed picture found in the file cache leaves no file open, however often its row is drawn. */
	@Test
	public void cachedPictureLeavesNoFileOpen() throws Exception {
		// Mounted storage, so the file cache under ConfigInfo.IMAGE_CACHE_PATH is in play.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<MainItemData> items = news(1);
		items.get(0).setPicUrl("n1.png");
		// The cache file is named by the MD5 of the picture's full URL, and a real PNG from the
		// app's resources is copied there so it can be decoded.
		File cached = new File(ConfigInfo.IMAGE_CACHE_PATH, MD5Util.getMD5String("http://media.example/public/n1.png"));
		cached.getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/checkupdate.png").toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
		HomeItemAdpter feed = new HomeItemAdpter(a, items);
		// One draw happens before counting, so descriptors that are opened once and kept do not
		// count against the loop.
		feed.getView(0, null, null);
		// /proc/self/fd lists this process's open descriptors, so this check only works on Linux.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++) {
			feed.getView(0, null, null);
		}
		// Forty draws may add fewer than ten descriptors; leaving one file open per draw would add
		// about forty.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	/** A CenterListAdapter row is a radio button with its string. */
	@Test
	public void centerListRowShowsItsString() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CenterListAdapter radios = new CenterListAdapter(a, Arrays.asList("甲", "乙"));
		// Row 1 of the two strings must show the second one, 乙.
		assertEquals("乙", ((RadioButton) radios.getView(1, null, null).findViewById(R.id.acbuwaRadio)).getText().toString());
	}
}

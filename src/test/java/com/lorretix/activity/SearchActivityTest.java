/*
 * Tests SearchActivity, opened from MainActivity's search button. search types a key and presses
 * the search button. history reads the saved keys back through the app's content provider. The
 * tests check that results fill the list after its headers, that each key is saved once and shown
 * in the history grid, and that tapping the grid runs a key again. They also check that each
 * answer, empty or failed, replaces the old results, which keys are refused, and that the same
 * provider stores favorites.
 */
package com.lorretix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.helper.AppProviderMetaData.UserTableMetaData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Before
	public void setUp() throws Exception {
		TestHost.server();
	}

	private SearchActivity open() {
		// Each call builds a fresh MainActivity and replays the intent its search button starts. A
		// second open therefore sees the history saved by the first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.search).performClick();
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void search(SearchActivity s, String key) {
		((TextView) s.findViewById(R.id.searchedit)).setText(key);
		s.findViewById(R.id.dosearch).performClick();
	}

	private List<String> history(SearchActivity s) {
		List<String> keys = new ArrayList<String>();
		// Reads every row of the search table in the order the provider returns them, keeping only
		// the name column.
		Cursor c = s.getContentResolver().query(UserTableMetaData.SEARCH_SEARCH_URI, null, null, null, null);
		while (c.moveToNext()) {
			keys.add(c.getString(c.getColumnIndexOrThrow("name")));
		}
		c.close();
		return keys;
	}

	@Test
	public void searchesOpensSavesReusesAndDeletes() throws Exception {
		final SearchActivity s = open();
		final ListView list = (ListView) s.findViewById(R.id.resultlist);
		// The header count is read once, and results are checked as counts above it.
		final int headers = list.getHeaderViewsCount();
		search(s, "组图");
		// This key gives five results, and the footer tip stays hidden while results exist.
		TestHost.waitFor(() -> list.getAdapter().getCount() == headers + 5);
		assertEquals(View.GONE, s.findViewById(R.id.listfooter).getVisibility());
		// Lays out the rows so the child at index headers, the first result, exists for the click.
		shadowOf(list).populateItems();
		// The item at the first result position is the article path that the click passes on as
		// extra_data.
		assertEquals("view.php?id=27", list.getAdapter().getItem(headers));
		list.performItemClick(list.getChildAt(headers), headers, headers);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(InforActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("view.php?id=27", detail.getStringExtra("extra_data"));
		assertEquals("[组图]", history(s).toString());
		// Searching the same key again keeps a single history row and a single grid entry.
		search(s, "组图");
		assertEquals("[组图]", history(s).toString());
		assertEquals(1, ((GridView) s.findViewById(R.id.history_keygridview)).getAdapter().getCount());

		final SearchActivity again = open();
		final ListView list2 = (ListView) again.findViewById(R.id.resultlist);
		GridView grid = (GridView) again.findViewById(R.id.history_keygridview);
		assertEquals("组图", grid.getAdapter().getItem(0));
		// Clicking grid position 0 runs that saved key again without typing it.
		grid.performItemClick(null, 0, 0);
		TestHost.waitFor(() -> list2.getAdapter().getCount() == headers + 5);
		assertEquals("[组图]", history(again).toString());

		// A key with no results shows the footer with the search_none text, hides searchinfo, and
		// puts the key at the front of the grid.
		search(again, "无此内容");
		TestHost.waitFor(() -> again.findViewById(R.id.listfooter).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.searchinfo).getVisibility());
		assertEquals("无此内容", grid.getAdapter().getItem(0));
		assertEquals(again.getString(R.string.search_none), ((TextView) again.findViewById(R.id.getmore)).getText().toString());

		// The delete button clears both the provider's rows and the grid.
		again.findViewById(R.id.del_history).performClick();
		assertTrue(history(again).isEmpty());
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** Each answer replaces the last: a keyword is sent whole (its '&' too), and a failed request shows no old results. */
	@Test
	public void eachAnswerReplacesTheLast() throws Exception {
		final SearchActivity s = open();
		final ListView list = (ListView) s.findViewById(R.id.resultlist);
		final int headers = list.getHeaderViewsCount();
		final View tip = s.findViewById(R.id.listfooter), info = s.findViewById(R.id.searchinfo);
		search(s, "组图");
		TestHost.waitFor(() -> list.getAdapter().getCount() == headers + 5);
		// The '&' stays part of the key. This key gets no results, so the list drops back to its
		// headers alone and the tip shows.
		search(s, "组图&城市");
		TestHost.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(headers, list.getAdapter().getCount());
		assertEquals(View.GONE, info.getVisibility());
		search(s, "组图");
		TestHost.waitFor(() -> list.getAdapter().getCount() == headers + 5);
		assertEquals(View.GONE, tip.getVisibility());
		// A successful answer hides the tip and shows searchinfo again.
		assertEquals(View.VISIBLE, info.getVisibility());

		String port = System.getProperty("http.proxyPort");
		// A port that is bound and then closed has no listener, so the search request through the
		// proxy fails. The finally block restores the proxy port.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			search(s, "城市");
			TestHost.waitFor(() -> tip.getVisibility() == View.VISIBLE);
			// After the failed request the list holds only its headers, not the five earlier
			// results.
			assertEquals(headers, list.getAdapter().getCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void inputRule() throws Exception {
		final SearchActivity s = open();
		String refused = s.getString(R.string.invalidchars);
		// An empty key, a link, a #topic# and an @name are each refused with the invalidchars
		// toast. The key is used as the assertion message, so a failure names the input that
		// caused it.
		for (String key : new String[] {"", "看 http://news.example/a", "#话题#", "@追梦小林"}) {
			ShadowToast.reset();
			search(s, key);
			assertEquals(key, refused, ShadowToast.getTextOfLatestToast());
		}
		// Refused keys are never saved to history.
		assertTrue(history(s).isEmpty());
		ShadowToast.reset();
		// '#' and '@' that do not form those patterns are accepted: no toast, the key is saved,
		// and the search runs to an empty result.
		search(s, "C#@");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("[C#@]", history(s).toString());
		TestHost.waitFor(() -> s.findViewById(R.id.listfooter).getVisibility() == View.VISIBLE);
	}

	/** The search history's provider keeps favorites too, from a fresh install on. */
	@Test
	public void providerKeepsFavorites() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		// Values are put under the metadata's column constants. When read back, the columns are
		// named id and url.
		values.put(UserTableMetaData.FAVE_COLUMN_NAME_ID, "7");
		values.put(UserTableMetaData.FAVE_COLUMN_NAME_ADDRESS, "view.php?id=7");
		resolver.insert(UserTableMetaData.FAVO_CONTENT_URI, values);
		Cursor c = resolver.query(UserTableMetaData.FAVO_CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToNext());
		assertEquals("7 view.php?id=7", c.getString(c.getColumnIndexOrThrow("id")) + " " + c.getString(c.getColumnIndexOrThrow("url")));
		c.close();
	}
}

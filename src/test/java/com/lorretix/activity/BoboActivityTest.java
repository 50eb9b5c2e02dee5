/*
 * Tests the bobo tab started through MainActivity. The list's adapter is a HeaderViewListAdapter:
 * rows counts only the wrapped items, while positions on list.getAdapter() include header views.
 * HomeActivityTest.pull drives the refresh header.
 */
package com.lorretix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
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
public class BoboActivityTest {
	/** The topic tab: the head item above the list, tapping the head opens it, refresh after an empty page, a failed refresh ends. */
	@Test
	public void headAndList() throws Exception {
		TestHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds of looper time take MainActivity past its splash before a tab is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BoboActivity bobo = TestHost.startTab(main, "bobo", BoboActivity.class);
		ListView list = (ListView) bobo.findViewById(R.id.listview);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestHost.waitFor(() -> rows.getCount() == 4);
		assertEquals("彭涛", HomeActivityTest.text(rows.getView(0, null, list), R.id.left, R.id.name));

		// Position 1 of the combined adapter is the head item, one past the refresh header at 0.
		View head = list.getAdapter().getView(1, null, list);
		assertEquals("嘭嘭", ((TextView) head.findViewById(R.id.name)).getText().toString());
		assertEquals("嘭嘭：寻找身边的追梦人", ((TextView) head.findViewById(R.id.title)).getText().toString());
		head.findViewById(R.id.bobopic).performClick();
		Intent detail = shadowOf(bobo).getNextStartedActivity();
		assertEquals(InforActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("view.php?id=28", detail.getStringExtra("extra_data"));

		// more finds nothing past the first page; a pull to refresh then shows that page once
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.getmore).performClick();
		TestHost.waitFor(() -> bobo.getString(R.string.nodata).equals(ShadowToast.getTextOfLatestToast()));
		HomeActivityTest.pull(list);
		// The progress dialog closing marks the end of the refresh. The count must stay 4, not 8,
		// so the first page replaces the rows rather than being appended.
		TestHost.waitFor(() -> !bobo.mProgressDialog.isShowing());
		assertEquals(4, rows.getCount());

		// a pull that fails (no network) ends the refresh too
		shadowOf((ConnectivityManager) bobo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomeActivityTest.pull(list);
		shadowOf(Looper.getMainLooper()).idle();
		// These find the refresh header's views. They show the pull layout only if the refresh was
		// completed after the failure.
		assertEquals(View.GONE, list.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(bobo.getString(R.string.pull_update), ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString());
	}
}

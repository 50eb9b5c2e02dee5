/*
 * Tests MainActivity from launch: the splash, the four tabs, the slide-out menu, the exit when
 * there is no network, and the update check with its dialog, download and install intent. Time on
 * the main looper is moved by idle, while background work is awaited with TestHost.waitFor. start
 * idles 2600 ms to get past the splash. updateDialog first clears earlier downloads, then idles
 * another 3000 ms and waits for the update dialog. tap sends real touch events through the decor
 * view, so views are hit by position. Two tests make network calls fail by pointing http.proxyPort
 * at a port that was just closed, and restore the property afterwards.
 */
package com.lorretix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorretix.config.ConfigInfo;
import com.lorretix.utility.MenuHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		// Runs before each test. The server it returns is not needed in this class.
		TestHost.server();
	}

	private static void idle(long ms) {
		// idleFor moves the looper's clock forward by ms and runs whatever becomes due. idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger's press and release on the middle of the view, sent to the window. */
	private static void tap(MainActivity main, View v) {
		int[] at = new int[2];
		// The position is in window coordinates, the same space that the decor view's
		// dispatchTouchEvent works in. The events therefore reach the view through normal touch
		// dispatch, not through performClick.
		v.getLocationInWindow(at);
		// This is the view's center. For example, a view at 20,100 that is 80 wide and 40 high
		// gives x 60 and y 120.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the main-looper work that the tap posted, such as click callbacks.
		idle(0);
	}

	/** Past the splash, with the tabs set up. */
	private static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 2600 ms gets past the splash. By comparison, 2100 ms is enough for the activity to
		// finish when there is no network.
		idle(2600);
		return main;
	}

	/** Past the splash and the update check, with the update dialog up and no earlier download. */
	private static MainActivity updateDialog() throws Exception {
		// Deletes files left from an earlier download. listFiles returns null when the folder is
		// absent, and the loop's null check guards that case.
		File[] old = new File(ConfigInfo.DWONLOAD_CACHE_PATH).listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		MainActivity main = start();
		// A further 3000 ms lets the update check start. The dialog itself is then polled for,
		// since its answer arrives from a background request.
		idle(3000);
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return main;
	}

	@Test
	public void launchSetsUpFourTabsAndTabClickChangesTitle() {
		MainActivity main = start();
		assertEquals(View.GONE, main.findViewById(R.id.launch).getVisibility());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tags and activity classes are paired by index. Index 2 is bobo, which the tap below
		// checks as the current tab.
		String[] tags = { "home", "photo", "bobo", "comeon" };
		Class<?>[] types = { HomeActivity.class, PhotosActivity.class, BoboActivity.class, CheerActivity.class };
		for (int i = 0; i < 4; i++) {
			Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(types[i].getName(), intent.getComponent().getClassName());
		}
		tap(main, main.findViewById(R.id.bobo));
		assertEquals(2, tabs.getCurrentTab());
		assertEquals(main.getString(R.string.bobo), ((TextView) main.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void noNetworkToastsAndFinishes() {
		Context app = RuntimeEnvironment.getApplication();
		// Setting the active network info to null means there is no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
		// no tabs are set up: a click on one under the splash (as an accessibility service gives it) does nothing
		main.findViewById(R.id.photos).performClick();
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.top_title)).getText().toString());
		// 2100 ms lets the delayed finish run.
		idle(2100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuButtonOpensMenuAndBackClosesIt() {
		MainActivity main = start();
		tap(main, main.findViewById(R.id.user));
		// menuOut is a static field on MenuHorizontalScrollView, read directly. The back press
		// closes the menu and does not finish the activity.
		assertTrue(MenuHorizontalScrollView.menuOut);
		// A full key press is sent, down and then up.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertFalse(main.isFinishing());
	}

	@Test
	public void menuRowsClearCacheAndCheckUpdate() throws Exception {
		final MainActivity main = start();
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		shadowOf(menu).populateItems();
		// An empty file in the image cache, so the clear-cache row has something to delete.
		File cached = new File(ConfigInfo.IMAGE_CACHE_PATH, "cached");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		// Row 3 of the menu clears the cache and row 1 below checks for updates. FeedBackTest uses
		// row 2.
		menu.getChildAt(3).performClick();
		assertFalse(cached.exists());
		assertEquals(main.getString(R.string.cleanover), ShadowToast.getTextOfLatestToast());
		// the stand-in's 1.0.2 is newer than the app's: its notes are shown, and sure starts the download
		menu.getChildAt(1).performClick();
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message starts with the server's release notes, one per line.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("新增直播频道\n图片浏览更流畅\n"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The download finishes by starting an activity. peek checks for it without taking it off
		// the queue.
		TestHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
	}

	@Test
	public void updateDialogDownloadsApkAndStartsInstaller() throws Exception {
		final MainActivity main = updateDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no earlier download present, the dialog shows the apk_update message.
		assertEquals(main.getString(R.string.apk_update), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The apk is saved in the download cache as app-1.0.2.apk, and its length must be 64 ×
		// 1024 = 65536 bytes.
		assertEquals(new File(ConfigInfo.DWONLOAD_CACHE_PATH, "app-1.0.2.apk"), apk);
		assertEquals(64 * 1024, apk.length());
	}

	@Test
	public void updateAnswerAfterLeavingShowsNoDialog() throws Exception {
		MainActivity main = start();
		idle(3000);
		// Finishes while the update answer may still be pending. The sleep gives the background
		// request time to answer, and idle(0) runs any dialog it posts; no dialog may appear.
		main.finish();
		Thread.sleep(2000);
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** An update download that the network drops closes its progress box and says so. */
	@Test
	public void failedDownloadClosesItsProgressAndSaysSo() throws Exception {
		final MainActivity main = updateDialog();
		// The value is saved so the finally block can restore it. System.setProperty throws
		// NullPointerException on a null value, so the property must already be set.
		String port = System.getProperty("http.proxyPort");
		// Port 0 makes the system pick a free port. Closing the socket at once leaves nothing
		// listening there, so requests through the proxy fail to connect.
		ServerSocket gone = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		gone.close();
		// Clearing the toasts makes shownToastCount count only the failure's toast.
		ShadowToast.reset();
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			final Dialog progress = ShadowDialog.getLatestDialog();
			// Waits for both conditions: the progress box has closed and a toast has been shown.
			TestHost.waitFor(() -> !progress.isShowing() && ShadowToast.shownToastCount() > 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(main.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
		// Nothing was started after the failure, so no installer was opened.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}

/*
 * Drives the video player end to end under Robolectric. tapPlay opens a video article through
 * InforActivity and taps its thumbnail. installCodec registers the package io.vov.vitamio. play
 * starts VideoPlayer with the resulting intent, gives ShadowMediaPlayer a 65-second entry and
 * delivers surfaceCreated. Tests catch the created player through a create listener so they can
 * check its state. The static M3u8MediaPlayer field is cleared around every test because tests
 * share it.
 */
package com.fenmevik.vplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorretix.activity.HomeActivity;
import com.lorretix.activity.InforActivity;
import com.lorretix.activity.MainActivity;
import com.lorretix.activity.R;
import com.lorretix.activity.TestHost;
import com.lorretix.config.ConfigInfo;
import com.lorretix.photos.util.FileUtils;
import com.lorretix.photos.util.Utils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/** The player is a static singleton: each test starts from none and leaves none behind. */
	@Before
	@After
	public void forgetPlayer() {
		M3u8MediaPlayer.mM3u8MediaPlayer = null;
	}

	/** Opens the video article (id 5) as the feed does and taps its play control. */
	static InforActivity tapPlay() throws Exception {
		TestHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InforActivity.class).putExtra("extra_data", "view.php?id=5");
		final InforActivity a = Robolectric.buildActivity(InforActivity.class, intent).setup().get();
		// The article page builds its views after loading, so the thumbnail is polled for rather
		// than looked up at once.
		TestHost.waitFor(() -> a.findViewById(R.id.thumbnail) != null);
		a.findViewById(R.id.thumbnail).performClick();
		return a;
	}

	@Test
	public void withoutCodecOffersInstallerDownload() throws Exception {
		// With no codec package installed, tapping play shows a dialog with the player_encode
		// message. Its positive button must download the installer into DWONLOAD_CACHE_PATH and
		// start an activity for that file.
		final InforActivity a = tapPlay();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.player_encode), shadowOf(dialog).getMessage());
		File apk = new File(ConfigInfo.DWONLOAD_CACHE_PATH, FileUtils.getFileName(Utils.getInstallerVitamioPath(a)));
		// Deleting an earlier copy first makes the 64 KiB length check below prove this run's
		// download.
		apk.delete();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The launch is not immediate, so the test polls until an activity start is recorded.
		TestHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(apk), shadowOf(a).getNextStartedActivity().getData());
		assertEquals(64 * 1024, apk.length());
	}

	/**
	 * Registers a package under the name the app looks for, so tapping play leads to VideoPlayer
	 * instead of the installer dialog.
	 */
	static void installCodec() {
		PackageInfo codec = new PackageInfo();
		codec.packageName = "io.vov.vitamio";
		codec.applicationInfo = new ApplicationInfo();
		codec.applicationInfo.packageName = codec.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(codec);
	}

	/** Starts the player with the app's intent and lets the surface come up, as the window would. */
	static VideoPlayer play(Intent intent) {
		// MediaInfo(65000, 0) means 65 000 ms of duration and no preparation delay, which is why
		// the total time reads /01:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getDataString()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		VideoPlayer p = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) p.findViewById(R.id.video_view)).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated before the looper idles, so work queued on
		// surface creation has run when play returns.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	@Test
	public void withCodecPlaysPausesAndBacksOut() throws Exception {
		installCodec();
		// The one-element array lets the lambda keep the shadow of the player the app creates.
		final ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media[0] = shadow);

		Intent intent = shadowOf(tapPlay()).getNextStartedActivity();
		assertEquals("http://media.example/stream/5.mp4", intent.getDataString());
		VideoPlayer p = play(intent);
		assertEquals("/01:05", ((TextView) p.findViewById(R.id.total_time)).getText().toString());
		assertEquals(State.STARTED, media[0].getState());

		// paused at 3 s for 2 s: the elapsed time goes on from 3 s
		TextView played = (TextView) p.findViewById(R.id.playedtime);
		// The played-time label advances with main-looper time, so 3.5 s of idling shows 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", played.getText().toString());
		p.findViewById(R.id.btn_play_pause).performClick();
		assertEquals(State.PAUSED, media[0].getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		p.findViewById(R.id.btn_play_pause).performClick();
		assertEquals(State.STARTED, media[0].getState());
		// The count resumes from the 3 seconds shown at the pause, and 1.5 s more gives 00:04.
		// Counting the 2 paused seconds would give 00:06.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("00:04", played.getText().toString());
		p.findViewById(R.id.go_back).performClick();
		assertTrue(p.isFinishing());
		// Going back must finish the activity and leave the player in IDLE, the state reset gives,
		// rather than END, the state release gives.
		assertEquals(State.IDLE, media[0].getState());
	}

	@Test
	public void liveHotPicturePlaysWithoutProgress() throws Exception {
		TestHost.server();
		installCodec();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final HomeActivity home = TestHost.startTab(main, "home", HomeActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.gridview);
		TestHost.waitFor(() -> list.getCount() > 3);
		// Adapter position 1 of the home list holds the hot-picture pager. It is measured and laid
		// out at 480 by 200 by hand so its first page exists as a child to click.
		ViewPager hot = (ViewPager) list.getAdapter().getView(1, null, list).findViewById(R.id.vp);
		hot.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		hot.layout(0, 0, 480, 200);
		hot.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("http://media.example/stream/16.m3u8", intent.getDataString());
		VideoPlayer p = play(intent);
		assertTrue(p.findViewById(R.id.btn_play_pause).isEnabled());
		assertEquals(View.GONE, p.findViewById(R.id.PlaybackProgressBar).getVisibility());
		assertEquals("", ((TextView) p.findViewById(R.id.total_time)).getText().toString());
	}

	/** A press and release at (x, y), as a finger gives it. */
	static void touch(View v, float x, float y) {
		// Both events share one point, so the view sees a tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withCodecSeeksSetsVolumeBrightnessAndScale() throws Exception {
		installCodec();
		final android.media.MediaPlayer[] media = new android.media.MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media[0] = player);
		VideoPlayer p = play(shadowOf(tapPlay()).getNextStartedActivity());
		SeekBar bar = (SeekBar) p.findViewById(R.id.PlaybackProgressBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A tap at the middle of a 65 000 ms bar should seek near 32 500 ms. The 20–45 s window
		// allows for padding and thumb offset.
		touch(bar, bar.getWidth() / 2, bar.getHeight() / 2);
		int at = media[0].getCurrentPosition();
		assertTrue(at > 20000 && at < 45000);
		// The bar's progress must match the player position in milliseconds, within 100.
		assertEquals(at, bar.getProgress(), 100);

		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < max);
		p.findViewById(R.id.btn_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(p.getApplication()).getLatestPopupWindow();
		// A touch at y 0, the top of the bar, must raise the music stream to its maximum.
		touch(popup.getContentView().findViewById(R.id.sound_seekbar), 1, 0);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A touch on the window's decor view must dismiss the popup.
		touch(p.getWindow().getDecorView(), 1, 1);
		assertFalse(popup.isShowing());
		p.findViewById(R.id.btn_screemlight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The brightness button fills the same popup window, whose bar again has the id
		// sound_seekbar.
		View bright = popup.getContentView().findViewById(R.id.sound_seekbar);
		// Touching the bottom of the bar must set screenBrightness to exactly 0.
		touch(bright, 1, bright.getHeight());
		assertEquals(0f, p.getWindow().getAttributes().screenBrightness, 0f);

		View scale = p.findViewById(R.id.btn_setplaysize);
		// The scale button shows full before the tap and narrow after it. After the tap the video
		// view must take the display's full width and height.
		assertEquals(R.drawable.full, shadowOf(scale.getBackground()).getCreatedFromResId());
		scale.performClick();
		Display d = p.getWindowManager().getDefaultDisplay();
		assertEquals(d.getWidth(), p.findViewById(R.id.video_view).getLayoutParams().width);
		assertEquals(d.getHeight(), p.findViewById(R.id.video_view).getLayoutParams().height);
		assertEquals(R.drawable.narrow, shadowOf(scale.getBackground()).getCreatedFromResId());
	}

	static Intent video() {
		return new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).setData(Uri.parse("http://media.example/stream/5.mp4"));
	}

	@Test
	public void releasedSharedPlayerIsMadeAnew() {
		installCodec();
		final ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
		// a released player refuses every call, as on a phone
		ShadowMediaPlayer.setCreateListener((player, shadow) -> (media[0] = shadow).setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		// The released player stays in the static field, so VideoPlayer has to notice it and
		// replace it.
		M3u8MediaPlayer.getInstance(RuntimeEnvironment.getApplication()).release();
		VideoPlayer p = play(video());
		assertEquals(State.STARTED, media[0].getState());
		assertTrue(p.findViewById(R.id.btn_play_pause).isEnabled());
	}

	/** A call pauses the player and its clock; play afterwards keeps the volume the keys set. */
	@Test
	public void callPausesAndPlayKeepsKeysVolume() {
		installCodec();
		final ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media[0] = shadow);
		VideoPlayer p = play(video());
		TextView played = (TextView) p.findViewById(R.id.playedtime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		int keys = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < keys);
		// Sets the volume as the hardware keys would. The volume must still be this value after
		// the call and the later play.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, keys, 0);
		TelephonyManager phone = (TelephonyManager) p.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call must pause at once. 70 s is past the 65 s length, so a running clock or a
		// completion would show. The label must stay 00:02 from the 2.5 s played, and the activity
		// must stay open.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(State.PAUSED, media[0].getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertEquals("00:02", played.getText().toString());
		assertFalse(p.isFinishing());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		p.findViewById(R.id.btn_play_pause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, media[0].getState());
		assertEquals(keys, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Home lets the wake lock go and coming back takes it again; back and destroy leave no listener or clock. */
	@Test
	public void leavingGivesBackWakeLockCallListenerAndClock() {
		ActivityController<VideoPlayer> c = Robolectric.buildActivity(VideoPlayer.class, video()).setup();
		// setup runs create, start and resume, after which a wake lock must be held.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.get().findViewById(R.id.go_back).performClick();
		c.pause().stop().destroy();
		// After finishing and destroy, the telephony listener must be registered for no events.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A next scheduled time of zero means the main looper has no task left, so no clock
		// callback outlives the activity.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}

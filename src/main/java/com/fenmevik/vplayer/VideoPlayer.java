/*
 * Plays one video from the intent's data string through an M3u8MediaPlayer drawn on a SurfaceView,
 * with an overlay of controls that hides itself after a delay. onCreate builds the views and the
 * player and reads the intent. surfaceCreated then hands the path to the player, and onPrepared
 * sizes the view, sets up the progress bar and starts playback. The played position is not read
 * back from the player: it is counted from SystemClock intervals kept in mSampleStart and
 * mSampleLength, which updateTimerView, setPlayerStart, setPlayerStop and the seek listener all
 * share. UI timing goes through mEventHandler on the main looper, where each show of the controls
 * queues a delayed HIDE_CONTROLER that touching a bar cancels.
 */
package com.fenmevik.vplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.activity.BaseActivity;
import com.lorretix.activity.R;
import com.lorretix.utility.TelInfo;
import com.lorretix.widget.VerticalSeekBar;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPlayer extends BaseActivity implements
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener,
		View.OnClickListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {

	public static final String TAG = "VideoPlayer";

	private M3u8MediaPlayer mMediaPlayer;


	private SurfaceView mVideoView;

	/**
	 * Set in onPrepared and onVideoSizeChanged and 0 until then; setVideoViewScale uses it with
	 * mVideoHeight.
	 */
	private int mVideoWidth;

	private int mVideoHeight;

	private SurfaceHolder mHolder;

	private TextView mShowCurTimeView;
	
	private TextView mTotalTime;
	
	private Button mBtn_play_pause;
	
	/**
	 * Taken from the "isLiving" intent extra; when true the progress bar stays hidden and
	 * disabled, and updateTimerView never ends playback at the duration.
	 */
	private boolean mIsLiving;
	protected static final int UPDATE_PLAY_BUFFER = 6;

	private PowerManager.WakeLock mWakeLock;

	private static final int BATTERY_STATUS_CHARGING = 3;

	private static final int UPDATE_TIMEOFFSET = 1000;

	private String mCurTime;

	private FrameLayout mControlRoot;

	private static final int HIDE_CONTROLER = 1;

	private static final int SHOW_CONTROLER = 2;

	private boolean isControllerHide = true;

	/**
	 * Milliseconds the controls stay visible before the queued HIDE_CONTROLER fires.
	 */
	private int CONTROLLER_DEDAY_TIME = 5000;

	private Button mGoBack;

	/**
	 * In milliseconds; it becomes the progress bar's max, so bar progress and mSampleLength share
	 * the same unit.
	 */
	private long mMediaDuration;

	private SeekBar mPlaybackProgressBar;
	
    protected static final int PLAY_END = 7;
	
    private String mVideoId;
    
    private String mVideoName;
    
    private String mVideoIcon;


	private static final int UPDATE_VOLUMN = 0;

	private int mCurrentVolume;

	private static final int UPDATE_SYSTEM_TIME = 4;
	
	/**
	 * Chooses which popup showAdjustSound opens and whether the shared slider listener sets the
	 * volume or the brightness.
	 */
	private boolean mIsAjustSound;

	private VerticalSeekBar mAdjustSoundbar;

	private Button mDisplayScreem;
	
	/**
	 * onPrepared sets this to true right before calling setVideoViewScale, which flips it, so the
	 * first layout is the fitted size rather than the full screen.
	 */
	private boolean mIsFullScreem;

	private View mVerticalSeekBarbright;
 
	private View mVerticalSeekBarsound;
	
	private VerticalSeekBar mAdjustBrightbar;
	
	private AudioManager mAudioManager;

	private int mScreenHeight;

	private int mScreenWidth;

	private static final int UPDATE_PLAY_SCALE = 5;

	/**
	 * SystemClock.elapsedRealtime() at the last tick, start or seek; the next tick adds the time
	 * since then to mSampleLength.
	 */
	private long mSampleStart = 0;

	/**
	 * Milliseconds played so far, e.g. a start at 10000 and a tick at 11000 add 1000.
	 */
	private long mSampleLength = 0;

	private AtomicBoolean mIsPlaying = new AtomicBoolean(false);

	private Handler mEventHandler;

	private PopupWindow mPopupWindow = null;

	/**
	 * While true, dispatchTouchEvent swallows every touch to close the popup.
	 */
	private boolean mVolumePanelShowing;

	private int mBottomBgHeight;

	private GestureDetector mGestureDetector = null;

	/**
	 * True from the first user drag of the progress bar until the finger lifts; while set,
	 * updateTimerView neither counts time nor moves the bar.
	 */
	private boolean mIsFromUser;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // Must come before setContentView, or the framework rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setType(2004);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in onStart and released in onStop through setWake.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
		setContentView(R.layout.video_player);
		// A main-looper handler, so every message below and the posted runnables run on the UI
		// thread.
		mEventHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_VOLUMN:
					mControlRoot.setVisibility(View.VISIBLE);
					updateVolume();
					sendEmptyMessageDelayed(HIDE_CONTROLER,
							CONTROLLER_DEDAY_TIME);
					break;
				// The popup slider closes first, so it does not stay on screen over the hidden
				// controls.
				case HIDE_CONTROLER:
					closeAjustSound();
					OnHideControler(true);
					mControlRoot.setVisibility(View.GONE);
					isControllerHide = true;

					break;
				// Callers remove any pending HIDE_CONTROLER before sending this, so the full delay
				// restarts from the new show.
				case SHOW_CONTROLER:
					isControllerHide = false;
					mControlRoot.setVisibility(View.VISIBLE);
					OnHideControler(false);
					sendEmptyMessageDelayed(HIDE_CONTROLER,
							CONTROLLER_DEDAY_TIME);
					break;
				// Re-sends itself, so it keeps running once a second from onCreate until onDestroy.
				case UPDATE_SYSTEM_TIME:
					setCurrentSystemTime();
					sendEmptyMessageDelayed(UPDATE_SYSTEM_TIME, UPDATE_TIMEOFFSET);
					break;
				case UPDATE_PLAY_SCALE:
					setVideoViewScale();
					break;
                // Goes through the back button's click, and thus onBackPressed, which finishes the
                // activity and releases the player.
                case PLAY_END:
                    mGoBack.performClick();
                    break;
				default:
					break;
				}
			}

		};
		// initViews must run first: initPlayer needs mHolder, and initPlayerStatus needs the
		// progress bar and the title view.
		initViews();
		getScreenSize();
		// An IOException is only printed; the activity stays open with whatever player setup
		// initPlayer reached.
		try {
			initPlayer();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		initPlayerStatus();
		// A confirmed single tap toggles the controls; the detector is fed from onTouchEvent.
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (isControllerHide) {
					mEventHandler.removeMessages(HIDE_CONTROLER);
					mEventHandler.sendEmptyMessage(SHOW_CONTROLER);
				} else {
					mEventHandler.sendEmptyMessage(HIDE_CONTROLER);
				}
				return true;
			}
		});
		// Reposts itself through updateTimerView once a second while playing; it is first posted
		// from onPrepared.
		mUpdateTimer = new Runnable() {
			public void run() {
				updateTimerView();
			}
		};
		// A one-shot push of the tracked position to the bar, posted after a start or a seek.
		mUpdatePlayProgress = new Runnable() {
			public void run() {
				mPlaybackProgressBar.setProgress((int) mSampleLength);
			}
		};
		mEventHandler.sendEmptyMessage(UPDATE_SYSTEM_TIME);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered here and removed in onDestroy.
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Measured once; showAdjustSound uses it to lift the popup above the bottom bar.
		mBottomBgHeight  = getResources().getDrawable(R.drawable.player_bottombg).getIntrinsicHeight();
	}

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Ringing or an active call pauses playback; returning to idle does not resume it, so
			// the user has to press play.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (mMediaPlayer != null && mIsPlaying.get()) {
					setPlayerStop();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			default:
				break;
			}
		}
	};

	private void initPlayerStatus() {
		// Without a non-empty data string, mPlayPath stays null and the extras are not read.
		if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getDataString())) {
			mPlayPath = getIntent().getDataString();
			mIsLiving = getIntent().getBooleanExtra("isLiving", false);

			Bundle bundle = getIntent().getExtras();
			if (bundle !=null) {
				mVideoId = bundle.getString("id");
				TextView fileName = (TextView) findViewById(R.id.video_name);
				// Appending an empty string makes a missing title appear as the text "null".
				mVideoName = getIntent().getExtras().getString("title") + "";
				fileName.setText(mVideoName);
				mVideoIcon = bundle.getString("img");
			}
			if (mIsLiving) {
				mPlaybackProgressBar.setVisibility(View.GONE);
			}
		}
	}

	private void updateTimerView() {
		// While paused or while the user drags the bar, the else branch only moves mSampleStart
		// forward, so that time is not counted. The runnable does not repost itself there;
		// setPlayerStart and reSeekto post it again. A pause counts the time played since the
		// last tick, and a start begins a new sample.
		if (mMediaPlayer != null && mIsPlaying.get() && !mIsFromUser) {
			// For example, with mSampleStart at 20000 and a tick at 21000, this adds 1000 ms and
			// moves the start to 21000.
			mSampleLength += SystemClock.elapsedRealtime() - mSampleStart;
			mSampleStart = SystemClock.elapsedRealtime();
			long curposition = mSampleLength;
			mCurTime = TelInfo.getFormatTime(getApplicationContext(),
					curposition);
			mShowCurTimeView.setText(mCurTime);
			mPlaybackProgressBar.setProgress((int) curposition);
			// End of play is judged from the tracked time, not from the player; reaching the
			// duration stops the loop and sends PLAY_END instead of reposting.
			if (curposition >= mMediaPlayer.getDuration() && !mIsLiving) {

				mIsPlaying.set(false);
				mEventHandler.sendEmptyMessage(PLAY_END);
			} else {
				mEventHandler.postDelayed(mUpdateTimer, 1000);
			}
		} else {
			mSampleStart = SystemClock.elapsedRealtime();
		}
	}
    
	private void initViews() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mBtn_play_pause = (Button)findViewById(R.id.btn_play_pause);
		// Stays disabled until onPrepared, so start and pause cannot reach an unprepared player.
		mBtn_play_pause.setEnabled(false);
		mBtn_play_pause.setOnClickListener(this);
		mPlayerLoading = (LinearLayout)findViewById(R.id.player_loading);
		mVideoView = (SurfaceView) findViewById(R.id.video_view);
		mHolder = mVideoView.getHolder();
		// The callback's surfaceCreated is where the data source gets set.
		mHolder.addCallback(this);
		mControlRoot = (FrameLayout)findViewById(R.id.mFrameLayout);
		mTotalTime = (TextView)findViewById(R.id.total_time);
		mShowCurTimeView = (TextView)findViewById(R.id.playedtime);
		mGoBack = (Button) findViewById(R.id.go_back);
		mGoBack.setOnClickListener(this);
		Button adjustVoice = (Button) findViewById(R.id.btn_voice);
		adjustVoice.setOnClickListener(this);
		Button adjustscreem = (Button) findViewById(R.id.btn_screemlight);
		adjustscreem.setOnClickListener(this);
		// Both popups inflate the same layout, so each has its own slider with the id
		// sound_seekbar.
		mVerticalSeekBarbright = getLayoutInflater().inflate(
				R.layout.verticalseekbar, null);
		mVerticalSeekBarsound = getLayoutInflater().inflate(
				R.layout.verticalseekbar, null);
		mAdjustSoundbar = (VerticalSeekBar) mVerticalSeekBarsound
				.findViewById(R.id.sound_seekbar);
		mAdjustBrightbar = (VerticalSeekBar) mVerticalSeekBarbright
				.findViewById(R.id.sound_seekbar);
		// mCurrentVolume starts from the current music stream volume, so the slider opens at the
		// real level.
		setAjustProperty(mAdjustSoundbar,
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				(mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
		// Brightness runs from 0 to 255.
		setAjustProperty(mAdjustBrightbar, 255,
				TelInfo.getScreenBrightness(this));
		mPlaybackProgressBar = (SeekBar)findViewById(R.id.PlaybackProgressBar);
		// Enabled in onPrepared, and only for non-live streams.
		mPlaybackProgressBar.setEnabled(false);
		mPlaybackProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The last position dragged by the user, in milliseconds.
			int curprogress;

			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsFromUser = false;
				// The seek happens once, on release, and not for each change during the drag.
				reSeekto(curprogress);
				mEventHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,
						CONTROLLER_DEDAY_TIME);
			}

			// Resets the tracked time to the target, e.g. a seek to 60000 makes the next tick
			// count from 60000. The timer post restarts the loop, but while paused that tick only
			// resets mSampleStart.
			public void reSeekto(long seekto) {
				if (mMediaPlayer != null) {
					mMediaPlayer.seekTo(seekto);
					mSampleLength = seekto;
					mSampleStart = SystemClock.elapsedRealtime();
					mEventHandler.post(mUpdateTimer);
					mEventHandler.post(mUpdatePlayProgress);
				}

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Keeps the controls up for as long as the finger is on the bar.
				mEventHandler.removeMessages(HIDE_CONTROLER);
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Programmatic setProgress calls from the timer have fromUser false, so they
				// neither freeze the timer nor change curprogress.
				if (fromUser) {
					mIsFromUser = true;
					mShowCurTimeView.setText(TelInfo.getFormatTime(
							getApplicationContext(), progress));
					curprogress = progress;
				}
			}
		});
		mDisplayScreem = (Button) findViewById(R.id.btn_setplaysize);
		mDisplayScreem.setOnClickListener(this);
	}

	private void setAjustProperty(VerticalSeekBar seekBar, int max,
			int progress) {
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		// One listener type serves both sliders; it checks mIsAjustSound when the value changes,
		// and that flag was set by the button that opened the popup.
		seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				mEventHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,
						CONTROLLER_DEDAY_TIME);
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				mEventHandler.removeMessages(HIDE_CONTROLER);
			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar,
					int progress, boolean fromUser) {
				if (fromUser) {
					mEventHandler.removeMessages(HIDE_CONTROLER);
					if (mIsAjustSound) {
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								mCurrentVolume = progress, AudioManager.FLAG_SHOW_UI);
					} else {
						TelInfo.setBrightness(VideoPlayer.this, progress);
					}
				}
			}
		});
	}

	private void initPlayer() throws IOException {
		mMediaPlayer = M3u8MediaPlayer.getInstance(this);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		// The display is bound to the holder here, before its surface exists.
		mMediaPlayer.setDisplay(mHolder);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops the once-a-second timer loop so the position stops advancing.
        mEventHandler.removeCallbacks(mUpdateTimer);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int whatError, int extra) {
		// The player is stopped before the error is reported; an unknown error also closes the
		// activity.
		mediaPlayer.stop();
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
			Toast.makeText(VideoPlayer.this, "MEDIA_ERROR_UNKNOWN", 1000)
					.show();
			finish();
			break;
		}
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Toast.makeText(VideoPlayer.this, "MEDIA_INFO_NOT_SEEKABLE", 1000)
					.show();
			break;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		// The setVideoViewScale call right below flips this back to false and applies the fitted
		// size.
		mIsFullScreem = true;
		setVideoViewScale();
		// A zero width or height keeps the holder's default size.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			mHolder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		mPlayerLoading.setVisibility(View.GONE);
		mMediaDuration = mp.getDuration();
		mPlaybackProgressBar.setMax((int) mMediaDuration);
		// Starts the first sample at preparation time, so time spent loading is not counted.
		mSampleStart = SystemClock.elapsedRealtime();
		mEventHandler.post(mUpdateTimer);
		mEventHandler.post(mUpdatePlayProgress);
		mBtn_play_pause.setEnabled(true);
		if (!mIsLiving) {
			mPlaybackProgressBar.setEnabled(true);
			mTotalTime.setText("/"+TelInfo.getFormatTime(getApplicationContext(),mp
					.getDuration()));
		}
		// Must be true when the posted timer runs, or updateTimerView would only reset
		// mSampleStart and stop its loop.
		mIsPlaying.set(true);
		mMediaPlayer.start();
	}

	private void OnHideControler(boolean isHide) {

		LinearLayout play = (LinearLayout) findViewById(R.id.play_button_layout);
		LinearLayout infor = (LinearLayout) findViewById(R.id.info_frame);
		// On hide, the top info frame slides up by its own height and the bottom bar slides down;
		// on show, both slide back from there, over 500 ms each.
		TranslateAnimation playInfo_TranslateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, isHide ? 0.0f : -1.0f,
				Animation.RELATIVE_TO_SELF, isHide ? -1.0f : 0.0f);
		TranslateAnimation playerBar_TranslateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, isHide ? 0.0f : 1.0f,
				Animation.RELATIVE_TO_SELF, isHide ? 1.0f : 0.0f);
		playerBar_TranslateAnimation.setDuration(500);
		playerBar_TranslateAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		playInfo_TranslateAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		playInfo_TranslateAnimation.setDuration(500);
		play.startAnimation(playerBar_TranslateAnimation);
		infor.startAnimation(playInfo_TranslateAnimation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector gets each touch first; the default handling runs only when it does
		// not consume it.
		boolean bool = mGestureDetector.onTouchEvent(event);
		if (!bool) {
			bool = super.onTouchEvent(event);
		}
		return bool;
	}

	/**
	 * Releasing keeps the lock, so onStart can take it again after onStop let it go. A second
	 * release call finds it not held and does nothing.
	 */
	private void setWake(boolean isNeedWake) {
		if (mWakeLock != null) {
			if (isNeedWake) {
				if (!mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
			} else if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// The screen wake lock is held only while the activity is started.
		setWake(false);
		super.onStop();
	}


	@Override
	protected void onStart() {
		setWake(true);
		super.onStart();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int whatInfo, int extra) {
		switch (whatInfo) {
		// Only the not-seekable notice shows a toast; every other info code is ignored.
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Toast.makeText(VideoPlayer.this, "MEDIA_INFO_NOT_SEEKABLE", 1000)
					.show();
			break;
		}
		return false;
	}

	private void getScreenSize() {
		Display localDisplay = getWindowManager().getDefaultDisplay();
		// Pixel size read once in onCreate; setVideoViewScale uses it for both layouts.
		mScreenHeight = localDisplay.getHeight();
		mScreenWidth = localDisplay.getWidth();
	}

	private void updateVolume() {
		if (mAudioManager != null) {
			// Flag 0 applies the stored volume without showing the system volume panel, unlike the
			// slider.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mCurrentVolume, 0);
			mAdjustSoundbar.setProgress(mCurrentVolume);
		}
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// A null token removes every pending message and runnable, which ends the clock loop and
		// any queued hide.
		mEventHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void setNextEnabled(boolean isEnable) {

	}

	public void setPauseButtonImage() {

	}

	public void setPlayOrPauseEnabled(boolean isEnable) {

	}

	public void setPlaySeekBarEnabled(boolean isEnable) {

	}

	public void setPrevEnabled(boolean isEnable) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Releases the player and then lets the default handling run.
			releasePlayer();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void releasePlayer() {
		// Pauses only when playing, then resets the player and detaches the display, releases the
		// wake lock and cancels both timer runnables.
		if (mIsPlaying.get()) {
			mMediaPlayer.pause();
		}
		if(mMediaPlayer != null){
			mMediaPlayer.reset();
			mMediaPlayer.releaseDisplay();
		}
		setWake(false);
		mEventHandler.removeCallbacks(mUpdateTimer);
		mEventHandler.removeCallbacks(mUpdatePlayProgress);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_play_pause:
			// Toggles on the shared mIsPlaying flag, which the phone listener and onPause also
			// clear through setPlayerStop.
			if (mIsPlaying.get()) {
				setPlayerStop();
			} else {
				setPlayerStart();
			}
			break;
		case R.id.btn_voice:
			// The flag must be set before showAdjustSound, which reads it to choose the popup
			// content.
			mIsAjustSound = true;
			showAdjustSound();
			break;
		case R.id.btn_screemlight:
			mIsAjustSound = false;
			showAdjustSound();
			break;
		case R.id.go_back:
			onBackPressed();
			break;
		case R.id.btn_setplaysize:
			setVideoViewScale();
			break;
		}
	   			
	}

	private void setPlayerStart() {
		// Opens a new sample from now and reposts the timer, which had stopped looping while
		// paused.
		mMediaPlayer.start();
		mIsPlaying.set(true);
		mSampleStart = SystemClock.elapsedRealtime();
		mEventHandler.post(mUpdateTimer);
		mEventHandler.post(mUpdatePlayProgress);
		mBtn_play_pause.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.stop));
	}

	private void setPlayerStop() {
		mMediaPlayer.pause();
		mIsPlaying.set(false);
		// Closes the open sample, e.g. a last tick at 20000 and a pause at 20400 add 400 ms, so
		// that time is not lost.
		mSampleLength += SystemClock.elapsedRealtime() - mSampleStart;
		mBtn_play_pause.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play));
	}

	private String mPlayPath;

	private Runnable mUpdateTimer;

	private LinearLayout mPlayerLoading;

	private Runnable mUpdatePlayProgress;
	
	private void setVideoViewScale() {
		// Fitted mode keeps the screen height and widens the video by the height it lacks, e.g. a
		// 640x360 video on a 1280x720 screen gives r = 360 and a 1000x720 view. When the video is
		// at least as tall as the screen, r stays 0 and the width is the video's own.
		if (mIsFullScreem) {
			mIsFullScreem = false;
			int  r = 0;
			if (mVideoHeight < mScreenHeight) {
				r = mScreenHeight - mVideoHeight;
			}
			setVideoScale(mVideoWidth + r, mScreenHeight);		
		    mDisplayScreem.setBackgroundResource(R.drawable.full);
		} else {
			setVideoScale(mScreenWidth, mScreenHeight);
			mIsFullScreem = true;
			mDisplayScreem.setBackgroundResource(R.drawable.narrow);
		}
		// Asks for a fresh layout pass so the new size takes effect.
		mVideoView.requestLayout();
	}
	
	public void setVideoScale(int width, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView
				.getLayoutParams();
		// The view stays centred after resizing.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.height = height;
		lp.width = width;
		mVideoView.setLayoutParams(lp);
	}
	
	private void setCurrentSystemTime() {
		// "kk" gives hours 1 to 24; "hh" with "a" gives a 12-hour clock with an AM/PM marker.
		if (DateFormat.is24HourFormat(getApplicationContext())) {
			DateFormat.format("kk:mm:ss ", new Date()).toString();
		} else {
			DateFormat.format("hh:mm:ss a", new Date()).toString();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			// The path is known only after onCreate has read the intent; onPrepared, not this
			// method, starts playback.
			mMediaPlayer.setDataSource(mPlayPath);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public void onBackPressed() {
		// The default handling finishes the activity before the player is released.
		super.onBackPressed();
		releasePlayer();
	}
	
	private void showAdjustSound() {
		// A single PopupWindow is reused, with its content swapped between the two slider views.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mVerticalSeekBarsound,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		final int[] location = new int[2];
		if (mIsAjustSound) {
			mPopupWindow.setContentView(mVerticalSeekBarsound);
			findViewById(R.id.btn_voice).getLocationOnScreen(location);
			// Shown at the button's screen x and raised by three bottom-bar heights plus 30 px,
			// e.g. a button at y 1000 with a 60 px bar places it at y 790.
			mPopupWindow.showAtLocation((View) findViewById(R.id.btn_voice),
					Gravity.NO_GRAVITY, location[0], location[1]
							- mBottomBgHeight * 3 - 30);
		} else {
			mPopupWindow.setContentView(mVerticalSeekBarbright);
			findViewById(R.id.btn_screemlight).getLocationOnScreen(location);
			mPopupWindow.showAtLocation((View) findViewById(R.id.btn_screemlight),
					Gravity.NO_GRAVITY, location[0], location[1]
							- mBottomBgHeight * 3 - 30);
		}
		mPopupWindow.update();
		mVolumePanelShowing = true;
	}

	private void closeAjustSound() {
		// Dismisses only a popup that is showing, and clears mVolumePanelShowing only then.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mVolumePanelShowing = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bool = true;
		// While the popup is up, the touch goes no further: it closes the popup and hides the
		// controls after 2000 ms instead of the usual delay.
		if (mVolumePanelShowing) {
			closeAjustSound();
			mEventHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 2000);
		} else {
			bool = super.dispatchTouchEvent(ev);
		}
		return bool;
	}

	@Override
	protected void onPause() {
		// Leaving the screen pauses playback and banks the played time; onResume does not restart
		// it.
		if (mIsPlaying.get()){
			setPlayerStop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}

// Stands in for the Vitamio library's MediaPlayer (io.vov.vitamio), which cannot be had here:
// it hands the playing on to android.media.MediaPlayer and calls back with this player.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;
	public static final int MEDIA_INFO_NOT_SEEKABLE = android.media.MediaPlayer.MEDIA_INFO_NOT_SEEKABLE;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final android.media.MediaPlayer mPlayer;

	public MediaPlayer(Context ctx) throws VitamioInstaller.VitamioNotCompatibleException,
			VitamioInstaller.VitamioNotFoundException {
		VitamioInstaller.checkVitamioInstallation(ctx);
		mPlayer = new android.media.MediaPlayer();
	}

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stop() {
		mPlayer.stop();
	}

	public void reset() {
		mPlayer.reset();
	}

	public void release() {
		mPlayer.release();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public int getVideoWidth() {
		return mPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mPlayer.getVideoHeight();
	}

	public void setDisplay(SurfaceHolder sh) {
		mPlayer.setDisplay(sh);
	}

	public void releaseDisplay() {
		mPlayer.setDisplay(null);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mPlayer.setOnBufferingUpdateListener(listener == null ? null
				: new android.media.MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
						listener.onBufferingUpdate(MediaPlayer.this, percent);
					}
				});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(listener == null ? null
				: new android.media.MediaPlayer.OnCompletionListener() {
					public void onCompletion(android.media.MediaPlayer mp) {
						listener.onCompletion(MediaPlayer.this);
					}
				});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		mPlayer.setOnErrorListener(listener == null ? null
				: new android.media.MediaPlayer.OnErrorListener() {
					public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
						return listener.onError(MediaPlayer.this, what, extra);
					}
				});
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(listener == null ? null
				: new android.media.MediaPlayer.OnPreparedListener() {
					public void onPrepared(android.media.MediaPlayer mp) {
						listener.onPrepared(MediaPlayer.this);
					}
				});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mPlayer.setOnSeekCompleteListener(listener == null ? null
				: new android.media.MediaPlayer.OnSeekCompleteListener() {
					public void onSeekComplete(android.media.MediaPlayer mp) {
						listener.onSeekComplete(MediaPlayer.this);
					}
				});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mPlayer.setOnVideoSizeChangedListener(listener == null ? null
				: new android.media.MediaPlayer.OnVideoSizeChangedListener() {
					public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
						listener.onVideoSizeChanged(MediaPlayer.this, width, height);
					}
				});
	}
}

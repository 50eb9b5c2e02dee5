/*
 * Wraps a Vitamio MediaPlayer behind one shared instance, forwarding each call only when the
 * underlying player was created; otherwise methods do nothing or return 0 or false. Callers
 * register listeners and a display surface, then setDataSource resets the player, loads the source
 * and starts asynchronous preparation. start, pause, stop and reset drive playback and update a
 * local flag that isPlaying reports. release frees the player and clears the shared reference, so
 * the next getInstance call builds a fresh wrapper.
 */
package com.fenmevik.vplayer;

import android.content.Context;
import android.view.SurfaceHolder;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.VitamioInstaller;

import java.io.IOException;

//本播放器对VPlayer进行再次封装，提供与其一致的接口
public class M3u8MediaPlayer{
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Reflects only the last start, pause, stop or reset made through this wrapper; it is never
     * read back from the player itself.
     */
    private boolean mIsPlaying;
    /**
     * Package-visible shared instance, set by getInstance and cleared by release.
     */
    static M3u8MediaPlayer mM3u8MediaPlayer = null;

    /**
     * Lazily creates one shared instance, and a new one after release; synchronized so two first
     * callers cannot build two players. Only the creating caller's context is used and later
     * contexts are ignored.
     */
    public static synchronized M3u8MediaPlayer getInstance(Context context){
        if(mM3u8MediaPlayer == null){
            mM3u8MediaPlayer = new M3u8MediaPlayer(context);
        }

        return mM3u8MediaPlayer;
    }

    private M3u8MediaPlayer(Context context){
        try {
            // Construction throws when Vitamio is missing or incompatible, so mContext is assigned
            // only after a player was actually built.
            mMediaPlayer = new MediaPlayer(context);
            mContext = context;
        } catch (VitamioInstaller.VitamioNotCompatibleException e) {
            // Vitamio unusable: mMediaPlayer stays null and all calls become no-ops
        } catch (VitamioInstaller.VitamioNotFoundException e) {
            // Vitamio unusable: mMediaPlayer stays null and all calls become no-ops
        }
    }


    public void setScreenOnWhilePlaying(boolean b) {
        if(mMediaPlayer != null)
            mMediaPlayer.setScreenOnWhilePlaying(b);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        if(mMediaPlayer != null)
            mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        if(mMediaPlayer != null)
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        if(mMediaPlayer != null)
            mMediaPlayer.setOnErrorListener(onErrorListener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        if(mMediaPlayer != null)
            mMediaPlayer.setOnPreparedListener(onPreparedListener);
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {

        if(mMediaPlayer != null)
            mMediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {

        if(mMediaPlayer != null)
            mMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    public void pause() {
        if(mMediaPlayer != null){
            mMediaPlayer.pause();
            mIsPlaying = false;
        }
    }

    public void start() {
        if(mMediaPlayer != null){
            mMediaPlayer.start();
            mIsPlaying = true;
        }
    }

    public void stop() {
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mIsPlaying = false;
        }
    }


    public void setDataSource(String data) {
        // Any exception from reset, setDataSource or prepareAsync is printed and swallowed, so
        // this method gives the caller no sign that a source failed to load.
        try {
            if(mMediaPlayer != null){
                // Returns a player that was loaded or playing to its idle state before the new
                // source is set, and also clears mIsPlaying.
                reset();

                mMediaPlayer.setDataSource(data);

                // Preparation completes later; its end is reported through the listener passed to
                // setOnPreparedListener.
                mMediaPlayer.prepareAsync(); // prepare async to not block main thread
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        if(mMediaPlayer != null){
            // Returns the wrapper's flag rather than asking the player.
            return mIsPlaying;
        }
        else{
            return false;
        }
    }

    public long getCurrentPosition() {
        if(mMediaPlayer != null){
            return mMediaPlayer.getCurrentPosition();
        }
        else{
            // Without a player, position reads 0, as does getDuration.
            return 0;
        }
    }

    public void seekTo(long position) {
        if(mMediaPlayer != null){
            mMediaPlayer.seekTo(position);
        }
    }





    public void release() {
        if(mMediaPlayer != null){
            mMediaPlayer.release();
        }
        // Cleared even when no player was ever built, so the next getInstance call tries to
        // construct a new one, possibly succeeding where this attempt failed.
        mM3u8MediaPlayer = null;
    }

    public long getDuration() {

        if(mMediaPlayer != null){
            return mMediaPlayer.getDuration();
        }
        else{
            return 0l;
        }
    }

    public void releaseDisplay() {
        if(mMediaPlayer != null){
            mMediaPlayer.releaseDisplay();
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if(mMediaPlayer != null){
            mMediaPlayer.setDisplay(holder);
        }
    }

    public void reset(){
        if(mMediaPlayer != null){
            mMediaPlayer.reset();
            // Keeps the flag in step with the player, which is no longer playing after a reset.
            mIsPlaying = false;
        }
    }

}

/*
 * Declares a media player contract for Android: seven callback interfaces for player events, one
 * setter to register each, and methods to prepare a source, attach a Surface or SurfaceHolder for
 * output, start, pause, stop, seek and reset or release. Every listener callback receives the
 * player that raised the event, so one listener can serve several players. Only prepare declares
 * IOException; the other state-changing calls declare IllegalStateException.
 */
package com.ixleria.videoplayer;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer iMediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer iMediaPlayer);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer iMediaPlayer);
    }

    public interface OnInfoListener {
        boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    public interface OnErrorListener {
        /**
         * Unlike onInfo, onError also gets an untyped Object beyond what and extra; both return a
         * boolean to the player.
         */
        boolean onError(IMediaPlayer iMediaPlayer, int what, int extra, Object obj);
    }


    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setEnableLog(boolean isEnable);

    void prepare() throws IOException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void pause() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    /**
     * The position is a millisecond int, matching the name of the parameter.
     */
    void seekTo(int msec) throws IllegalStateException;

    int getCurrentPosition();

    int getDuration();

    void reset();

    void release();

    boolean isPlaying();

    void setScreenOnWhilePlaying(boolean screenOn);

    void setCacheDir(String cacheDirPath);


    int getVideoWidth();
    int getVideoHeight();
}

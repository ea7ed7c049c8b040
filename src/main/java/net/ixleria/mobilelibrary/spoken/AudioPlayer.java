/*
 * Plays one audio path through a MediaPlayer and reports playback state to a Handler. The path
 * comes from the constructor or setUrl. prepare loads it synchronously, play starts it on a new
 * thread, and pause, stop and release act on the same player. State changes post a message whose
 * what is a PLAY_STATE code and whose arg1 is type. The completion listener given to the
 * constructor is attached when the player is created.
 */
package net.ixleria.mobilelibrary.spoken;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AudioPlayer implements IAudioPlayer {
	private MediaPlayer mediaPlayer;
	private String audioPath;
	private Handler handler;
	/**
	 * Sent as arg1 with each state message; the constructors assign it to itself, so it keeps -1.
	 */
	private int type = -1;
	private MediaPlayer.OnCompletionListener listener;
	public static int MSG_ID = 1092;
	private Thread playThread;
	int currenPlayPosition = 0;

	public AudioPlayer(Handler handler, MediaPlayer.OnCompletionListener listener) {
		this.handler = handler;
		this.type = type;
		this.listener = listener;
		init();
	}

	public AudioPlayer(Handler handler, String audioPath,MediaPlayer.OnCompletionListener listener) {
		this.audioPath = audioPath;
		this.handler = handler;
		this.type = type;
		this.listener = listener;
		init();
	}

	private void init() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUrl(String url) {
		this.audioPath = url;
	}

	/**
	 * Returns the player to the idle state, which setDataSource in prepare needs before another
	 * path can be loaded.
	 */
	public void reSet() {
		mediaPlayer.reset();
	}

	public boolean isPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void play() {
		if (audioPath != null) {
			// PLAYING is posted before start runs, and a failed start follows it with STOP.
			updateUIState(PLAY_STATE_PLAYING);
			playThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mediaPlayer.start();
					} catch (Exception e) {
						updateUIState(PLAY_STATE_STOP);
						Log.i("mediaPlayer", e.toString());
						Log.e("mediaPlayer", "Playback Failed");
					}
				}
			});
			playThread.start();
		}
	}

	@Override
	public boolean prepare() {
		boolean result = false;
		try {
			// Any exception while loading posts ERROR and leaves the result false.
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			result = true;
		} catch (Exception e) {
			updateUIState(PLAY_STATE_ERROR);
		}
		return result;
	}

	public void updateUIState(int what) {
		Message message = Message.obtain(handler, MSG_ID);
		// Replaces the MSG_ID set by obtain, so the handler sees the state code in what.
		message.what = what;
		message.arg1 = type;
		message.sendToTarget();
	}

	@Override
	public void stop() {
		mediaPlayer.stop();
		stopPlayThread();
		currenPlayPosition = 0;
		updateUIState(PLAY_STATE_STOP);
		Log.d("mediaPlayer", "mediaPlayer stop");
	}

	public void stopPlayThread() {
		// Only drops the reference; a running thread is not interrupted.
		if (playThread != null) {
			playThread = null;
		}
	}

	@Override
	public void pause() {
		stopPlayThread();
		updateUIState(PLAY_STATE_PAUSE);
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		Log.d("mediaPlayer", "mediaPlayer pause");
	}

	@Override
	public void release() {
		if (mediaPlayer != null) {
			// stop throws IllegalStateException if the player was never started, so it is caught
			// to let release still run.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.i("mediaPlayer", e.toString());
			}
			mediaPlayer.release();
			mediaPlayer = null;
			stopPlayThread();
		}
		Log.d("mediaPlayer", "mediaPlayer released");
	}
}

/*
 * Declares player operations and the state codes an implementation sends to describe playback,
 * from prepare through error.
 */
package net.ixleria.mobilelibrary.spoken;

public interface IAudioPlayer {
	public void setUrl(String url);

	public void play();

	public void pause();

	public void release();

	public void stop();

	public boolean prepare();

	public int PLAY_STATE_PREPARE = 1;
	public int PLAY_STATE_PLAYING = 2;
	public int PLAY_STATE_STOP = 3;
	public int PLAY_STATE_PAUSE = 4;
	public int PLAY_STATE_ERROR = 5;
}

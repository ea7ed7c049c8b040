/*
 * Adds playback speed control and a total-buffering query to Android's
 * MediaController.MediaPlayerControl.
 */
package com.ixleria.videoplayer;

import android.widget.MediaController;

public interface MediaPlayerControl extends MediaController.MediaPlayerControl {
	void setSpeed(float speed);
	float getTotalBuffering();
}

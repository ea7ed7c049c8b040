/*
 * Reads the device's current and maximum media volume from AudioManager and the system screen
 * brightness from the settings provider, each through the given context.
 */
package net.ixleria.mobilelibrary.player;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * 设备音量与亮度
 */
public class DeviceUtils {

	/**
	 * 当前媒体音量 (STREAM_MUSIC)
	 */
	public static int getVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Ranges from 0 to getMaxVolume, so dividing the two gives the volume as a fraction.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 最大媒体音量 (STREAM_MUSIC)
	 */
	public static int getMaxVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 系统屏幕亮度, 0-255; 255 when the setting cannot be read
	 */
	public static int getBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
	}
}

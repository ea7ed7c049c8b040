/*
 * Plain holder for audio sample rate, channel configurations and format.
 */
package net.ixleria.mobilelibrary.spoken;

public class AudioParam {

	public int sampleRateHz;
	public int channelInConfig;
	public int channelOutConfig;
	public int audioFormat;
}

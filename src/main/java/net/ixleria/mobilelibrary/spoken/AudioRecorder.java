/*
 * Records microphone audio into an AMR narrowband file at recordFilePath using MediaRecorder. Call
 * prepare to build and configure a recorder, then startRecord. stopRecord and release both discard
 * the recorder, so prepare is needed again before the next recording.
 */
package net.ixleria.mobilelibrary.spoken;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class AudioRecorder {
	public MediaRecorder record;
	private int minBufferSize;
	private boolean isRecording = true;
	boolean isPlaying = false;
	private String recordFilePath;
	private AudioParam recordParam;

	public AudioRecorder(String recordFilePath, AudioParam vParam) {
		this.recordFilePath = recordFilePath;
		this.recordParam = vParam;
	}

	public AudioRecorder(AudioParam vParam) {
		this.recordParam = vParam;
	}

	public void setRecordPath(String path) {
		this.recordFilePath = path;
	}

	public void prepare() {
		record = new MediaRecorder();
		// MediaRecorder requires the source, then the output format, then the encoder, in this
		// order.
		record.setAudioSource(MediaRecorder.AudioSource.MIC);
		record.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		record.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// recordFilePath must be set first; a null path makes this constructor throw.
		File rawFile = new File(recordFilePath);
		try {
			if (!rawFile.exists()) {
				rawFile.createNewFile();
			}
			record.setOutputFile(rawFile.getAbsolutePath());
			record.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("AudioRecord", "creadRecorder success");
	}

	public void startRecord() {
		record.start();
		isPlaying = true;
	}

	public void stopRecord() {
		isPlaying = false;
		if (record != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured; it is caught so
				// the recorder is still released.
				record.stop();
			} catch (RuntimeException e) {
				Log.i("AudioRecord", e.toString());
			}
			record.release();
			record = null;
		}
	}

	public void release() {
		isPlaying = false;
		if (record != null) {
			record.release();
			record = null;
		}
	}
}

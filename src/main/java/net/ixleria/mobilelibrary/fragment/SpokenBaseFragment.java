/*
 * Shared base for spoken-practice screens. It inflates the spoken layout and binds its buttons,
 * text views, list and three looping wave animations into public fields that subclasses drive. It
 * also holds the player, the recorder and the play and record flags those subclasses share.
 * Subclasses create mAudioPlayer and mRecorder, and onDestroy releases whichever of them exist.
 * Helpers give the recordings directory, a fixed 44.1 kHz 16-bit mono recording format and a plain
 * byte copy between two paths.
 */
package net.ixleria.mobilelibrary.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.spoken.AudioParam;
import net.ixleria.mobilelibrary.spoken.AudioPlayer;
import net.ixleria.mobilelibrary.spoken.AudioRecorder;

/**
 *录音基类
 */
public class SpokenBaseFragment extends BaseFragment {
	public AnimationDrawable an1;
	public AnimationDrawable an2;
	public AnimationDrawable an3;
	public LinearLayout btn_play_ll;
	public Button change_language_btn;
	public ImageView loading_failed_img;
	/**
	 * 播放控件
	 */
	public AudioPlayer mAudioPlayer;
	/**
	 * 录制控件
	 */
	public AudioRecorder mRecorder;// 录音
	/**
	 * 录音回放按钮
	 */
	public ImageView record_palybtn;
	public TextView record_palybtn_text;
	/**
	 * 普通样式的录音播放时间
	 */
	public TextView record_time_total;
	/**
	 * 开始录音按钮
	 */
	public ImageView record_btn;
	/**
	 * 开始录音文字
	 */
	public TextView record_btn_text;
	/**
	 * 普通样式的显示内容控件
	 */
	public TextView normal_style_content_view;
	public TextView spoken_playbtn_text;
	/**
	 * 原文音频播放按钮
	 */
	public ImageView spoken_playbtn;
	public ListView spoken_content_listview;
	public ImageView wave_ani_imgview1;
	public ImageView wave_ani_imgview2;
	public ImageView wave_ani_imgview3;
	/**
	 * 开始录音的时间，用于计算录音时长
	 */
	public long recordBeginTime = 0l;
	/**
	 * Start of the current study interval; subclasses set it and measure consumeTime from it in
	 * milliseconds.
	 */
	public long beginLearnTime = 0l;
	/**
	 * 学习耗时
	 */
	public long consumeTime = 0l;
	public static int TIME_OFFSET = 5000;
	/**
	 * SpokenNormalFragment compares this with the hosting activity's recordCount, so with 1 only
	 * the first finished recording in that activity is posted to the server.
	 */
	public static final int RECORDCOUNT_NUM = 1;

	/**
	 * 原文播放标志
	 */
	public boolean isSpokenPlaying = false;
	/**
	 * 录音回放标识
	 */
	public boolean isRecordPlaying = false;
	/**
	 * 录音标识
	 */
	public boolean isRecording = false;
	/**
	 * 录音文件扩展名
	 */
	public static String FILE_CODE = ".amr";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating with a null parent returns a detached view, and the fragment framework then
		// attaches it to the container.
		View view = inflater.inflate(R.layout.fragment_spoken_normal, null);
		// Every field used by the wave and button helpers is bound here, so they must not be
		// called before onCreateView.
		findView(view);
		return view;
	}

	private void findView(View view) {
		spoken_playbtn = (ImageView) view
				.findViewById(R.id.spoken_video_playbtn);
		record_btn = (ImageView) view.findViewById(R.id.spoken_record_btn);
		spoken_playbtn_text = (TextView) view
				.findViewById(R.id.spoken_video_playbtn_text);
		record_btn_text = (TextView) view
				.findViewById(R.id.spoken_record_btn_text);
		change_language_btn = (Button) view
				.findViewById(R.id.change_language_btn);
		record_palybtn = (ImageView) view
				.findViewById(R.id.spoken_record_palybtn);
		record_palybtn_text = (TextView) view
				.findViewById(R.id.spoken_record_palybtn_text);
		normal_style_content_view = (TextView) view
				.findViewById(R.id.normal_style_content_view);
		record_time_total = (TextView) view.findViewById(R.id.record_time_total);
		spoken_content_listview = (ListView) view
				.findViewById(R.id.spoken_content_listview);
		loading_failed_img = (ImageView) view
				.findViewById(R.id.loading_failed_img);
		btn_play_ll = (LinearLayout) view.findViewById(R.id.btn_play_ll);
		wave_ani_imgview1 = (ImageView) view
				.findViewById(R.id.wave_ani_imgview1);
		wave_ani_imgview2 = (ImageView) view
				.findViewById(R.id.wave_ani_imgview2);
		wave_ani_imgview3 = (ImageView) view
				.findViewById(R.id.wave_ani_imgview3);

		// The layout must give each wave image an AnimationDrawable background or this cast
		// throws; setOneShot(false) makes each one loop until the matching hindWave call stops it.
		an1 = (AnimationDrawable) wave_ani_imgview1.getBackground();
		an1.setOneShot(false);
		an2 = (AnimationDrawable) wave_ani_imgview2.getBackground();
		an2.setOneShot(false);
		an3 = (AnimationDrawable) wave_ani_imgview3.getBackground();
		an3.setOneShot(false);
	}

	/**
	 * 获取录音文件的保存地址
	 *
	 * @return
	 */
	public String getPath() {
		return CacheConfig.getSpokenPath(getActivity());
	}

	/**
	 * 拷贝文件到指定路径
	 *
	 * @param oldPath
	 * @param newPath
	 */
	public void copyFile(String oldPath, String newPath) {
		// Copies the file in 1024-byte chunks, writing only the count returned by each read so a
		// short last chunk adds no stale bytes. If the source does not exist, nothing is written
		// and no error is raised. Exceptions are printed and swallowed, so callers get no signal
		// that the copy failed.
		try {
			int bytesum = 0;
			int byteread = 0; // 读取的字节数
			InputStream inStream = null;
			FileOutputStream fs = null;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * 获取录制的参数设置(44.1khz_16bit_mono)
	 *
	 * @return
	 */
	public AudioParam getAudioParam() {
		// Returns a new object on each call, so callers may change it without touching other
		// users.
		AudioParam audioParam = new AudioParam();
		audioParam.sampleRateHz = 44100;
		audioParam.channelInConfig = AudioFormat.CHANNEL_IN_MONO;
		audioParam.channelOutConfig = AudioFormat.CHANNEL_OUT_MONO;
		audioParam.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		return audioParam;
	}

	/**
	 * The view is made visible before the animation starts. In SpokenNormalFragment, wave 1
	 * follows playback of the original audio, wave 2 follows recording and wave 3 follows replay
	 * of the recording.
	 */
	public void showWave1() {
		wave_ani_imgview1.setVisibility(View.VISIBLE);
		if (!an1.isRunning()) {
			an1.start();
		}
	}

	public void hindWave1() {
		wave_ani_imgview1.setVisibility(View.GONE);
		if (an1.isRunning()) {
			an1.stop();
		}
	}

	public void showWave2() {
		wave_ani_imgview2.setVisibility(View.VISIBLE);
		if (!an2.isRunning()) {
			an2.start();
		}
	}

	public void hindWave2() {
		wave_ani_imgview2.setVisibility(View.GONE);
		if (an2.isRunning()) {
			an2.stop();
		}
	}

	public void showWave3() {
		wave_ani_imgview3.setVisibility(View.VISIBLE);
		if (!an3.isRunning()) {
			an3.start();
		}
	}

	public void hindWave3() {
		wave_ani_imgview3.setVisibility(View.GONE);
		if (an3.isRunning()) {
			an3.stop();
		}
	}

	/**
	 * Assumes a subclass has already created mAudioPlayer.
	 */
	public void stopPlay() {
		mAudioPlayer.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayReCorder();
	}

	/**
	 * The null checks let this run when a subclass returned early and never built a player or
	 * recorder; stopRecord is called whether or not a recording is in progress.
	 */
	public void releasePlayReCorder() {
		// 释放播放器和录音
		if (mAudioPlayer != null) {
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.stop();
			}
			mAudioPlayer.release();
		}

		if (mRecorder != null) {
			mRecorder.stopRecord();
			mRecorder.release();
		}
	}
}

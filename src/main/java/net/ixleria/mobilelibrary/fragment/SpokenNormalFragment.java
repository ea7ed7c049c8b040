/*
 * Drives one spoken-practice item. It shows a numbered sentence in English or Chinese, plays the
 * original audio whose URL is cut from the topic HTML, records the learner once RECORD_AUDIO is
 * granted, and replays the recording. The three flags isSpokenPlaying, isRecording and
 * isRecordPlaying share one AudioPlayer: each click handler stops the other activity first, and
 * the completion listener clears whichever flag is set. A recording of at least one second saves
 * its length to the local database, may post a study record, and is copied to a backup file that
 * replay reads. The hosting activity must be a SpokenUI.
 */
package net.ixleria.mobilelibrary.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.koolearndownlodlib.PermissionUtils;
import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.easyPermission.EasyPermission;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.spoken.AudioPlayer;
import net.ixleria.mobilelibrary.spoken.AudioRecorder;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.UrlHelper;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class SpokenNormalFragment extends SpokenBaseFragment implements
		View.OnClickListener ,EasyPermission.PermissionCallback{

	boolean isShowEnglish = true;

	private SpokenData spoken;
	private String englishContent, chineseContent;
	private String spokenUrl;
	private int index;

	public SpokenNormalFragment() {
	}

	/**
	 * When the system recreates the fragment it uses the no-argument constructor, which leaves
	 * spoken null, so onActivityCreated returns before anything is bound.
	 */
	@SuppressLint("ValidFragment")
	public SpokenNormalFragment(SpokenData spoken, int index) {
		this.spoken = spoken;
		this.index = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (spoken == null) {
			return;
		}
		// initRecorder needs spoken's id for its file path. initPlayer runs before initData sets
		// spokenUrl, so the URL it passes here is still null; each later play passes its URL again
		// through playOrderAudio.
		setOnclick();
		// 初始化录音
		initRecorder();
		initPlayer();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		spoken_content_listview.setVisibility(View.GONE);
		normal_style_content_view.setVisibility(View.VISIBLE);
		if (spoken != null) {
			// fromHtml strips the markup for display, while getMp3Src reads the raw topic to find
			// the audio tag.
			englishContent = Html.fromHtml(spoken.getTopic()).toString();
			chineseContent = Html.fromHtml(spoken.getChineseContent())
					.toString();
			spokenUrl = getMp3Src(spoken.getTopic());
			// 设置内容
			setNormalContextView(englishContent);// 普通样式显示内容
			beginLearnTime = System.currentTimeMillis();
		}
		initRecordPlayBtn();
	}

	/**
	 * 填充普通样式显示内容
	 */
	public void setNormalContextView(String content) {
		// Evaluated left to right, so index is added first: with index 2 the text becomes "3."
		// followed by the content.
		normal_style_content_view.setText(index + 1 + "." + content);
	}

	public void initRecordPlayBtn() {
		if (spoken != null) {
			// A non-empty stored duration means an earlier recording exists; for example "7" is
			// shown as 7' and replay is enabled.
			if (spoken.getspokenDatatimeSecond() != null
					&& spoken.getspokenDatatimeSecond().length() > 0) {
				record_time_total.setText(spoken.getspokenDatatimeSecond()
						+ "'");
				record_palybtn.setEnabled(true);
				record_palybtn.setBackgroundResource(R.drawable.spoken_record_play);
			} else {
				record_palybtn.setEnabled(false);
				record_palybtn.setBackgroundResource(R.drawable.spoken_record_play_disenable);
			}
		}
	}

	public String getMp3Src(String topic) {
		// Example: for a topic containing src="a/b.mp3", afterSrc starts at a/b.mp3" and the cut
		// ends before that quote, giving a/b.mp3 after the address prefix. If there is no src="
		// the index is -1, so the cut starts at offset 4, and the second substring throws if no
		// quote follows.
		String afterSrc = topic.substring(topic.indexOf("src=\"")
				+ "src=\"".length());

		return UrlHelper.getInstance().getKaoshiAddress()
				+ afterSrc.substring(0, afterSrc.indexOf("\""));
	}

	/**
	 * 设置控件监听
	 */
	private void setOnclick() {
		spoken_playbtn.setOnClickListener(this);
		record_btn.setOnClickListener(this);
		record_palybtn.setOnClickListener(this);
		change_language_btn.setOnClickListener(this);
	}

	/**
	 * Passed to AudioPlayer; messages only reach the default Handler handling.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			super.handleMessage(msg);
		}
	};

	/**
	 * 获得录音文件的路径
	 *
	 * @return
	 */
	public String getRecordFilePath() {
		// Example: with id 12 this gives <spoken dir>/xdf_12.amr, so each item keeps a single live
		// recording path.
		String filePath = getPath() + File.separator + "xdf_" + spoken.getId()
				+ FILE_CODE;

		File recordFile = new File(filePath);
		if (recordFile.isFile()) {
			String parentDir = recordFile.getParent();
			File parentDirFile = new File(parentDir);
			if (!parentDirFile.exists()) {
				parentDirFile.mkdirs();
			}
		}
		return filePath;
	}

	/**
	 * 初始化录音
	 */
	private void initRecorder() {
		mRecorder = new AudioRecorder(getRecordFilePath(), getAudioParam());
	}

	private void initPlayer() {
		// Only one flag is expected to be set at a time, and the check order matches that:
		// original playback first, then replay.
		mAudioPlayer = new AudioPlayer(handler, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (isSpokenPlaying) {
					stopSpokenPlaying();
				} else if (isRecordPlaying) {
					stopRecordPlaying();
				}
			}
		});
		mAudioPlayer.setUrl(getSpokenUrl());
	}


	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.spoken_video_playbtn) {
			// While recording, the original-audio button only shows a toast.
			if (isRecording) {
				Toast.makeText(getActivity(), "录音中，请先暂停再操作",
						Toast.LENGTH_SHORT).show();
			} else {

				// Replay is stopped first because both sources use the shared player.
				if (isRecordPlaying) {
					// 暂停播放录音
					stopRecordPlaying();
				}

				if (isSpokenPlaying) {// 停止播放
					stopSpokenPlaying();
				} else { // 开始播放
					playOrderAudio(getSpokenUrl());
					spoken_playbtn_text.setText(getResources().getString(
							R.string.stop_playing));
					spoken_playbtn
							.setBackgroundResource(R.drawable.spoken_stop_play);
					isSpokenPlaying = true;
					showWave1();
				}
			}

		} else if (viewId == R.id.spoken_record_btn) {
			// Starting and stopping a recording both go through this request;
			// onEasyPermissionGranted then calls onRecordClicked.
			requestPermission();
		} else if (viewId == R.id.spoken_record_palybtn) {// 录音播放

			Log.d(TAG, "play state ===" + isRecordPlaying);
			if (isSpokenPlaying) {
				stopSpokenPlaying();
			}

			if (isRecording) {
				Toast.makeText(getActivity(), "录制中，请先暂停再操作",
						Toast.LENGTH_SHORT).show();
			} else {

				if (isRecordPlaying) {
					stopRecordPlaying();
				} else {
					record_palybtn_text.setText(getResources().getString(
							R.string.stop_recordplaying));
					record_palybtn.setBackgroundResource(R.drawable.spoken_record_stop_play);

					// Replay reads the cxdf_ backup copy, which holds the last recording that
					// lasted at least one second, not the live xdf_ file.
					playOrderAudio(getRecordCopyFilePath());

					isRecordPlaying = true;
					showWave3();

				}
			}

		} else if (viewId == R.id.change_language_btn) {// 切换语言
			// The button label names the language the next tap switches to.
			if (isShowEnglish) {
				setNormalContextView(chineseContent);
				change_language_btn.setText(getResources().getString(
						R.string.language_english));
				isShowEnglish = false;
			} else {
				setNormalContextView(englishContent);
				change_language_btn.setText(getResources().getString(
						R.string.language_chinese));
				isShowEnglish = true;
			}
		}

	}

	/**
	 * 结束录音回放
	 */
	public void stopRecordPlaying() {
		record_palybtn_text.setText((getResources()
				.getString(R.string.record_playing)));
		record_palybtn.setBackgroundResource(R.drawable.spoken_record_play);
		mAudioPlayer.stop();
		isRecordPlaying = false;
		hindWave3();
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		spoken_playbtn.setEnabled(true);
		spoken_playbtn.setBackgroundResource(R.drawable.spoken_play);
		record_btn_text.setText((getResources().getString(
				R.string.start_recording)));
		record_btn.setBackgroundResource(R.drawable.spoken_record);
		mRecorder.stopRecord();
		isRecording = false;

		// Any original audio still playing is stopped, and its label is reset, so no flag is left
		// set without sound.
		if (mAudioPlayer.isPlaying()) {
			stopPlay();
			isSpokenPlaying = false;
			spoken_playbtn_text.setText((getResources()
					.getString(R.string.spoken_playing)));
		}

		hindWave2();

		// 停止录制,保存录制内容
		long timeStp = (System.currentTimeMillis() - recordBeginTime) / 1000;
		if (timeStp < 1) {
			ToastFactory.showToast(getActivity(), "录音时间太短");
		} else {
			String recordTimeSecond = String.valueOf(timeStp);
			// 设置录音播放总时间
			record_time_total.setText(recordTimeSecond + "'");
			// 可播放
			record_palybtn.setEnabled(true);
			record_palybtn
					.setBackgroundResource(R.drawable.spoken_record_play);

			// 增加记录
			if (((SpokenUI) getActivity()).recordCount < RECORDCOUNT_NUM) {
				addRecord();
				((SpokenUI) getActivity()).recordCount++;
			}

			// The local duration is updated for every accepted recording, whether or not it was
			// posted.
			addLocalRecord(recordTimeSecond);

			// 复制备份文件
			copyRecordFile();

		}
		// The replay button is rebuilt from the stored duration, so a too-short take leaves an
		// earlier recording replayable.
		initRecordPlayBtn();
	}

	/**
	 * 获取录音备份文件的路径
	 *
	 * @return
	 */
	public String getRecordCopyFilePath() {
		// Example: with id 12 this gives <spoken dir>/cxdf_12.amr, the backup that replay plays.
		return getPath() + File.separator + "cxdf_" + spoken.getId()
				+ FILE_CODE;
	}

	private void copyRecordFile() {
		copyFile(getRecordFilePath(), getRecordCopyFilePath());
	}

	public void stopSpokenPlaying() { // 停止播放
		spoken_playbtn_text
				.setText((getResources().getString(R.string.spoken_playing)));
		spoken_playbtn.setBackgroundResource(R.drawable.spoken_play);
		mAudioPlayer.stop();
		isSpokenPlaying = false;
		hindWave1();
	}

	/**
	 * 更新本地db中的录音记录
	 *
	 * @param recordTimeSecond
	 */
	public void addLocalRecord(String recordTimeSecond) {
		// The duration is kept as a seconds string and the timestamp as epoch milliseconds, and
		// updateRecordFlag then writes the bean to the database.
		spoken.setspokenDatatimeSecond(recordTimeSecond);
		spoken.setspokenDatatime(String.valueOf(System.currentTimeMillis()));
		DatabaseCenter.getInstance(getActivity()).getSpokenControl()
				.updateRecordFlag(spoken);
	}

	/**
	 * Stop, reset, set URL, prepare and play run in that order, so the single player can switch
	 * between the remote original and the local recording.
	 */
	public void playOrderAudio(String url) {
		if (mAudioPlayer.isPlaying()) {
			mAudioPlayer.stop();
		}
		mAudioPlayer.reSet();
		mAudioPlayer.setUrl(url);
		mAudioPlayer.prepare();
		mAudioPlayer.play();
	}

	public String getSpokenUrl() {
		return spokenUrl;
	}

	public void addRecord() {
		// consumeTime is measured from the last post or from initData, and the start point is then
		// reset so time is not counted twice.
		consumeTime = System.currentTimeMillis() - beginLearnTime;
		beginLearnTime = System.currentTimeMillis();
		// consume_time is sent in milliseconds and total_time is always "0"; the callbacks only
		// log, and the parsed response is not used.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_pids", ((SpokenUI) getActivity()).categoryId);
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("lib_product_id",
				String.valueOf(((SpokenUI) getActivity()).productId));
		paramMap.put("knowledge_id", ((SpokenUI) getActivity()).knowledge.getId());
		paramMap.put("consume_time", String.valueOf(consumeTime));
		paramMap.put("total_time", "0");

		NetworkManager.getInstance(getActivity()).asyncPostRequest(
				APIProtocol.URL_ADD_RECORD, paramMap, null, new JSONInterpret() {

					@Override
					public void launchProgress() {
						LogUtil.d(TAG, "addRecord launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "addRecord interpret!!! json : " + json);
						JsonUtil.getResponseBean(json);
					}

					@Override
					public void cancelProgress() {
						LogUtil.d(TAG, "addRecord cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException e) {
						LogUtil.d(TAG, "addRecord " + e.toString());
					}

					@Override
					public void noNetwork() {

					}

					@Override
					public void sidInvalid() {

					}
				});
	}

	/**
	 * 停止正在进行的播放或录音
	 */
	public void stopPlayAndReCorder() {
		// Only the first active state in this order is stopped, which is enough because the click
		// handlers keep at most one active.
		if (isSpokenPlaying) {
			stopSpokenPlaying();
		} else if (isRecording) {
			stopRecording();
		} else if (isRecordPlaying) {
			stopRecordPlaying();
		}
	}

	/**
	 * 点击录音按钮
	 */
	private void onRecordClicked(){
		if (isSpokenPlaying) {
			stopSpokenPlaying();
		}
		if (isRecordPlaying) {
			stopRecordPlaying();
		}

		if (isRecording) { // 停止录制
			stopRecording();
		} else {
			// Both play buttons are disabled during recording, so the shared player is not started
			// while the recorder runs.
			spoken_playbtn.setEnabled(false);
			spoken_playbtn
					.setBackgroundResource(R.drawable.spoken_play_disenable);
			record_palybtn.setEnabled(false);
			record_palybtn
					.setBackgroundResource(R.drawable.spoken_record_play_disenable);
			ToastFactory.showToast(getActivity(),
					getActivity().getString(R.string.is_start_recording));
			record_btn_text.setText((getResources()
					.getString(R.string.stop_record)));
			record_btn.setBackgroundResource(R.drawable.spoken_stop_record);
			mRecorder.prepare(); // 准备
			mRecorder.startRecord(); // 开始录制
			isRecording = true;
			showWave2();
			// The start time is taken after prepare and startRecord, so setup time is not counted
			// in the duration.
			recordBeginTime = System.currentTimeMillis();
		}
	}

	/**
	 * 动态权限申请
	 */
	private void requestPermission(){
		// Request code 1 is the code that onEasyPermissionGranted and onEasyPermissionDenied
		// receive back through EasyPermission.
		EasyPermission.with(this)
				.addRequestCode(1)
				.permissions(Manifest.permission.RECORD_AUDIO)
				.rationale(getString(R.string.permission_tips))
				.request();
	}

	/**
	 * 使用PermissionUtils申请权限
	 */
	public void requestPermissionNew() {

		// Asks for three permissions and only shows a toast for the outcome; it does not start
		// recording.
		PermissionUtils.onRequestMorePermissionsResult(getContext(),
				new String[]{Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCheckCallBack() {
					@Override
					public void onHasPermission() {
						Toast.makeText(getContext(), "onHasPermission", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onUserHasAlreadyTurnedDown(String... permission) {
						Toast.makeText(getContext(), "onUserHasAlreadyTurnedDown", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
						Toast.makeText(getContext(), "onUserHasAlreadyTurnedDownAndDontAsk", Toast.LENGTH_SHORT).show();
					}
				});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Hands the result to EasyPermission, which calls onEasyPermissionGranted or
		// onEasyPermissionDenied on this fragment.
		EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onEasyPermissionGranted(int requestCode, String... perms) {

		onRecordClicked();
	}

	@Override
	public void onEasyPermissionDenied(int requestCode, String... perms) {

		// When the user chose never to be asked again, the user is shown the settings message;
		// otherwise nothing else happens and recording does not start.
		EasyPermission.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_to_settings), perms);
	}
}

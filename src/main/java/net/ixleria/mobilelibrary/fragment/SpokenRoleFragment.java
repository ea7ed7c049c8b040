/*
 * Drives a two-role spoken-dialogue practice screen: the dialogue is split into per-line display
 * texts (English and Chinese) and per-role audio URLs, keyed by the role letters of the radio-sort
 * string. The play button walks every line's audio through the shared AudioPlayer, with playIndex
 * advanced on each start and the completion listener moving to the next line. Recording needs the
 * audio permission and asks the user to pick role A or B. The screen then alternates between
 * listening, where a polling thread waits for a silence gap before posting PLAY_NEXT to the
 * handler, and playing the partner role's next clip. Stopping an accepted take stores its length
 * locally, reports the first one to the server and copies the file for later playback.
 */
package net.ixleria.mobilelibrary.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.SpokenContentAdapter;
import net.ixleria.mobilelibrary.bean.SpokenContent;
import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.bean.SpokenQuest;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.easyPermission.EasyPermission;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.spoken.AudioPlayer;
import net.ixleria.mobilelibrary.spoken.AudioRecorder;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.UrlHelper;
import net.ixleria.mobilelibrary.utils.Utils;
import net.ixleria.mobilelibrary.widget.SpokenRoleAlertDialog;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class SpokenRoleFragment extends SpokenBaseFragment implements View.OnClickListener,EasyPermission.PermissionCallback {
	/**
	 * Dialogue being practised; it stays null when the fragment is built with the no-argument
	 * constructor, and then init and onActivityCreated return early.
	 */
	private SpokenData spoken;
	/**
	 * Audio URL of every dialogue line in order, whatever its role letter; plain playback walks
	 * this list.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Audio URLs of role A lines in dialogue order; these are the partner clips when the user
	 * takes role B.
	 */
	private ArrayList<String> listA = new ArrayList<String>();
	/**
	 * Audio URLs of role B lines; these are the partner clips when the user takes role A.
	 */
	private ArrayList<String> listB = new ArrayList<String>();
	boolean isShowEnglish = true;
	private SpokenContentAdapter contentAdapter;
	
	/**
	 * Display rows for the two languages; the language button swaps which list the adapter shows.
	 */
	ArrayList<SpokenContent> englishContentList = new ArrayList<SpokenContent>();
	ArrayList<SpokenContent> chineseContentList = new ArrayList<SpokenContent>();
	
	/**
	 * One role letter per dialogue line: letter i sets the role of attachment i and of Chinese
	 * line i, and the last letter is used for the topic line.
	 */
	private char[] rules;
	boolean isRoleA = true; //是否为A
	/**
	 * During a take this indexes the partner's list; during plain playback it indexes list.
	 */
	int playIndex = 0; //播放语音索引
	/**
	 * A single Runnable; a new Thread is started on it each time the screen waits for the user to
	 * finish speaking.
	 */
	private RecordThread voiceTestThread; //语音检测线程

	public SpokenRoleFragment() {
	}

	@SuppressLint("ValidFragment")
	public SpokenRoleFragment(SpokenData spoken) {
		this.spoken = spoken;
	}

	public static final int PLAY_NEXT = 0;
	/**
	 * The handler is created on the thread that builds the fragment, so PLAY_NEXT sent by the
	 * polling thread is handled there. The bounds check uses the partner's list: with the user as
	 * A, playIndex must still fall inside listB.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_NEXT:
				if (isRoleA) {
					if (playIndex <= listB.size() - 1) {
						playOrderAudio(getSpokenUrl());
					}
				} else {
					if (playIndex <= listA.size() - 1) {
						playOrderAudio(getSpokenUrl());
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles plain playback. Playback of a recording is stopped first because both use
		// mAudioPlayer, and starting resets playIndex so the completion listener walks list from
		// the first line.
		case R.id.spoken_video_playbtn: // 语音播放
			if (isRecording) {
				Toast.makeText(getActivity(), "录音中，请先暂停再操作",
						Toast.LENGTH_SHORT).show();
			} else {
				if (isRecordPlaying) {
					stopRecordPlaying();
				}
				if (isSpokenPlaying) {
					stopSpokenPlaying();
				} else {
					spoken_playbtn_text.setText(getResources().getString(
							R.string.stop_playing));
					spoken_playbtn
							.setBackgroundResource(R.drawable.spoken_stop_play);
					
					playIndex = 0;
					playOrderAudio(list.get(playIndex));
					
					isSpokenPlaying = true;
					showWave1();
				}
			}
			break;
		// Recording starts or stops only once the audio permission is granted, in
		// onEasyPermissionGranted.
		case R.id.spoken_record_btn: // 录制按钮
			requestPermission();
			break;
		case R.id.spoken_record_palybtn: // 录制播放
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
					// Plays the copied file, not the one the recorder writes to, so a later take
					// that is too short does not replace what is heard here.
					playOrderAudio(getRecordCopyFilePath());
					isRecordPlaying = true;
					showWave3();
				}
			}
			break;
		// Swaps the adapter between the two display lists and labels the button with the other
		// language.
		case R.id.change_language_btn:

			if (isShowEnglish) {
				contentAdapter.setData(chineseContentList);
				isShowEnglish = false;
				change_language_btn.setText(getResources().getString(R.string.language_english));
			}else{
				contentAdapter.setData(englishContentList);
				isShowEnglish = true;
				change_language_btn.setText(getResources().getString(R.string.language_chinese));
			}
			break;
		}
	}

	/**
	 * 停止语音播放
	 */
	public void stopSpokenPlaying() {
		spoken_playbtn_text.setText(getResources().getString(
				R.string.spoken_playing));
		spoken_playbtn.setBackgroundResource(R.drawable.spoken_play);
		mAudioPlayer.stop();
		isSpokenPlaying = false;
		hindWave1();
	}
	
	/**
	 * 暂停录音播放
	 */
	public void stopRecordPlaying() {
		mAudioPlayer.stop();
		isRecordPlaying = false;
		record_palybtn_text.setText(getResources().getString(
				R.string.record_playing));
		record_palybtn.setBackgroundResource(R.drawable.spoken_record_play);
		hindWave3();
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		spoken_playbtn.setEnabled(true);
		spoken_playbtn.setBackgroundResource(R.drawable.spoken_play);
		
		// The polling loop ends at its next check of isRun; it is stopped before the recorder
		// whose object it reads.
		voiceTestThread.setRunState(false);
		isRecording = false;
		record_btn_text.setText(getResources().getString(
				R.string.start_recording));
		record_btn.setBackgroundResource(R.drawable.spoken_record);
		mRecorder.stopRecord();
		// Whole seconds by integer division: 2500 ms gives 2, while 900 ms gives 0 and is rejected
		// as too short, leaving the stored duration and the copied file as they were.
		long timeStp = ((System.currentTimeMillis() - recordBeginTime) / 1000);
		if (timeStp < 1) {
			ToastFactory.showToast(getActivity(), "录音时间太短");
		} else {
			String recordTimeSecond = String.valueOf(timeStp);
			record_time_total.setText(recordTimeSecond + "'");
			record_palybtn.setEnabled(true);
			record_palybtn.setBackgroundResource(R.drawable.spoken_record_play);
			addLearnRecord(recordTimeSecond);
			copyRecordFile();
		}
		
		// Sets record playback from the duration stored on spoken, so after a rejected take an
		// earlier saved take stays playable.
		initRecordPlayBtn();//暂停录音，判断播放按钮是否可点击
		
		// Halts a partner clip that may still be playing.
		if(mAudioPlayer!=null){
			mAudioPlayer.pause();
		}
		hindWave2();
	}

	/**
	 * Copies the raw recording to the path that record playback reads.
	 */
	private void copyRecordFile(){
		copyFile(getRecordFilePath(), getRecordCopyFilePath());
	}
	/**
	 * 录音时间数统计
	 */
	public void addLearnRecord(String recordTimeSecond) {
		// Only while the activity's recordCount is below 1 is the take reported to the server;
		// every accepted take is stored locally.
		if (((SpokenUI) getActivity()).recordCount < 1) {
			addRecord();
			((SpokenUI) getActivity()).recordCount++;
		}
		addLocalRecord(recordTimeSecond);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		if (spoken != null) {
			// With an empty radio-sort string there are no roles to assign, so an error is shown
			// and no lists are built.
			if(TextUtils.isEmpty(spoken.getRadioSort())){
				((SpokenUI) getActivity()).showErrorImg("数据异常，请联系管理员");
				return;
			}
			initData();
			// The adapter is created only when at least one English row exists.
			if (englishContentList != null && englishContentList.size() > 0) {
				contentAdapter = new SpokenContentAdapter(getActivity(),englishContentList);
				spoken_content_listview.setAdapter(contentAdapter);
			}
			// Start of the study period that addRecord measures.
			beginLearnTime = System.currentTimeMillis();
		}
	}


	/**
	 * 获取mp3 资源地址
	 */
	public String getMp3Src(String html) {
		String url = html;

		// Takes the text after the first src=" up to the next quote and prefixes the exam server
		// address, so src="a/b.mp3" becomes that address plus a/b.mp3. Input without src=" is
		// returned unchanged, null included.
		if (html != null && html.contains("src=\"")) {
			url = html.substring(html.indexOf("src=\"") + "src=\"".length());
			url = UrlHelper.getInstance().getKaoshiAddress()
					+ url.substring(0, url.indexOf("\""));
		}
		return url;
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		
		rules = spoken.getRadioSort().toCharArray();
		
		// Clearing first lets initData run again without duplicating rows or URLs.
		list.clear();
		listA.clear();
		listB.clear();
		englishContentList.clear();
		chineseContentList.clear();
		
		//初始化中文列表
		getChineseContentList(spoken.getChineseContent());
		//初始化英文列表
		for (int i = 0; i < spoken.getQuestionAttachs().size(); i++) {
			SpokenQuest quest = spoken.getQuestionAttachs().get(i);
			initRoleData(i, quest.getContent());
		}
		// The topic is handled as one more line whose role is the last letter of rules.
		initRoleData(rules.length - 1, spoken.getTopic());
		
		initRecordPlayBtn();

	}
	
	public void initRecordPlayBtn(){
		if (spoken != null) {
			// A stored duration means a take was saved earlier, so record playback is offered.
			if (spoken.getspokenDatatimeSecond() != null && spoken.getspokenDatatimeSecond().length() > 0) {
				record_time_total.setText(spoken.getspokenDatatimeSecond() + "'");
				record_palybtn.setEnabled(true);
				record_palybtn.setBackgroundResource(R.drawable.spoken_record_play);
			}else{
				record_palybtn.setEnabled(false);
				record_palybtn.setBackgroundResource(R.drawable.spoken_record_play_disenable);
			}
		}
	}
	/**
	 * @param index
	 * @param html
	 */
	public void initRoleData(int index, String html) {
		SpokenContent spokenContent = new SpokenContent();
		String text = Html.fromHtml(html).toString();
		// A and B lines go into their role list with content type 1 or 2. A C line, or any other
		// letter, gets no type and joins no role list, but still goes into list and the English
		// rows.
		if ("A".equals(String.valueOf(rules[index]))) {
			listA.add(getMp3Src(html));
			spokenContent.setContentType(1);
			// replaceFirst drops the first "A:" found anywhere in the text, which is normally the
			// speaker prefix.
			text = text.replaceFirst("A:", "");
		} else if ("B".equals(String.valueOf(rules[index]))) {
			listB.add(getMp3Src(html));
			spokenContent.setContentType(2);
			text = text.replaceFirst("B:", "");
		} else if ("C".equals(String.valueOf(rules[index]))) {
		}
		spokenContent.setContent(text.trim());
		list.add(getMp3Src(html));
		englishContentList.add(spokenContent);
	}

	/**
	 * 获取中文列表
	 * @param chinese
	 */
	public void getChineseContentList(String chinese) {
		String chin = Html.fromHtml(chinese).toString();
		String[] arr;
		
		// When the HTML-stripped text has no line breaks, the raw string is split instead, so
		// breaks that survive only in the source still separate lines.
		if(!chin.contains("\n")){
			arr = chinese.split("\n");
		}else{
			arr = chin.split("\n");
		}
		for (int i=0;i<arr.length;i++) {
			// Empty lines are skipped but still use up an index, so role letters follow the raw
			// line positions.
			if(!TextUtils.isEmpty(arr[i])){
				SpokenContent spokenContent = new SpokenContent();
				// Lines beyond the end of rules get no content type.
				if(i<rules.length){
					
					if ("A".equals(String.valueOf(rules[i]))) {
						spokenContent.setContentType(1);
					} else if ("B".equals(String.valueOf(rules[i]))) {
						spokenContent.setContentType(2);
					} else if ("C".equals(String.valueOf(rules[i]))) {
						spokenContent.setContentType(3);
					}
				}
				
				if(arr[i].contains("：")){
					int colonIndex = arr[i].indexOf("：");
					// A full-width colon counts as a speaker tag only within the first five
					// characters: "A：你好" has the colon at 1 and becomes "你好", while a colon later
					// in a sentence is kept.
					if(colonIndex< 5){//限制标识在前5个字符内
						arr[i] = arr[i].substring(colonIndex+1, arr[i].length());
					}
				}
				spokenContent.setContent(arr[i].trim());
				chineseContentList.add(spokenContent);
			}
		}
	}

	/**
	 * Must run before any take, since the dialog and the completion listener start threads on
	 * voiceTestThread.
	 */
	public void initVoiceTest() {
		voiceTestThread = new RecordThread();
		
	}
	
	/**
	 * 录音线程
	 */
	class RecordThread implements Runnable{

		private boolean isRun = false;
		
		long startTime;
		public RecordThread(){
			
		}
		@Override
		public void run() {
			startTime = System.currentTimeMillis();
			// isRun is set here, so a stop left over from an earlier take does not keep a new
			// thread from polling.
			isRun = true;
			while(isRun && mRecorder!=null && mRecorder.record!=null){
				int x = mRecorder.record.getMaxAmplitude();
				// Converts the peak amplitude to a log scale: 1000 gives 30 and counts as silence,
				// 10000 gives 40 and counts as speech. A reading of 0 gives negative infinity,
				// which the int cast turns into Integer.MIN_VALUE, so it also counts as silence.
				int db = (int) (10 * Math.log(x) / Math.log(10));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each loud sample moves startTime forward, so PLAY_NEXT needs an unbroken run of
				// quiet samples longer than TIME_OFFSET. The thread then ends and is started again
				// after the partner clip.
				if(db < 40){
					long intervalTime = System.currentTimeMillis() - startTime;
					if(intervalTime > TIME_OFFSET ){
						Log.d("有5秒没说话了",String.valueOf(db));
						handler.sendEmptyMessage(PLAY_NEXT);
						startTime = System.currentTimeMillis();
						return;
					}
				}else{
					startTime = System.currentTimeMillis();
				}
				Log.d("Amplitude", String.valueOf(db));
			} 
		}
		
		public void setRunState(boolean isRun){
			this.isRun = isRun;
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Recorder, player and polling thread are created here, and the buttons get listeners only
		// when spoken exists.
		if (spoken == null) {
			return;
		}
		setOnClick();
		initRecorder();
		initPlayer();
		initVoiceTest();
	}

	/**
	 * 设置点击事件
	 */
	private void setOnClick() {
		spoken_playbtn.setOnClickListener(this);
		record_btn.setOnClickListener(this);
		record_palybtn.setOnClickListener(this);
		change_language_btn.setOnClickListener(this);
	}

	public String getRecordFilePath() {
		// The recorder writes to this path, and the cxdf_ copy below is what playback uses.
		return getPath() + File.separator + "xdf_" + spoken.getId() + FILE_CODE;
	}
	
	public String getRecordCopyFilePath(){
		return getPath() + File.separator + "cxdf_" + spoken.getId() + FILE_CODE;
	}

	/**
	 * 初始化MediRecorder录音对象
	 */
	private void initRecorder() {
		mRecorder = new AudioRecorder(getRecordFilePath(), getAudioParam());
	}

	/**
	 * 初始化播放
	 */
	private void initPlayer() {
		// 播放完成监听
		mAudioPlayer = new AudioPlayer(handler, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// While recording, the end of a partner clip hands the turn back to the user by
				// restarting silence detection, as long as partner clips remain.
				if(isRecording){
					if (isRoleA) {
						if (playIndex < listB.size()) {
							new Thread(voiceTestThread).start();
						}
					} else {
						if (playIndex < listA.size()) {
							new Thread(voiceTestThread).start();
						}
					}
				}else if(isRecordPlaying){
					// Playback of a recording ends after its single file.
					isRecordPlaying = false;
					record_palybtn_text.setText(getResources().getString(
							R.string.record_playing));
					record_palybtn
							.setBackgroundResource(R.drawable.spoken_record_play);
					hindWave3();
				}else{
					// In plain playback the next line plays, or the play button resets once every
					// line has been played.
					if(playIndex < list.size()){
						playOrderAudio(list.get(playIndex));
					}else{
						isSpokenPlaying = false;
						spoken_playbtn_text.setText(getResources().getString(
								R.string.spoken_playing));
						spoken_playbtn
								.setBackgroundResource(R.drawable.spoken_play);
						hindWave1();
					}
				}
			}
		});
	}

	private void  showChooseDialog() {
		final SpokenRoleAlertDialog alertDialog = new SpokenRoleAlertDialog(getActivity());

		final ImageView roleAImg = (ImageView) alertDialog.getRoleAImgView();
		final ImageView roleBImg = (ImageView) alertDialog.getRoleBImgView();
		final Button recordBtn = alertDialog.getRecordBtn();
		alertDialog.getRoleARlView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a selected role clears it. With neither role shown, isRoleA keeps
				// whatever the last tap set, but checkRecordBtnState then disables recording.
				if (roleAImg.getVisibility() != View.VISIBLE) {
					roleAImg.setVisibility(View.VISIBLE);
					isRoleA = true;
				} else {
					roleAImg.setVisibility(View.GONE);
					isRoleA = false;
				}
				roleBImg.setVisibility(View.GONE);
				checkRecordBtnState(roleAImg,roleBImg,recordBtn);
			}
		});

		alertDialog.getRoleBRlView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (roleBImg.getVisibility() != View.VISIBLE) {
					roleBImg.setVisibility(View.VISIBLE);
					isRoleA = false;
				} else {
					roleBImg.setVisibility(View.GONE);
					isRoleA = true;
				}
				roleAImg.setVisibility(View.GONE);
				checkRecordBtnState(roleAImg,roleBImg,recordBtn);
			}
		});

		recordBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both playback buttons stay disabled for the whole take; stopRecording enables
				// them again.
				spoken_playbtn.setEnabled(false);
				spoken_playbtn.setBackgroundResource(R.drawable.spoken_play_disenable);
				record_palybtn.setEnabled(false);
				record_palybtn.setBackgroundResource(R.drawable.spoken_record_play_disenable);
				
				ToastFactory.showToast(getActivity(),getActivity().getString(R.string.is_start_recording));
				alertDialog.dismiss(); //关闭对话框

				record_btn_text.setText(getResources().getString(
						R.string.stop_record));
				record_btn
						.setBackgroundResource(R.drawable.spoken_stop_record);

				mRecorder.prepare();
				mRecorder.startRecord();
				isRecording = true;

				recordBeginTime = System.currentTimeMillis();
				
				// The take starts again from the partner's first clip.
				playIndex = 0;
				
				// As A the user speaks first, so the screen listens; as B the first A clip is
				// played.
				if(isRoleA){
					new Thread(voiceTestThread).start();
				}else{
					playOrderAudio(getSpokenUrl());
				}
				
				showWave2();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * 统计录音时长
	 * @param recordTimeSecond
	 */
	public void addLocalRecord(String recordTimeSecond) {
			spoken.setspokenDatatimeSecond(recordTimeSecond);
			spoken.setspokenDatatime(String.valueOf(System.currentTimeMillis()));
			DatabaseCenter.getInstance(getActivity()).getSpokenControl()
					.updateRecordFlag(spoken);
	}

	public void checkRecordBtnState(ImageView roleAImg,ImageView roleBImg,Button recordBtn){
		if (roleBImg.getVisibility() != View.VISIBLE ) {
			if(roleAImg.getVisibility() != View.VISIBLE){
				recordBtn.setEnabled(false);
			}else{
				recordBtn.setEnabled(true);
			}	
		} else {
			recordBtn.setEnabled(true);
		}
	}
	
	public void playOrderAudio(String path) {

		// Gives up only when the path is not an existing local file and there is no network, so
		// saved recordings play offline; with no activity attached the check is skipped.
		if (getActivity() != null && !(path != null && new File(path).exists())
				&& !Utils.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT).show();
			LogUtil.d(TAG, "无网络");
			return;
		}
		
		mAudioPlayer.reSet();
		mAudioPlayer.setUrl(path);
		mAudioPlayer.prepare();
		mAudioPlayer.play();
		
		// The index is advanced after every start, including a recorded-file playback. Callers
		// must reset it to 0 before a new sequence. It is not advanced when a remote clip cannot
		// be played for lack of network.
		playIndex ++;
	}

	public String getSpokenUrl() {
		// Returns the partner's clip at playIndex, listB for a user in role A and listA otherwise;
		// callers check playIndex against that list first.
		if (isRoleA) {
			return listB.get(playIndex);
		} else {
			return listA.get(playIndex);
		}
	}

	/**
	 * 添加记录时间
	 */
	public void addRecord() {
		// Time since the last report or since init; the clock then restarts so a later call does
		// not count the same time twice.
		consumeTime = System.currentTimeMillis() - beginLearnTime;
		beginLearnTime = System.currentTimeMillis();

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_pids", ((SpokenUI) getActivity()).categoryId);
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("lib_product_id",
				String.valueOf(((SpokenUI) getActivity()).productId));
		paramMap.put("knowledge_id", ((SpokenUI) getActivity()).knowledge
				.getId());
		paramMap.put("consume_time", String.valueOf(consumeTime));
		paramMap.put("total_time", "0");

		// The reply is only parsed and logged, and failures are only logged, with no retry.
		NetworkManager.getInstance(getActivity()).asyncPostRequest(
				APIProtocol.URL_ADD_RECORD, paramMap, null, new JSONInterpret() {

					@Override
					public void sidInvalid() {
					}

					@Override
					public void noNetwork() {
					}

					@Override
					public void networkException(NetworkException nex) {
						LogUtil.d(TAG, "addRecord " + nex.toString());
					}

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
				});
	}

	public void stopPlayAndReCorder() {
		
		// Stops at most one activity, checked in this order; the buttons keep these states apart.
		if(isSpokenPlaying){
			stopSpokenPlaying();
		}else if(isRecording){
			stopRecording();
		}else if(isRecordPlaying){
			stopRecordPlaying();
		}
	}

	private void onRecordClicked(){
		
		// Any playback is stopped before a take starts or ends, and a press while recording ends
		// the take instead of opening the role dialog.
		if(isSpokenPlaying){
			stopSpokenPlaying();
		}
		
		if(isRecordPlaying){
			stopRecordPlaying();
		}
		
		if(isRecording){
			stopRecording();
		}else{
			showChooseDialog();
		}
	}

	private void requestPermission() {
		EasyPermission.with(this)
				.addRequestCode(1)
				.permissions(Manifest.permission.RECORD_AUDIO)
				.rationale(getString(R.string.permission_tips))
				.request();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onEasyPermissionGranted(int requestCode, String... perms) {
		// The request code is not checked; the only request made here uses 1.
		onRecordClicked();
	}

	@Override
	public void onEasyPermissionDenied(int requestCode, String... perms) {
		// On denial the helper deals with a permission the user has blocked for good, showing the
		// settings prompt text.
		EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
				getString(R.string.permission_to_settings),
				perms);
	}
}

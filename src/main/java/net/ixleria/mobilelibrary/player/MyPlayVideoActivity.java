/*
 * Full-screen activity that plays one video. It reads a VideoInfo and an experience flag from the
 * launching intent and hands both to IxleriaVideoView. It then forwards lifecycle events (pause,
 * resume, destroy, back) to that view. A phone-state receiver registered in onCreate pauses
 * playback while a call rings and restarts it when the line goes idle. ReportAgent is told when
 * playback starts and stops.
 */
package net.ixleria.mobilelibrary.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;

/**
 * 功能：播放视频的页面
 */
public class MyPlayVideoActivity extends FragmentActivity implements
        IxleriaVideoView.OnVideoPlayState {
    private final static String TAG = MyPlayVideoActivity.class.getName();
    private VideoInfo play_video_info;
    private IxleriaVideoView mIxleriaVideoView;


    private boolean isExperience;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_play_video);
        // 创建一个支持全屏的窗口视图
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 初始化播放视频所需的信息
        play_video_info = (VideoInfo) getIntent().getParcelableExtra(
                "play_video_info");
        // Defaults to false when the launcher omits the extra.
        isExperience = getIntent().getBooleanExtra("is_experience", false);
        // 初始化播放器控件
        mIxleriaVideoView = (IxleriaVideoView) findViewById(R.id.ixleria_video_view);
        // 开始播放
        mIxleriaVideoView.playVideo(play_video_info, isExperience);
        // Registered after playVideo, so play-state callbacks only reach this activity from this
        // point on.
        mIxleriaVideoView.setOnVideoPlayState(this);
        // Must run in onCreate: onDestroy unregisters mBroadcastReceiver unconditionally and would
        // fail if it had never been registered.
        registerPhone();

        //记录视频播放动作
        ReportAgent.onVideoStart();
    }

    @Override
    public void onPlaying(long bufferTime, String play_url) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // 使视频暂停
        mIxleriaVideoView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop reporting pairs with ReportAgent.onVideoStart in onCreate.
        ReportAgent.onVideoStop();
        mIxleriaVideoView.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        //适配安卓8.1
        if (Build.VERSION.SDK_INT >= 27) {
            // On SDK level 27 and above, the activity requests sensor portrait orientation while
            // being destroyed.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复视频播放
        mIxleriaVideoView.onResume();
    }

    @Override
    public void onBackPressed() {
        // The view is told to finish before super.onBackPressed closes the activity.
        mIxleriaVideoView.sendFinishMsg();
        super.onBackPressed();
    }

    public void registerPhone() {
        //注册电话预定Broadcast Receiver
        mBroadcastReceiver = new BroadcastReceiverMgr();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // The highest priority puts this receiver first among ordered receivers for the same
        // action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Set by registerPhone and read by onDestroy for unregistering.
     */
    private BroadcastReceiverMgr mBroadcastReceiver;

    class BroadcastReceiverMgr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action other than NEW_OUTGOING_CALL falls through to doReceivePhone.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                //外拨电话
            } else {
                doReceivePhone(context, intent);
            }
        }

        public void doReceivePhone(Context context, Intent intent) {
            // Used only in the log lines below; it may be null when the intent does not carry a
            // number.
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager rather than from the intent's extras.
            int state = telephony.getCallState();

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "[Broadcast]等待接电话=" + phoneNumber);
                    // Ringing pauses playback; OFFHOOK only logs, so playback stays paused through
                    // the call.
                    mIxleriaVideoView.phonePause();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "[Broadcast]通话中=" + phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "[Broadcast]电话挂断=" + phoneNumber);
                    // Idle, which includes hang-up, resumes via phoneStart.
                    mIxleriaVideoView.phoneStart();

                    break;

            }
       
        }
    }
}

/*
 * A full-screen video player view built on KooVideoView: it inflates its layout, wires buttons,
 * seek bar, speed spinner and touch gestures, and drives playback through the player's prepared,
 * info, error and completion callbacks. playVideo sets the source; onPrepared then calls play,
 * which starts playback, sets the duration, shows the controls and resumes at mLastPos. A
 * two-thread scheduler refreshes the seek bar every 500 ms through the UI thread, while myHandler
 * refreshes the clock and applies collection results received by broadcast. The host activity must
 * forward onResume, onPause and onDestroy; the last restores any brightness changed by gestures
 * and stops all timers, receivers and playback.
 */
package net.ixleria.mobilelibrary.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.videoplayer.IMediaPlayer;
import com.ixleria.videoplayer.KooVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.utils.LogUtils;
import net.ixleria.mobilelibrary.utils.Utils;

/**
 * Acts as its own click, seek-bar and gesture listener, and implements ISetting so it can be
 * handed to VideoSetPopWindow, whose changePlayRatio, changeBrightness and changeVoice calls route
 * into the same speed, brightness and volume code the gestures use.
 */
public class IxleriaVideoView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        GestureDetector.OnGestureListener, ISetting {

    /** 视频缓存目录 */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
            + "koolearnmobile" + File.separator + "cache";
    /**
     * Both steps are in dp and are converted with Utils.dip2px; a single scroll event's distance
     * must reach the threshold before one step (3 s of seek or one volume unit) is applied.
     */
    private static final float STEP_PROGRESS = 1f;// 设定进度滑动时的步长，避免每次滑动都改变，导致改变过快
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    /**
     * These three values are stored in GESTURE_FLAG; 0 means no adjustment was chosen for the
     * current touch.
     */
    private static final int GESTURE_MODIFY_PROGRESS = 10001; // 移动进度
    private static final int GESTURE_MODIFY_VOLUME = 10002; // 移动音量
    private static final int GESTURE_MODIFY_BRIGHT = 10003; // 移动亮度
    private static final String EVENT_ID_PAUSE = "pause";
    private static final String EVENT_ID_START = "start";
    private static final String EVENT_ID_SEEK = "seek";
    private static final String EVENT_ID_SPEED = "speed";
    private static final String EVENT_ID_PLAY_END = "play_end";

    /**
     * Position in ms, written on pause, seek and error; a non-zero value makes play() and
     * onResume() seek back to it.
     */
    public int mLastPos;// 上次播放的位置
    private RelativeLayout mHeaderWrapper; // 顶部整个布局
    private LinearLayout mBottomBar; // 底部整个布局
    private LinearLayout mTopBar; // 顶部整个布局
    private TextView mFileNameTextView; // 视频文件名
    private TextView mOperationInfo;
    private TextView mCurrentTime; // 当前播放位置
    private TextView mTotalTime; // 视频总时长
    private SeekBar mSeekBar; // 视频滚动条
    private TextView mExceptionDo; // 网络异常时的重试按钮
    private TextView mVideoLoadingText;// Exception下的重试按钮上面显示的提示信息
    private KooVideoView mVideoView;
    private LinearLayout mExceptionView; // 异常页面
    private Spinner mSpinner;// 播放速度选择
    private ImageView mPauseButton; // 暂停和播放键
    private Button mCollectBtn; // 收藏按钮
    private TextView mTvBandWidth;
    private VideoInfo mVideoBeans;
    /**
     * Wall-clock timestamps in ms taken when the URI is set and when the player reports prepared.
     */
    private long video_start_connect_time;
    private long video_start_play_time;
    private AudioManager mAM;
    private RelativeLayout mSystemSettingLayout; // 系统设置整个布局
    private TextView mSystemSettingProgress; // 系统设置提示信息
    private int mMaxVolume;
    private GestureDetectorCompat mDetector;
    private KeepResultReceiver mKeepResultReceiver;
    /**
     * The single repeating seek-bar refresh; created at most once by updateProgress and cancelled
     * only in release.
     */
    private ScheduledFuture<?> mScheduledFuture;
    ScheduledExecutorService mScheduleService = new ScheduledThreadPoolExecutor(2);
    private VideoSetPopWindow setPopWindow;
    private TextView mDigitalClock;
    private BatteryView mBatteryView;
    /**
     * True from onDown until the first onScroll of the touch, which uses it to choose the gesture
     * type.
     */
    private boolean firstScroll;
    /**
     * Window brightness captured in onDown; a negative value means the window sets no override.
     */
    private float mBrightness;
    private int mVolume;
    /**
     * Seek target in ms for a horizontal drag: seeded from the player in onDown, moved by onScroll
     * and committed with seekTo on ACTION_UP.
     */
    private int playingTime; // 播放上次拖动停止时拖动条的位置
    /**
     * Holds the start timestamp after a 701 info event and the elapsed buffering ms after the
     * following 702.
     */
    private long bufferTime = 0;
    /**
     * True before the first play and after completion; sendFinishMsg reports the full duration
     * when it is true and the current position otherwise.
     */
    private boolean isCompletion = true;
    private int play_error_code;
    private final Context mContext;
    private MyPlayVideoActivity mActivity;
    private ArrayAdapter<CharSequence> mArrayAdapter;
    private int GESTURE_FLAG;
    /**
     * Set by seekTo so the next refresh tick leaves the seek bar at the seek target; the tick
     * clears it.
     */
    private boolean isFirstMove = false;
    private float mCurrentSpeed = 1;
    private long startBufferTime;
    private long endBufferTime;
    /**
     * -1 means not read; onDestroy restores a value only if it was read and brightnessChanged was
     * set by setBrightness.
     */
    private int screenMode = -1;
    private int screenBrightness = -1;
    private boolean brightnessChanged;

    public IxleriaVideoView(Context context) {
        this(context, null);
    }

    public IxleriaVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IxleriaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The context must be a MyPlayVideoActivity, otherwise this cast throws
        // ClassCastException, so the view can only be created inside that activity.
        mActivity = (MyPlayVideoActivity) context;

        final TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.IxleriaVideoView);
        mTypedArray.recycle();

        // Field initializers such as myHandler, the scheduler and the battery receiver have
        // already run at this point, because Java runs them right after super returns, so initView
        // can use them.
        setContentView();
    }

    private void setFileName(final String name) {
        mFileNameTextView.setText(name);
    }

    private void setContentView() {
        // Inflated with a null parent and then added, so the layout root's own layout_ attributes
        // are ignored and it gets FrameLayout's default params.
        addView(mActivity.getLayoutInflater().inflate(R.layout.fragment_videoplayer, null));
        initView();
    }

    private static final int KNOWLEDGE_KEEP = 6;// 收藏结果反馈

    /**
     * Order matters: mVideoView must be found before initVideoView sets its callbacks, the battery
     * receiver registered in register() is unregistered in onDestroy, and the final message starts
     * the 30 s clock loop.
     */
    private void initView() {
        final ViewFinder finder = new ViewFinder(this);
        finder.onClick(R.id.btn_back, this);
        mCollectBtn = (Button) findViewById(R.id.btn_collection);
        mCollectBtn.setOnClickListener(this);

        finder.onClick(R.id.btn_video_settings, this);
        finder.onClick(R.id.btn_video_pause_or_play, this);
        mTopBar = (LinearLayout) finder.find(R.id.ll_top_bar);
        mFileNameTextView = (TextView) finder.find(R.id.tv_file_name);
        mBottomBar = (LinearLayout) finder.find(R.id.rl_bottom_control);
        mSeekBar = (SeekBar) finder.find(R.id.seekbar_video);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCurrentTime = (TextView) finder.find(R.id.tv_current_time);
        mTotalTime = (TextView) finder.find(R.id.tv_total_time);
        mPauseButton = (ImageView) finder.find(R.id.btn_video_pause_or_play);
        mVideoView = (KooVideoView) finder.find(R.id.video_view);
        // The renderer comes from the stored hardware-acceleration preference: SDL when it is on,
        // CUSTOM otherwise.
        if (PreferencesCommons.getInstance(mContext).isOpenHardwareSpeed()) {
            mVideoView.setRenderType(KooVideoView.RenderType.RENDER_TYPE_SDL);
            Log.i("play--", KooVideoView.RenderType.RENDER_TYPE_SDL.name());
        } else {
            mVideoView.setRenderType(KooVideoView.RenderType.RENDER_TYPE_CUSTOM);
            Log.i("play--", KooVideoView.RenderType.RENDER_TYPE_CUSTOM.name());
        }
        mHeaderWrapper = (RelativeLayout) finder.find(R.id.header_wrapper);
        mExceptionView = (LinearLayout) finder.find(R.id.ll_exception);
        mVideoLoadingText = (TextView) finder.find(R.id.video_loading_text);
        mVideoLoadingText.setOnClickListener(this);
        mExceptionDo = (TextView) finder.find(R.id.exception_do);
        mSpinner = (Spinner) finder.find(R.id.btn_set_speed);
        initSpinner();
        mSystemSettingLayout = (RelativeLayout) finder.find(R.id.system_setting);
        mSystemSettingProgress = (TextView) finder.find(R.id.system_setting_progress);
        mOperationInfo = (TextView) finder.find(R.id.operation_info);
        mBatteryView = (BatteryView) finder.find(R.id.battery_view);
        mDigitalClock = (TextView) finder.find(R.id.digital_clock);
        mTvBandWidth = (TextView) finder.find(R.id.video_loading_bandwidth);
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream with no listener, so focus changes are not
        // handled by this view.
        mAM.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // mMaxVolume is the upper clamp for setVolume and setVoice and the divisor for the volume
        // percentage shown while dragging.
        mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
        mDetector = new GestureDetectorCompat(mActivity, this);
        initVideoView();
        // Captures the user's brightness before any gesture or popup can change it, so onDestroy
        // can put it back.
        getUserScreenBright();
        mSpinner.setVisibility(View.VISIBLE);
        register();
        myHandler.sendEmptyMessage(0);
    }

    private void getUserScreenBright() {
        try {
            // If either setting is missing, the exception is logged and the matching field keeps
            // -1, so onDestroy skips restoring it.
            screenMode = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            screenBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".getUserScreenBright() ===> "
                    + e.toString() + " <=== e.tostring");
        }
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".initView() ===> " + screenMode
                + " <=== screenMode" + System.getProperty("line.separator") + screenBrightness
                + " <=== screenBrightness");
    }

    private void initSpinner() {
        mArrayAdapter = ArrayAdapter.createFromResource(mActivity, R.array.planets_array,
                R.layout.video_play_spinner_item);
        mArrayAdapter.setDropDownViewResource(R.layout.video_player_spinner_dropdown_item);
        mSpinner.setAdapter(mArrayAdapter);
        // Index 3 is the same index changePlayRatio selects for speed 1.0.
        mSpinner.setSelection(3);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The speed is the item text without its last character parsed as a float; text
                // that doesn't parse makes Float.valueOf throw NumberFormatException. Each
                // selection also restarts the hide countdown.
                CharSequence item = mArrayAdapter.getItem(position);
                // 去掉末尾的单位字符后解析倍速
                CharSequence speedStr = item.subSequence(0, item.length() - 1);
                float speed = Float.valueOf((String) speedStr);
                setSpeed(speed);
                hideControlViewDelay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hideControlViewDelay();
            }
        });
    }

    /** 延时隐藏控制栏的任务 */
    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                    + ".run() ===> HIDE_TASK,,,RUN <=== ");
            // Hides only when both bars are visible and the spinner's window has focus; while
            // another window such as a popup holds focus this run does nothing and the controls
            // stay until the next touch or post.
            if (isControlViewVisible() && mSpinner.hasWindowFocus()) {
                Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                        + ".run() ===>  <=== HIDE_TASK__RUN");
                showControlView(false);
            }
        }
    };

    /**
     * 延时隐藏控制栏
     * 
     * @return void
     */
    private void hideControlViewDelay() {
        // The target time is now + 6000 - now % 1000, which lands on a whole second of uptime 5001
        // to 6000 ms away: now 12,345 gives 12,345 + 5,655 = 18,000. Earlier posts of mHideTask
        // are not removed here, so the earliest pending one runs first.
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                + ".hideControlViewDelay() ===>  <=== hide delay");
        // 获取当前时间
        long now = SystemClock.uptimeMillis();
        // 对齐到整秒，约5~6秒后执行
        long next = now + (6000L - now % 1000L);
        // 指定时间运行任务
        getHandler().postAtTime(mHideTask, next);
    }

    /**
     * 显示隐藏的控制view
     * 
     * @param isShow
     * @return void
     */
    private void showControlView(final boolean isShow) {
        // Showing restarts the hide countdown; hiding removes every pending hide post. Both paths
        // call updateProgress(true), which only schedules refreshes if none are scheduled yet.
        final int visibility = isShow ? View.VISIBLE : View.GONE;
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".showControlView() ===> "
                + isShow + " <=== View.VISIBLE");
        mTopBar.setVisibility(visibility);
        mBottomBar.setVisibility(visibility);
        // 显示更新Progress
        updateProgress(true);
        if (isShow) {
            hideControlViewDelay();
        } else {
            // 先移除任务
            getHandler().removeCallbacks(mHideTask);
        }
    }

    // 更新 seekbar
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            // Runs on a scheduler thread every 500 ms and hops to the UI thread because it reads
            // the player and writes views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currPosition = mVideoView.getCurrentPosition();
                    // A position of 0 or a pending isFirstMove leaves the bar as it is and clears
                    // the flag, so the first tick after seekTo does not overwrite the bar just set
                    // to the seek target.
                    if (currPosition != 0 && !isFirstMove) {
                        mCurrentTime.setText(getTimeStr(currPosition));
                        mSeekBar.setProgress(currPosition);
                        Log.d("ZTJ", "updateProgressTask" + currPosition);
                    } else {
                        isFirstMove = false;
                    }
                }
            });
        }
    };

    private void updateProgress(final boolean isStart) {
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".updateProgress() ===> " + isStart
                + " <=== 开始更新 seekbar");
        // A false argument or an existing future makes this a no-op; the refresh keeps running
        // from its first start until release cancels it.
        if (isStart && mScheduledFuture == null) {
            mScheduledFuture = mScheduleService.scheduleAtFixedRate(mUpdateProgressTask, 0, 500,
                    TimeUnit.MILLISECONDS);
        }
    };

    /**
     * 显示隐藏加载视图
     * 
     * @param isShow
     * @return void
     */
    private void showLoadingView(final boolean isShow) {
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".showLoadingView() ===> "
                + isShow + " <=== isShow 显示 LoadingView");
        final int visibility = isShow ? View.VISIBLE : View.GONE;

        // Only the buffering text view is toggled; the exception view is handled by play and
        // onError.
        mTvBandWidth.setVisibility(visibility);
    }

    /** 配置播放器的回调 */
    private void initVideoView() {
        /** 初始化VideoView播放器 */
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            // Playback starts only after the player is prepared; video_start_play_time is stamped
            // once play() returns.
            @Override
            public void onPrepared(final IMediaPlayer iMediaPlayer) {
                play();
                video_start_play_time = System.currentTimeMillis();
            }
        });

        /** 设置视频播放完毕回调 */
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final IMediaPlayer player) {
                // Marks completion so sendFinishMsg reports the full duration as progress, then
                // closes the activity.
                isCompletion = true;
                sendFinishMsg();
                mActivity.finish();
            }
        });

        /** 设置视频信息回调:视频缓冲的开始与之结束的监听 */
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // 701 stamps bufferTime and shows the loading text; 702 hides it, turns bufferTime
                // into elapsed ms and syncs the pause icon with isPlaying; 703 shows the buffer
                // percentage and keeps up to four extra values; 704 maps extra onto the secondary
                // progress. Every case returns false.
                switch (what) {
                    case 701: // 开始缓冲
                        bufferTime = System.currentTimeMillis();
                        IxleriaVideoView.this.startBufferTime = bufferTime;
                        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                                + ".onInfo() ===> 开始缓存 <=== ");
                        showLoadingView(true);
                        break;
                    case 702: // 缓冲结束
                        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                                + ".onInfo() ===> 缓存结束 <=== ");
                        showLoadingView(false);

                        bufferTime = System.currentTimeMillis() - bufferTime;
                        IxleriaVideoView.this.endBufferTime = System.currentTimeMillis();
                        setPauseButtonBackground(mVideoView.isPlaying() 
                                ? R.drawable.mediacontroller_pause_selector : R.drawable.mediacontroller_play_selector);
                        break;
                    case 703: // 缓冲进度更新
                        String message = "正在缓冲视频(" + mVideoView.getBufferPercentage() + "%)...";
                        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                                + ".onInfo() ===> " + message + " <=== message");
                        if (mVideoView.getBufferPercentage() == 100) {
                            message = "正在加载...";
                        }
                        mTvBandWidth.setText(message);
                        if (bufferSpeeds != null && bufferSpeeds.size() < 4) {
                            bufferSpeeds.add(extra);
                        }
                        break;
                    case 704: // 缓存进度更新
                        // extra is read as a percentage of the seek bar max: extra 40 with max
                        // 600,000 ms gives 0.4 and secondary progress 240,000.
                        float percent = extra / 100f;
                        int progress = (int) (mSeekBar.getMax() * percent);
                        mSeekBar.setSecondaryProgress(progress);
                        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                                + ".onInfo() ===> MEDIA_INFO_CACHE_UPDATE <=== " + progress);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        /** 视频播放失败错误回调 */
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final IMediaPlayer mp, final int what, final int extra,
                    Object obj) {
                // Hides loading, keeps extra in play_error_code and shows the exception view with
                // an HTML message: network text when the path starts with "http", local text
                // otherwise, then what and extra, plus the invalid_account line when extra is
                // -112.
                showLoadingView(false);
                play_error_code = extra;
                mExceptionView.setVisibility(View.VISIBLE);
                StringBuffer stringBuffer = new StringBuffer();
                if (mVideoBeans.getPath().startsWith("http")) {
                    stringBuffer.append(getResources().getString(R.string.video_exception));
                } else {
                    stringBuffer.append(getResources().getString(R.string.play_exception));
                }
                stringBuffer.append("<br>错误信息:what=" + what + "  extra=" + extra);
                if (extra == -112) {
                    stringBuffer.append("<br>" + getResources().getString(R.string.invalid_account)
                            + "<font  color=#3ea2ff>  <u></u></font>");
                }
                mVideoLoadingText.setText(Html.fromHtml(stringBuffer.toString()));
                // If the player is still playing, its position is saved to mLastPos before
                // pausing, so a later play or resume can return there; returning true reports the
                // error as handled.
                if (mp.isPlaying()) {
                    mLastPos = mp.getCurrentPosition();
                    saveLastPlayRecord();
                    mSeekBar.setSecondaryProgress(mVideoView.getCurrentPosition());
                    setPauseButtonBackground(R.drawable.mediacontroller_play_selector);
                    mp.pause();
                }
                return true;
            }
        });
    }

    private void setPauseButtonBackground(int resourceId) {
        mPauseButton.setBackgroundResource(resourceId);
    }

    public void setVoice(int value) {
        // Clamps to 0..mMaxVolume before writing the music stream: with max 15, 20 becomes 15 and
        // -3 becomes 0; flags 0 means no system volume UI is shown.
        if (value > mMaxVolume) {
            value = mMaxVolume;
        } else if (value < 0) {
            value = 0;
        }
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".setVoice() ===> " + value
                + " <=== value");
        mAM.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    private void setSpeed(float speed) {
        // The speed is kept in mCurrentSpeed so onResume can reapply it after restarting playback.
        mCurrentSpeed = speed;
        mVideoView.setSpeed(speed);
    }

    /**
     * 设置屏幕亮度
     * 
     * @param value
     * @return void
     */
    private void setBrightness(float value) {
        // Scales 0..1 to the 0..255 system range with a floor of 1: 0.7 gives 178.5, stored as
        // 178, and 0.003 gives 0, raised to 1. The mode is set to manual before the level is
        // written, and writing system settings needs the app to hold write-settings permission.
        value *= 255;
        int brightnessInt = (int) value;
        if (brightnessInt < 1) {
            brightnessInt = 1;
        }
        // 设置为手动亮度
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // 设置亮度
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightnessInt);
        // Flags that system brightness was changed, which lets onDestroy restore the saved mode
        // and level.
        brightnessChanged = true;
    }

    private void setScreenMode(int value) {
        // Used by onDestroy to put back the brightness mode read in getUserScreenBright.
        Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            sendFinishMsg();
            mActivity.finish();
        } else if (id == R.id.btn_collection) {
            // The button stays disabled until KeepResultReceiver posts KNOWLEDGE_KEEP. Collection
            // ids "0" means not collected, so an add broadcast is sent; any other value sends a
            // cancel. setPackage limits delivery to this app.
            mCollectBtn.setEnabled(false);
            if (!"0".equals(mVideoBeans.getCollection_ids())) {
                // 状态为已收藏时，则提交取消收藏result
                final Intent intent = new Intent();
                intent.setAction("net.ixleria.mobilelibrary.cancel.collection");
                intent.setPackage(mActivity.getPackageName());
                intent.putExtra("VIDEOLIB_VideoInfo", mVideoBeans);
                mActivity.sendBroadcast(intent);
            } else {
                // 否则，提交添加收藏result
                final Intent intent = new Intent();
                intent.setAction("net.ixleria.mobilelibrary.add.collection");
                intent.setPackage(mActivity.getPackageName());
                intent.putExtra("VIDEOLIB_VideoInfo", mVideoBeans);
                mActivity.sendBroadcast(intent);
            }
        } else if (id == R.id.btn_video_settings) {
            // Controls are hidden first, which also removes pending hide posts, before the
            // settings popup opens.
            showControlView(false);
            setPopWindow = new VideoSetPopWindow(mActivity, getRootView(), this);
            setPopWindow.show();
        } else if (id == R.id.btn_video_pause_or_play) {
            onPauseBtnClick();
        }
    }

    private void onPauseBtnClick() {
        // Pausing stores the position in mLastPos; both branches then show the controls, which
        // restarts the hide countdown.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mLastPos = mVideoView.getCurrentPosition();
            setPauseButtonBackground(R.drawable.mediacontroller_play_selector);
        } else {
            mVideoView.start();
            setPauseButtonBackground(R.drawable.mediacontroller_pause_selector);
        }
        showControlView(true);
    }

    public void phonePause() {
        // phonePause and phoneStart do nothing when the player is already in the target state, and
        // unlike the button they do not show the controls.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mLastPos = mVideoView.getCurrentPosition();
            setPauseButtonBackground(R.drawable.mediacontroller_play_selector);
        }
    }

    public void phoneStart() {
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
            setPauseButtonBackground(R.drawable.mediacontroller_pause_selector);
        }
    }

    private void release() {
        // Called once, from onDestroy: cancel(true) may interrupt a running tick, then the
        // executor is shut down and the audio manager reference dropped.
        if (mScheduledFuture != null) {
            if (!mScheduledFuture.isCancelled()) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }
        }
        if (mScheduleService != null) {
            mScheduleService.shutdown();
            mScheduleService = null;
        }
        if (mAM != null) {
            mAM = null;
        }
    }

    private void goBack() {
        Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> goBack");
    }

    public void saveLastLearningCourse(long productId, long accountId) {
    }

    /** 保存视频当前播放时间 */
    public void saveLastPlayRecord() {
        // Only logs; seekTo, onPause and onError call it right after updating mLastPos.
        Log.d("IxleriaVideoView:", "saveLastPlayRecord");
    }

    public void getLastPos() {

        Log.d("IxleriaVideoView:", "getLastPos");
    }

    // 播放控制手势
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_UP is handled before the detector sees the event and before GESTURE_FLAG is reset
        // to 0: a progress drag commits playingTime with seekTo, while a touch with no gesture
        // inside the centre area toggles the controls. The volume or brightness overlay is hidden
        // 200 ms later.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                seekTo(playingTime);
                mOperationInfo.setVisibility(View.GONE);
            }
            if (GESTURE_FLAG != GESTURE_MODIFY_BRIGHT && GESTURE_FLAG != GESTURE_MODIFY_PROGRESS
                    && GESTURE_FLAG != GESTURE_MODIFY_VOLUME && isTouchCenterArea(event)) {
                // 如果是在中间区域Touch，就切换控制View的显示
                showControlView(isControlViewVisible() ? false : true);
            }
            GESTURE_FLAG = 0;
            if (mSystemSettingLayout.getVisibility() != View.GONE) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSystemSettingLayout.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }
        // For ACTION_DOWN the detector returns onDown's true, which keeps this view receiving the
        // move and up events of the touch.
        return mDetector.onTouchEvent(event);
    }

    /**
     * 判断是否是在屏幕中间区域Touch
     * 
     * @param {@link MotionEvent}
     * @return boolean
     */
    private boolean isTouchCenterArea(final MotionEvent event) {
        // && binds tighter than ||, so while the controls are hidden any touch counts; while
        // shown, y must lie between the bars. With height 1000, top bar 100 and bottom bar 150, y
        // 120 counts and y 900 does not.
        return (!isControlViewVisible() || event.getY() > mTopBar.getHeight()
                && event.getY() < (getHeight() - mBottomBar.getHeight()));
    }

    /**
     * 判断View是否可见
     * 
     * @return boolean
     */
    private boolean isControlViewVisible() {
        // Both bars must be visible; they are always set together in showControlView.
        return mTopBar.getVisibility() == View.VISIBLE
                && mBottomBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for refresh ticks and user drags alike, so the time text follows both.
        mCurrentTime.setText(getTimeStr(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starts the refresh if it is not running yet; ticks continue during the drag.
        updateProgress(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The player seeks only when the thumb is released, not on each change.
        seekTo(seekBar.getProgress());
    }

    private void seekTo(final int seekPosition) {
        // isFirstMove stops the next tick from overwriting the bar; mLastPos is updated so a
        // resume or replay returns here.
        isFirstMove = true;
        mVideoView.seekTo(seekPosition);
        mSeekBar.setProgress(seekPosition);
        mLastPos = seekPosition;
        saveLastPlayRecord();
    }

    private void play() {
        LogUtils.i("paly_url--------" + CACHE_PATH);
        // Sequence: clear the completion flag, hide loading and exception views, configure the
        // cache, start, switch the icon, keep the screen on, set duration and seek-bar max, show
        // controls, notify onVideoPlayState with bufferTime and path, then seek to mLastPos if it
        // is non-zero.
        isCompletion = false;
        showLoadingView(false);
        mExceptionView.setVisibility(View.GONE);

        /** 设置路径默认路径 */
        mVideoView.setCacheDir(CACHE_PATH);
        mVideoView.setEnableCache(true);
        mVideoView.start();
        setPauseButtonBackground(R.drawable.mediacontroller_pause_selector);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setDuration(mVideoView.getDuration());
        showControlView(true);
        if (onVideoPlayState != null) {
            VideoInfo videoBean = mVideoBeans;
            onVideoPlayState.onPlaying(bufferTime, videoBean.getPath());
        }

        if (mLastPos != 0) {
            seekTo(mLastPos);
        }
    }

    /** 辅助方法 总时长 */
    private void setDuration(int duration) {
        // The seek bar max is the duration in ms, so every progress value on it is a position in
        // ms.
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".setDuration() ===> "
                + duration + " <=== duration");
        mTotalTime.setText(getTimeStr(duration));
        mSeekBar.setMax(duration);
    }

    /** 时间格式化 共通 播放时间 */
    private String getTimeStr(final int sec) {
        // Converts ms to whole seconds and shows hours only when non-zero: 3,725,000 gives 3725 s,
        // so "01:02:05", and 65,000 gives "01:05". -1 becomes 0 seconds, so "00:00".
        int time = sec / 1000;
        int hh = time / 3600;
        int mm = time % 3600 / 60;
        int ss = (time) % 60;
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format(Locale.CHINA, "%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format(Locale.CHINA, "%02d:%02d", mm, ss);
        }
        return strTemp;
    }

    /** 播放视频 */
    public void playVideo(final VideoInfo bean, final boolean isExperience) {
        // A null bean only shows a toast. Otherwise the URI is set and playback waits for
        // onPrepared; the duration set here is whatever the player reports before preparing.
        if (bean == null) {
            Toast.makeText(mActivity, "当前没有要播放的视频", Toast.LENGTH_SHORT).show();
        } else {
            showLoadingView(true);

            mVideoBeans = bean;

            LogUtils.i("paly_url--------" + bean.getPath() + " " + Uri.parse(bean.getPath()));
            mVideoView.setVideoURI(Uri.parse(bean.getPath()));
            video_start_connect_time = System.currentTimeMillis();

            setFileName(bean.getDisplayName());
            setDuration(mVideoView.getDuration());
            // The collection button and its result receiver are set up only when the bean is
            // keepable and this is not an experience play.
            if (mVideoBeans != null && mVideoBeans.isKeep && !isExperience) {
                // 如果有收藏,并且不是体验卡，显示收藏UI
                mCollectBtn.setVisibility(View.VISIBLE);
                if (!"0".equals(mVideoBeans.getCollection_ids())) {
                    mCollectBtn.setBackgroundResource(R.drawable.main_video_lib_collected);
                }
                registerCollect();
            }
            // Refreshes the saved brightness values for each new video.
            getUserScreenBright();
        }
    }
    
    public void onResume() {
        // Does nothing unless a position was saved. getHandler() is null while the view is
        // detached, and then the delayed speed restore and showing the controls are skipped.
        if (mLastPos != 0) {
            seekTo(mLastPos);
            mVideoView.start();
            
            // 延迟恢复播放倍速
            if(getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Runs 200 ms after start and reapplies mCurrentSpeed, then shows the
                        // pause icon if the player is playing.
                        mVideoView.setSpeed(mCurrentSpeed);
                        if(mVideoView.isPlaying()) {
                            setPauseButtonBackground(R.drawable.mediacontroller_pause_selector);
                        }
                    }
                }, 200);
                showControlView(true);
            }
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onPause() {
        // When playing, saves the position, pauses, drops keep-screen-on and clears isCompletion
        // so a finish reports the position; both branches leave the play icon.
        if (!mVideoView.isPlaying()) {
            setPauseButtonBackground(R.drawable.mediacontroller_play_selector);
        } else {
            mLastPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            saveLastPlayRecord();
            setPauseButtonBackground(R.drawable.mediacontroller_play_selector);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isCompletion = false;
        }
    }

    public void onDestroy() {

        // Order: dismiss the popup, unregister the battery receiver from initView, clear
        // keep-screen-on, unregister the collection receiver only if playVideo registered it, stop
        // the scheduler, restore brightness level then mode only if changed and read, stop
        // playback, and drop handler messages to end the clock loop.
        if (setPopWindow != null) {
            setPopWindow.dismiss();
        }
        if (mActivity != null) {
            mActivity.unregisterReceiver(batteryChangedReceiver);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mKeepResultReceiver != null)
            mActivity.unregisterReceiver(mKeepResultReceiver);
        release();
        if (brightnessChanged && screenBrightness != -1) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    screenBrightness);
        }
        if (brightnessChanged && screenMode != -1) {
            setScreenMode(screenMode);
        }
        mVideoView.stopPlayback();
        myHandler.removeCallbacksAndMessages(null);
    }

    public void setVolume(int value) {
        // Same clamp as setVoice; the volume gesture calls this one.
        if (value > mMaxVolume) {
            value = mMaxVolume;
        } else if (value < 0) {
            value = 0;
        }
        Log.d("ZTJ", IxleriaVideoView.class.getSimpleName() + ".setVolume() ===> " + value
                + " <=== value");
        mAM.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    /**
     * 注册电池广播
     */
    private void register() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering.
        mBatteryView.setVisibility(View.VISIBLE);
        mDigitalClock.setVisibility(View.VISIBLE);
        mActivity.registerReceiver(batteryChangedReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 取消注册电池广播
     */
    private void unregister() {
        // Hides the clock and battery widgets and unregisters the receiver that register() added.
        mDigitalClock.setVisibility(View.GONE);
        mBatteryView.setVisibility(View.GONE);
        mActivity.unregisterReceiver(batteryChangedReceiver);
    }

    /** 接收电池电量的广播 */
    private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Level as a percentage: level 45 with scale 50 gives 4500 / 50 = 90; missing
                // extras give 0 and 100, so 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int present = level * 100 / scale;// 获取电池电量
                Log.d("ZTJ", "电池电量：:" + present);
                mBatteryView.setPower(present);
            }
        }
    };

    @Override
    public boolean onDown(MotionEvent e) {
        Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> onDown");
        // Snapshots the starting values of the gesture; at position 0 playingTime keeps its
        // previous value.
        if (mVideoView.getCurrentPosition() > 0) { // 当播放进度大于0时才记录
            playingTime = mVideoView.getCurrentPosition();
        }
        firstScroll = true;
        // Window screenBrightness is negative when the window sets no override, which the
        // brightness branch of onScroll handles.
        mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
        mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> onSingleTapUp");
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getX();
        float mOldY = e1.getY();
        // Only the first scroll of a touch picks the type: |dx| >= |dy| means progress; a vertical
        // drag starting right of 3/5 of the width means volume, left of 2/5 means brightness. With
        // width 1000, x 700 is volume, 300 brightness, 500 leaves the flag 0 and nothing changes.
        if (firstScroll) { // 当第一次触屏滑动时判断方向
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                mOperationInfo.setVisibility(View.VISIBLE);
                mSystemSettingLayout.setVisibility(View.GONE);
                GESTURE_FLAG = GESTURE_MODIFY_PROGRESS; // 进度
            } else {
                if (mOldX > getWidth() * 3.0 / 5) { // 音量
                                                                // right
                    mOperationInfo.setVisibility(View.GONE);
                    mSystemSettingLayout.setVisibility(View.VISIBLE);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                } else if (mOldX < getWidth() * 2.0 / 5) { // 亮度
                                                                // left
                    mOperationInfo.setVisibility(View.GONE);
                    mSystemSettingLayout.setVisibility(View.VISIBLE);
                    GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                }
            }
            Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> onScroll");
        }

        // 每次触摸屏幕后第一次scroll决定的调节类型，之后的scroll事件都按该类型处理，直到离开屏幕
        if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // distanceX is previous x minus current x, so a positive value means a leftward
                // move: each event past the step rewinds 3 s, floored at 0. Rightward adds 3 s
                // while more than 1.6 s remain; duration 60,000 with 58,500 gives 59,000.
                if (distanceX >= Utils.dip2px(getContext(), STEP_PROGRESS)) {// 向左滑动
                    if (playingTime > 3 * 1000) { // 避免为负
                        playingTime -= 3 * 1000;// scroll方法执行一次快退3s
                    } else {
                        playingTime = 0;
                    }
                } else if (distanceX <= -Utils.dip2px(getContext(), STEP_PROGRESS)) {// 向右滑动
                    if (playingTime < (mVideoView.getDuration() - 1.6 * 1000)) {
                        playingTime += 3 * 1000;// 没达到总长度时，scroll执行一次快进3s
                    } else {
                        playingTime = mVideoView.getDuration() - 1 * 1000;
                    }
                }
                // 控制临界值
                if (playingTime < 0) {
                    playingTime = 0;
                }
                final String message = getTimeStr(playingTime) + " / "
                        + getTimeStr(mVideoView.getDuration());
                Log.d("ZTJ", IxleriaVideoView.class.getSimpleName()
                        + ".onScroll() ===> " + message + " <=== message");
                mOperationInfo.setText(message);
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // distanceY is positive when the finger moves up, so each event past the step
                // raises the volume by one unit, capped at max; moving down lowers it to no less
                // than 0.
                if (distanceY >= Utils.dip2px(getContext(), STEP_VOLUME)) {// 向上滑动增大音量
                    if (mVolume < mMaxVolume) {// 没达到最大则+1
                        mVolume += 1;
                    }
                    setVolume(mVolume);
                } else if (distanceY <= -Utils.dip2px(getContext(), STEP_VOLUME) && mVolume > 0) {// 向下减小音量
                    mVolume -= 1;
                    setVolume(mVolume > 0 ? mVolume : 0);
                }
                // Volume 7 with max 15 gives 700 / 15 = 46, shown as "46%".
                final String percentage = mVolume * 100 / mMaxVolume + "%";
                mSystemSettingProgress.setText(percentage);
                mSystemSettingLayout
                        .setBackgroundResource(R.drawable.video_volumn_bg);
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
            // 触摸屏幕时刚开始调节，但是还没有调节
            if (mBrightness < 0) {
                // 取出当前的设置亮度
                mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                // Without a window override the start value falls back to 0.5, and is held at 0.01
                // or more.
                if (mBrightness <= 0.00f) {
                    mBrightness = 0.50f;
                }
                if (mBrightness < 0.01f) {
                    mBrightness = 0.01f;
                }
            }
            // The new level is the start value plus vertical travel from the touch-down point over
            // the view height, clamped to 0.01..1, not a sum of events: 0.5 + 200 / 1000 gives
            // 0.7, written as 178.
            float percent = mBrightness + (mOldY - e2.getY()) / getHeight();
            if (percent > 1.0f) {
                percent = 1.0f;
            } else if (percent < 0.01f) {
                percent = 0.01f;
            }
            setBrightness(percent);
            mSystemSettingLayout
                    .setBackgroundResource(R.drawable.video_brightness_bg);
            final String progress = (int) (percent * 100) + "%";
            mSystemSettingProgress.setText(progress);
        }

        // Returning false leaves the scroll unconsumed; the next scroll of this touch keeps the
        // chosen type.
        firstScroll = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> onLongPress");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("ZTJ", getClass().getSimpleName() + " 执行的方法 -> onFling");
        return true;
    }

    @Override
    public void changePlayRatio(float type) {
        setSpeed(type);

        // Exact float matches only: 0.5 selects index 4, 1.0 index 3, any other speed index 0.
        if (type == 0.5f) {
            mSpinner.setSelection(4);
        } else if (type == 1.0f) {
            mSpinner.setSelection(3);
        } else {
            mSpinner.setSelection(0);
        }
    }

    @Override
    public void changeAutoNext(boolean autoNext) {
    }

    @Override
    public void changeBrightness(float value) {
        // Popup value uses the same 0..1 scaling and floor as the brightness gesture.
        setBrightness(value);
    }

    @Override
    public void changeVoice(int value) {
        // Popup value goes through the same 0..mMaxVolume clamp.
        setVoice(value);
    }

	/**
	 * upSpeed, downSpeed, changePlayerType and dismiss are empty ISetting callbacks.
	 */
	@Override
	public void upSpeed() {
	}

	@Override
	public void downSpeed() {
	}

	@Override
	public void changePlayerType() {
	}

	@Override
	public void dismiss() {
	}

    public interface OnVideoPlayState {

        /**
         * Called by play() with the current bufferTime in ms and the video path.
         */
        void onPlaying(long bufferTime, String path);
    }

    private OnVideoPlayState onVideoPlayState;

    /**
     * Filled from 703 info events with their extra value, at most four entries.
     */
    private List<Integer> bufferSpeeds = new ArrayList<Integer>();

    public void setOnVideoPlayState(OnVideoPlayState onVideoPlayState) {
        this.onVideoPlayState = onVideoPlayState;
    }

    private void setTime() {
        // Clock text in 24-hour HH:mm, refreshed by myHandler every 30 s.
        String time = Utils.getTimeByFormat("HH:mm");
        mDigitalClock.setText(time);
    }

    public class MyHandler extends Handler {
        /**
         * handleMessage ignores messages once the referenced view has been collected.
         */
        WeakReference<IxleriaVideoView> act;

        public MyHandler(IxleriaVideoView act) {
            this.act = new WeakReference<IxleriaVideoView>(act);
        }

        @Override
        public void handleMessage(final Message msg) {

            IxleriaVideoView ixleriaVideoView = act.get();
            if (ixleriaVideoView != null) {

                switch (msg.what) {
                    // Reads the collection ids that KeepResultReceiver just stored, picks the
                    // collected or uncollected icon, and re-enables the button disabled in
                    // onClick.
                    case KNOWLEDGE_KEEP:
                        // 设置收藏按钮
                        if (!"0".equals(mVideoBeans.getCollection_ids())) {
                            mCollectBtn.setBackgroundResource(R.drawable.main_video_lib_collected);
                        } else {
                            mCollectBtn.setBackgroundResource(R.drawable.main_video_lib_collect_style);
                        }
                        mCollectBtn.setEnabled(true);
                        break;
                    case 0: // 更新时钟
                        // Reposts itself every 30 000 ms; onDestroy's removeCallbacksAndMessages
                        // ends the loop.
                        ixleriaVideoView.setTime();
                        sendEmptyMessageDelayed(0, 30000);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    public void sendFinishMsg() {
        
        // A duration of -1 is not copied into the bean.
        if(mVideoView.getDuration() != -1) {
            mVideoBeans.setVideoDuration(mVideoView.getDuration());
        }
        Bundle bundle = new Bundle();
        if (mVideoView != null) {
            // Progress is the full duration after completion and the current position otherwise; a
            // keepable bean is also attached. Callers call this before finish() so the result
            // reaches the caller.
            if (isCompletion) {
                bundle.putInt("VIDEOLIB_PROGRESS", mVideoView.getDuration());
            } else {
                bundle.putInt("VIDEOLIB_PROGRESS", mVideoView.getCurrentPosition());
            }
            if (mVideoBeans != null && mVideoBeans.isKeep)
                bundle.putParcelable("VIDEOLIB_KEEP_FLAG", mVideoBeans);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, intent);
        }
    }
    
    /**
     * 时钟更新与收藏结果处理
     */
    private MyHandler myHandler = new MyHandler(this);

    private void registerCollect() {
        // Each call creates a new receiver for both result actions and keeps it in
        // mKeepResultReceiver, which onDestroy unregisters.
        mKeepResultReceiver = new KeepResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.ixleria.mobilelibrary.add.collection.result");
        filter.addAction("net.ixleria.mobilelibrary.cancel.collection.result");
        mActivity.registerReceiver(mKeepResultReceiver, filter);
    }

    private class KeepResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                if ("net.ixleria.mobilelibrary.add.collection.result".equals(intent.getAction())) {
                    // Both branches store the string extra as the new collection ids and leave the
                    // button update to myHandler via KNOWLEDGE_KEEP.
                    String mResultString = intent.getExtras().getString("VIDEOLIB_VideoInfo");
                    mVideoBeans.setCollection_ids(mResultString);
                    myHandler.sendEmptyMessage(KNOWLEDGE_KEEP);
                } else if ("net.ixleria.mobilelibrary.cancel.collection.result"
                        .equals(intent.getAction())) {
                    String mResultString = intent.getExtras().getString("VIDEOLIB_VideoInfo");
                    mVideoBeans.setCollection_ids(mResultString);
                    myHandler.sendEmptyMessage(KNOWLEDGE_KEEP);
                }
            }
        }

    }
}

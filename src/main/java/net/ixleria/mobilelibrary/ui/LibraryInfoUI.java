/*
 * Shows the current user's library. onCreate binds the views and posts an asynchronous request
 * keyed by the stored library id. launchProgress, interpret, cancelProgress and both network
 * failure callbacks report back through mHandler messages, while sidInvalid calls mSidInvalid
 * directly. Only MSG_ID_GET_LIBRARY_SUCCESS, sent after libInfo has been parsed, reaches initView,
 * which creates the AudioPlayer, fills the name, description and image, and wires the audio and
 * "more" clicks, so libInfo and mAudioPlayer stay null until that message arrives. Audio state is
 * shared through isSpokenPlaying and the looping mAnDrawable: playOrderAudio starts them,
 * stopAudio resets them, and onPause calls stopAudio while playing.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.LibInfo;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.spoken.AudioPlayer;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.Utils;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 描述 :用以展示当前使用者的图书馆
 * 功能 : 展现图书馆基本信息
 * 说明 :可以点击更多，进入LibraryFloorUI
 */
public class LibraryInfoUI extends BaseActivity {
    /**
     * Handled in mHandler's switch next to the Constants message ids, so its value 0 must stay
     * distinct from them.
     */
    protected static final int MSG_ID_GET_LIBRARY_SUCCESS = 0;
    private LinearLayout mLl_library;
    private ImageView mIv_library;
    private TextView mTv_library_name;
    private TextView mTv_library_content;
    private Button mBtn_library_more;
    private ImageView mIv_library_audio;
    /**
     * Parsed result of the library request; null until interpret sees code 0, and read by
     * initView, both click listeners and showLibraryImage.
     */
    private LibInfo libInfo;

    public AudioPlayer mAudioPlayer;
    /**
     * Decides what a tap on the audio icon does: true means the next tap stops, false means it
     * plays; cleared by stopAudio and by the completion listener.
     */
    public boolean isSpokenPlaying = false;

    private AnimationDrawable mAnDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_intro);
        findView();
        getLibInfo();
    }

    private void findView() {
        mLl_library = (LinearLayout) findViewById(R.id.ll_library);
        mIv_library = (ImageView) findViewById(R.id.iv_library);
        mTv_library_name = (TextView) findViewById(R.id.tv_library_name);
        mTv_library_content = (TextView) findViewById(R.id.tv_library_content);
        mBtn_library_more = (Button) findViewById(R.id.btn_library_more);
        mIv_library_audio = (ImageView) findViewById(R.id.iv_library_audio);
        // The cast requires the layout to give the audio icon an AnimationDrawable background, or
        // findView fails here.
        mAnDrawable = (AnimationDrawable) mIv_library_audio.getBackground();
        // Not one-shot, so the animation loops until stopAudio stops it rather than ending after
        // one pass.
        mAnDrawable.setOneShot(false);

    }

    /**
     * Runs only from the success message on the main thread, after libInfo is set; the player is
     * built first because the audio click listener below uses it.
     */
    protected void initView() {
        mAudioPlayer = new AudioPlayer(mHandler, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Resets the flag when the track ends, so the next tap starts playback again
                // instead of calling stopAudio.
                if (isSpokenPlaying) {
                    mAudioPlayer.stop();
                    isSpokenPlaying = false;
                }
            }
        });
        //图书馆名字
        mTv_library_name.setText(libInfo.getLibName());
        //图书馆的内容描述
        mTv_library_content.setText(libInfo.getLibConten());
        //点击收听声音动态
        mIv_library_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isSpokenPlaying) {
                    stopAudio();
                } else {
                    LogUtil.d("===========audioPath", libInfo.getLibAudio());
                    // playOrderAudio resets the same AudioPlayer before setting the URL, so
                    // repeated plays reuse one player.
                    playOrderAudio(libInfo.getLibAudio());
                    isSpokenPlaying = true;
                }
            }
        });

        //点击更多，进入楼层信息
        mBtn_library_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("onclik", "===============");
                Intent intent = new Intent(mContext, LibraryFloorUI.class);
                // Hands the floor list to LibraryFloorUI as the library_floor extra.
                intent.putExtra("library_floor", libInfo.getFloorList());
                mContext.startActivity(intent);
            }
        });
        //设置图书馆图片
        showLibraryImage();
        //关闭加载对话框
        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
    }

    private void showLibraryImage() {
        // The default thumbnail covers loading, an empty URI and a failed load; EXACTLY scaling
        // and RGB_565 decoding keep the bitmap small, and it is cached in memory and on disk.
        DisplayImageOptions mNormalOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_thumbnail_default_normal)
                .showImageForEmptyUri(R.drawable.bg_thumbnail_default_normal)
                .showImageOnFail(R.drawable.bg_thumbnail_default_normal)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(libInfo.getLibPicUrl(), mIv_library, mNormalOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            }

        });
    }

    /**
     * Created during field initialisation on the main thread, so the network callbacks can post
     * here and every view change happens in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_LIBRARY_SUCCESS:
                    initView();
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    // Each failure path sends this message (non-zero code, network exception, no
                    // network), so a failed load hides the whole library layout and leaves only
                    // the toast.
                    mLl_library.setVisibility(View.GONE);
                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取图书馆信息
     */
    private void getLibInfo() {
        //首先获取libraryId
        Map<String, String> paramMap = new HashMap<String, String>();
        // The library id comes from stored preferences, so the request targets whichever library
        // is saved there.
        paramMap.put("library_id", mPreferencesCommons.getLibraryId());
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_LIBRARY_INTRO_INFO, paramMap, null,
                new JSONInterpret() {
                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, mContext.getString(R.string.loading)).sendToTarget();
                        LogUtil.d(TAG, "getLibraryInfo launchProgress!!!");
                    }
                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getLibraryInfo interpret!!! json : " + json);
                        ResponseBean responseBean = JsonUtil.getResponseBean(json);
                        // Only code 0 counts as success. The same JSON is then parsed again into
                        // LibInfo, and libInfo is assigned before the success message is posted,
                        // so initView never sees it unset.
                        if (responseBean.getCode() == 0) {
                            //解析json数据
                            libInfo = LibInfo.getLibInfoFromJson(json);
                            mHandler.obtainMessage(MSG_ID_GET_LIBRARY_SUCCESS).sendToTarget();
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
                        }
                    }
                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "getLibraryInfo cancelProgress!!!");
                    }
                    @Override
                    public void networkException(NetworkException e) {
                        e.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }
                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {
                        // Passed straight to BaseActivity's mSidInvalid without going through
                        // mHandler.
                        mSidInvalid();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sound and animation when the screen leaves the foreground; playback does not
        // resume on return.
        if (isSpokenPlaying) {
            stopAudio();
        }
    }

    public void playOrderAudio(String path) {
        // Without a network only a toast and a log line appear. Otherwise the player is reset,
        // given the URL, prepared and started in that order, and the icon animation starts if it
        // is not already running.
        if (!Utils.hasNetwork(mContext)) {
            Toast.makeText(mContext, "无网络", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "无网络");
        } else {
            mAudioPlayer.reSet();
            mAudioPlayer.setUrl(path);
            mAudioPlayer.prepare();
            mAudioPlayer.play();
            if (!mAnDrawable.isRunning()) {
                mAnDrawable.start();
            }
        }
    }

    /**
     * Counterpart of playOrderAudio: stops the player, clears the flag and stops the animation, so
     * the next tap plays again.
     */
    public void stopAudio() {
        mAudioPlayer.stop();
        isSpokenPlaying = false;
        if (mAnDrawable.isRunning()) {
            mAnDrawable.stop();
        }
    }
}

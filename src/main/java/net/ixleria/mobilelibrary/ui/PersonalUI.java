/*
 * Builds the personal-center screen: it binds the rows and the settings button, and when a session
 * id is stored it asks the server for module flags for the stored library. The network callbacks
 * never touch views directly. They post messages to mHandler, which shows or closes the loading
 * dialog, shows toasts, or calls initLibrary to reveal rows once the flags are stored in
 * jsShowState and cgShowState. onClick later reads the same jsShowState to choose where the
 * library-intro row leads.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 个人中心
 */
public class PersonalUI extends BaseActivity implements View.OnClickListener {

    /**
     * Private id for "flags received". It shares one switch with the Constants ids, so the
     * compiler already requires it to differ from every other case label there.
     */
    protected static final int MSG_ID_GET_MODULEINFO_FINISHED = 0;

    /**
     * Set in onCreate and never cleared, so close() finishes the most recently created instance.
     */
    private static PersonalUI instance = null;

    /**
     * 阅读记录
     */
    private RelativeLayout mRl_record;
    /**
     * 我的收藏
     */
    private RelativeLayout mRl_collections;
    /**
     * 我的错题
     */
    private RelativeLayout mRl_wrongquestion;
    /**
     * 图书馆简介
     */
    private RelativeLayout mRl_library_intro;

    /**
     * Module flag that decides whether the library-intro row is shown ("2" or "3") and where it
     * leads ("2" opens a web page, anything else opens LibraryInfoUI). "2" stays the value when no
     * request is made.
     */
    private String jsShowState = "2";

    /**
     * Module flag for the mobile-query row: only "2" makes it visible.
     */
    private String cgShowState = "2";
    /**
     * 移动图书管
     */
    private RelativeLayout mRl_mobile_query;
    /**
     * 设置按钮
     */
    private ImageView mBtn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_personal);
        // findView must come after setContentView because it looks views up in that layout, and
        // before init, whose callbacks end in initLibrary touching those views.
        findView();
        init();
        instance = this;
    }

    public static void close() {
        if (instance != null) {
            try {
                instance.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        // With no stored sid the request is skipped, so the flags keep their defaults, initLibrary
        // never runs and the rows keep the visibility the layout gives them.
        if (!TextUtils.isEmpty(mPreferencesCommons.getSid())) {
            getModuleInfo();
        }
    }

    private void initLibrary() {
        // Only ever makes rows visible, never hides them. Example: jsShowState "3" and cgShowState
        // "1" reveal the intro row and leave mobile query as laid out; the loading dialog is
        // closed afterwards.
        if ("2".equals(jsShowState) || "3".equals(jsShowState)) {
            mRl_library_intro.setVisibility(View.VISIBLE);
        }

        if ("2".equals(cgShowState)) {
            mRl_mobile_query.setVisibility(View.VISIBLE);
        }
        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
    }

    private void getModuleInfo() {

        Map<String, String> paramMap = new HashMap<String, String>();
        // The library id comes from preferences; the callbacks below report each stage of the
        // request and route every UI effect through mHandler.
        paramMap.put("library_id", mPreferencesCommons.getLibraryId());

        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_MODULE_INFO, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void noNetwork() {
                        LogUtil.d(TAG, "getModuleInfo noNetwork!!!");
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        LogUtil.d(TAG, "getModuleInfo networkException!!!");
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG,
                                mContext.getString(R.string.loading)).sendToTarget();
                        LogUtil.d(TAG, "getModuleInfo launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getModuleInfo interpret!!! json : " + json);

                        ResponseBean responseBean = JsonUtil.getResponseBean(json);

                        // Only code 0 updates the flags; any other code keeps the previous values
                        // and just shows a load-failed toast.
                        if (responseBean.getCode() == 0) {

                            jsShowState = JsonUtil.getValue(json, "jsShowState");
                            LogUtil.d(TAG, "jsShowState..." + jsShowState);

                            cgShowState = JsonUtil.getValue(json, "cgShowState");
                            LogUtil.d(TAG, "cgShowState..." + cgShowState);

                            // The fields are written before this message is sent, so initLibrary,
                            // run from the handler, sees the new values.
                            mHandler.sendEmptyMessage(MSG_ID_GET_MODULEINFO_FINISHED);

                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed))
                                    .sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "getModuleInfo cancelProgress!!!");
                    }

                    @Override
                    public void sidInvalid() {
                        mSidInvalid();
                    }
                });
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the Looper of the thread that creates the activity, and every case below runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_MODULEINFO_FINISHED:
                    initLibrary();
                    break;
                // 显示进度条dialog
                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;

                // 关闭进度条dialog
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;

                // 吐司
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 页面控件初始化
     */
    private void findView() {

        mRl_record = (RelativeLayout) findViewById(R.id.rl_record);
        mRl_collections = (RelativeLayout) findViewById(R.id.rl_collections);
        mRl_wrongquestion = (RelativeLayout) findViewById(R.id.rl_my_wrongquestion);
        mRl_mobile_query = (RelativeLayout) findViewById(R.id.rl_mobile_query);
        mRl_library_intro = (RelativeLayout) findViewById(R.id.rl_library_intro1);

        mBtn_set = (ImageView) findViewById(R.id.btn_set);

        mBtn_set.setOnClickListener(this);
        mRl_record.setOnClickListener(this);
        mRl_collections.setOnClickListener(this);
        mRl_wrongquestion.setOnClickListener(this);
        mRl_mobile_query.setOnClickListener(this);
        mRl_library_intro.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 移动图书馆
            case R.id.rl_mobile_query:
                Constants.startWebView(this, R.string.title_activity_mobile_query_library,
                        R.string.webview_url_mobile_query_library);
                break;

            // 图书馆简介
            case R.id.rl_library_intro1:
                // Uses jsShowState as fetched: "2" opens the navigation web page, while "3" or any
                // other value opens LibraryInfoUI.
                if (jsShowState.equals("2")) {
                    Constants.startWebView(this, R.string.title_activity_nav, R.string.webview_url_nav);
                } else {
                    Intent intent = new Intent(this, LibraryInfoUI.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_set:
                startActivity(new Intent(this, SettingsUI.class));
                break;
            default:
                break;
        }
    }

}

/*
 * Launch screen that picks the next screen and routes every choice through mHandler. A first run
 * opens HelpUI and a missing session id opens ExperienceLessonListUI, each after LOADING_TIME ms.
 * With a session it reports app startup and asks the server whether the library has expired. The
 * static isLibExpire callback answers with MSG_ID_IS_LIBEXPIRE carrying 1 (server says not valid),
 * 2 (valid) or 3 (any failure). On 1 the stored credentials are cleared; on 2 or 3 the value is
 * kept on the application and the main screen follows after the delay. goToMain opens MainUI or
 * PermissionNoticeActivity depending on a stored flag.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.ExpireResponse;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash
 *
 */
public class SplashUI extends BaseActivity {

    /**
     * Public so callers of the static isLibExpire can match it in their own handlers; in mHandler
     * it must stay distinct from the other what codes handled there.
     */
    public static final int MSG_ID_IS_LIBEXPIRE = 16;
    /**
     * Delay in milliseconds before each routing message is handled, so the splash layout shows for
     * 500 ms.
     */
    public static final int LOADING_TIME = 500;
    private static final String TAG = SplashUI.class.getName();

    private static final int MSG_ID_START_INTRO = 1;

    private static final int MSG_ID_START_MAIN = 2;

    private static final int MSG_ID_START_LOGIN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_ui);

        init();
    }

    private void init() {
        // Set before any message is sent, because the handler and the navigation methods use
        // mContext.
        mContext = this;
        if (mPreferencesCommons.getFirstRun()) {
            mHandler.sendEmptyMessageDelayed(MSG_ID_START_INTRO, LOADING_TIME);
        } else {

            // A null or empty session id means no login, so the login path is taken.
            if (TextUtils.isEmpty(mPreferencesCommons.getSid())) {
                mHandler.sendEmptyMessageDelayed(MSG_ID_START_LOGIN, LOADING_TIME);
            } else {
                ReportAgent.onAppStartup(this);
                // 查询图书馆是否已经过期
                isLibExpire(this, mPreferencesCommons.getLibraryId(), mHandler);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_IS_LIBEXPIRE:
                    // obj is always an Integer from the isLibExpire callbacks; 1 is posted when
                    // the server replies with code 0 and data false.
                    if (1 == ((Integer) msg.obj)) {
                        ToastFactory.showToast(mContext, "图书馆信息已经过期请重新绑定");
                        try {
                            // 清除缓存的登录信息
                            PreferencesCommons mPreferencesCommons = PreferencesCommons.getInstance(getApplicationContext());
                            // Account, library info, session id, user id and password are cleared;
                            // any exception is only printed, so navigation still proceeds.
                            mPreferencesCommons.cleanAccount();
                            mPreferencesCommons.cleanLibraryInfo();
                            mPreferencesCommons.cleanSid();
                            mPreferencesCommons.cleanUserId();
                            mPreferencesCommons.cleanPassword();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Navigates immediately, without the LOADING_TIME delay used on the other
                        // branch.
                        goToMain();
                    } else {
                        ((MobileLibraryApp) getApplication()).isLibExpire = (Integer) msg.obj;
                        mHandler.sendEmptyMessageDelayed(MSG_ID_START_MAIN, LOADING_TIME);
                    }
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));
                    break;
                case MSG_ID_START_LOGIN:
                    goToLogin();
                    break;
                case MSG_ID_START_INTRO:
                    goToHelp();
                    break;
                case MSG_ID_START_MAIN:
                    // Drops any other pending START_MAIN message so navigation happens once.
                    mHandler.removeMessages(MSG_ID_START_MAIN);
                    // Messages sent with sendEmptyMessageDelayed carry a null obj, for which
                    // TextUtils.isEmpty is true, so the load-failed toast appears only when a
                    // message carries non-empty text.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, SplashUI.this.getString(R.string.load_failed)).sendToTarget();
                    }
                    goToMain();
                    break;
                default:
                    break;
            }
        }
    };

    private void goToHelp() {
        // Clears a pending intro message before leaving the screen.
        mHandler.removeMessages(MSG_ID_START_INTRO);
        Intent mainIntent = new Intent(mContext, HelpUI.class);
        mContext.startActivity(mainIntent);
        SplashUI.this.finish();
    }

    private void goToMain() {
        // Screens are chosen by the stored permission-notice flag; when it is false,
        // PermissionNoticeActivity opens instead of MainUI.
        if (PreferencesCommons.getInstance(this).getPermissionNotice()) {
            Intent mainIntent = new Intent(mContext, MainUI.class);
            mContext.startActivity(mainIntent);
        } else {
            Intent mainIntent = new Intent(mContext, PermissionNoticeActivity.class);
            mContext.startActivity(mainIntent);
        }

        SplashUI.this.finish();
    }

    private void goToLogin() {
        // Removes pending START_MAIN messages so the main screen cannot open after this one.
        mHandler.removeMessages(MSG_ID_START_MAIN);
        Intent mainIntent = new Intent(mContext, ExperienceLessonListUI.class);
        mContext.startActivity(mainIntent);
        SplashUI.this.finish();
    }

    /**
     * Empty override, so the back key does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 查询图书馆是否过期
     *
     * @param context
     * @param library_id
     */
    public static void isLibExpire(Context context, String library_id, final Handler handler) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Request parameters are the stored session id and the given library id.
        paramMap.put("sid", PreferencesCommons.getInstance(context).getSid());
        paramMap.put("libraryId", library_id);
        NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_GET_ETRAIN_EXPIRE, paramMap, null,
                new JSONInterpret() {
                    @Override
                    public void launchProgress() {
                        LogUtil.d(TAG, "isLibExpire launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "isLibExpire interpret!!! json : " + json);
                        // 解析出判断是否过期逻辑
                        ExpireResponse expireResponse = new Gson().fromJson(json, ExpireResponse.class);
                        // Code 0 with data true posts 2, code 0 with data false posts 1, and a
                        // null response or nonzero code posts 3.
                        if (expireResponse != null && expireResponse.getCode() == 0) {
                            if (!expireResponse.isData()) {
                                handler.obtainMessage(MSG_ID_IS_LIBEXPIRE, 1).sendToTarget();
                            } else {
                                handler.obtainMessage(MSG_ID_IS_LIBEXPIRE, 2).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(MSG_ID_IS_LIBEXPIRE, 3).sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        LogUtil.d(TAG, "isLibExpire cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        e.printStackTrace();
                        // Network errors and a missing network also post 3, so startup continues
                        // to the main screen rather than clearing credentials.
                        handler.obtainMessage(MSG_ID_IS_LIBEXPIRE, 3).sendToTarget();
                    }

                    @Override
                    public void noNetwork() {
                        handler.obtainMessage(MSG_ID_IS_LIBEXPIRE, 3).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }
                });
    }
    // 通过解析返回json ,来判断图书馆是否过期

    public static boolean isLibExpire(String json) {

        // Defaults to false; for {"obj":{"status":true}} it returns true, and a missing obj or
        // status key, or a JSONException, leaves it false.
        boolean isExpire = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("obj")) {
                jsonObject = jsonObject.getJSONObject("obj");
                if (jsonObject.has("status")) {
                    LogUtil.d("status == " , jsonObject.getBoolean("status")+"");
                    isExpire = jsonObject.getBoolean("status");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isExpire;
    }
}

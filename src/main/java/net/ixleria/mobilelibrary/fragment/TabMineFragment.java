/*
 * Builds a settings-style page that shows the stored user and library names, a Wi-Fi-only switch,
 * and a set of rows whose clicks all go through one onClick switch to dialogs, web pages, email,
 * or other screens. After the activity is created, initData fills the views from preferences and,
 * when a session id exists, asks the server for module flags. The network callbacks post messages
 * to mHandler, which then calls initLibrary to reveal the library-intro and mobile-query rows.
 * Cache cleaning, logout and update prompts each go through a dialog first. The update dialog is
 * held in a static field shared by every instance and is dismissed in onDestroy.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.UpdateInfo;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.AboutUI;
import net.ixleria.mobilelibrary.ui.LibraryInfoUI;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.PersonalUI;
import net.ixleria.mobilelibrary.ui.SettingsUI;
import net.ixleria.mobilelibrary.utils.CheckVersionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.AccountLogoutDialog;
import net.ixleria.mobilelibrary.widget.CustomAlertDialog;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.SwitchButton;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class TabMineFragment extends BaseFragment implements View.OnClickListener {

    private TextView     mNameTv;
    private TextView     mLibNameTv;
    private SwitchButton mOnlyWifiBtn;
    private RelativeLayout mLibIntroLayout;
    private RelativeLayout mMobileQueryLayout;
    //权限开关状态初始为“2”
    private String jsShowState = "2";
    //权限开关状态初始为“2”
    private String cgShowState = "2";
    /**
     * The what value for a successful module-info reply; mHandler handles it by calling
     * initLibrary. Both state strings above have already been overwritten from the reply when it
     * arrives.
     */
    protected static final int MSG_ID_GET_MODULEINFO_FINISHED = 0;
    /**
     * Created on the first click of the account-logout row, then reused on later clicks.
     */
    private AccountLogoutDialog mAccountLogoutDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tab_mine, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data loading waits until here so that getActivity() is available for string lookups and
        // for the network request in getModuleInfo.
        initData();
    }

    private void initView(View view) {
        this.mNameTv = (TextView) view.findViewById(R.id.tv_name);
        this.mLibNameTv = (TextView) view.findViewById(R.id.tv_libname);
        this.mOnlyWifiBtn = (SwitchButton) view.findViewById(R.id.btn_only_wifi);

        // Only the intro and query rows are kept in fields, because initLibrary changes their
        // visibility later. The other rows only need this fragment as their click listener.
        RelativeLayout cleanCacheLayout = (RelativeLayout) view.findViewById(R.id.layout_clean_cache); 
        cleanCacheLayout.setOnClickListener(this);
        //馆介绍
        mLibIntroLayout = (RelativeLayout)view.findViewById(R.id.rl_library_intro1);
        mLibIntroLayout.setOnClickListener(this);
        //手机查询
        mMobileQueryLayout = (RelativeLayout)view.findViewById(R.id.rl_mobile_query);
        mMobileQueryLayout.setOnClickListener(this);
        
        RelativeLayout mailToTeacherlayout = (RelativeLayout) view.findViewById(R.id.layout_mail_to_teacher);
        mailToTeacherlayout.setOnClickListener(this);
        RelativeLayout aboutLayout = (RelativeLayout) view.findViewById(R.id.layout_about);
        aboutLayout.setOnClickListener(this);
        RelativeLayout feedbackLayout = (RelativeLayout) view.findViewById(R.id.layout_feedback);
        feedbackLayout.setOnClickListener(this);
        RelativeLayout updateLayout = (RelativeLayout) view.findViewById(R.id.layout_update);
        updateLayout.setOnClickListener(this);
        RelativeLayout accountLogoutLayout = (RelativeLayout) view.findViewById(R.id.layout_account_logout);
        accountLogoutLayout.setOnClickListener(this);
        TextView logoutTv = (TextView) view.findViewById(R.id.tv_logout);
        logoutTv.setOnClickListener(this);
    }

    private void initData() {
        // Falls back to the user id when no user name is stored, so the formatted label always has
        // a value to show.
        if (TextUtils.isEmpty(mPreferencesCommons.getUserName())) {
            this.mNameTv.setText(String.format(getString(R.string.setting_personal_info_username), mPreferencesCommons.getUserId()));
        } else {
            this.mNameTv.setText(String.format(getString(R.string.setting_personal_info_username), mPreferencesCommons.getUserName()));
        }
        // INVISIBLE rather than GONE, so the layout keeps the row's space when there is no library
        // name.
        if (!TextUtils.isEmpty(mPreferencesCommons.getLibraryInfo().getShowName())) {
            this.mLibNameTv.setVisibility(View.VISIBLE);
            this.mLibNameTv.setText(mPreferencesCommons.getLibraryInfo().getShowName());
        } else {
            this.mLibNameTv.setVisibility(View.INVISIBLE);
        }
        // The stored state is set before the listener is attached, so the initial value is not
        // written back to preferences. Only later user toggles reach setOnlyByWiFi.
        this.mOnlyWifiBtn.setChecked(mPreferencesCommons.checkOnlyByWiFi());
        this.mOnlyWifiBtn.setAnimationDuration(260L);
        this.mOnlyWifiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mPreferencesCommons.setOnlyByWiFi(isChecked);
            }
        });
        //获取模块信息
        if(!TextUtils.isEmpty(mPreferencesCommons.getSid())) {
            // The request needs a session id. Without one, the intro and query rows keep whatever
            // visibility the layout gives them.
            getModuleInfo();
        }
    }

    /**
     * Applies the server's module flags. jsShowState "2" or "3" reveals the intro row, and
     * cgShowState "2" reveals the query row; for example, "1" and "2" show only the query row. It
     * only ever sets rows VISIBLE and never hides them.
     */
    private void initLibrary() {
        if ("2".equals(jsShowState)||"3".equals(jsShowState)) {
            mLibIntroLayout.setVisibility(View.VISIBLE);
        }
        if ("2".equals(cgShowState)) {
            mMobileQueryLayout.setVisibility(View.VISIBLE);
        }
        // Posts the dismiss-dialog message after the rows are updated, which closes the loading
        // step that launchProgress opened.
        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
    }

    /**
     * Posts the stored library id to the module-info endpoint. Every callback reports back through
     * mHandler messages rather than touching views directly.
     */
    private void getModuleInfo() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("library_id", mPreferencesCommons.getLibraryId());
        NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_GET_MODULE_INFO, paramMap, null, new JSONInterpret() {

            @Override
            public void noNetwork() {
                LogUtil.d(TAG, "getModuleInfo noNetwork!!!");
                // noNetwork and networkException give the same network-error toast.
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();

            }

            @Override
            public void networkException(NetworkException networkException) {
                LogUtil.d(TAG, "getModuleInfo networkException!!!");
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();

            }

            @Override
            public void launchProgress() {
                // Posts a show-dialog message with the loading text before the request runs.
                // cancelProgress later posts the matching dismiss message.
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getActivity().getString(R.string.loading)).sendToTarget();
                LogUtil.d(TAG, "getModuleInfo launchProgress!!!");
            }

            @Override
            public void interpret(String result) {
                LogUtil.d(TAG, "getModuleInfo interpret!!! json : " + result);
                ResponseBean responseBean = JsonUtil.getResponseBean(result);
                // A non-zero code shows a load-failed toast and leaves both states unchanged, so
                // initLibrary is not called.
                if (responseBean.getCode() == 0) {
                    jsShowState = JsonUtil.getValue(result, "jsShowState");
                    LogUtil.d(TAG, "jsShowState..." + jsShowState);
                    cgShowState = JsonUtil.getValue(result, "cgShowState");
                    LogUtil.d(TAG, "cgShowState..." + cgShowState);
                    // Sent as a message so that initLibrary runs in handleMessage on the handler's
                    // thread instead of inside the network callback.
                    mHandler.sendEmptyMessage(MSG_ID_GET_MODULEINFO_FINISHED);
                } else {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {

                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "getModuleInfo cancelProgress!!!");
            }

            // Casts the host activity to MainUI, so this fragment has to be hosted by MainUI or
            // the cast throws ClassCastException.
            @Override
            public void sidInvalid() {
                ((MainUI) getActivity()).mSidInvalid();
            }
        });
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * fragment. That is normally the main thread, which is what lets handleMessage change views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_MODULEINFO_FINISHED: {
                    initLibrary();
                    break;
                }
                case Constants.MSG_ID_SHOW_TOAST: {
                    ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));
                    break;
                }
                // Sent by CheckVersionUtil after doUpdate. A null UpdateInfo is ignored, so no
                // dialog appears.
                case CheckVersionUtil.MSG_ID_HAS_NEW_VERSION: {
                    UpdateInfo updateInfo = (UpdateInfo) msg.obj;
                    if (updateInfo != null) {
                        SettingsUI.showUpdateInfoDialog(updateInfo, getActivity());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The left button closes the dialog and starts CleanCacheTask; the right button only closes
     * it.
     */
    private void showCleanCacheDialog() {
        final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(getActivity());
        alertDialog.show(R.string.setting_clean_cache_dlg_msg,
                R.string.setting_clean_cache_dlg_left_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                        CleanCacheTask cleanCacheTask = new CleanCacheTask();
                        cleanCacheTask.execute();
                    }

                },
                R.string.setting_clean_cache_dlg_right_btn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                    }
                });
    }

    private void showLogoutDialog() {

        final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(getActivity());
        alertDialog.show(R.string.setting_logout_dlg_msg,
                R.string.setting_logout_dlg_left_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears the session id, user id and library info, plus the category
                        // table, before the login screen starts, so the login screen opens with no
                        // session left over. This activity is then finished, and the PersonalUI
                        // and MainUI screens are closed.
                        alertDialog.close();
                        mPreferencesCommons.cleanSid();
                        mPreferencesCommons.cleanUserId();
                        mPreferencesCommons.cleanLibraryInfo();
                        // 清空缓存
                        mDatabaseCenter.getCategoryControl().deleteAllProducts();
                        startActivity(new Intent(getActivity(), LoginUI.class));
                        getActivity().finish();
                        // 关闭当前页面:首页面、设置页面
                        PersonalUI.close();
                        MainUI.close();
                    }
                },
                R.string.setting_logout_dlg_right_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                    }
                });

    }

    private void doUpdate() {
        // The result comes back to mHandler, as the new-version message handled above.
        CheckVersionUtil.checkVersion(getActivity(), mHandler, true);
    }

    private void sendEmail(String address, String title, String msg) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email. The subject
        // and body are passed as extras.
        data.setData(Uri.parse("mailto:" + address));
        data.putExtra(Intent.EXTRA_SUBJECT, title);
        data.putExtra(Intent.EXTRA_TEXT, msg);

        if (Intent.createChooser(data, "请选择邮件发送软件") != null) {
            startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
        } else {
            ToastFactory.showToast(getActivity(),"未找到邮件发送软件");
        }
    }

    // 显示最新软件包的下载对话框
    private static CustomAlertDialog alertDialog;
    /**
     * Closes any update dialog still showing before building a new one, so only one exists at a
     * time. The dialog cannot be cancelled, so the user must press one of its two buttons, and
     * both of them then run checkIsForceUpdate. An empty description is replaced by a default
     * message.
     */
    public static void showUpdateInfoDialog(final UpdateInfo updateInfo, final Context context) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new CustomAlertDialog(context);
        alertDialog.setCancelable(false);
        alertDialog.show("版本更新",
                TextUtil.isEmpty(updateInfo.getDescription()) ? "示例掌上学习平台有新版本啦，赶快下载更新吧！" : updateInfo.getDescription(),
                "现在更新",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                        Uri uri = Uri.parse("http://app.example/zhuanti/lib");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        checkIsForceUpdate(updateInfo, context);
                    }
                },
                "稍后更新",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        checkIsForceUpdate(updateInfo, context);
                    }
                });
    }

    // 检测是否为强制更新
    private static void checkIsForceUpdate(UpdateInfo updateInfo, Context context) {
        // A status of 2 forces the app to exit after either button; any other value, for example
        // 1, just closes the dialog. The context is cast to Activity, so it must be one.
        if (2 == updateInfo.getForceUpdateStatus()) {
            Intent intent = new Intent();
            intent.setAction("ExitApp");
            // Broadcasts the "ExitApp" action to whatever receivers are registered for it. The
            // database is then closed and the calling activity finished.
            context.sendBroadcast(intent);
            DatabaseCenter.getInstance(context).closeDB();
            ((Activity)context).finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_clean_cache: {
                showCleanCacheDialog();
                break;
            }
            case R.id.rl_library_intro1: {
                // "2" opens the web navigation page. Any other value, in practice "3" since only
                // "2" and "3" make this row visible, opens the LibraryInfoUI screen instead.
                if(jsShowState.equals("2")) {
                    Constants.startWebView(getActivity(), R.string.title_activity_nav, R.string.webview_url_nav);
                }else {
                    intent = new Intent(getActivity(), LibraryInfoUI.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rl_mobile_query: {
                Constants.startWebView(getActivity(), R.string.title_activity_mobile_query_library, R.string.webview_url_mobile_query_library);
                break;
            }
            case R.id.layout_mail_to_teacher: {
                sendEmail(getString(R.string.setting_contact_email), getString(R.string.setting_contact_teacher), "");
                break;
            }
            case R.id.layout_about: {
                startActivity(new Intent(getActivity(), AboutUI.class));
                break;
            }
            case R.id.layout_feedback: {
                sendEmail(getString(R.string.setting_contact_email), getString(R.string.setting_msg_feedback), "");
                break;
            }
            case R.id.layout_update: {
                doUpdate();
                break;
            }
            case R.id.layout_account_logout:{
                // The confirm callback is empty, so the dialog only shows its message. The
                // isShowing check prevents a second show() while it is already open.
                if (mAccountLogoutDialog == null) {
                    mAccountLogoutDialog = new AccountLogoutDialog(getActivity(), getResources().getString(R.string.account_logout_message), getResources().getString(R.string.account_logout_confirm), new AccountLogoutDialog.DialogBtnClickListener() {
                        @Override
                        public void confirm() {
                        }
                    });
                }

                if (mAccountLogoutDialog != null && !mAccountLogoutDialog.isShowing()) {
                    mAccountLogoutDialog.show();
                }
                break;
            }
            case R.id.tv_logout: {
                showLogoutDialog();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and open and close the progress
     * dialog. doInBackground deletes the cache directory on a worker thread, so file deletion does
     * not block the UI.
     */
    private class CleanCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            mDialog.close();
            ToastFactory.showToast(getActivity(), getActivity().getString(R.string.setting_cleaning_cache_complete));
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mDialog.show(getActivity().getString(R.string.setting_cleaning_cache));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Removes the whole cache directory returned by CacheConfig for this activity.
            FileTools.deleteDirectory(new File(CacheConfig.getCachePath(getActivity())));
            return null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is static, so this dismisses whichever update dialog the class last created,
        // even if another instance showed it.
        if(alertDialog!=null) {
            alertDialog.dismiss();
        }
    }
}

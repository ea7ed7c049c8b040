/*
 * Settings screen that wires its rows in findView, binds the WiFi-only toggle to stored
 * preferences in init, and routes every click through onClick to a dialog, a version check,
 * another screen or an email intent. Version-check results come back as messages to mHandler,
 * which shows an update dialog kept in the static alertDialog field; a forced update broadcasts an
 * exit action, closes the database and finishes the calling activity. Cache clearing runs in
 * CleanCacheTask off the main thread, while the inherited mDialog shows progress. Logout wipes the
 * stored session and category rows, opens LoginUI and closes this screen, PersonalUI and MainUI.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;

import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.UpdateInfo;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.utils.CheckVersionUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialog;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;
import net.ixleria.mobilelibrary.widget.WiFiSlipButton;
import net.ixleria.mobilelibrary.widget.WiFiSlipButton.OnChangedListener;

/**
 * Suppresses the lint warning raised by the anonymous Handler in mHandler, which holds an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SettingsUI extends BaseActivity implements OnClickListener {

    private Button mBtnLogout;
    private RelativeLayout mBtnUpdate;
    private RelativeLayout mBtnCleanCache;
    private WiFiSlipButton mSlipButton;
    /**
     * Static because showUpdateInfoDialog is static; each call replaces it, and onDestroy
     * dismisses whatever dialog it still holds.
     */
    private static CustomAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_setting);
        // findView must run before init, because init calls methods on mSlipButton, which is only
        // assigned in findView.
        findView();
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void init() {
        // 下载图书时仅WiFi情况下。
        mSlipButton.SetOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // Every toggle change is written straight to preferences; the screen has no
                // separate save step.
                mPreferencesCommons.setOnlyByWiFi(CheckState);
            }
        });
        // Sets the toggle to match the stored preference each time the screen is created.
        mSlipButton.setCheck(mPreferencesCommons.checkOnlyByWiFi());
    }

    private void findView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnCleanCache = (RelativeLayout) findViewById(R.id.btn_clean_cache);
        mBtnCleanCache.setOnClickListener(this);
        mBtnUpdate = (RelativeLayout) findViewById(R.id.btn_update);
        mBtnUpdate.setOnClickListener(this);
        // The slip button gets no click listener here; its changes reach preferences only through
        // the OnChangedListener set in init.
        mSlipButton = (WiFiSlipButton) findViewById(R.id.btn_only_wifi);
        mBtnLogout = (Button) findViewById(R.id.btn_logout);
        mBtnLogout.setOnClickListener(this);
        findViewById(R.id.btn_profile).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.btn_mail_to_teacher).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; a click whose id matches none of these branches does nothing.
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_clean_cache) {
            showCleanCacheDialog();
        } else if (id == R.id.btn_update) {
            doUpdate();
        } else if (id == R.id.btn_logout) {
            showLogoutDialog();
        } else if (id == R.id.btn_about) {
            startActivity(new Intent(this, AboutUI.class));
        } else if (id == R.id.btn_profile) {
            startActivity(new Intent(this, PersonalInfoActivity.class));
        } else if (id == R.id.btn_mail_to_teacher) {
            // Subject text comes from resources and the body is empty; the feedback row below uses
            // the same recipient with a different subject.
            sendEmail(getString(R.string.setting_contact_email), getString(R.string.setting_contact_teacher), "");
        } else if (id == R.id.btn_feedback) {
            sendEmail(getString(R.string.setting_contact_email), getString(R.string.setting_msg_feedback), "");
        }
    }

    /**
     * 显示清理缓存对话框
     */
    private void showCleanCacheDialog() {
        // This local dialog shadows the static alertDialog field, so the close calls in both
        // buttons act on this instance only.
        final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(this);
        alertDialog.show(R.string.setting_clean_cache_dlg_msg, R.string.setting_clean_cache_dlg_left_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.close();
                // A new task is created on each confirm, because an AsyncTask instance can be
                // executed only once.
                CleanCacheTask cleanCacheTask = new CleanCacheTask();
                cleanCacheTask.execute();
            }
        }, R.string.setting_clean_cache_dlg_right_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.close();
            }
        });
    }

    /**
     * 显示登出对话框
     */
    private void showLogoutDialog() {
        final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(this);
        alertDialog.show(R.string.setting_logout_dlg_msg, R.string.setting_logout_dlg_left_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.close();
                // Session id, user id and library info are cleared and category rows deleted
                // before LoginUI starts, so the login screen opens with no stored session.
                mPreferencesCommons.cleanSid();
                mPreferencesCommons.cleanUserId();
                mPreferencesCommons.cleanLibraryInfo();
                mDatabaseCenter.getCategoryControl().deleteAllProducts();
                startActivity(new Intent(SettingsUI.this, LoginUI.class));
                // After starting LoginUI, this screen finishes and the static close hooks of
                // PersonalUI and MainUI are called.
                finish();
                PersonalUI.close();
                MainUI.close();
            }
        }, R.string.setting_logout_dlg_right_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.close();
            }
        });
    }

    /**
     * 检查是否有版本更新
     */
    private void doUpdate() {
        // Passes mHandler so the check reports back as messages handled in handleMessage below.
        CheckVersionUtil.checkVersion(this, mHandler, true);
    }


    /**
     * 发送邮件
     *
     * @param emails  接收人
     * @param subject 邮件主题
     * @param text    文本内容
     */
    private void sendEmail(String emails, String subject, String text) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        data.setData(Uri.parse("mailto:" + emails));
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        data.putExtra(Intent.EXTRA_TEXT, text);

        // The chooser is started when createChooser returns an intent; otherwise a toast says no
        // mail app was found.
        if (Intent.createChooser(data, "请选择邮件发送软件") != null) {
            startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
        } else {
            ToastFactory.showToast(this, "未找到邮件发送软件");
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new-version message opens the update dialog only when it carries an UpdateInfo,
            // the dialog messages show or hide the inherited mDialog, and any other what value
            // falls through to super only.
            switch (msg.what) {
                case CheckVersionUtil.MSG_ID_HAS_NEW_VERSION:
                    UpdateInfo updateInfo = (UpdateInfo) msg.obj;
                    if (updateInfo != null) {
                        showUpdateInfoDialog(updateInfo, SettingsUI.this);
                    }
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(SettingsUI.this, String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 弹出版本更新显示框
     *
     * @param updateInfo 版本更新信息
     * @param context    上下文
     */
    public static void showUpdateInfoDialog(final UpdateInfo updateInfo, final Context context) {
        // Dismisses a dialog left over from an earlier call, so this field never holds two update
        // dialogs on screen at once.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        alertDialog = new CustomAlertDialog(context);
        // Not cancelable, so the dialog closes only through one of its two buttons, and both run
        // checkIsForceUpdate.
        alertDialog.setCancelable(false);
        // An empty description is replaced by a fixed default message.
        alertDialog.show("版本更新",
                TextUtil.isEmpty(updateInfo.getDescription()) ? "新东方掌上学习平台有新版本啦，赶快下载更新吧！" : updateInfo.getDescription(),
                "现在更新", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Update now closes the dialog, opens the download page with ACTION_VIEW,
                        // then checks whether the update is forced.
                        alertDialog.close();
                        Uri uri = Uri.parse("http://app.example/zhuanti/lib");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        checkIsForceUpdate(updateInfo, context);
                    }
                }, "稍后更新", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Later also checks the force flag, so a status of 2 exits the app
                        // whichever button is pressed.
                        alertDialog.dismiss();
                        checkIsForceUpdate(updateInfo, context);
                    }
                });
    }

    /**
     * 检测是否有强制更新
     *
     * @param updateInfo 更新信息
     * @param context    上下文
     */
    private static void checkIsForceUpdate(final UpdateInfo updateInfo, final Context context) {
        // 2 表示强制更新
        if (2 == updateInfo.getForceUpdateStatus()) {
            // The ExitApp broadcast goes to any receiver registered for that action; the database
            // is then closed and the activity finished.
            Intent intent = new Intent();
            intent.setAction("ExitApp");
            context.sendBroadcast(intent);
            DatabaseCenter.getInstance(context).closeDB();
            ((Activity) context).finish();
        }
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground deletes the cache
     * directory off it, and onPostExecute closes the dialog and shows a completion toast.
     */
    private class CleanCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            mDialog.close();
            ToastFactory.showToast(SettingsUI.this, getString(R.string.setting_cleaning_cache_complete));
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mDialog.show(getString(R.string.setting_cleaning_cache));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Removes the whole directory at the path CacheConfig returns for this context.
            FileTools.deleteDirectory(new File(CacheConfig.getCachePath(SettingsUI.this)));
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // The static field can still hold a dialog created for this activity, so it is dismissed
        // before the activity is torn down.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }
}

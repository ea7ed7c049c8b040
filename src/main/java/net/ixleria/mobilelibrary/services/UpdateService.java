/*
 * Downloads a new APK from the "update_url" extra into the app cache directory and installs it
 * once finished. onHandleIntent starts doDownload, which shows a non-clearable notification with a
 * custom progress layout and starts a worker thread. The thread calls
 * CheckVersionUtil.getFileFromServer with mHandler; that handler expects progress as an Integer
 * from 0 to 100 and the save directory as a String on finish. The isRunning flag is shared between
 * the worker thread and the handler and stops the loop. An "ExitApp" broadcast, registered in
 * onCreate and released in onDestroy, removes the notification.
 */
package net.ixleria.mobilelibrary.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.io.File;

import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.EnvironmentUtil;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.utils.CheckVersionUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class UpdateService extends IntentService {

    static final String TAG = UpdateService.class.getSimpleName();

    //下载文件存放路径
    private static String mSavePath;
    /**
     * Set from each intent and read again on finish to derive the downloaded file's name.
     */
    private static String mDownloadUrl;
    private static Context mContext;
    private static class UpdateUtil {
        private static final String TAG = "UpdateUtil";

    }

    /**
     * UI Handler 消息ID
     * 刷新更新进度
     */
    public static final int MSG_ID_REFRESH_UPDATE_PROGRESS = 0;
    /**
     * UI Handler 消息ID
     * 下载新版本失败
     */
    public static final int MSG_ID_DOWNLOAD_FAILED = 1;
    /**
     * UI Handler 消息ID
     * 下载新版本完成
     */
    public static final int MSG_ID_DOWNLOAD_FINISH = 2;
    /**
     * UI Handler 消息ID
     * sdcard 无法使用
     */
    public static final int MSG_ID_SDCARD_DISABLE = 3;


    private NotificationManager mNotificationManager;
    private Notification mNotification;

    /**
     * Written by the worker thread on failure and by the handler on finish; while it stays true
     * the download loop keeps repeating.
     */
    private boolean isRunning;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ID_REFRESH_UPDATE_PROGRESS:
                    // Drops any progress messages still queued, so a burst of updates results in
                    // one notify call rather than one per message.
                    removeMessages(MSG_ID_REFRESH_UPDATE_PROGRESS);
                    int pro = (Integer) msg.obj;
                    // The bar's maximum is 100, so pro is a percentage; for pro = 37 the bar shows
                    // 37 of 100 and the text is the formatted hint with "37" followed by "%".
                    mNotification.contentView.setProgressBar(R.id.progressBar, 100, pro, false);
                    mNotification.contentView.setTextViewText(R.id.progressText, getString(R.string.update_downloading_hint, String.valueOf(pro)) + "%");
                    mNotificationManager.notify(Constants.UPDATE_NOTIFICATION_ID, mNotification);
                    break;
                case MSG_ID_DOWNLOAD_FAILED:
                    ToastFactory.showToast(mContext, getString(R.string.update_download_failed));
                    mNotificationManager.cancel(Constants.UPDATE_NOTIFICATION_ID);
                    stopSelf();
                    break;
                case MSG_ID_DOWNLOAD_FINISH:
                    String path = (String) msg.obj;
                    // Clearing the flag here is what ends the worker loop after a successful
                    // download.
                    isRunning = false;
                    mNotificationManager.cancel(Constants.UPDATE_NOTIFICATION_ID);
                    //安装文件
                    CheckVersionUtil.installApk(mContext, new File(path, FileTools.getFileName(mDownloadUrl)));
                    stopSelf();
                    break;

                case MSG_ID_SDCARD_DISABLE:
                    ToastFactory.showToast(mContext,getString(R.string.SDCard_disable));
                    stopSelf();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Removes only the progress notification; it does not stop the download thread.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNotificationManager.cancel(Constants.UPDATE_NOTIFICATION_ID);
        }
    };

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onCreate() {
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        mContext = this;
        /**
         * 当接收到广播时，取消通知
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d(TAG, "onHandleIntent!!!");
        //下载消息的URL
        mDownloadUrl = intent.getStringExtra("update_url");
        if (!TextUtils.isEmpty(mDownloadUrl)) {
            doDownload(mDownloadUrl);
        } else {
            ToastFactory.showToast(mContext, mContext.getString(R.string.update_url_error));
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart!!!");
        super.onStart(intent, startId);
    }

    private void doDownload(final String url) {
        if (EnvironmentUtil.isSDCardExist()) {
            mSavePath = CacheConfig.getCachePath(mContext);
        } else {
            mSavePath = CacheConfig.getCachePath(mContext);
        }

        // Must be true before the thread starts, or the loop body would never run.
        isRunning = true;

        initNotification();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread();
                // Each pass downloads and then sleeps one second; the loop ends only when the
                // finish message clears isRunning or an exception does.
                while (isRunning) {
                    try {
                        //下载文件到本地
                        CheckVersionUtil.getFileFromServer(url, mSavePath, mHandler);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isRunning = false;
                        // Any exception in a pass stops the loop and reports failure, which
                        // cancels the notification and stops the service.
                        mHandler.sendEmptyMessage(MSG_ID_DOWNLOAD_FAILED);
                    }
                }
            }
        }).start();
    }

    /**
     * Must run before the worker starts, because the progress handler updates mNotification and
     * mNotificationManager created here.
     */
    private void initNotification() {
        String tickerText = getString(R.string.update_start_download);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mNotification = new Notification.Builder(mContext)
                .setContentText(tickerText)
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentIntent(pendingIntent)
                .build();
        // The user cannot swipe the notification away; it is removed by the finish or failure
        // message or by the ExitApp broadcast.
        mNotification.flags = Notification.FLAG_NO_CLEAR;

        //布局的xml文件创建RemoteViews
        mNotification.contentView = new RemoteViews(CommonUtil.getPackageName(mContext), R.layout.layout_download_notification);
        mNotification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
        mNotification.contentView.setTextViewText(R.id.progressText, mContext.getString(R.string.update_downloading_hint, "0") + "%");

        mNotificationManager.notify(Constants.UPDATE_NOTIFICATION_ID, mNotification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would outlive the service.
        mContext.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}

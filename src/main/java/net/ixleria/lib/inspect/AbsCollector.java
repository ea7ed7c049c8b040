/*
 * Gathers one network diagnostic snapshot and posts it, as a JSON string, to a fixed collection
 * address. startCollect stores the presenter. On a pooled thread it then calls the subclass's
 * myRun, which builds the content; WCollector does this through comPostContent. comPostContent
 * asks the subclass hooks for the local IP, the DNS servers and each domain's address, and makes a
 * fresh event id. An asynchronous post then reports its progress and outcome to the presenter.
 */
package net.ixleria.lib.inspect;

import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.CommonUtil;

/**
 * 网络检测数据采集与提交
 */
public abstract class AbsCollector {

    //数据提交地址
    public static final String URL_POST = "http://analysis.collector.example/check";
    protected Context mContext;
    //当前检测事件的id
    private String mEventId;
    /**
     * Cached pool: each startCollect submits one task, which runs on an idle thread or a new one.
     */
    private ExecutorService mCachedThreadPool;
    /**
     * Set by startCollect before the task is queued; myRun and the post callbacks read it.
     */
    protected IPresenter mViewer;

    AbsCollector(Context context) {
        mContext = context;
        mCachedThreadPool = Executors.newCachedThreadPool();
    }

    //待提交数据格式
    public String comPostContent() {
        StringBuilder postBuilder = new StringBuilder("{");
        // Each call makes and stores a new event id, and all three *_dns fields take the same
        // getDns() value.
        postBuilder.append("\"event_id\"").append(":\"").append(getEventId(mContext)).append("\",")
                .append("\"local_ip\"").append(":\"").append(getLocalIp()).append("\",")
                .append("\"mobi_dns\"").append(":\"").append(getDns()).append("\",")
                .append("\"mobi_ip\"").append(":\"").append(getIp(DOMAIN.MOBI)).append("\",")
                .append("\"www_dns\"").append(":\"").append(getDns()).append("\",")
                .append("\"www_ip\"").append(":\"").append(getIp(DOMAIN.WWW)).append("\",")
                .append("\"fms_dns\"").append(":\"").append(getDns()).append("\",")
                .append("\"fms_ip\"").append(":\"").append(getIp(DOMAIN.FMS)).append("\"").append("}");
        return postBuilder.toString();
    }

    //开始网络检测数据收集并提交
    public void startCollect(IPresenter viewer) {
        // Assigned before execute, so the pooled thread sees it when myRun and the callbacks call
        // the presenter.
        mViewer = viewer;
        //提交线程
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so slow lookups inside myRun stay off the caller's
                // thread.
                String postContent = myRun();
                Log.i("IpCollector/AbsCollector", postContent);
                NetworkManager.getInstance(mContext).asyncPostRequest(URL_POST, postContent, new JSONInterpret() {
                    // Cancel and sid-invalid signals are not passed on to the presenter.
                    @Override
                    public void cancelProgress() {

                    }

                    @Override
                    public void launchProgress() {
                        mViewer.onPost();
                    }


                    @Override
                    public void interpret(String json) {
                        Log.i("IpCollector/AbsCollector", json);
                        mViewer.postEnd(null, json);
                    }

                    @Override
                    public void noNetwork() {
                        // Having no network is reported as a result string, not as an exception.
                        mViewer.postEnd(null, "无网络");
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        mViewer.postEnd(e, null);
                    }

                    @Override
                    public void sidInvalid() {

                    }
                });
            }
        });
    }

    //由子类负责实现的网络检测方法
    protected abstract String myRun();

    public String getEventId() {
        // Null until comPostContent has run; after that, the id of the most recently built
        // content.
        return mEventId;
    }

    //网络检测id
    private String getEventId(Context context) {
        // A new id on each call: the MD5 of the device id joined with the current time in
        // milliseconds, cut to 16 hex chars by Md5.
        String deviceId = CommonUtil.getDeviceID(context);
        String timestamp = String.valueOf(System.currentTimeMillis());
        return mEventId = Md5(deviceId + timestamp);
    }

    public String intToIp(int paramInt) {
        // The lowest byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking each
        // shifted value with 0xFF drops the sign bits.
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    //所有域名
    enum DOMAIN {

        MOBI("mobi.site.example"),
        WWW("www.site.example"),
        FMS("fms.site.example");

        private String mDomainValue;

        DOMAIN(String domain) {
            mDomainValue = domain;
        }

        /**
         * Returns the argument's value, not the receiver's; callers pass the same constant.
         */
        public String getDomainValue(DOMAIN domain) {
            return domain.mDomainValue;
        }

    }

    public String Md5(String plainText) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Turns the signed byte into 0..255 and pads it to two hex digits: byte -1 becomes
                // 255 and "ff", and byte 10 becomes "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            // The 16-byte digest gives 32 hex chars; substring(8, 24) keeps chars 8 through 23,
            // the middle 16.
            result = buf.toString().substring(8, 24);// 取中间16位
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, result stays null and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    protected abstract String getLocalIp();

    protected abstract String getIp(DOMAIN domain);

    protected abstract String getDns();
}

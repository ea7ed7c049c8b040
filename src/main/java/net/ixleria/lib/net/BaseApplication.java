/*
 * Application subclass that fills static fields with app, device and screen details when the
 * process starts. generateHeadMap packs these fields into common request header parameters. It
 * also keeps the server timestamp and the server-minus-local time offset in a private preferences
 * file, which any of the three time methods opens lazily on first use. The static fields and
 * mInstance stay empty until onCreate has run, so readers depend on the application having been
 * created first.
 */
package net.ixleria.lib.net;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.HashMap;

import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;

public class BaseApplication extends Application{

    public static final String TAG = "BaseApplication";


    public static String mScreenHeightKey = "height";
    public static String mScreenWidthKey = "width";

    //时间差偏好设置key
    public static final String TIME_PREFE = "net_lib_server_time";
    //用于保存两个时间的时间差
    public static final String SERVER_AND_CLIENT_TIME_DIFFERENCE = "server_and_client_time_difference";
    //用于保存服务器时间戳
    public static final String SERVER_TIME = "server_time";
    //应用包名
    public static String PACKAGE_NAME;
    //公共参数
    public static String mAppName, mVersion, mProtocolVersion, mImei, mMacAddress, mPlatform, mModel, mScreenSize,
            mVendor, mChannel;

    public static int mScreenHeight, mScreenWidth;
    //是否为测试模式
    public static boolean isTest = false;
    /**
     * Set in onCreate; null before then.
     */
    protected static BaseApplication mInstance;
    //偏好设置存储器
    private SharedPreferences mPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        //屏幕高宽
        HashMap<String, Integer> map = CommonUtil.initScreenSize(mInstance, mScreenWidthKey, mScreenHeightKey);
        // Unboxing needs initScreenSize to have put both keys; a missing key would throw here.
        mScreenHeight = map.get(mScreenHeightKey);
        mScreenWidth = map.get(mScreenWidthKey);
        //应用名称
        mAppName = CommonUtil.getAppName(mInstance);
        LogUtil.d(TAG, "AppName : " + mAppName);
        //版本号
        mVersion = CommonUtil.getCurVersion(mInstance);
        LogUtil.d(TAG, "Version : " + mVersion);
        //客户端协议版本号
        mProtocolVersion = CommonUtil.getHttpVersion(mInstance) + "";
        LogUtil.d(TAG, "ProtocolVersion : " + mProtocolVersion);
        //手机标识imei
        mImei = CommonUtil.getDeviceID(mInstance);
        LogUtil.d(TAG, "IMEI : " + mImei);
        //Mac地址
        mMacAddress = CommonUtil.getMacAddress(mInstance);
        LogUtil.d(TAG, "MAC : " + mMacAddress);
        //系统类型与系统版本号用下划线分割
        mPlatform = CommonUtil.getDeviceType(this) + "_" + CommonUtil.getSdkVersion(this);
        LogUtil.d(TAG, "Platform : " + mPlatform);
        //手机型号
        mModel = CommonUtil.getManufacturer(mInstance) + "," + CommonUtil.getUserAgent(mInstance);
        LogUtil.d(TAG, "Model : " + mModel);
        //屏幕尺寸
        mScreenSize = mScreenWidth + "*" + mScreenHeight;
        LogUtil.d(TAG, "ScreenSize : " + mScreenSize);
        //设备供应商
        mVendor = CommonUtil.getVendor(mInstance);
        LogUtil.d(TAG, "Vendor : " + mVendor);
        //渠道
        mChannel = CommonUtil.getChannel(mInstance);
        LogUtil.d(TAG, "Channel : " + mChannel);
        //包名
        PACKAGE_NAME = CommonUtil.getPackageName(mInstance);
    }


    //生成头部公共参数
    protected HashMap<String, String> generateHeadMap() {
        // A fresh map on each call, so callers may add to it; the values are null if onCreate has
        // not run.
        HashMap<String, String> headParamMap = new HashMap<String, String>();
        headParamMap.put("appname", mAppName);
        headParamMap.put("version", mVersion);
        headParamMap.put("pversion", mProtocolVersion);
        headParamMap.put("imei", mImei);
        headParamMap.put("macaddr", mMacAddress);
        headParamMap.put("platform", mPlatform);
        headParamMap.put("model", mModel);
        headParamMap.put("screensize", mScreenSize);
        headParamMap.put("vendor", mVendor);
        headParamMap.put("channel", mChannel);
        return headParamMap;
    }

    /**
     * 保存服务器时间戳,服务器时间与本地时间差
     * @param time 服务器时间戳
     */
    public synchronized void saveServerTime(long time) {
        // Opened lazily; only this method is synchronized, the two getters are not.
        if (mPrefs == null) {
            mPrefs = getSharedPreferences(TIME_PREFE, MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putLong(SERVER_TIME, time);

        // Positive when the server is ahead: server 1,000,500 ms against local 1,000,000 ms stores
        // 500, and adding it to local time estimates server time.
        long differentTime = time - System.currentTimeMillis();
        prefEditor.putLong(SERVER_AND_CLIENT_TIME_DIFFERENCE, differentTime);
        // commit writes synchronously; its boolean result is ignored.
        prefEditor.commit();
    }

    /**
     * @return 服务器时间与本地时间差值
     */
    public long getServerClientDifferentTime() {
        if (mPrefs == null) {
            mPrefs = getSharedPreferences(TIME_PREFE, MODE_PRIVATE);
        }
        // 0 when nothing was saved, meaning no offset.
        return mPrefs.getLong(SERVER_AND_CLIENT_TIME_DIFFERENCE, 0L);
    }

    /**
     * @return 服务器时间戳
     */
    public long getServerTime() {
        if (mPrefs == null) {
            mPrefs = getSharedPreferences(TIME_PREFE, MODE_PRIVATE);
        }
        // 0 when no server time has been saved.
        return mPrefs.getLong(SERVER_TIME, 0L);
    }

}

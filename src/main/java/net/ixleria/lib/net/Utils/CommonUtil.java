/*
 * Static lookups of device and application facts: screen size from display metrics, the version
 * name from package info, fixed Build fields, ANDROID_ID and the wlan0 hardware address. Several
 * more values are read from the application's manifest meta-data through the shared getMetaData
 * helper. That helper returns null when the package can't be found or the manifest has no
 * meta-data, so each reader falls back to null, 0 or the phone type.
 */
package net.ixleria.lib.net.Utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;

/**
 * 设备与应用信息. The app name, vendor, device type, channel and protocol version come from the
 * manifest's application meta-data under the keys in Constants.
 */
public class CommonUtil {

    /**
     * 屏幕宽高(像素), 以widthKey和heightKey为键
     */
    public static HashMap<String, Integer> initScreenSize(Application app, String widthKey, String heightKey) {
        // Pixel sizes of the current display metrics, so width and height follow the current
        // orientation.
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put(widthKey, dm.widthPixels);
        map.put(heightKey, dm.heightPixels);
        return map;
    }

    /**
     * 应用名称 (meta-data APP_NAME)
     */
    public static String getAppName(Context context) {
        Bundle meta = getMetaData(context);
        // Null also when the key is missing or its value is not text.
        return meta == null ? null : meta.getString(Constants.APP_NAME);
    }

    /**
     * 版本名称 (versionName)
     */
    public static String getCurVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 客户端协议版本号 (meta-data HTTP_VERSION, 0 when absent)
     */
    public static int getHttpVersion(Context context) {
        Bundle meta = getMetaData(context);
        // getInt also gives 0 when the value is not an integer.
        return meta == null ? 0 : meta.getInt(Constants.HTTP_VERSION);
    }

    /**
     * 设备标识: Settings.Secure.ANDROID_ID, which needs no permission
     */
    public static String getDeviceID(Context context) {
        // Read from the system settings at each call; no value is cached here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MAC地址 of wlan0, or null when the system does not give it out
     */
    public static String getMacAddress(Context context) {
        try {
            // getByName returns null when the device has no interface of that name.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two lowercase hex digits, a negative byte taken as unsigned,
                // so bytes 0x02 and 0xAB give "02:ab".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return null;
        }
    }

    /**
     * 设备类型 (meta-data DEVICE_TYPE: Constants.DEVICE_PHONE or DEVICE_PAD; phone when absent)
     */
    public static String getDeviceType(Context context) {
        Bundle meta = getMetaData(context);
        // The default applies both when the key is missing and when its value is not text.
        return meta == null ? Constants.DEVICE_PHONE : meta.getString(Constants.DEVICE_TYPE, Constants.DEVICE_PHONE);
    }

    /**
     * 系统版本号
     */
    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 手机厂商
     */
    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    /**
     * 手机型号
     */
    public static String getUserAgent(Context context) {
        // Returns the device model from Build.MODEL.
        return Build.MODEL;
    }

    /**
     * 供应商 (meta-data VENDOR)
     */
    public static String getVendor(Context context) {
        Bundle meta = getMetaData(context);
        return meta == null ? null : meta.getString(Constants.VENDOR);
    }

    /**
     * 渠道 (meta-data UMENG_CHANNEL, given as text)
     */
    public static String getChannel(Context context) {
        Bundle meta = getMetaData(context);
        // A purely numeric manifest value is stored as an integer and reads as null here;
        // getChannelByInt reads that form.
        return meta == null ? null : meta.getString(Constants.APP_CHANNEL);
    }

    /**
     * 渠道 (meta-data UMENG_CHANNEL, given as a number)
     */
    public static String getChannelByInt(Context context) {
        Bundle meta = getMetaData(context);
        // Gives "0" when the key is missing or its value is not an integer.
        return meta == null ? null : String.valueOf(meta.getInt(Constants.APP_CHANNEL));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static Bundle getMetaData(Context context) {
        try {
            // metaData is null when the manifest declares no meta-data for the application.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

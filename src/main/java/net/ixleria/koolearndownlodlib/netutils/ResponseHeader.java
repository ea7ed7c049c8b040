/*
 * Supplies device and app details, among them name, version, device id, MAC address, platform,
 * model, screen size, vendor and channel, each cached in a static field. Every getter computes its
 * value through CommonUtil on first use and then returns the cached string, so the context passed
 * to later calls is ignored. Values last for the process and are shared by every caller.
 */
package net.ixleria.koolearndownlodlib.netutils;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

import net.ixleria.lib.net.Utils.CommonUtil;

public class ResponseHeader {

	private static String mAppName;
	private static String mVersion;
	private static String mProtocolVersion;
	private static String mImei;
	private static String mMacAddress;
	private static String mPlatform;
	private static String mModel;
	private static String mScreenSize;
	private static String mVendor;
	private static String mChannel;

	/**
	 * 软件的名字
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmAppName(Context context) {
		// A null result from CommonUtil leaves the field null, so the lookup runs again on the
		// next call.
		if (mAppName == null) {
			mAppName = CommonUtil.getAppName(context);
		}
		return mAppName;
	}

	/**
	 * 软件的版本
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmVersion(Context context) {
		if (mVersion == null) {
			mVersion = CommonUtil.getCurVersion(context);
		}
		return mVersion;
	}

	/**
	 * 协议的版本
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmProtocolVersion(Context context) {
		if (mProtocolVersion == null) {
			// Appending an empty string turns whatever getHttpVersion returns into its text form.
			mProtocolVersion = CommonUtil.getHttpVersion(context) + "";
		}
		return mProtocolVersion;
	}

	/**
	 * 手机的唯一标示号
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmImei(Context context) {
		if (mImei == null) {
			mImei = CommonUtil.getDeviceID(context);
		}
		return mImei;
	}

	/**
	 * 手机的MAC地址
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmMacAddress(Context context) {
		if (mMacAddress == null) {
			mMacAddress = CommonUtil.getMacAddress(context);
		}
		return mMacAddress;
	}

	/**
	 * 手机的操作系统
	 * @param context 
	 * @return
	 */
	public static String getmPlatform(Context context) {
		if (mPlatform == null) {
			// Device type and SDK version are joined with an underscore, so type "android" with
			// SDK 28 would give "android_28".
			mPlatform = CommonUtil.getDeviceType(context) + "_"
					+ CommonUtil.getSdkVersion(context);
		}
		return mPlatform;
	}

	/**
	 * 手机型号
	 * @param context 
	 * @return
	 */
	public static String getmModel(Context context) {
		if (mModel == null) {
			mModel = CommonUtil.getManufacturer(context) + ","
					+ CommonUtil.getUserAgent(context);
		}
		return mModel;
	}

	/**
	 * 手机屏幕像素
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmScreenSize(Context context) {
		try {
			if (mScreenSize == null) {
				int height = 0;
				int width = 0;
				String screenheight = "height";
				String screenwidth = "width";

				// The context must be an Application instance; any other context makes this cast
				// throw, and the catch then stores an empty string.
				HashMap<String, Integer> size = CommonUtil.initScreenSize(
						(Application) context, screenwidth, screenheight);
				Integer sizeheight = size.get(screenheight);
				height = sizeheight;

				Integer sizewidth = size.get(screenwidth);
				width = sizewidth;
				// For example width 1080 and height 1920 give "1080*1920"; a missing map key
				// unboxes null and falls through to the catch.
				mScreenSize = width + "*" + height;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Because it is non-null, this empty string stays cached and later calls return it
			// without trying again.
			mScreenSize = "";
		}
		return mScreenSize;
	}

	/**
	 * 手机生厂商
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmVendor(Context context) {
		if (mVendor == null) {
			mVendor = CommonUtil.getVendor(context);
		}
		return mVendor;
	}

	/**
	 * 获取手机渠道
	 * @param context 
	 * 
	 * @return
	 */
	public static String getmChannel(Context context) {
		if (mChannel == null) {
			mChannel = CommonUtil.getChannelByInt(context);
		}
		return mChannel;
	}

}

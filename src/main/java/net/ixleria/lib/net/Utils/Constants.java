/*
 * Holds shared string constants: the key names under which SettingSharedPreferences stores values
 * (file name, IMEI, log max size, last record time, resolution), upload endpoint paths, device
 * type labels and further key names. Most key constants carry their own name as their value.
 */
package net.ixleria.lib.net.Utils;

public class Constants {
    /** 文件名 */
    public static final String FILE_NAME = "FILE_NAME";
    /** 日志上传版本 */
    public static final String HTTP_VERSION = "HTTP_VERSION";
    /** IMEI */
    public static final String RECORD_IMEI = "RECORD_IMEI";
    /** 日志文件最大值 */
    public static final String LOG_MAX_SIZE = "LOG_MAX_SIZE";
    /** 上次记录时间 */
    public static final String PRE_RECORD_TIME = "PRE_RECORD_TIME";
    /** 屏幕分辨率*/
    public static final String RESOLUTION="RESOLUTION";
    /** 配置地址 */
    public static final String CONFIG_URL="";

    /** 输入行为日志接口 */
    public static final String EVENT_URL = "/uploadLog";
    /** 输入错误日志接口 */
    public static final String ERROR_URL = "/uploadErrorLog";


    /** 设备类型：手机版 */
    public static final String DEVICE_PHONE = "android_phone";
    /** 设备类型：PAD版 */
    public static final String DEVICE_PAD = "android_pad";

    public static final String TEST_POST_HOST = "";
    public static final String REALSE_POST_HOST = "";

    /** 供应商名称 */
    public static final String VENDOR = "VENDOR";
    /** 设备类型 */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    /** APP_CHANNEL */
    public static final String APP_CHANNEL = "UMENG_CHANNEL";
    /** APP_NAME */
    public static final String APP_NAME = "APP_NAME";

}

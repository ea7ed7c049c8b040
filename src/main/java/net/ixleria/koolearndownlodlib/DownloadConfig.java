/*
 * Static holder for an app id, a secret key, an API domain and two endpoint paths; setUrlConfig
 * stores the three values and turns both relative paths into full addresses by prefixing the
 * domain.
 */
package net.ixleria.koolearndownlodlib;

public class DownloadConfig {
    /** APPID */
    public static String APPID;

    /** 密钥 */
    public static String SECRETKEY;

    public static String API_DOMAIN;

    public static String URL_GET_VIDEO_URL = "/etrain/mp4/url/v2";

    public static String GET_M3U8_VIDEO_FILES = "/class/video/get/m3u8/v2";


    /**
     * Each call prepends the domain again, so the paths hold it exactly once only after a single
     * call; with domain "d", URL_GET_VIDEO_URL becomes "d/etrain/mp4/url/v2".
     */
    public static void setUrlConfig (String appid, String key, String domain) {
        APPID = appid;
        SECRETKEY = key;
        API_DOMAIN = domain;
        URL_GET_VIDEO_URL = API_DOMAIN + URL_GET_VIDEO_URL;
        GET_M3U8_VIDEO_FILES = API_DOMAIN + GET_M3U8_VIDEO_FILES;
    }
}

/*
 * Integer error codes for download failures, all negative and grouped by stage: -1000xx for the
 * M3U8 playlist, -1001xx for the key file and -1002xx for TS segments.
 */
package net.ixleria.koolearndownlodlib;

public class Constants {

    /** M3U8文件下载错误 */
    public static final int M3U8_DOWNLOAD_ERROR = -100000;
    /** M3U8文件解析错误 */
    public static final int M3U8_PARSE_ERROR = -100001;
    /** M3U8文件写文件IO错误 */
    public static final int M3U8_IO_ERROR = -100002;
    /** KEY 文件下载错误 */
    public static final int KEY_DOWNLOAD_ERROR = -100100;
    /** M3U8为空 */
    public static final int M3U8_IS_NULL = -100003;
    /** TS 文件下载错误 */
    public static final int TS_DOWNLOAD_ERROR = -100200;
    /** TS 文件IO错误 */
    public static final int TS_IO_ERROR = -100201;
}

/*
 * Shared download settings: a preferences file name and key for the download root directory, two
 * key file names, a retry loop count, a thread pool size of one, two timeouts, a sid key and a
 * byte array.
 */
package net.ixleria.koolearndownlodlib;

public class IxleriaDownloadConfigLib {
    public static final String DOWNLOADLIBPREFERENCENAME = "downloadrootdirect";
    public static final String DOWNLOADLIBPREFERENCEKEY = "rootdir";
    public static final String KEYNAME = "key.bin";
    public static final String KEYNAME_ = "key_.bin";
    /** 如果文件数目过多，这里指定进行重新获取地址的循环次数 */
    public static final int LOOPNUMS = 500;
    /** 下载线程池设置 */
    public static final int DOWNLOADPOOLSIZE = 1;
    /** 请求m3u8文件 超时处理 单位ms */
    public static final int CONNECTTIMEOUT = 30000;
    public static final int GETDATATIMEOUT = 80000;

    public static final String SID = "sid";
    public static final byte[] temphaha = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0};
}

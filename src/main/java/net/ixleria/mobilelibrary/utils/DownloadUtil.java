package net.ixleria.mobilelibrary.utils;

/**
 * 关于视频下载的工具类
 *
 */
public class DownloadUtil {
}

/*
 * Queries external storage through Environment and StatFs: whether it is mounted, and its free,
 * total and used bytes. Used size is total minus free. Each size also has a string form, scaled to
 * K, M or G, and there is a whole-number used percentage.
 */
package net.ixleria.lib.net.Utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 与操作环境相关的工具类
 */
public class EnvironmentUtil {

    private static final String TAG = EnvironmentUtil.class.getSimpleName();

    /**
     * 检测内部存储卡是否存在
     */
    public static boolean isSDCardExist() {
        String sd = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only or absent gives false.
        if (sd.equals(Environment.MEDIA_MOUNTED)) {
            // 内存卡正常挂载
            return true;
        }
        return false;
    }

    /**
     * 内部存储卡剩余可用大小
     */
    public static long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // Assigned to longs so that blocks times block size is multiplied in long arithmetic and
        // large cards do not overflow int.
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        return freeBlocks * blockSize;
    }

    /**
     * 内部存储卡剩余可用大小 转为字符串
     */
    public static String getSDFreeSizeForString() {
        long size = getSDFreeSize();
        // Whole kilobytes below 1024K, else megabytes or gigabytes rounded to two decimals; e.g.
        // 500000 bytes gives 488K, 5242880 bytes gives 5120K, so 5.0M.
        return size / 1024 < 1024 ? size / 1024 + "K" : (size / 1024) / 1024
                < 1024 ? generatePercent(size / 1024.0F / 1024.0F) + "M" : generatePercent(size / 1024.0F / 1024.0F / 1024.0F) + "G";
    }

    /**
     * 内部存储卡总容量大小
     */
    public static long getSDAllSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long allBlocks = sf.getBlockCount();
        return allBlocks * blockSize;
    }

    /**
     * 内部存储卡总容量大小 转为字符串
     */
    public static String getSDAllSizeForString() {
        long size = getSDAllSize();
        return size / 1024 < 1024 ? size / 1024 + "K" : (size / 1024) / 1024
                < 1024 ? generatePercent(size / 1024.0F / 1024.0F) + "M" : generatePercent(size / 1024.0F / 1024.0F / 1024.0F) + "G";
    }

    /**
     * 内部存储卡已使用容量大小
     */
    public static long getSDUsedSize() {
        return getSDAllSize() - getSDFreeSize();
    }

    /**
     * 内部存储卡已使用容量大小 转为字符串
     */
    public static String getSDUsedSizeForString() {
        long size = getSDUsedSize();
        return size / 1024 < 1024 ? size / 1024 + "K" : (size / 1024) / 1024
                < 1024 ? generatePercent(size / 1024.0F / 1024.0F) + "M" : generatePercent(size / 1024.0F / 1024.0F / 1024.0F) + "G";
    }

    /**
     * Formats with US symbols so the decimal point is always '.', then parses back. The float
     * result drops trailing zeros when concatenated: 5.0 prints as "5.0" and 1.234 as "1.23".
     */
    private static float generatePercent(float percent) {
        // 固定使用'.'作为小数点, 保证能被Float.parseFloat解析
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return Float.parseFloat(df.format(percent));
    }

    /**
     * 内部存储卡已使用百分比
     */
    public static int generateSizePercent() {
        // E.g. 30 used of 120 gives 0.25, returned as 25; a total of zero gives NaN, which
        // Math.round turns into 0.
        double s = (double) getSDUsedSize() / (double) getSDAllSize();
        return (int) Math.round(s * 100);
    }
}

/*
 * Static path and file helpers: the last slash-separated segment of a path, and deletion of either
 * one file or a whole directory tree.
 */
package net.ixleria.lib.net.Utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileTools {

    /**
     * The last path segment of a path or URL, e.g. "a/b/k9.zip" -> "k9.zip".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有文件
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        // The contents go first because File.delete fails on a non-empty directory. Failed child
        // deletes are ignored, and only this final result is returned.
        return dir.delete();
    }
}

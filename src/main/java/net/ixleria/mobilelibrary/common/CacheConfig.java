/*
 * Resolves the app's external storage directories for HTML models, cache, video and spoken data,
 * and writes a string to a fixed cache file. Each path getter first asks the Context for the
 * platform directory. When that returns null, it builds a path under SD_PATH and creates it with
 * mkdirs, whose result is not checked. writeFile needs the cache directory to exist already, and
 * getCachePath creates it when it takes the fallback branch.
 */
package net.ixleria.mobilelibrary.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 路径配置
 * 
 */
public class CacheConfig {
	/**
	 * Read once when the class loads, so later changes to the state of external storage are not
	 * seen here.
	 */
	public static final String SD_PATH       = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Relative paths with a leading and a trailing slash; they are not final, so any code can
	 * reassign them.
	 */
	public static String       SYYD_HTML_PATH   = "/app/syyd/kp/";
	public static String       YDSDXLS_HTML_PATH   = "/app/ydsdxls/kp/";

	public static String getHtmlModelPath(Context context) {
		File cacheDir = context.getExternalFilesDir("html");
		String result = null;
		// getExternalFilesDir returns null when shared storage is unavailable; the fallback then
		// rebuilds the usual package files layout by hand.
		if (cacheDir == null) {
			File cache = new File(SD_PATH + "/Android/data/net.ixleria.mobilelibrary/files/html");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			result = cache.getAbsolutePath();
		} else {
			result = context.getExternalFilesDir("html").getAbsolutePath();
		}
		return result;
	}

	public static String getCachePath(Context context) {
		String result;
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			File cache = new File(SD_PATH + "/Android/data/net.ixleria.mobilelibrary/cache");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			result = cache.getAbsolutePath();
		} else {
			result = context.getExternalCacheDir().getAbsolutePath();
		}
		return result;
	}
	
	public static void writeFile(String res){
		FileOutputStream fos = null;		
		try {
			// The target is fixed and the stream is opened without append, so each call replaces
			// the earlier contents. If the cache directory is missing, the constructor throws and
			// the error is only printed.
			File sdCardDir = new File(SD_PATH + "/Android/data/net.ixleria.mobilelibrary/cache/json.txt");			
 			fos = new FileOutputStream(sdCardDir);
 			if(!sdCardDir.exists())
 				sdCardDir.createNewFile();
 			// getBytes uses the platform default charset.
 			byte [] bytes = res.getBytes();
 			fos.write(bytes);
 			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(null != fos)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

    public static String getVideoPath(Context context) {
        File cacheDir = context.getExternalFilesDir("video");
        String result = null;
        if (cacheDir == null) {
            File cache = new File(SD_PATH + "/Android/data/net.ixleria.mobilelibrary/files/video");
            if (!cache.exists()) {
                cache.mkdirs();
            }
            result = cache.getAbsolutePath();
        } else {
            result = context.getExternalFilesDir("video").getAbsolutePath();
        }
        return result;
    }

    public static String getSpokenPath(Context context) {
        File cacheDir = context.getExternalFilesDir("spoken");
        String result = null;
        if (cacheDir == null) {
            // Unlike the other fallbacks, this path sits directly under the package directory
            // rather than under files.
            File cache = new File(SD_PATH + "/Android/data/net.ixleria.mobilelibrary/spoken");
            if (!cache.exists()) {
                cache.mkdirs();
            }
            result = cache.getAbsolutePath();
        } else {
            result = context.getExternalFilesDir("spoken").getAbsolutePath();
        }
        return result;
    }
}

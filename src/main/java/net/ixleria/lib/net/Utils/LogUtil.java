/*
 * Writes to android.util.Log at each level, prefixing the message with a level label such as " |
 * Info | ". Output depends on DEBUG, which is set to true.
 */
package net.ixleria.lib.net.Utils;

import android.util.Log;

/**
 * 输出日志的统一入口
 */
public class LogUtil {

	private static final boolean DEBUG = true;
	
	public static void i(String tag, String channel){
		if(DEBUG){
			Log.i(tag, " | Info | " + channel);
		}
	}
	
	public static void w(String tag, String channel){
		if(DEBUG){
			Log.w(tag, " | WARN | " + channel);
		}
	}
	
	public static void e(String tag, String channel){
		if(DEBUG){
			Log.e(tag, " | ERROR | " + channel);
		}
	}
	
	public static void d(String tag, String channel){
		if(DEBUG){
			Log.d(tag, " | DEBUG | " + channel);
		}
	}
	
	public static void v(String tag, String channel){
		if(DEBUG){
			Log.v(tag, " | VERBOSE | " + channel);
		}
	}
}

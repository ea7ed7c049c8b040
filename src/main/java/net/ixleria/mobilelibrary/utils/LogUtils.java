/*
 * Writes info lines prefixed with the calling file, method and line number, read from a fresh
 * stack trace, while the static flag is true.
 */
package net.ixleria.mobilelibrary.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	static boolean flag = true;
	
	public static void i(String info){
		if(flag){
			StackTraceElement[] stack = (new Throwable()).getStackTrace();
			// 0 is current method
			StackTraceElement ste = stack[1];
			Log.i("yul_log_", String.format("[%s][%s]%s[%s]", ste.getFileName(), ste.getMethodName(), ste.getLineNumber(), info));
		}
	}
}

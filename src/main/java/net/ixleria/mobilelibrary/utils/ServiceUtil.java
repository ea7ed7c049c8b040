/*
 * Asks ActivityManager about the app's runtime state: whether its process is in the foreground,
 * whether a named service is running, or whether a named activity tops a task. It also hides the
 * soft keyboard for a view. Each method fetches the system service from the given Context on every
 * call and keeps no state.
 */
package net.ixleria.mobilelibrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.MobileLibraryApp;

/**
 * 后台服务判断
 */
public class ServiceUtil {

	private static final String TAG = "ServiceUtil";
	private static final int MAX_TASK_NUM = 100;
	
	/**
	 * 判断应用是否在前台运行
	 * @param context
	 * @return
	 */
	public static boolean appIsRunning(Context context){
		boolean teacherAppIsRunningTop = false;
		String packName = MobileLibraryApp.PACKAGE_NAME;
		// A process counts only if its name equals MobileLibraryApp.PACKAGE_NAME and its
		// importance is exactly foreground; a null process list gives false.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		if(run != null){
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = run.iterator();
			while(iterator.hasNext()){
				ActivityManager.RunningAppProcessInfo ra = iterator.next();
				if(ra.processName.equals(packName)
						&& ra.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					teacherAppIsRunningTop = true;
					break;
				}
			}
		}
		return teacherAppIsRunningTop;
	}
	
	public static boolean serviceIsRunning(Context context, String className) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most MAX_TASK_NUM (100) services are examined, and each is compared by its full class
		// name, so className must be fully qualified.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(MAX_TASK_NUM);
		for (int i = 0; i < runningService.size(); i++) {
			String name = runningService.get(i).service.getClassName().toString();
			if (name.equals(className)) {
				LogUtil.i(TAG, className + " is running");
				return true;
			}
		}
		LogUtil.i(TAG, className + " not running");
		return false;
	}
	
	public static boolean activityIsTop(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(MAX_TASK_NUM);

		// Matches the top activity of any returned task, not only the front-most one, so a match
		// does not by itself mean the activity is visible.
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * hid the softkeyboard
	 */
	public static void hideSoftKeyboard(Context context,View currentView){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// The window token tells the input method which window's keyboard to close; flags 0 asks
		// for no special hiding behaviour.
		imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);  
	}
}

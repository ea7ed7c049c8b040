/*
 * Asks ActivityManager about the running system. It can tell whether a process with a given name
 * is in the foreground, whether a service class is running, and whether an activity class sits on
 * top of a task. It can also hide the soft keyboard for a view. Each check scans the list the
 * system returns and stops at the first match.
 */
package net.ixleria.lib.net.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 与服务相关的一些工具, 比如判断服务是否正在运行, 软件是否在前台运行等
 */
public class ServiceUtil {

	private static final String TAG = "ServiceUtil";
	
	private static final int MAX_TASK_NUM = 100;
	
	/**
	 * 判断应用程序是否存活
	 * 
	 * @param context
	 * @param packageName 
	 * @return boolean 
	 */
	public static boolean appIsRunning(Context context, String packageName) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		// A null process list leaves the result false.
		if(run != null){
			for(ActivityManager.RunningAppProcessInfo ra : run){
				// 100 equals RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so only a process whose
				// name matches exactly and which is in the foreground counts.
				if(ra.processName.equals(packageName) && ra.importance == 100){
					isAppRunning = true;
					break;
				}
			}
		}
		return isAppRunning;
	}
	
	/**
	 * 判断服务是否已经后台存活
	 * 
	 * @param context
	 * @param serviceName  服务名称
	 * @return boolean
	 */
	public static boolean serviceIsRunning(Context context, String serviceName){
		boolean serviceRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most MAX_TASK_NUM services are fetched; the match is on the full class name, so a
		// simple name never matches.
		ArrayList<ActivityManager.RunningServiceInfo> services = (ArrayList<ActivityManager.RunningServiceInfo>)activityManager.getRunningServices(MAX_TASK_NUM);
		for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().toString().equals(serviceName)) {
            	serviceRunning = true;
                LogUtil.i(TAG, serviceName + " is running");
                break;
            }
        }
		if(!serviceRunning){
			LogUtil.i(TAG, serviceName + " not running");
		}
		return serviceRunning;
	}
	
	/**
	 * 判断Activity是否位于任务栈顶
	 * 
	 * @param context
	 * @param activityName  Activity名字
	 * @return boolean
	 */
	public static boolean activityIsTop(Context context, String activityName){
		boolean activityIsTop = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The top activity of every fetched task is checked, so the result is true if the activity
        // is on top of any task, not only the frontmost one.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(MAX_TASK_NUM);
        for (ActivityManager.RunningTaskInfo info : list) {
           ComponentName component = info.topActivity;
           if (component.getClassName().equals(activityName)) {
        	   activityIsTop = true;
        	   break;
           }
        }
		return activityIsTop;
	}
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftKeyboard(Context ctx, View view){
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token with flag 0; the view must be attached to a window for the
		// token to be useful.
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
}

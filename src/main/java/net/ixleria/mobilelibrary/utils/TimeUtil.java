/*
 * Turns millisecond timestamps and durations into display values: the year and month of a
 * timestamp, localized elapsed-time strings, hh:mm:ss countdowns, and a three-way divider chosen
 * by a category id. Elapsed-time strings come from string resources that take the computed numbers
 * as format arguments.
 */
package net.ixleria.mobilelibrary.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.ixleria.mobilelibrary.R;

/**
 * 时间处理工具
 */
public class TimeUtil {
	
	/**
	 * Durations of 3, 5 and 8 minutes in milliseconds, returned by getReadingTrainingDivider.
	 */
	public static final long READING_SPEED_DIVIDER_THREE = 3 * 60 * 1000;
	public static final long READING_SPEED_DIVIDER_FIVE = 5 * 60 * 1000;
	public static final long READING_SPEED_DIVIDER_EIGHT = 8 * 60 * 1000;
	
	public static final int UNIT_HOUR = 60 * 60 * 1000;
	public static final int UNIT_MINUTE = 60 * 1000;
	public static final int UNIT_SECOND = 1000;
	
	public static int[] Millisecond2Date(long millSecond) {
		// Formats in the device's default time zone and locale, then splits on the dash so temp
		// holds the year and the one-based month.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		long lo = millSecond;
		Date date = new Date(lo);
		String[] temp = formatter.format(date).split("-");
		int year = Integer.parseInt(temp[0]);
		int month = Integer.parseInt(temp[1]);
		int[] ret = { year, month };
		return ret;
	}
	
	/**
	 * 判断当前消耗的时间，以格式化后返回字符串
	 * @param context
	 * @param consumeTime
	 * @return
	 */
	public static String generateConsumeTimeStr(Context context,long consumeTime) {
		String str = "";
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Under a minute only seconds are shown, truncated: 45,900 ms gives 45.
		if (consumeTime < 60 * 1000) {
			second = (int)(consumeTime/1000);
			str = context.getResources().getString(R.string.cosnume_time_less_one_minute, second);
		} else if (consumeTime > 60 * 1000 && consumeTime < 60 * 60 * 1000) {
			// Example: 125,000 ms gives minute 2, and 125,000 - 120,000 = 5,000 ms leaves second
			// 5.
			minute = (int)(consumeTime/(60*1000));
			second = (int)((consumeTime - 60*1000*minute)/1000);
			str = context.getResources().getString(R.string.cosnume_time_more_one_minute,minute,second);
		} else {
			// Example: 3,725,000 ms gives hour 1, minute 2 and second 5.
			hour = (int)(consumeTime/(60*60*1000));
			minute = (int)((consumeTime - 60*60*1000*hour)/(60*1000));
			second = (int)((consumeTime - 60*60*1000*hour - 60*1000*minute)/1000);
			str = context.getResources().getString(R.string.cosnume_time_more_one_hour,hour,minute,second);
		}
		
		return str;
	}
	/**
	 * generate video consume time string
	 * @param context
	 * @param consumeTime only watch time
	 * @param totalTime the duration the video
	 * @return str
	 */
	public static String generateConsumeTimeStrForVideo(Context context,long consumeTime,long totalTime) {
		String str = "";
		// Before the end, the resume string shows progress against the total; once watched time
		// reaches or passes the total, only the total is shown.
		if (consumeTime < totalTime) {
			str = context.getResources().getString(R.string.cosnume_time_for_video_resume, generateCountDownTime(consumeTime),generateCountDownTime(totalTime));
		} else {
			str = context.getResources().getString(R.string.cosnume_time_for_video_replay, generateCountDownTime(totalTime));
		}
		
		return str;
	}

	public static String generateCountDownTime(long time) {
		int[] times = new int[4];
		// Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, printed as 01:02:05.
		times[0] = (int) time / 1000 / 3600; // 时
		times[1] = (int) time / 1000 % 3600 / 60; // 分
		times[2] = (int) time / 1000 % 60; // 秒
		times[3] = (int) time % 1000 / 100;
		return String.format("%02d:%02d:%02d",times[0],times[1],times[2]);
	}
	
	/**
	 * 根据二级类型返回三种不同的时间
	 * @param subcategoryId
	 * @return
	 */
	public static long getReadingTrainingDivider(String subcategoryId) {
		long divider = READING_SPEED_DIVIDER_THREE;
		// Any id other than the three listed, including null, keeps the three-minute default.
		if ("729".equals(subcategoryId)) {
			divider = READING_SPEED_DIVIDER_THREE;
		} else if ("730".equals(subcategoryId)) {
			divider = READING_SPEED_DIVIDER_FIVE;
		} else if ("731".equals(subcategoryId)) {
			divider = READING_SPEED_DIVIDER_EIGHT;
		}
		
		return divider;
	}
}

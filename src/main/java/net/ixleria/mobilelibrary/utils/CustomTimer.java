/*
 * Stopwatch that adds wall-clock time into hour, minute, second, tenth and millisecond fields on
 * each elapseTime call. lapTime splits any millisecond count into the same units. Time counts only
 * while running: pause clears the last reading so the next elapseTime adds about nothing, and
 * resume takes a fresh reading to measure from.
 */
package net.ixleria.mobilelibrary.utils;

public class CustomTimer {

	private int hour;
	private int minute;
	private int second;
	private int millSecond;

	/**
	 * -1 means no reading has been taken yet, as after construction or pause.
	 */
	private long curTimeInMills;
	private long lastTimeInMills;

	private int decSecond;

	public CustomTimer() {
		curTimeInMills = -1;
		lastTimeInMills = -1;

		setHour(0);
		setMinute(0);
		setSecond(0);
		setDecSecond(0);
	}

	public int[] elapseTime() {
		setTimeInMills();

		elaspeTime();

		int[] times = {hour, minute, second, decSecond};

		return times;
	}

	public int[] lapTime(long curTime) {
		// Splits milliseconds into hours, minutes, seconds and tenths; for example, 3,723,450
		// gives 1, 2, 3 and 4.
		int[] lap = {(int) curTime / 1000 / 3600,
					 (int) curTime / 1000 % 3600 / 60,
				     (int) curTime / 1000 % 60,
				     (int) curTime % 1000 / 100};
		return lap;
	}

	public long getCurrentTime() {
		// Total in milliseconds, including the leftover milliseconds not yet carried into a tenth.
		return hour * 3600 * 1000 + minute * 60 * 1000 + second * 1000 + decSecond * 100 + millSecond;
	}

	public void pause() {
		curTimeInMills = -1;
	}

	public void resume() {
		curTimeInMills = System.currentTimeMillis();
	}

	public void reset() {
		pause();
		init(0, 0, 0, 0);
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	public void init(int hour, int minute, int second, int decSecond) {
		setHour(hour);
		setMinute(minute);
		setSecond(second);
		setDecSecond(decSecond);
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getDecSecond() {
		return decSecond;
	}

	public void setDecSecond(int decSecond) {
		this.decSecond = decSecond;
	}

	private void setTimeInMills() {
		if (curTimeInMills == -1) {
			curTimeInMills = System.currentTimeMillis();
		}

		lastTimeInMills = curTimeInMills;
		curTimeInMills = System.currentTimeMillis();
	}

	private void elaspeTime() {
		// Carries the elapsed milliseconds upward one unit at a time. For example, millSecond 250
		// becomes 2 tenths plus 50 ms, and 12 tenths then become 1 second plus 2 tenths.
		long tick = curTimeInMills - lastTimeInMills;
		millSecond += tick;

		if (millSecond >= 100) {
			decSecond += millSecond / 100;
			millSecond %= 100;

			if (decSecond >= 10) {
				second += decSecond / 10;
				decSecond %= 10;

				if (second >= 60) {
					minute += second / 60;
					second %= 60;

					if (minute >= 60) {
						hour += minute / 60;
						minute %= 60;
					}
				}
			}
		}
	}

	/**
	 * Waits for one byte from standard input, then calls elapseTime about every 10 ms until an
	 * exception ends the loop.
	 */
	public static void main(String[] args) {
		CustomTimer t = new CustomTimer();

		try {
			System.in.read();

			while (true) {
				t.elapseTime();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runs the download polling loop as a process-wide singleton. Each pass asks
 * IxleriaDownloadLibTaskManager for a task, submits it to a one-thread pool so downloads run one
 * at a time, and records its Future by task id; with no task it sleeps two seconds. The stop flag
 * ends the loop and shuts the pool down.
 */
package net.ixleria.koolearndownlodlib.task;

import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class IxleriaDownloadLibTaskLoopThread implements Runnable {
	// 定义线程池
	private ExecutorService pool;

	// 轮询间隔2000毫秒，即2秒
	private final int SLEEP_TIME = 2 * 1000;

	private IxleriaDownloadLibTaskManager downloadTaskManager;

	private boolean isStop = false;

	private static IxleriaDownloadLibTaskLoopThread downloadTaskManagerThread;

	private IxleriaDownloadLibTaskLoopThread() {

		downloadTaskManager = IxleriaDownloadLibTaskManager.getInstance();
		pool = Executors.newFixedThreadPool(1);
	}

	public static synchronized IxleriaDownloadLibTaskLoopThread getInstance() {

		if (downloadTaskManagerThread == null) {
			downloadTaskManagerThread = new IxleriaDownloadLibTaskLoopThread();
		}

		return downloadTaskManagerThread;
	}

	@Override
	public void run() {
		// 如果线程停止，销毁线程池
		while (!isStop) {

			DownloadLibTask downloadTask = IxleriaDownloadLibTaskManager.getInstance().getDownloadTask();
			if (downloadTask != null) {

				Future<String> mfuture = (Future<String>) pool.submit(downloadTask);
				mPoolWaitQueue.put(downloadTask.getId(), mfuture);

				Log.v("uuuu", "put" + downloadTask.getId());

			} else {

				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
		if (isStop) {
			pool.shutdown();

			// Clearing the singleton makes the next getInstance build a fresh pool, since a
			// shut-down pool takes no new tasks.
			downloadTaskManagerThread = null;
			Log.v("uuu", "已经停止监听轮询服务");
		}
	}

	/**
	 * Hashtable, so the loop thread and callers of the remove methods can use it concurrently;
	 * entries stay until removed or cleared.
	 */
	private Map<String, Future> mPoolWaitQueue = new Hashtable<String, Future>();

	public void removePoolTask(String downloadId) {
		Future<String> mFuture = (Future<String>) mPoolWaitQueue.get(downloadId);

		if (mFuture != null) {
			// A finished download is neither cancelled nor removed here; removeFinishPoolTask
			// handles that case.
			if (!mFuture.isDone()) {
				mFuture.cancel(true);
				mPoolWaitQueue.remove(downloadId);
			}
		}
	}

	public void removeFinishPoolTask(String downloadId) {
		Future<String> mFuture = (Future<String>) mPoolWaitQueue.get(downloadId);

		if (mFuture != null) {
			mPoolWaitQueue.remove(downloadId);
		}
	}

	/**
	 * 线程池中还有任务时返回true，用来告诉manager是否可以销毁Service
	 */
	public boolean checkIsTasking() {

		// Counts tracked entries, not running work, so a done task still counts until it is
		// removed.
		int cc = mPoolWaitQueue.size();
		if (cc > 0) {
			return true;
		} else {
			return false;
		}

	}
	
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isStop() {
		return isStop;
	}

	public void clearPool() {
		mPoolWaitQueue.clear();
	}
	
}

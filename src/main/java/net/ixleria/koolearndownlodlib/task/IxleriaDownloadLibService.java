/*
 * Android service that starts the download polling loop when asked to and supports no binding,
 * since onBind returns null.
 */
package net.ixleria.koolearndownlodlib.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class IxleriaDownloadLibService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no flag, so the default result is returned without starting
		// anything.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		// Polling starts only when the PRODUCT_FLAG extra holds that same text; any other intent
		// just gets the default result.
		if (intent.getStringExtra("PRODUCT_FLAG") != null && "PRODUCT_FLAG".equals(intent.getStringExtra("PRODUCT_FLAG"))) {
			IxleriaDownloadLibTaskLoopThread downloadTaskManagerThread = IxleriaDownloadLibTaskLoopThread.getInstance();
			if (!downloadTaskManagerThread.isStop()) {// 未停止时启动轮询线程
				new Thread(downloadTaskManagerThread).start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		Log.v("uuu", "IxleriaDownloadService is Destroy!");
		super.onDestroy();
	}

}

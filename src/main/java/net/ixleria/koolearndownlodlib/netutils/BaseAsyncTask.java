/*
 * Holds the context and callback that a task reports to; the callback offers four outcomes: a
 * typed success result, a failure message, cancellation, and an invalid session id.
 */
package net.ixleria.koolearndownlodlib.netutils;

import android.content.Context;
import android.util.Log;

public abstract class BaseAsyncTask {

	public interface AsyncTaskCallBack<T> {

		public void onTaskSuccess(T result);

		public void onTaskFailure(String msg);

		public void onTaskCanceled();

		public void onSidInvalid();

	}

	public Context context;

	/**
	 * Raw type, so onTaskSuccess accepts any result without a type check.
	 */
	public AsyncTaskCallBack callBack;

	public BaseAsyncTask() {
		super();
	}

	public BaseAsyncTask(Context context, AsyncTaskCallBack callBack) {
		super();
		Log.i("=====", "GetVideoUrlAsyncTask parrent");
		this.callBack = callBack;
		this.context = context;
	}

	public AsyncTaskCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(AsyncTaskCallBack callBack) {
		this.callBack = callBack;
	}

}

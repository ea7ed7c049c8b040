/*
 * Base for tasks that keep a Context and report back through a callback with four outcomes:
 * success with a typed result, failure with a message, an invalid session id, or cancellation.
 */
package net.ixleria.mobilelibrary.task;

import android.content.Context;

public abstract class BaseAsyncTask {

    public Context context;

    public AsyncTaskCallBack callBack;

    public BaseAsyncTask(Context context, AsyncTaskCallBack callBack){
        this.callBack = callBack;
        this.context = context;
    }

    public AsyncTaskCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(AsyncTaskCallBack callBack) {
        this.callBack = callBack;
    }
    public static interface AsyncTaskCallBack<T> {
        void onTaskSuccess(T result);
        void onTaskFailure(String msg);
        void onSidInvalid();
        void onTaskCanceled();
    }
}

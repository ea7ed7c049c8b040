/*
 * Maps Volley's success and error callbacks and ParamsRequest's progress hooks onto abstract
 * methods a subclass implements. A response string goes straight to interpret. An error caused by
 * UnknownHostException calls noNetwork. Any other error is wrapped in a NetworkException, carrying
 * the HTTP status when there is one, and passed to networkException.
 */
package net.ixleria.lib.net.google.net;

import java.net.UnknownHostException;

import net.ixleria.lib.net.NetworkException;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class JSONInterpret1 implements Response.Listener<String>, Response.ErrorListener, ParamsRequest.Progress {

	/** 请求数据后的处理方法 */
	public abstract void interpret(String jsonstr);

	/** 无网络下处理操作 */
	public abstract void noNetwork();

	/** 网络异常下处理操作 */
	public abstract void networkException(NetworkException e);

	/** 数据请求的进度展示 */
	public abstract void launchProgress();

	/** 数据请求的进度展示消除 */
	public abstract void cancelProgress();

	@Override
	public void onResponse(String response) {
		interpret(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		System.out.println(error.getCause());
		if (error.getCause() instanceof UnknownHostException) {
			System.out.println("UnknownHostException");
			noNetwork();
		} else {
			NetworkException exception = new NetworkException();
			try {
				// With no HTTP reply networkResponse is null; the catch lets the exception go on
				// without a status code.
				exception.setStatusCode(error.networkResponse.statusCode);
			} catch (Exception e) {

			}
			exception.initCause(error.getCause());
			networkException(exception);
		}
	}

    /**
	 * 启动进度条
	 */
	@Override
	public void launch() {
		launchProgress();
	}

	/**
	 * 消除进度条
	 */
	@Override
	public void cancel() {
		cancelProgress();
	}
}

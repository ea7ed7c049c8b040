/*
 * Logs a Volley error's network response and message under one tag. The first overload also
 * cancels a progress dialog first.
 */
package net.ixleria.lib.net.google.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

public class ErrorHandle {

	private static final String TAG = "ErrorHandle";

	public static void handleResponse(Context context,
			ProgressDialog pd, VolleyError e) {
		// A null dialog, or one not showing, is left alone.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
		if (e.networkResponse != null) {
			Log.e(TAG, e.networkResponse.toString());
		}
		if (e.getMessage() != null) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void handleResponse(Context context, VolleyError e) {
		if (e.networkResponse != null) {
			Log.e(TAG, e.networkResponse.toString());
		}
		if (e.getMessage() != null) {
			Log.e(TAG, e.getMessage());
		}
	}
}

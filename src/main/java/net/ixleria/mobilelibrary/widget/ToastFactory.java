/*
 * Shares one static Toast across calls, so a new message replaces the text of the toast already
 * shown instead of queueing another one. The first call builds the toast from its context. Later
 * calls ignore their context and only reset the text and duration.
 */
package net.ixleria.mobilelibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastFactory {
	private static final int SHORT_DELAY = 2 * 1000;
	private static final String TAG = "ToastFactory";
	private static Context mContext = null;
	private static Toast mToast = null;
	private static boolean isShow = true;

	public static void showToast(Context context, String hint) {
		if (mToast == null) {
			// Only the first call's context builds the toast; the contexts passed to later calls
			// are not used.
			mToast = Toast.makeText(context, hint, Toast.LENGTH_LONG);
		} else {
			mToast.setText(hint);
			// The duration is reset on every call because the short and long variants share the
			// same toast.
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	public static void showToastShort(Context context, String hint) {
		if (mToast == null) {
			mToast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(hint);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isShow = true;
			super.handleMessage(msg);
		}

	};
}

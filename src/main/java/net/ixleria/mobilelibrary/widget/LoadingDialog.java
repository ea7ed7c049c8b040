package net.ixleria.mobilelibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * Small progress dialog with a spinner and one line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private Activity mActivity;
	private TextView mTxtMessage;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_normal);
		// The context must be an Activity; it is used for isFinishing and runOnUiThread.
		mActivity = (Activity) context;

		setContentView(R.layout.dialog_loading);
		// Back closes it, a touch outside does not.
		setCanceledOnTouchOutside(false);

		mTxtMessage = (TextView) this.findViewById(R.id.dlg_message);
	}

	/**
	 * Shows the dialog with the given text. A null or empty text keeps the text already shown.
	 */
	public void show(String message) {
		if (!TextUtils.isEmpty(message)) {
			mTxtMessage.setText(message);
		}
		show();
	}

	@Override
	public void show() {
		// Showing a dialog for a finishing activity can fail, so the show is skipped then.
		if (!mActivity.isFinishing()) {
			super.show();
		}
	}

	/**
	 * May be called from any thread; the dismiss is posted to the UI thread and skipped if the
	 * activity is finishing.
	 */
	public void close() {
		// runOnUiThread dismisses at once when already on the UI thread, otherwise the dismiss is
		// queued.
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked on the UI thread because the dialog may have closed between posting
					// and running.
					if (LoadingDialog.this.isShowing()) {
						LoadingDialog.this.dismiss();
					}
				}
			});
		}
	}
}

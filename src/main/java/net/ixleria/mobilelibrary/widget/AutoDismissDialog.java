/*
 * Shows a buttonless two-line notice whose texts come from string resources. show(int, int) sets
 * both lines first, then opens the dialog only if the owning Activity is not finishing.
 */
package net.ixleria.mobilelibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * Notice with two lines of text and no buttons; the caller dismisses it after a short delay.
 */
public class AutoDismissDialog extends Dialog {
	private Activity mActivity;
	private TextView mTxtMessageOne;
	private TextView mTxtMessageTwo;

	public AutoDismissDialog(Context context) {
		super(context, R.style.dialog_normal);
		// The cast needs an Activity context; any other Context throws ClassCastException here.
		mActivity = (Activity) context;

		setContentView(R.layout.dialog_auto_dismiss);
		setCanceledOnTouchOutside(false);

		mTxtMessageOne = (TextView) this.findViewById(R.id.dlg_message_one);
		mTxtMessageTwo = (TextView) this.findViewById(R.id.dlg_message_two);
	}

	public void show(int messageOneRes, int messageTwoRes) {
		mTxtMessageOne.setText(messageOneRes);
		mTxtMessageTwo.setText(messageTwoRes);

		// The texts are updated even when this skips showing.
		if (!mActivity.isFinishing()) {
			super.show();
		}
	}
}

package net.ixleria.mobilelibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * Dialog with a title, a message and up to two buttons; the titled counterpart of
 * CustomAlertDialogNoTitle. Its height follows the message.
 */
public class CustomAlertDialog extends Dialog {
	private Activity mActivity;
	private TextView mTxtTitle;
	private TextView mTxtMessage;
	private Button mLeftBtn;
	private Button mRightBtn;

	public CustomAlertDialog(Context context) {
		super(context, R.style.dialog_normal);
		// The context must be an Activity or this cast throws.
		mActivity = (Activity) context;

		setContentView(R.layout.dialog_alert);

		// Runs after setContentView so the width set here applies to the inflated layout.
		setProperty();

		mTxtTitle = (TextView) this.findViewById(R.id.dlg_title);
		mTxtMessage = (TextView) this.findViewById(R.id.dlg_message);
		mLeftBtn = (Button) this.findViewById(R.id.left_btn);
		mRightBtn = (Button) this.findViewById(R.id.right_btn);
	}

	public void show(String titleText, String messageText, String leftBtnText,
			View.OnClickListener leftBtnOnClickListener, String rightBtnText,
			View.OnClickListener rightBtnOnClickListener) {

		// Null or empty texts leave whatever the view already shows.
		if (!TextUtils.isEmpty(titleText)) {
			mTxtTitle.setText(titleText);
		}

		if (!TextUtils.isEmpty(messageText)) {
			mTxtMessage.setText(messageText);
		}

		if (!TextUtils.isEmpty(leftBtnText)) {
			mLeftBtn.setText(leftBtnText);
		}

		mLeftBtn.setOnClickListener(leftBtnOnClickListener);

		if (!TextUtils.isEmpty(rightBtnText)) {
			mRightBtn.setText(rightBtnText);
		}

		// A null right listener hides the right button.
		if (rightBtnOnClickListener == null) {
			mRightBtn.setVisibility(View.GONE);
		}

		mRightBtn.setOnClickListener(rightBtnOnClickListener);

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
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (CustomAlertDialog.this.isShowing()) {
						CustomAlertDialog.this.dismiss();
					}
				}
			});
		}
	}

	private void setProperty() {
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// 75% of the screen wide; the height wraps the content.
		p.width = (int) (d.getWidth() * 0.75);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(p);
	}
}

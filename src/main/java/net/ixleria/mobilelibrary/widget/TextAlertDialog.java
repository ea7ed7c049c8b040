/*
 * Builds a modal alert with a title, a message and up to two buttons, its window sized to a
 * fraction of the default display. The constructor inflates the layout, sizes the window and looks
 * up the views that both show overloads fill. The int overload resolves string resources and hands
 * off to the String overload. The String overload only overwrites a text when the new one is
 * non-empty, so an empty argument keeps the text already shown. close() posts its dismissal to the
 * activity's UI thread.
 */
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

public class TextAlertDialog extends Dialog{
	private Activity mActivity;
	private TextView mTextTitle;
	private TextView mTxtMessage;
	private Button mLeftBtn;
	private Button  mRightBtn;

	public TextAlertDialog(Context context) {
		super(context, R.style.dialog_normal);
		// The cast requires an Activity context; any other Context fails here. The activity
		// supplies getString, isFinishing and runOnUiThread later.
		mActivity = (Activity) context;
		
		setContentView(R.layout.textdialog_alert);
		
		setProperty();
		mTextTitle = (TextView) this.findViewById(R.id.dlg_title);
		mTxtMessage = (TextView) this.findViewById(R.id.dlg_message);
		mLeftBtn = (Button) this.findViewById(R.id.left_btn);
		mRightBtn = (Button) this.findViewById(R.id.right_btn);
	}
	
	public void show(int titleTextRes,int messageTextRes, int leftBtnTextRes,
			View.OnClickListener leftBtnOnClickListener, int rightBtnTextRes,
			View.OnClickListener rightBtnOnClickListener) {
		
		// A right text resource of 0 becomes "", so the right button keeps its previous label. The
		// title, message and left resources are always resolved, so 0 is not accepted for them.
		show(mActivity.getString(titleTextRes),mActivity.getString(messageTextRes),
				mActivity.getString(leftBtnTextRes), leftBtnOnClickListener,
				rightBtnTextRes == 0 ? "" : mActivity.getString(rightBtnTextRes), rightBtnOnClickListener);
	}
	
	public void show(String titleText,String messageText, String leftBtnText,
			View.OnClickListener leftBtnOnClickListener, String rightBtnText,
			View.OnClickListener rightBtnOnClickListener) {
		
		if (!TextUtils.isEmpty(titleText)) {
			mTextTitle.setText(titleText);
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
		
		// A null right listener hides the right button; a non-null one shows it again.
		if(rightBtnOnClickListener == null) {
			mRightBtn.setVisibility(View.GONE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
		}
		
		mRightBtn.setOnClickListener(rightBtnOnClickListener);

		// The dialog is not attached to an activity that is already finishing; the texts and
		// listeners above are still applied.
		if (!mActivity.isFinishing()) {
			super.show();
		}
	}
	
	public void close() {
		if (!mActivity.isFinishing()) {
			// Posting to the UI thread lets close be called from any thread, and the isShowing
			// check makes repeated closes harmless.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TextAlertDialog.this.isShowing()) {
						TextAlertDialog.this.dismiss();
					}
				}
			});
		}
	}
	
	public void setCanShowInService() {
		// This window type generally needs the SYSTEM_ALERT_WINDOW permission before it can be
		// shown.
		getWindow().setType(
				(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
	}
	
	private void setProperty() {
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// Example: on a 1080x1920 display the width becomes 756 and the height 1152.
		p.width = (int) (d.getWidth() * 0.7);
		p.height = (int) (d.getHeight() * 0.6);
		window.setAttributes(p);
	}
}

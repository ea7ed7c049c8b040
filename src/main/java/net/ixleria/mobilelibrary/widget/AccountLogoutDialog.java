/*
 * Builds a modal notice from a fixed layout: the constructor sets the content, sizes the window,
 * fills in the message and button text, then wires the button. Pressing it dismisses the dialog
 * before calling the listener's confirm, so the listener runs with the dialog already closed; with
 * a null listener the button only closes it.
 */
package net.ixleria.mobilelibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * Account cancellation notice: a message and one confirm button. Confirming closes the dialog
 * and then tells the listener.
 */
public class AccountLogoutDialog extends Dialog {
	private DialogBtnClickListener mListener;

	public AccountLogoutDialog(Context context, String message, String confirmText,
			DialogBtnClickListener listener) {
		super(context, R.style.dialog_normal);
		mListener = listener;

		// The content must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.dialog_account_logout);
		setProperty();

		TextView txtMessage = (TextView) this.findViewById(R.id.dlg_message);
		Button confirmBtn = (Button) this.findViewById(R.id.btn_confirm);
		txtMessage.setText(message);
		confirmBtn.setText(confirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.confirm();
				}
			}
		});
	}

	private void setProperty() {
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// 75% of the screen wide; the height wraps the message.
		p.width = (int) (d.getWidth() * 0.75);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Setting the attributes back on the window makes it apply the new size.
		window.setAttributes(p);
	}

	public interface DialogBtnClickListener {
		void confirm();
	}
}

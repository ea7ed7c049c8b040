package net.ixleria.mobilelibrary.widget;

import android.content.Context;

/**
 * 带标题的提示对话框: the same dialog as TextAlertDialog, under the name the update dialogs use.
 */
public class CustomAlertDialog extends TextAlertDialog {

	/**
	 * No behaviour of its own; changes belong in TextAlertDialog.
	 */
	public CustomAlertDialog(Context context) {
		super(context);
	}
}

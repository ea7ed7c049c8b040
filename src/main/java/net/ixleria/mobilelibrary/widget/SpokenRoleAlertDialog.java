package net.ixleria.mobilelibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.ixleria.mobilelibrary.R;

/**
 * Asks which role (A or B) the user reads before recording. The caller wires the two role rows,
 * their tick marks and the record button; both ticks start hidden and the record button starts
 * disabled.
 */
public class SpokenRoleAlertDialog extends Dialog {
	private View mRoleARl;
	private View mRoleBRl;
	private View mRoleAImg;
	private View mRoleBImg;
	private Button mRecordBtn;

	public SpokenRoleAlertDialog(Context context) {
		super(context, R.style.dialog_normal);

		setContentView(R.layout.dialog_spoken_role);
		setProperty();

		mRoleARl = this.findViewById(R.id.rl_role_a);
		mRoleBRl = this.findViewById(R.id.rl_role_b);
		mRoleAImg = this.findViewById(R.id.iv_role_a);
		mRoleBImg = this.findViewById(R.id.iv_role_b);
		mRecordBtn = (Button) this.findViewById(R.id.btn_record);

		// Nothing in this class shows a tick or enables the button; that is left to the code using
		// the getters.
		mRoleAImg.setVisibility(View.GONE);
		mRoleBImg.setVisibility(View.GONE);
		mRecordBtn.setEnabled(false);
	}

	/**
	 * The getters return the same views each time, for the caller to attach listeners.
	 */
	public View getRoleARlView() {
		return mRoleARl;
	}

	public View getRoleBRlView() {
		return mRoleBRl;
	}

	public View getRoleAImgView() {
		return mRoleAImg;
	}

	public View getRoleBImgView() {
		return mRoleBImg;
	}

	public Button getRecordBtn() {
		return mRecordBtn;
	}

	private void setProperty() {
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// 75% of the screen wide; the height wraps the two rows and the button.
		p.width = (int) (d.getWidth() * 0.75);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(p);
	}
}

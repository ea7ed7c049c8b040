/*
 * Lets a user set a new password after verification. The mobile number and verify code come from
 * the launching intent, the two password fields are checked locally, then the new password is
 * encoded and posted to the server. The network callbacks post messages to mHandler, which shows
 * toasts and opens or closes the loading dialog. On success it broadcasts a reset-success action
 * limited to this app's package, opens the login screen and finishes. mDialog is created in init
 * after the views are found, so it exists before any dialog message arrives.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.LoadingDialog;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 找回密码UI
 */
public class ResetPasswordUI extends BaseActivity implements View.OnClickListener{
	/**
	 * 设置新密码成功
	 */
	public static final int MSG_ID_SET_NEW_PASSWORD_SUCCESS = 4;
	private String mMobile;
	private String mVerifyCode;

	private EditText mEdtNewPassword;
	private EditText mEdtConfirmPassword;
	private TextView mConfirmTv;

	private Context mContext;  // 上下文对象
	private LoadingDialog mDialog;  // 加载窗体


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){


		public void handleMessage(Message msg) {
			
			switch (msg.what) {


		
			
			case MSG_ID_SET_NEW_PASSWORD_SUCCESS:
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,"修改成功").sendToTarget();
				Intent successBroadcast = new Intent(Constants.RESET_PASSWORD_SUCCESS_ACTION);
				// Setting the package limits delivery of the reset-success action to receivers in
				// this app.
				successBroadcast.setPackage(getPackageName());
				sendBroadcast(successBroadcast);
				// 跳转到登录页面
				Intent ResetSuccessIntent = new Intent(ResetPasswordUI.this,LoginUI.class);
				startActivity(ResetSuccessIntent);
				// Finishing removes the reset screen, so pressing back from login does not return
				// to it.
				finish();
				break;

			
			

		
			case Constants.MSG_ID_SHOW_TOAST:    // 显示提示

				ToastFactory.showToast(mContext, String.valueOf(msg.obj));

				break;
			case Constants.MSG_ID_SHOW_DIALOG:    // 显示加载框

				mDialog.show((String) msg.obj);

				break;
			case Constants.MSG_ID_DISMISS_DIALOG:    // 关闭加载框

				// Handles the message sent from cancelProgress once the request ends.
				mDialog.close();

				break;



			default:
				break;
			}
			super.handleMessage(msg);
		};

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_ui);
		
		// mContext must be set before init, because the loading dialog is built from it.
		mContext =ResetPasswordUI.this;
		
		// Mobile and verify code can stay null; the confirm click then sends no request.
		if(getIntent()!=null) {
			mMobile = getIntent().getStringExtra("mobile");
			mVerifyCode = getIntent().getStringExtra("verifyCode");
		}

		findView();
		
		init();
	}
	
	private void init() {
		
		mDialog = new LoadingDialog(mContext);
	}
	
	private void findView() {
		mEdtNewPassword = (EditText) findViewById(R.id.edt_new_password);
		mEdtConfirmPassword = (EditText) findViewById(R.id.edt_confirm_password);
		mConfirmTv = (TextView) findViewById(R.id.tv_confirm);
		mConfirmTv.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			ResetPasswordUI.this.finish();
		} else if (id == R.id.tv_confirm) {
			// Both inputs are trimmed, so leading and trailing spaces neither count toward length
			// nor become part of the password.
			String newPassword = mEdtNewPassword.getText().toString().trim();
			String confirmPassword = mEdtConfirmPassword.getText().toString().trim();
			
			if(TextUtils.isEmpty(newPassword)) {
				Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			if(TextUtils.isEmpty(confirmPassword)){
				Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Each password must be 6 to 12 characters after trimming; 5 or 13 characters are
			// rejected with the length hint.
			if(newPassword.length() < 6 || newPassword.length() > 12 || confirmPassword.length() < 6 || confirmPassword.length() > 12) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.set_password_length_hint), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// Checked last, so a mismatch is reported only when both passwords already have a
			// valid length.
			if(!newPassword.equals(confirmPassword)) {
				Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//提交设置新密码
			if(!TextUtils.isEmpty(mMobile)  && !TextUtils.isEmpty(mVerifyCode)){
				setNewPassword();
			}
		}
		
	}
	
	public void setNewPassword() {
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("verify_code", mVerifyCode);
		paramMap.put("mobile", mMobile);
		// The password is read again from the field and trimmed, matching the text validated
		// above, then passed through encryptBASE64 before sending.
		paramMap.put("password", DESEncryptionAndDecryptionUtil.encryptBASE64(mEdtNewPassword.getText().toString().trim()));
		
		
		NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_SET_NEW_PASSWORD, paramMap, null, new JSONInterpret() {
			
			@Override
			public void sidInvalid() {
				
			}
			
			@Override
			public void noNetwork() {
				// Network failures only show a toast, and the screen stays open so the user can
				// try again.
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
				
			}
			
			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
				
				
			}
			
			@Override
			public void launchProgress() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在设置新密码...").sendToTarget();
				
				LogUtil.d(TAG, "setNewPassword launchProgress!!!");
			}
			
			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "setNewPassword interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				// Code 0 triggers the success flow; any other code shows a generic failure toast
				// and keeps the user on this screen.
				if(responseBean.getCode() == 0) {
					mHandler.sendEmptyMessage(MSG_ID_SET_NEW_PASSWORD_SUCCESS);
				}else {
					
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "设置密码失败").sendToTarget();
				}
				
			}
			
			@Override
			public void cancelProgress() {
				// Closes the loading dialog that launchProgress opened.
				mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
				LogUtil.d(TAG, "setNewPassword cancelProgress!!!");
			}
		});
	}
	

}

/*
 * Drives password recovery in two steps: it requests a verification code for a phone number, then
 * submits that code, and on success opens ResetPasswordUI with the mobile number and code as
 * extras. The network callbacks do no UI work themselves; they post messages to mHandler, which
 * shows and closes the loading dialog, shows toasts, runs the resend countdown and starts the next
 * screen. The get-code button is enabled while the phone field passes FormatUtil.phoneFormat, but
 * taps are ignored during a 30-second cooldown; the submit button is enabled while the code field
 * is non-empty. A receiver registered in onCreate and unregistered in onDestroy closes this screen
 * when the reset-success broadcast arrives.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.FormatUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.LoadingDialog;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 找回密码
 */
public class RetrievePasswordUI extends BaseActivity implements View.OnClickListener {

	/**
	 * Message ids handled by mHandler; they share one switch with the Constants.MSG_ID_* values,
	 * so they must differ from those or the case labels will not compile.
	 */
	public static final int MSG_ID_GET_VERIFY_CODE_SUCCESS = 1;
	public static final int MSG_ID_SUBMIT_VERIFY_CODE_SUCCESS = 3;

	private Context mContext;
	private LoadingDialog mDialog;
	private TextView mGetVerifyCodeTv;
	private EditText mEdtMobile;
	private EditText mEdtInputVerifyCode;
	/**
	 * Cooldown flag: cleared when a code is sent successfully and set again only by the
	 * countdown's onFinish; onClick checks it before sending another request.
	 */
	private boolean canRetryGetVerifyCode = true;
	private TextView mSubmitVerifyCodeTv;
	private CommonReceiver mCommonReceiver;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.MSG_ID_DISMISS_DIALOG:
					mDialog.close();
					break;
				
				case Constants.MSG_ID_SHOW_DIALOG:
					mDialog.show((String) msg.obj);
					break;
				
				case Constants.MSG_ID_SHOW_TOAST:
					ToastFactory.showToast(mContext, String.valueOf(msg.obj));
					break;
				
				case MSG_ID_GET_VERIFY_CODE_SUCCESS:
					// Guards against a second success message starting a second timer while one is
					// already counting down.
					if (canRetryGetVerifyCode) {
						canRetryGetVerifyCode = false;
						
						// 30000 ms in total, ticking every 1000 ms; the label shows the seconds
						// left using integer division, e.g. 29500 / 1000 = 29.
						CountDownTimer time = new CountDownTimer(30 * 1000, 1000) {
							
							@Override
							public void onTick(long millisUntilFinished) {
								// Disabled again on every tick because the phone field's watcher
								// re-enables the button whenever the text is a valid number, even
								// during the cooldown.
								mGetVerifyCodeTv.setEnabled(false);
								mGetVerifyCodeTv.setText(getString(R.string.retrieve_password_btn_retry_get_verify_code_wait,
																	millisUntilFinished / 1000));
							}
							
							@Override
							public void onFinish() {
								mGetVerifyCodeTv.setEnabled(true);
								mGetVerifyCodeTv.setText(getString(R.string.retrieve_password_btn_retry_get_verify_code));
								canRetryGetVerifyCode = true;
							}
						};
						
						time.start();
					}
					break;
				
				case MSG_ID_SUBMIT_VERIFY_CODE_SUCCESS:
					Intent resetIntent = new Intent(mContext, ResetPasswordUI.class);
					resetIntent.putExtra("mobile", mEdtMobile.getText().toString().trim());
					resetIntent.putExtra("verifyCode", mEdtInputVerifyCode.getText().toString().trim());
					RetrievePasswordUI.this.startActivity(resetIntent);
					break;
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password_ui);
		
		// Kept so the handler and callbacks can build toasts, dialogs and intents.
		mContext = this;
		
		// findView must run first: init disables a view that findView looks up, and init creates
		// mDialog, which the handler uses.
		findView();
		init();
		initReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initReceiver has run.
		if (mCommonReceiver != null) {
			unregisterReceiver(mCommonReceiver);
		}
	}
	
	private void init() {
		// Starts disabled; the phone field's watcher enables it once the input passes phoneFormat.
		mGetVerifyCodeTv.setEnabled(false);
		mDialog = new LoadingDialog(mContext);
		
	}
	
	private void findView() {
		mGetVerifyCodeTv = (TextView) findViewById(R.id.tv_get_verify_code);
		mGetVerifyCodeTv.setOnClickListener(this);

		mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
		mEdtMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated on every edit, without regard to the cooldown, which is enforced
				// separately in onClick and onTick.
				if (FormatUtil.phoneFormat(s.toString())) {
					mGetVerifyCodeTv.setEnabled(true);
				} else {
					mGetVerifyCodeTv.setEnabled(false);
				}
			}
		});
		
		mEdtInputVerifyCode = (EditText) findViewById(R.id.edt_verify_code);

		mSubmitVerifyCodeTv = (TextView) findViewById(R.id.tv_submit_verify_code);
		mSubmitVerifyCodeTv.setOnClickListener(this);
		mEdtInputVerifyCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only while the code field has text.
				if (TextUtil.isEmpty(s.toString())) {
					mSubmitVerifyCodeTv.setEnabled(false);
				} else {
					mSubmitVerifyCodeTv.setEnabled(true);
				}
			}
		});
	}
	
	private void initReceiver() {
		mCommonReceiver = new CommonReceiver();
		IntentFilter filter = new IntentFilter();
		// This action must match the string tested in CommonReceiver.onReceive.
		filter.addAction("net.ixleria.mobilelibrary.RESET_PASSWORD_SUCCESS_ACTION");
		registerReceiver(mCommonReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.tv_get_verify_code) {
			// Taps during the cooldown are ignored, so no request is sent.
			if (canRetryGetVerifyCode) {
				getVerifyCode();
			}
		} else if (id == R.id.tv_submit_verify_code) {
			submitVerifyCode();
		}
		
	}
	
	/**
	 * 获取验证码
	 */
	public void getVerifyCode() {
		
		// The request sends the raw phone text and the same fixed "use" value as submitVerifyCode.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile", mEdtMobile.getText().toString());
		paramMap.put("use", "1");
		NetworkManager.getInstance(RetrievePasswordUI.this).asyncPostRequest(APIProtocol.URL_GET_VERIFY_CODE, paramMap, null, new JSONInterpret() {
			
			@Override
			public void sidInvalid() {
				
			}
			
			@Override
			public void networkException(NetworkException networkException) {
				networkException.printStackTrace();
				// A toast only; the dialog is closed through cancelProgress.
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
			}
			
			@Override
			public void noNetwork() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
			}
			
			@Override
			public void launchProgress() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在获取验证码...").sendToTarget();
				LogUtil.d(TAG, "getVerifyCode launchProgress!!!");
			}
			
			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getVerifyCode interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				// Code 0 starts the cooldown through the handler, 9717 gets its own toast, and any
				// other code gets a generic failure toast.
				if (responseBean.getCode() == 0) {
					mHandler.sendEmptyMessage(MSG_ID_GET_VERIFY_CODE_SUCCESS);
				} else if (responseBean.getCode() == 9717) {
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "该手机尚未注册").sendToTarget();
				} else {
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "获取验证码失败").sendToTarget();
				}
			}
			
			@Override
			public void cancelProgress() {
				// Closes the dialog opened in launchProgress.
				mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
				LogUtil.d(TAG, "getVerifyCode cancelProgress!!!");
			}
		});
	}
	
	/**
	 * 提交验证码
	 */
	public void submitVerifyCode() {
		
		Map<String, String> paramMap = new HashMap<String, String>();
		// Sends the entered code together with the phone number, so the phone field should still
		// hold the number the code was sent to.
		paramMap.put("verify_code", mEdtInputVerifyCode.getText().toString());
		paramMap.put("mobile", mEdtMobile.getText().toString());
		paramMap.put("use", "1");
		NetworkManager.getInstance(RetrievePasswordUI.this).asyncPostRequest(APIProtocol.URL_SUBMIT_VERIFY_CODE, paramMap, null, new JSONInterpret() {
			
			@Override
			public void sidInvalid() {
				
			}
			
			@Override
			public void networkException(NetworkException networkException) {
				networkException.printStackTrace();
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
			}
			
			@Override
			public void noNetwork() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
			}
			
			@Override
			public void launchProgress() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在提交验证码...").sendToTarget();
				LogUtil.d(TAG, "submitVerifyCode launchProgress!!!");
			}
			
			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "submitVerifyCode interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				// Only code 0 moves on to the reset screen; every other code is shown as a
				// wrong-code toast.
				if (responseBean.getCode() == 0) {
					mHandler.sendEmptyMessage(MSG_ID_SUBMIT_VERIFY_CODE_SUCCESS);
				} else {
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "验证码错误").sendToTarget();
				}
			}
			
			@Override
			public void cancelProgress() {
				mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
				LogUtil.d(TAG, "submitVerifyCode cancelProgress!!!");
			}
		});
	}
	
	/**
	 * Finishes this screen once the reset succeeds, so pressing back does not return to the code
	 * step.
	 */
	private class CommonReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "net.ixleria.mobilelibrary.RESET_PASSWORD_SUCCESS_ACTION".equals(intent.getAction())) {
				finish();
			}
		}
	}
	
}

/*
 * Screen that checks an SMS verification code and finishes registration by mobile number for a
 * user passed in by the calling activity. onCreate binds the views, then reads the User and
 * LibraryInfo extras, shows the masked number and starts a 60-second countdown that locks the
 * retry button. Submitting posts the registration, and retrying posts a new code request. Both
 * sets of network callbacks only post messages to mHandler. mHandler shows or closes the dialog,
 * shows toasts and restarts the countdown, and on success returns the registered user and library
 * with RESULT_OK before finishing.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.User;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class VerifyMobileUI extends BaseActivity implements View.OnClickListener {

    private EditText mEdtInputVerifyCode;//输入验证码
    private Button mBtnSubmitVerifyCode;//提交验证码
    private Button mBtnRetryGetVerifyCode;//重新获取验证码
    private TextView mTextRegisterTerm;
    private TextView mTextSendHint;
    /**
     * User from the "login_or_reg_user" extra; its mobile number is the target of both requests,
     * and its username and password are sent on registration.
     */
    private User mUser;
    /**
     * Library from the "public_account_for_register" extra; its id is sent as library_id, and the
     * same object is passed back in the result intent.
     */
    private LibraryInfo mLibraryInfo;
    /**
     * Message ids local to this screen, handled in mHandler alongside the shared ids from
     * Constants.
     */
    public static final int MSG_ID_MOBILE_REGIST_SUCCESS = 4;//注册成功
    public final static int MSG_ID_GET_VERIFY_CODE_SUCCESS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_ui);

        // findView must run before init, because init writes to mTextSendHint and attaches a
        // watcher to the code field.
        findView();
        init();
    }

    private void init() {
        // The caller must supply both extras; the line after next calls mUser.getMobile() right
        // away.
        mUser = (User) getIntent().getSerializableExtra("login_or_reg_user");
        mLibraryInfo = (LibraryInfo) getIntent().getSerializableExtra("public_account_for_register");

        // The number passes through TextUtil.hideMobile before it is formatted into the sent-SMS
        // hint string.
        mTextSendHint.setText(getString(R.string.retrieve_password_already_send_sms, TextUtil.hideMobile(mUser.getMobile())));

        mEdtInputVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button follows the field's content: an empty field disables it and
                // any text enables it, so a code has to be typed before doMobileRegist can be
                // reached.
                if (TextUtil.isEmpty(s.toString())) {
                    mBtnSubmitVerifyCode.setEnabled(false);
                } else {
                    mBtnSubmitVerifyCode.setEnabled(true);
                }
            }
        });

        initSendTime();
    }

    /**
     * Creates and starts a 60-second countdown that ticks once per second. Each tick disables the
     * retry button and shows the whole seconds left; for example, 42,500 ms left shows 42.
     * onFinish enables the button again with its normal label.
     */
    private void initSendTime() {
        CountDownTimer time = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnRetryGetVerifyCode.setEnabled(false);
                mBtnRetryGetVerifyCode.setText(getString(R.string.retrieve_password_btn_retry_get_verify_code_wait, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mBtnRetryGetVerifyCode.setEnabled(true);
                mBtnRetryGetVerifyCode.setText(getString(R.string.retrieve_password_btn_retry_get_verify_code));
            }
        };
        time.start();
    }

    private void findView() {
        mBtnSubmitVerifyCode = (Button) findViewById(R.id.btn_submit_verify_code);
        mBtnRetryGetVerifyCode = (Button) findViewById(R.id.btn_retry_get_verify_code);
        mTextSendHint = (TextView) findViewById(R.id.text_send_hint);
        mEdtInputVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        mTextRegisterTerm  = (TextView) findViewById(R.id.text_register_terms);
        // The three views share onClick, which dispatches on the view id.
        mBtnSubmitVerifyCode.setOnClickListener(this);
        mBtnRetryGetVerifyCode.setOnClickListener(this);
        mTextRegisterTerm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            VerifyMobileUI.this.onBackPressed();
        } else if (id == R.id.btn_retry_get_verify_code) {//重新获取验证码
            getVerifyCode();
        } else if (id == R.id.btn_submit_verify_code) {//提交验证码
            doMobileRegist();
        } else if (id == R.id.text_register_terms) {
            // The terms screen is opened with startActivity, so no result comes back from it.
            Intent intent  = new Intent(mContext, RegistrationTermsUI.class);
            startActivity(intent);
        }
    }

    /**
     * 手机号快速注册
     */
    private void doMobileRegist() {
        // Builds the registration form from mUser's username and mobile, the typed code with
        // surrounding spaces trimmed, and the library id. The password passes through
        // DESEncryptionAndDecryptionUtil.encryptBASE64 before it goes into the map.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", mUser.getUserName());
        paramMap.put("mobile", mUser.getMobile());
        paramMap.put("password", DESEncryptionAndDecryptionUtil.encryptBASE64(mUser.getPassword()));
        paramMap.put("verify_code", mEdtInputVerifyCode.getText().toString().trim());
        paramMap.put("library_id",mLibraryInfo.getId());
        // None of these callbacks touch views themselves; each posts to mHandler, so dialogs,
        // toasts and finish run on the thread that created the activity.
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_REGIST_MOBILE, paramMap, null, new JSONInterpret() {
            @Override
            public void launchProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
                LogUtil.d(TAG, "doEmailRegist launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "doEmailRegist interpret!!! json : " + json);
                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                // Code 0 counts as success only if the body also parses into a User; otherwise it
                // shows the reg_failed toast. Codes 9707 and 9802 map to the reg_user_exist and
                // personal_VERIFY_input_error messages, and any other code maps to reg_failed.
                if (responseBean.getCode() == 0) {
                    User user = User.fromJsonByObj(json);
                    if (user == null) {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.reg_failed)).sendToTarget();
                    } else {
                        // The username entered earlier is copied onto the parsed user before it is
                        // sent on, so the result carries it whatever the response held.
                        user.setUserName(mUser.getUserName());
                        mHandler.obtainMessage(MSG_ID_MOBILE_REGIST_SUCCESS, user).sendToTarget();
                    }

                } else if (responseBean.getCode() == 9707) {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.reg_user_exist)).sendToTarget();
                } else if (responseBean.getCode() == 9802) {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_VERIFY_input_error)).sendToTarget();
                } else {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.reg_failed)).sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "doEmailRegist cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
            }

            @Override
            public void noNetwork() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
            }

            @Override
            public void sidInvalid() {

            }
        });
    }

    public void getVerifyCode() {

        Map<String, String> paramMap = new HashMap<>();
        // Requests a new code for the same mobile number with use set to "2". Only response code 0
        // counts as sent, and it restarts the countdown through MSG_ID_GET_VERIFY_CODE_SUCCESS;
        // any other code shows a failure toast.
        paramMap.put("mobile", mUser.getMobile());
        paramMap.put("use", "2");
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_VERIFY_CODE, paramMap, null, new JSONInterpret() {
            @Override
            public void launchProgress() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在获取验证码...").sendToTarget();
                LogUtil.d(TAG, "getVerifyCode launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "getVerifyCode interpret!!! json : " + json);
                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                if (responseBean.getCode() == 0) {
                    mHandler.sendEmptyMessage(MSG_ID_GET_VERIFY_CODE_SUCCESS);
                } else {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "获取验证码失败").sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "getVerifyCode cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
            }

            @Override
            public void noNetwork() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
            }

            @Override
            public void sidInvalid() {

            }
        });
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity. It carries out every UI effect of both requests.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ID_MOBILE_REGIST_SUCCESS:

                    // The returned user and the library go back to the caller under the same extra
                    // keys this screen read them from.
                    Intent intent = new Intent();
                    intent.putExtra("login_or_reg_user", (User) msg.obj);
                    intent.putExtra("public_account_for_register",mLibraryInfo);
                    removeMessages(MSG_ID_MOBILE_REGIST_SUCCESS);
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册成功");
                    // setResult comes before finish, so the caller receives RESULT_OK together
                    // with this intent.
                    setResult(RESULT_OK, intent);
                    mHandler.removeMessages(msg.what, msg.obj);
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册成功").sendToTarget();
                    finish();

                    break;

                case MSG_ID_GET_VERIFY_CODE_SUCCESS:
                    // A new code was sent, so the retry button is locked for another 60 seconds.
                    initSendTime();
                    break;

                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show("正在提交注册...");
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };
}

/*
 * Runs registration for one library: the user enters a phone number or email and an SMS code, and
 * asynchronous server requests post their outcomes to mHandler, where dialogs, toasts, the
 * countdown and screen changes happen. The main path goes registerSendVCode, which stores
 * userType, then getSmsCode; the register tap then runs registerRequestServer, registerBindLibrary
 * and a library expiry check. A second path goes from isUserNameExist through getVerifyCode and
 * VerifyMobileUI, or through the email check and doEmailRegist, to toLoginSuccess. The fields
 * userType, registerServerRespose and timeClockCount carry results between steps, so those steps
 * depend on running in order.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.bean.RegisterBindLibraryRespose;
import net.ixleria.mobilelibrary.bean.RegisterSendVCodeRespose;
import net.ixleria.mobilelibrary.bean.RegisterServerRespose;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.User;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.protocol.ResponseCode;
import net.ixleria.mobilelibrary.utils.FormatUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成注册
 */
public class RegisterUI extends BaseActivity implements View.OnClickListener {
    /**
     * 请求步骤MSG_ID
     */
    public static final int MSG_ID_REGISTER_SUCCESS   = 1;
    /**
     * These what codes, the Constants ids and 16 are all routed by the single switch in
     * handleMessage, so each value must differ from every other id handled there.
     */
    public static final int MSG_ID_GET_VERIFY_CODE_SUCCESS = 2;
    public static final int MSG_ID_EMAIL_REGIST_SUCCESS = 3;
    public static final int MSG_ID_USERNAME_IS_NOTEXIST = 4;
    public static final int MSG_ID_USERNAME_IS_EXIST = 5;
    public static final int MSG_ID_EMAIL_IS_NOTEXIST = 6;
    public static final int MSG_ID_EMAIL_IS_EXIST = 7;
    /**
     * ActivityResult对应的code
     */
    public static final int REQ_CODE_VERIFY_CODE = 0x42;
    
    // 图书馆信息
    private LibraryInfo mLibraryInfo;

    /**
     * A TextView used as the finish button; onClick validates both input fields before
     * registerRequestServer runs.
     */
    private TextView     mBtnReg;
    /**
     * Holds either a phone number or an email; several requests read its text again at call time,
     * so an edit between steps changes what later steps send.
     */
    private EditText     mEdtMobile;
    // 验证码
    private EditText mEdtSmsCode;
    // 注册条款
    private TextView mTextRegisterTerm;

    // 获取验证码
    private TextView tvGetSmsCode;

    /**
     * The last parsed bind response, replaced by each registerBindLibrary result callback whatever
     * its code.
     */
    RegisterBindLibraryRespose registerBindLibraryRespose;

    // 处理消息
    private Handler mHandler = new Handler() {
        // Runs on the thread whose Looper this Handler bound to when the field was initialised
        // with the activity, so network callbacks route dialog, toast and navigation work through
        // here; what codes not listed fall to default and are ignored.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // The verify screen receives the user built in getVerifyCode (mobile and library
                // id) plus the library info, and its OK result comes back through onActivityResult
                // under REQ_CODE_VERIFY_CODE.
                case MSG_ID_GET_VERIFY_CODE_SUCCESS:
                    Intent intent = new Intent(mContext, VerifyMobileUI.class);
                    intent.putExtra("login_or_reg_user", (User) msg.obj);
                    intent.putExtra("public_account_for_register", mLibraryInfo);
                    startActivityForResult(intent, REQ_CODE_VERIFY_CODE);
                    break;
                case MSG_ID_EMAIL_REGIST_SUCCESS:
                    toLoginSuccess((User) msg.obj);
                    // Drops any other still-queued success message carrying this same user object,
                    // so toLoginSuccess does not run a second time for it before the toast is
                    // queued.
                    mHandler.removeMessages(msg.what, msg.obj);
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册成功").sendToTarget();
                    break;
                case Constants.MSG_ID_SHOW_DIALOG:// 显示进度框
                    // The dialog text is fixed here, so the text that each request's
                    // launchProgress puts into the message is ignored.
                    mDialog.show("正在注册...");
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:// 关闭进度框
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_TOAST:// 提示信息
                    // String.valueOf turns a null obj into the text null instead of throwing, so
                    // every toast message shows something.
                    ToastFactory.showToast(mContext ,
                            String.valueOf(msg.obj));
                    break;
                case MSG_ID_USERNAME_IS_NOTEXIST:
                    // Reached after the username check reports a free name: a phone-format entry
                    // goes on to request a verify code, an email-format entry goes to the email
                    // existence check, and input matching neither format does nothing.
                    if (FormatUtil
                            .phoneFormat(mEdtMobile.getText().toString())) {
                        getVerifyCode();
                    } else if (TextUtil.emailFormat(mEdtMobile
                            .getText().toString())){
                        testEmailExist(mEdtMobile.getText().toString());
                    }
                    break;
                case MSG_ID_USERNAME_IS_EXIST:
                    ToastFactory.showToast(mContext, "该用户名已经被注册");
                    break;
                case MSG_ID_EMAIL_IS_NOTEXIST:
                    // The email is free, so it is registered directly; doEmailRegist reads the
                    // address from mEdtMobile again rather than from this message.
                    doEmailRegist();
                    break;
                case MSG_ID_EMAIL_IS_EXIST:
                    ToastFactory.showToast(mContext, "邮箱已被注册，请换邮箱或手机号注册");
                    break;
                // msg.obj is cast to Integer without a check, so this message must carry an
                // Integer; the dialog is closed and the value is stored on the application object
                // before branching on it.
                case 16:// 图书馆是否过期的校验结果
                    mDialog.close();
                    ((MobileLibraryApp) getApplication()).isLibExpire = (Integer) msg.obj;
                    // Value 1 shows the expired notice and schedules the exit; value 2 goes on to
                    // the main flow; any other value is shown as a network error.
                    if (1 == (Integer) msg.obj) {
                        ToastFactory.showToast(
                                mContext,
                                getString(R.string.exit_app_of_time));
                        // After 5000 ms the task broadcasts the ExitApp action, then closes the
                        // database and finishes this activity, in that order.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("ExitApp");
                                mContext.sendBroadcast(intent);
                                DatabaseCenter.getInstance(mContext).closeDB();
                                finish();
                            }
                        }, 5000);
                    } else if (2 == (Integer) msg.obj) {
                        // 成功，跳转至主界面
                        goToMain();
                        // Value 2 first starts MainUI or the permission screen through goToMain,
                        // then calls close on both login screens and finishes this one.
                        LoginUI.close();
                        PublicLoginUI.close();
                        finish();
                    } else {
                        // Any value other than 1 or 2, such as 0 or a negative number, ends here.
                        ToastFactory.showToast(mContext, getString(R.string.net_error));
                    }
                    break;
                case Constants.MSG_GET_SMS_CODE_CLOCK:// 在秒数减小的情况下的不断的更新执行此方法
                    // Each tick re-posts itself after 1000 ms while timeClockCount is positive,
                    // decrementing it; starting from 3 the label shows 3, 2 and 1 seconds, and the
                    // fourth tick finds 0, restores the green label and resets the count.
                    if (timeClockCount <= 0) {
                        tvGetSmsCode.setText("获取验证码");
                        tvGetSmsCode.setTextColor(Color.parseColor("#339900"));
                        // Resetting to 60 is what re-enables the get-code label, since onClick
                        // only starts a request when the count is exactly 60.
                        timeClockCount = 60;
                    } else {
                        tvGetSmsCode.setText(timeClockCount + "秒后重新获取");
                        timeClockCount--;
                        // Only one tick chain should be pending at a time; a second chain would
                        // decrement the count twice per second.
                        Message message = mHandler.obtainMessage(Constants.MSG_GET_SMS_CODE_CLOCK);
                        mHandler.sendMessageDelayed(message, 1000);
                        tvGetSmsCode.setTextColor(Color.parseColor("#ff6600"));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Assigned from every registerRequestServer response, whatever its code; registerBindLibrary
     * refuses to run while it is null and reads the sid, user id, user name and bound mobile from
     * its obj.
     */
    RegisterServerRespose registerServerRespose = null;

    // 验证倒计时
    int timeClockCount = 60;
    /**
     * -1 means no send-code step has succeeded yet; registerSendVCode sets it from the server's
     * use value, which getSmsCode sends back and registerRequestServer both sends and uses to pick
     * its URL.
     */
    private int userType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView needs the layout set first, and init then reads the library extra that every
        // later request depends on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_ui);
        findView();
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The launching intent must carry this extra: its id is read at once for the log line and
        // later by the requests, so a missing extra throws a NullPointerException here.
        mLibraryInfo = (LibraryInfo) getIntent().getSerializableExtra(
                "public_account_for_register");
        LogUtil.d(TAG, mLibraryInfo.getId() + "====================");
    }

    /**
     * 寻找控件
     */
    private void findView() {
        // Click handling is wired for the register button, the terms link and the get-code label,
        // and all three go to onClick.
        mBtnReg = (TextView) findViewById(R.id.tv_complete_reg);
        mBtnReg.setOnClickListener(this);
        mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
        mEdtSmsCode = (EditText) findViewById(R.id.edt_sms_code);
        mTextRegisterTerm = (TextView) findViewById(R.id.text_register_terms);
        mTextRegisterTerm.setOnClickListener(this);
        tvGetSmsCode = (TextView) findViewById(R.id.tv_get_verify_code);
        tvGetSmsCode.setOnClickListener(this);
    }

    /**
     * 进入主界面
     */
    private void goToMain() {
        // Opens MainUI when the permission-notice flag in preferences is true, otherwise
        // PermissionNoticeActivity first; both are started from mContext.
        if (PreferencesCommons.getInstance(this).getPermissionNotice()) {
            Intent mainIntent = new Intent(mContext, MainUI.class);
            mContext.startActivity(mainIntent);
        } else {
            Intent permissionNoticeIntent = new Intent(mContext, PermissionNoticeActivity.class);
            mContext.startActivity(permissionNoticeIntent);
        }
    }

    /**
     * Dispatches by view id; the register and get-code cases validate input first, while the terms
     * case just opens RegistrationTermsUI.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            //返回按钮
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_complete_reg://注册
                // Both the contact and the SMS code must pass the FormatUtil checks, and even then
                // registerRequestServer sends nothing until userType has been set by the send-code
                // step.
                if (FormatUtil.verifyMobileOrEmail(mContext,mEdtMobile.getText().toString()) && FormatUtil.verifySmsCode(mContext,mEdtSmsCode.getText().toString())) {
                    registerRequestServer(mEdtMobile.getText().toString() ,mEdtSmsCode.getText().toString());
                }
                break;
            case R.id.text_register_terms:// 注册条款
                startActivity(new Intent(mContext, RegistrationTermsUI.class));
                break;
            case R.id.tv_get_verify_code://获取验证码
                if (FormatUtil.verifyMobileOrEmail(mContext,mEdtMobile.getText().toString())) {
                    // A count of exactly 60 marks the idle state; decrementing it before the
                    // request makes repeat taps do nothing while the request or countdown runs,
                    // and the failing and cancel callbacks of registerSendVCode put it back to 60.
                    if (timeClockCount == 60){
                        timeClockCount--;
                        registerSendVCode();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return under this request code is handled, and the result must carry
        // the user under the login_or_reg_user key, because toLoginSuccess dereferences it.
        if (requestCode == REQ_CODE_VERIFY_CODE && resultCode == RESULT_OK) {
            User user = (User) data.getSerializableExtra("login_or_reg_user");
            toLoginSuccess(user);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 验证用户名(手机号)是否存在
     */
    public void isUserNameExist(final String userName) {
        // Posts the name to the username-exists endpoint; the outcome reaches handleMessage as one
        // of the two USERNAME messages or as a failure toast, and no dialog is shown though
        // cancelProgress still posts a dismiss.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("username", userName);
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_IS_USERNAME_EXIST, paramMap,
                null, new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        LogUtil.d(TAG,
                                "isUserNameExist launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG,
                                "isUserNameExist interpret!!! json : " + json);
                        ResponseBean res = JsonUtil.getResponseBean(json);
                        // A code of 0 only means the request worked; the answer lies in the
                        // boolean exist field, and a response without that field is shown as a
                        // registration failure.
                        if (res.getCode() == 0) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                if (obj.has("exist")) {
                                    if (obj.getBoolean("exist")) {
                                        mHandler.obtainMessage(
                                                MSG_ID_USERNAME_IS_EXIST).sendToTarget();
                                    } else {
                                        mHandler.obtainMessage(
                                                MSG_ID_USERNAME_IS_NOTEXIST).sendToTarget();
                                    }
                                } else {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册失败").sendToTarget();
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged, so the user sees no message for
                                // it.
                                e.printStackTrace();
                                LogUtil.d(TAG, "username resiter exception");
                            }
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册失败").sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "isUserNameExist cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkException) {
                        // Network errors and a missing network each become a toast from a string
                        // resource, and the sidInvalid callback is empty in every request of this
                        // class.
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                    }
                });
    }

    /**
     * 用户注册绑定图书馆
     */
    public void registerBindLibrary() {
        // Needs registerServerRespose from an earlier registerRequestServer call; without it a
        // toast asks for a code first and nothing is sent.
        if (registerServerRespose == null){
            Toast.makeText(getApplicationContext() ,"请先获取验证码" ,Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        // The library id comes from the intent extra read in init, and the sid is converted to
        // text from the registration response.
        paramMap.put("libraryId", mLibraryInfo.getId());
        paramMap.put("sid", "" + registerServerRespose.getObj().getSid());
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.registerBindLibrary, paramMap, null,
                new JSONInterpret() {
                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "加载中...").sendToTarget();
                        LogUtil.d(TAG,
                                "registerBindLibrary launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG,
                                "registerBindLibrary interpret!!! json : " + json);
                        // Code 0 counts as success, -1 shows the server's own message, and any
                        // other code looks up a tip.
                        registerBindLibraryRespose = new Gson().fromJson(json, RegisterBindLibraryRespose.class);
                        if (registerBindLibraryRespose.getCode() == 0) {
                            // When the response has data, its display name replaces the library's
                            // before the library is saved.
                            if (registerBindLibraryRespose.getData() != null) {
                                mLibraryInfo.setShowName(registerBindLibraryRespose.getData().getShowName());
                            }
                            // Saves the library, the bound mobile as account, the sid, user id and
                            // user name from the registration response, then starts the expiry
                            // check and gives it mHandler for its result.
                            PreferencesCommons saveHelper = PreferencesCommons.getInstance(getApplicationContext());
                            saveHelper.saveLibraryInfo(mLibraryInfo);
                            saveHelper.saveAccount(registerServerRespose.getObj().getBinding_mobile());
                            saveHelper.saveSid(registerServerRespose.getObj().getSid());
                            saveHelper.saveUserId(registerServerRespose.getObj().getUser_id());
                            saveHelper.saveUserName(registerServerRespose.getObj().getUser_name());
                            SplashUI.isLibExpire(mContext, mPreferencesCommons.getLibraryId(), mHandler);
                        } else if (registerBindLibraryRespose.getCode() == -1) {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, registerBindLibraryRespose.getMessage()).sendToTarget();
                        } else {
                            // Codes that ResponseCode has no tip for fall back to the generic
                            // registration-failed text.
                            String tip = ResponseCode.getErrorMsgTip(registerBindLibraryRespose.getCode());
                            if (tip == null) {
                                tip = "注册失败";
                            }
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, tip).sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "registerBindLibrary cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkException) {
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                    }
                });
    }

    /**
     * 快速注册在服务器注册请求
     */
    public void registerRequestServer(String mobile ,String verifyCode) {
        // userType stays -1 until registerSendVCode succeeds, so the user must request a code
        // first; this guard only shows a toast.
        if (userType == -1){
            Toast.makeText(getApplicationContext() ,"请先获取验证码" ,Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", mobile);
        // use echoes the value the send-code step returned.
        paramMap.put("use", "" + userType);
        paramMap.put("verifyCode" ,verifyCode);
        String url = APIProtocol.quickRegister;
        // A use value of 5 sends the same parameters to the quick login URL instead of quick
        // register; for example, if registerSendVCode stored 5, getSmsCode sent use 5 and this tap
        // posts to quickLogin.
        if (userType ==5 ){
            url = APIProtocol.quickLogin;
        }
        NetworkManager.getInstance(this).asyncPostRequest(url,
                paramMap, null, new JSONInterpret() {
            @Override
            public void launchProgress() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在注册...").sendToTarget();
                LogUtil.d(TAG, "registerRequestServer launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "registerRequestServer interpret!!!");
                // Stored before the code is checked, so registerBindLibrary, called next on
                // success, can read the session fields from it.
                registerServerRespose = new Gson().fromJson(json, RegisterServerRespose.class);
                if (registerServerRespose.getCode() == 0) { //注册成功后绑定图书馆
                    registerBindLibrary();
                } else if (registerServerRespose.getCode() == 9709) {
                    // Codes 9709 and 9724 both give the invalid-code prompt so the user can retype
                    // the SMS code; every other nonzero code gives a generic failure.
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "验证码无效,请重新输入正确的验证码").sendToTarget();
                } else if (registerServerRespose.getCode() == 9724) {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "验证码无效，请重新输入正确的验证码").sendToTarget();
                } else {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册失败").sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "registerRequestServer cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException networkException) {
                networkException.printStackTrace();
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                        .sendToTarget();
            }

            @Override
            public void sidInvalid() {

            }

            @Override
            public void noNetwork() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                        .sendToTarget();
            }
        });

    }
    /**
     * 获取验证码
     */
    public void getVerifyCode() {
        // Requests a code for the phone with use fixed at 2, unlike getSmsCode which sends
        // userType; success posts a user so the handler can open VerifyMobileUI.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", mEdtMobile.getText().toString());
        paramMap.put("use", "2");
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_VERIFY_CODE, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在获取验证码...").sendToTarget();
                        LogUtil.d(TAG, "getVerifyCode launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getVerifyCode interpret!!! json : " + json);
                        ResponseBean res = JsonUtil.getResponseBean(json);
                        if (res.getCode() == 0) {

                            // The user is built locally from the entered phone and the library id,
                            // not from the response.
                            User user = new User();
                            user.setMobile(mEdtMobile.getText().toString());
                            user.setMobileLibraryId(mLibraryInfo.getId());
                            mHandler.obtainMessage(MSG_ID_GET_VERIFY_CODE_SUCCESS, user).sendToTarget();
                        } else if (res.getCode() == 9716) {
                            // 9716 is shown as the phone already being registered.
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "手机号已被注册，请换手机号或邮箱注册").sendToTarget();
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
                    public void networkException(NetworkException networkException) {
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                    }
                });
    }
    /**
     * 获取短信验证码
     */
    public void getSmsCode() {
        // Second step after registerSendVCode: sends the phone with the use value that step
        // stored, and on success shows a toast and starts the countdown.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", mEdtMobile.getText().toString());
        paramMap.put("use", "" + userType);
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_VERIFY_CODE, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在获取验证码...").sendToTarget();
                        LogUtil.d(TAG, "getSmsCode launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getSmsCode interpret!!! json : " + json);
                        ResponseBean res = JsonUtil.getResponseBean(json);
                        if (res.getCode() == 0) {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "获取验证码成功！").sendToTarget();
                            /* 启动倒计时 */
                            Message message = mHandler.obtainMessage(Constants.MSG_GET_SMS_CODE_CLOCK);
                            // The first tick is delayed 1000 ms, and from then on handleMessage
                            // re-posts each tick itself.
                            mHandler.sendMessageDelayed(message, 1000);
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "获取验证码失败").sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "getSmsCode cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkException) {
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                    }
                });
    }

    /**
     * 获取注册验证码
     */
    public void registerSendVCode() {
        // First step of getting a code: sends the client type, the library name and the phone, and
        // on success chains to getSmsCode.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("clientType", "3");
        paramMap.put("libraryName", mLibraryInfo.getName());
        paramMap.put("mobile" ,mEdtMobile.getText().toString());
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.registerSendVCode, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, "正在获取验证码...").sendToTarget();
                        LogUtil.d(TAG, "registerSendVCode launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "registerSendVCode interpret!!! json : " + json + ",current thread:" + Thread.currentThread());
                        RegisterSendVCodeRespose res = new Gson().fromJson(json, RegisterSendVCodeRespose.class);

                        // Both a zero code and a non-null data block are needed; a zero code with
                        // no data is treated as failure and shows res.getMessage().
                        if (res.getCode() == 0 && res.getData() != null) {
                            // userType must be set before getSmsCode runs, because it reads the
                            // field when building its parameters.
                            userType = res.getData().getUse();
                            getSmsCode();
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, res.getMessage()).sendToTarget();
                            // This failure path, cancelProgress, networkException and noNetwork
                            // all put the count back to 60, so the get-code tap works again.
                            timeClockCount = 60;
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "registerSendVCode cancelProgress!!!");
                        timeClockCount = 60;
                    }

                    @Override
                    public void networkException(NetworkException networkException) {
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();

                        timeClockCount = 60;
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                        timeClockCount = 60;
                    }
                });
    }

    /**
     * 用户注册
     */
    private void doEmailRegist() {
        // Registers the email typed into mEdtMobile for this library; success needs both code 0
        // and a user parsed from the response, and it ends in toLoginSuccess through
        // MSG_ID_EMAIL_REGIST_SUCCESS.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("email", mEdtMobile.getText().toString());
        paramMap.put("library_id", mLibraryInfo.getId());
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_REGIST_EMAIL, paramMap,
                null, new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
                        LogUtil.d(TAG, "doEmailRegist launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "doEmailRegist interpret!!!");
                        ResponseBean res = JsonUtil.getResponseBean(json);
                        if (res.getCode() == 0) {
                            // A null user from a zero-code response is shown as reg_failed rather
                            // than as success.
                            User user = User.fromJsonByObj(json);
                            if (user == null) {
                                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.reg_failed))
                                        .sendToTarget();
                            } else {
                                mHandler.obtainMessage(MSG_ID_EMAIL_REGIST_SUCCESS, user)
                                        .sendToTarget();
                            }
                        } else if (res.getCode() == 9707) {
                            // 9707 and 9802 map to their own string resources, and any other
                            // nonzero code shows reg_failed.
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.reg_user_exist))
                                    .sendToTarget();
                        } else if (res.getCode() == 9802) {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_VERIFY_input_error))
                                    .sendToTarget();
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.reg_failed))
                                    .sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "doEmailRegist cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkException) {
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                    }
                });
    }

    /**
     * 校验邮箱已否存在
     */
    protected void testEmailExist(final String email) {
        // Works like isUserNameExist: code 0 plus the exist field choose between
        // MSG_ID_EMAIL_IS_EXIST and MSG_ID_EMAIL_IS_NOTEXIST, and the latter leads to
        // doEmailRegist.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("email", email);
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_IS_EMAIL_EXIST, paramMap, null,
                new JSONInterpret() {
                    @Override
                    public void launchProgress() {
                        LogUtil.d(TAG, "testEmailExist launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "testEmailExist interpret!!! json : " + json);
                        ResponseBean res = JsonUtil.getResponseBean(json);
                        if (res.getCode() == 0) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                if (obj.has("exist")) {
                                    if (obj.getBoolean("exist")) {
                                        mHandler.obtainMessage(MSG_ID_EMAIL_IS_EXIST).sendToTarget();
                                    } else {
                                        mHandler.obtainMessage(MSG_ID_EMAIL_IS_NOTEXIST).sendToTarget();
                                    }
                                } else {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册失败").sendToTarget();
                                }
                            } catch (JSONException e) {
                                // As in the username check, a parse error is only logged and no
                                // toast appears.
                                e.printStackTrace();
                                LogUtil.d(TAG, "email resiter exception");
                            }
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "注册失败").sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "testEmailExist cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkException) {
                        networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error))
                                .sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {

                    }

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network))
                                .sendToTarget();
                    }
                });
    }

    /**
     * 注册成功的收尾操作
     *
     * @param user
     */
    private void toLoginSuccess(User user) {
        // Shared end of the email path and the VerifyMobileUI path: user must be non-null; its
        // sid, id and name are saved with the library, startup is reported, and the expiry check
        // is given mHandler for its result.
        mPreferencesCommons.saveSid(user.getSid());
        mPreferencesCommons.saveUserId(user.getUserId());
        mPreferencesCommons.saveUserName(user.getUserName());
        mPreferencesCommons.saveLibraryInfo(mLibraryInfo);
        ReportAgent.onAppStartup(mContext);
        SplashUI.isLibExpire(mContext, mPreferencesCommons.getLibraryId(), mHandler);


    }


}

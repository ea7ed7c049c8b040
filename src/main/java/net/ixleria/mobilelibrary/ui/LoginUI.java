/*
 * Runs the login screen, which has two modes: a personal account with username and password, or a
 * library card tied to a school picked on another screen. A login request hands the returned User
 * to mHandler, which chains verifyLibrary, then getLibraryInfo if the user has no mobile library
 * id, then stores the session and asks SplashUI.isLibExpire for the result that decides whether to
 * open the main screen. Every network callback reports back only by posting messages to mHandler,
 * which shows and closes the loading dialog, shows toasts and moves the chain on. The steps share
 * mLoginType, mFromPreSchool, mLibraryInfo and veryifyLibraryRespose, so each step reads what an
 * earlier step wrote.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.lib.net.ZxNetworkManager;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.User;
import net.ixleria.mobilelibrary.bean.VeryifyLibraryRespose;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.player.StringUtils;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.protocol.ResponseCode;
import net.ixleria.mobilelibrary.sidbar.CharacterSortModel;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.FormatUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 登陆模块
 */
public class LoginUI extends BaseActivity implements View.OnClickListener {

    private final static int REQ_CODE_REGISTER = 1;// 打开注册登入页面
    /**
     * Request code for SchoolSelectActivity; its result fills mFromPreSchool in onActivityResult.
     */
    public static final int REQ_CODE_SELECT_SCHOOL = 3;
    /**
     * These message ids, verify_library_success and the shared Constants ids must all differ,
     * because mHandler picks its action only by msg.what.
     */
    private final static int MSG_ID_LOGIN_SUCCESS = 0x05;// 登入成功
    private static final int MSG_ID_VERIFY_LIBRARY_SUCCESS = 0x06;// 登陆成功
    private static final int MSG_ID_APPCARD_LOGIN_SUCCESS = 0x07;// 借阅卡号登陆成功
    /**
     * 跳转到LoginUI,关闭LoginUI
     */
    private static LoginUI instance = null;

    private EditText mEdtAccount;
    private EditText mEdtAccountw;
    private EditText mEdtPassword;
    private EditText mEdtPasswordw;
    private TextView mEdtSchoolw;
    private TextView mBtnRetrievePassword;
    private CheckBox mCheckBoxSaveAccountAndPass;
    private LinearLayout mFirstTabRl;
    private LinearLayout mEditPWLl;
    private LinearLayout mLoginEdtAccountwLl;
    private LinearLayout mSecondTabRl;
    private TextView mBtnGoToRegister;
    private TextView mBtnLogin;
    private TextView mLibAccountTipTv;
    private TextView mSwitchLoginTv;
    /**
     * School chosen on the school selection screen; it stays null until a result comes back, and
     * it supplies the request fields and the card-only login mode (type 2).
     */
    private CharacterSortModel mFromPreSchool;
    private Button mBtnLoginw;
    private CheckBox mClauseCb;
    private TextView mClauseTv;

    /**
     * Outer message id for a passed library check; its obj is another Message that carries the
     * User and the original login message id.
     */
    private static final int verify_library_success = 0x65;
    /**
     * Written by getLibraryInfo and saved to preferences by the MSG_ID_VERIFY_LIBRARY_SUCCESS
     * case, so that case needs this set first whenever the user had no mobile library id.
     */
    private LibraryInfo mLibraryInfo;
    private CustomAlertDialogNoTitle alertDialog;

    private final static int PERSONAL_LOGIN_TYPE = 1; //个人登录
    private final static int LIBRARY_LOGIN_TYPE = 2; //馆登录
    /**
     * Chooses both the visible form and which login request the login button sends; only the
     * switch link changes it, and switchLoginPageByType redraws the form after each change.
     */
    private int mLoginType = PERSONAL_LOGIN_TYPE;

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so every
     * case runs on the main thread even when the network callbacks post from elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_LOGIN_SUCCESS:
                    toLoginSuccess(msg);
                    break;
                // Final step of a login: save the session values and library info, report app
                // start, then start the expiry check.
                case MSG_ID_VERIFY_LIBRARY_SUCCESS:
                    User user = (User) msg.obj;
                    mPreferencesCommons.saveSid(user.getSid());
                    mPreferencesCommons.saveUserId(user.getUserId());
                    mPreferencesCommons.saveUserName(user.getUserName());
                    mPreferencesCommons.saveLibraryInfo(mLibraryInfo);
                    ReportAgent.onAppStartup(mContext);

                    // mHandler is passed in so that the expiry result can come back to the case
                    // below as an Integer in msg.obj.
                    SplashUI.isLibExpire(mContext, mPreferencesCommons.getLibraryId(),mHandler);
                    break;
                // 1 clears the stored account, library info, sid, user id and password and keeps
                // the user on this screen; 2 opens the next screen; any other value shows the
                // network error toast.
                case 16:
                    // 图书馆是否过期的检查结果
                    mDialog.close();
                    ((MobileLibraryApp) getApplication()).isLibExpire = (Integer) msg.obj;
                    // The value is also stored on the application object before it is tested, so
                    // later screens can read it.
                    if (1 == (Integer) msg.obj) {
                        //已经过期
                        ToastFactory.showToast(mContext, "图书馆信息已经过期请重新绑定");
                        PreferencesCommons spCommon = PreferencesCommons.getInstance(getApplicationContext());
                        spCommon.cleanAccount();
                        spCommon.cleanLibraryInfo();
                        spCommon.cleanSid();
                        spCommon.cleanUserId();
                        spCommon.cleanPassword();
                    } else if (2 == (Integer) msg.obj) {
                        //销毁当前activity
                        goToMain();
                    } else {
                        ToastFactory.showToast(mContext, getString(R.string.net_error));
                    }
                    break;
                //进入系统
                case MSG_ID_APPCARD_LOGIN_SUCCESS:
                    // A card login takes the same verification path as a personal login; the only
                    // difference is that it shows a success toast first.
                    ToastFactory.showToast(mContext, getString(R.string.personal_login_success));
                    toLoginSuccess(msg);
                    break;
                case Constants.MSG_ID_SHOW_DIALOG:
                    // 显示加载框
                    mDialog.show((String) msg.obj);
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:
                    // 关闭加载框
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    // 提示信息
                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));
                    break;
                case Constants.MSG_ID_SHOW_REGISTER_DIALOG:
                    showRegisterDialog();
                    break;
                // Java matches case labels by value, not by order, so the verify_library_success
                // case after default is still reached.
                default:
                    break;

                // Unwraps the inner message built in verifyLibrary, whose what is still
                // MSG_ID_LOGIN_SUCCESS or MSG_ID_APPCARD_LOGIN_SUCCESS.
                case verify_library_success:
                    Message msg2 = (Message) msg.obj;
                    toLoginSuccessNew(msg2);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last parsed library check response; getLibraryInfo reads its showName afterwards, so it must
     * be assigned before getLibraryInfo runs.
     */
    VeryifyLibraryRespose veryifyLibraryRespose;

    /**
     * Both login kinds land here with the User in msg.obj; msg.what is passed on so the later step
     * knows which login message started the chain.
     */
    private void toLoginSuccess(Message msg) {
        User user = (User) msg.obj;

        verifyLibrary(user, msg.what);
    }

    /**
     * 图书馆验证通过后,没有图书馆ID时先获取图书馆信息,否则直接保存用户信息
     */
    private void toLoginSuccessNew(Message msg) {
        User user = (User) msg.obj;
        if (TextUtil.isEmpty(user.getMobileLibraryId())) {
            getLibraryInfo(user);
        }else {
            // Removes any still-queued message with the original login id and this same User
            // object, so only the verified path goes on.
            mHandler.removeMessages(msg.what, msg.obj);
            mHandler.obtainMessage(MSG_ID_VERIFY_LIBRARY_SUCCESS, user).sendToTarget();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ui);
        findView();
        init();
        // Saved only after the views are set up, so close() can finish this screen from elsewhere.
        instance = this;
    }

    /**
     * Does nothing when no instance has been created; any exception thrown by finish is only
     * printed.
     */
    public static void close() {
        if (instance != null) {
            try {
                instance.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up and wires every view, builds the clickable terms text, then shows the form for the
     * current mode; init relies on these fields, so this runs first.
     */
    private void findView() {
        mBtnRetrievePassword = (TextView) findViewById(R.id.btn_retrieve_password);
        mBtnRetrievePassword.setOnClickListener(this);
        mBtnGoToRegister = (TextView) findViewById(R.id.btn_goto_register);
        mFirstTabRl = (LinearLayout) findViewById(R.id.first_tab_rl);
        mSecondTabRl = (LinearLayout) findViewById(R.id.second_tab_rl);
        mEditPWLl = (LinearLayout) findViewById(R.id.login_psdw_ll);
        mLoginEdtAccountwLl = (LinearLayout) findViewById(R.id.login_edt_accountw_ll);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mLibAccountTipTv = (TextView) findViewById(R.id.tv_library_account_tip);
        mSwitchLoginTv = (TextView) findViewById(R.id.tv_switch_login);
        mEdtAccount = (EditText) findViewById(R.id.edt_account);
        mEdtAccountw = (EditText) findViewById(R.id.edt_accountw);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);
        mEdtPasswordw = (EditText) findViewById(R.id.edt_passwordw);
        mEdtSchoolw = (TextView) findViewById(R.id.edt_schoolw);
        mBtnGoToRegister.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mSwitchLoginTv.setOnClickListener(this);
        mCheckBoxSaveAccountAndPass = (CheckBox) findViewById(R.id.check_box_save_account_and_pass);
        mCheckBoxSaveAccountAndPass.setOnClickListener(this);
        findViewById(R.id.login_chkb_save_account_ll).setOnClickListener(this);
        findViewById(R.id.login_school_select_rl).setOnClickListener(this);
        mClauseCb = (CheckBox) findViewById(R.id.cb_clause);
        mClauseTv = (TextView) findViewById(R.id.tv_clause);
        // CompoundButton.setChecked does nothing when the state is unchanged, so setting the same
        // value again inside this callback does not call it again; in effect it only logs each
        // change.
        mClauseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "clause isChecked=" + isChecked);
                if (isChecked) {
                    mClauseCb.setChecked(true);
                } else {
                    mClauseCb.setChecked(false);
                }
            }
        });
        // ClickableSpan gets no touch events without LinkMovementMethod on the TextView.
        mClauseTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The span ranges below are fixed character offsets into this trimmed resource text, so
        // they must be moved whenever the text changes; an end past the text length makes setSpan
        // throw.
        String clauseStr = mClauseTv.getText().toString().trim();
        // Three links: characters 9 up to 15 and 15 up to 23 open two documents, and 24 up to the
        // end opens the third; with a 30-character text the last link covers indexes 24 to 29.
        SpannableStringBuilder clauseStyle = new SpannableStringBuilder(clauseStr);
        clauseStyle.setSpan(new CommonClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.startWebView(LoginUI.this, R.string.user_agreement, R.string.user_agreement_url, true);
            }
        }), 9, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        clauseStyle.setSpan(new CommonClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.startWebView(LoginUI.this, R.string.user_policy, R.string.user_policy_url, true);
            }
        }), 15, 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        clauseStyle.setSpan(new CommonClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.startWebView(LoginUI.this, R.string.user_kids_policy, R.string.user_kids_policy_url, true);
            }
        }), 24, clauseStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Colours the same three ranges as the click spans, so each visible colour matches a
        // clickable area.
        clauseStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_select_text_color)),
                9, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        clauseStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_select_text_color)),
                15, 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        clauseStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_select_text_color)),
                24, clauseStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mClauseTv.setText(clauseStyle);
        // Called here so the first layout already matches the starting mode, which is personal.
        switchLoginPageByType();
    }

    /**
     * Fills the personal form from preferences; a saved password exists only when the save
     * checkbox was on at the last successful personal login.
     */
    private void init() {
        mEdtAccount.setText(mPreferencesCommons.getAccount());
        mEdtPassword.setText(mPreferencesCommons.getPassword());
        mCheckBoxSaveAccountAndPass.setChecked(mPreferencesCommons.getLoginCheckedState());
    }

    /**
     * Shows one of the two form blocks; the register link only applies in personal mode and the
     * library tip only in library mode, and the switch label names the other mode.
     */
    private void switchLoginPageByType() {
        if (mLoginType == PERSONAL_LOGIN_TYPE) {
            mFirstTabRl.setVisibility(View.VISIBLE);
            mSecondTabRl.setVisibility(View.GONE);
            mBtnGoToRegister.setVisibility(View.VISIBLE);
            mLibAccountTipTv.setVisibility(View.GONE);
            mSwitchLoginTv.setText(getResources().getString(R.string.use_library_account_login));
        } else if (mLoginType == LIBRARY_LOGIN_TYPE) {
            mFirstTabRl.setVisibility(View.GONE);
            mSecondTabRl.setVisibility(View.VISIBLE);
            mBtnGoToRegister.setVisibility(View.GONE);
            mLibAccountTipTv.setVisibility(View.VISIBLE);
            mSwitchLoginTv.setText(getResources().getString(R.string.use_personal_account_login));
        }
    }

    /**
     * Opens the main screen if the permission notice has already been handled and the notice
     * screen if not, then finishes this screen in either case.
     */
    private void goToMain() {
        if (PreferencesCommons.getInstance(this).getPermissionNotice()) {
            Intent mainIntent = new Intent(mContext, MainUI.class);
            mContext.startActivity(mainIntent);
        } else {
            Intent mainIntent = new Intent(mContext, PermissionNoticeActivity.class);
            mContext.startActivity(mainIntent);
        }
        finish();
    }

    /**
     * Sends each click to its action by view id; validation for the login button happens here,
     * before any request is made.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_goto_register) {
            Intent intent = new Intent(mContext, PublicLoginUI.class);
            startActivityForResult(intent, REQ_CODE_REGISTER);
        } else if (viewId == R.id.btn_retrieve_password) {
            startActivity(new Intent(mContext, RetrievePasswordUI.class));
        } else if (viewId == R.id.btn_login) {
            // 登录
            if (mLoginType == PERSONAL_LOGIN_TYPE) {
                // Personal checks go in order: account not empty, password accepted by
                // FormatUtil.verifyPass, terms box checked; the first check that fails stops the
                // login.
                if (TextUtil.isEmpty(mEdtAccount.getText().toString())) {
                    ToastFactory.showToast(mContext, "请输入个人用户名或手机号");
                    return;
                }
                if (FormatUtil.verifyPass(mContext, mEdtPassword.getText().toString())) {
                    if (!mClauseCb.isChecked()) {
                        Toast.makeText(this, getString(R.string.policy_agreement_check_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    doLogin(mEdtAccount.getText().toString(), mEdtPassword.getText().toString());
                }
            } else if (mLoginType == LIBRARY_LOGIN_TYPE) {
                if (TextUtil.isEmpty(mEdtSchoolw.getText().toString())) {
                    ToastFactory.showToast(mContext, getString(R.string.personal_please_select_school));
                    return;
                }
                if (TextUtil.isEmpty(mEdtAccountw.getText().toString())) {
                    ToastFactory.showToast(mContext, getString(R.string.personal_please_input_borrow_account));
                    return;
                }
                // Type 2 schools log in with the card number alone, so the password check is
                // skipped and an empty password is sent, which doAppCardLogin leaves out of the
                // request.
                if (mFromPreSchool.getStuLoginType() == 2) {//只要输入借阅账号
                    if (!mClauseCb.isChecked()) {
                        Toast.makeText(this, getString(R.string.policy_agreement_check_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    doAppCardLogin(mFromPreSchool, mEdtAccountw.getText().toString(), "");
                } else if (FormatUtil.verifyPass(mContext, mEdtPasswordw.getText().toString())) {
                    if (!mClauseCb.isChecked()) {
                        Toast.makeText(this, getString(R.string.policy_agreement_check_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    doAppCardLogin(mFromPreSchool, mEdtAccountw.getText().toString(), mEdtPasswordw.getText().toString());
                }
            }
        } else if (viewId == R.id.login_chkb_save_account_ll) {
            // Tapping the row around the checkbox flips it here and saves the state; tapping the
            // checkbox itself has already flipped it, so the next branch only saves.
            mCheckBoxSaveAccountAndPass.setChecked(mCheckBoxSaveAccountAndPass.isChecked() ? false : true);
            mPreferencesCommons.saveLoginCheckedState(mCheckBoxSaveAccountAndPass.isChecked());
        } else if (viewId == R.id.check_box_save_account_and_pass) {
            mPreferencesCommons.saveLoginCheckedState(mCheckBoxSaveAccountAndPass.isChecked());
        } else if (viewId == R.id.login_school_select_rl) {
            Intent intent = new Intent(mContext, SchoolSelectActivity.class);
            startActivityForResult(intent, REQ_CODE_SELECT_SCHOOL);
        } else if (viewId == R.id.tv_switch_login) {
            // Flips between the two modes; any other value of mLoginType would be left unchanged.
            if (mLoginType == PERSONAL_LOGIN_TYPE) {
                mLoginType = LIBRARY_LOGIN_TYPE;
            } else if (mLoginType == LIBRARY_LOGIN_TYPE) {
                mLoginType = PERSONAL_LOGIN_TYPE;
            }
            switchLoginPageByType();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The register result is ignored; only a school selection changes the screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_REGISTER) {
            } else if (requestCode == REQ_CODE_SELECT_SCHOOL) {
                // Read from the "login_select_school" extra set by the selection screen; a null
                // result leaves the earlier school and form as they were.
                mFromPreSchool = (CharacterSortModel) data.getSerializableExtra("login_select_school");
                if (mFromPreSchool != null) {
                    mEdtSchoolw.setText(mFromPreSchool.getShowName());
                    // The card number and password are cleared because they belonged to the school
                    // that was selected before.
                    mEdtAccountw.setText("");
                    mEdtPasswordw.setText("");
                    if (!StringUtils.isEmpty(mFromPreSchool.getMessage())) {
                        TextView tipTv = (TextView) findViewById(R.id.tv_library_account_tip);
                        tipTv.setText(mFromPreSchool.getMessage());
                    }
                    // Hides the password row for card-only schools, which matches the type 2
                    // branch in onClick.
                    if (mFromPreSchool.getStuLoginType() == 2) {
                        mEditPWLl.setVisibility(View.GONE);
                    } else {
                        mEditPWLl.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the personal login; on code 0 it posts MSG_ID_LOGIN_SUCCESS and keeps the loading
     * dialog open, because verifyLibrary continues the chain.
     */
    private void doLogin(final String username, final String password) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("username", username);
        // The password is sent only after passing through the DES util's encryptBASE64; the plain
        // text is what gets saved locally when the checkbox is on.
        paramMap.put("password", DESEncryptionAndDecryptionUtil.encryptBASE64(password));
        LogUtil.d("username", username);
        ZxNetworkManager.getInstance(LoginUI.this).asyncPostRequest(APIProtocol.URL_LOGIN, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.personal_login_loading)).sendToTarget();
                        LogUtil.d(TAG, "doLogin launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "doLogin interpret!!! json : " + json);
                        ResponseBean responseBean = JsonUtil.getResponseBean(json);
                        User user = User.fromJsonByObj(json);
                        // Only a code 0 response counts as success; every other code closes the
                        // dialog before showing a register prompt or a toast.
                        if (responseBean.getCode() == 0) {
                            mHandler.obtainMessage(MSG_ID_LOGIN_SUCCESS, user).sendToTarget();
                            // Whether the credentials are saved is decided by the checkbox as it
                            // is when the response arrives, not when the login was tapped.
                            if (mCheckBoxSaveAccountAndPass.isChecked()) {
                                mPreferencesCommons.saveAccount(username);
                                mPreferencesCommons.savePassword(password);
                            } else {
                                mPreferencesCommons.cleanAccount();
                                mPreferencesCommons.cleanPassword();
                            }
                        } else if (responseBean.getCode() == 9702) {
                            // 用户名不存在
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            // An unknown user (9702) and a wrong password (9706) both offer the
                            // registration dialog.
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_REGISTER_DIALOG).sendToTarget();
                        } else if (responseBean.getCode() == 9706) {
                            // 密码错误
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_REGISTER_DIALOG).sendToTarget();
                        } else if (responseBean.getCode() == 9705) {
                            // 超过最大绑定数
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_login_max_bind)).sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_login_failed)).sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        LogUtil.d(TAG, "doLogin cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkE) {
                        networkE.printStackTrace();
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }

                    @Override
                    public void noNetwork() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {
                    }
                });
    }

    /**
     * Checks the library for the sid from login; on success it wraps the User and the original
     * message id into a verify_library_success message; on failure of any kind it shows a toast
     * and removes the saved account and password.
     */
    private void verifyLibrary(final User user, final int what) {

        Map<String, String> paramMap = new HashMap<String, String>();
        // Fixed value sent with every check; the sid is the one taken from the login response.
        paramMap.put("clientType", "3");
        paramMap.put("sid", user.getSid());
        ZxNetworkManager.getInstance(LoginUI.this).asyncPostRequest(APIProtocol.verifyLibrary, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.personal_login_loading)).sendToTarget();
                        LogUtil.d(TAG, "verifyLibrary launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "verifyLibrary interpret!!! json : " + json);
                        Gson gson = new Gson();
                        // Stored in the field instead of a local variable, because getLibraryInfo
                        // later uses its showName.
                        veryifyLibraryRespose = gson.fromJson(json, VeryifyLibraryRespose.class);
                        User.fromJsonByObj(json);

                        if (veryifyLibraryRespose.getCode() == 0) {
                            Message message1 = new Message();
                            message1.obj = user;
                            message1.what = what;

                            // The nested message keeps the original what, which toLoginSuccessNew
                            // uses to remove queued duplicates.
                            Message message2 = new Message();
                            message2.obj = message1;
                            message2.what = verify_library_success;
                            mHandler.sendMessage(message2);
                        } else {
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            String msg = null;
                            // Codes 9714 and -1 show the server's own message; other codes use the
                            // ResponseCode lookup, and a null text falls back to the fixed failure
                            // text.
                            if (veryifyLibraryRespose.getCode() == 9714 || veryifyLibraryRespose.getCode() == -1) {
                                msg = veryifyLibraryRespose.getMessage();
                            } else {
                                msg = ResponseCode.getErrorMsgTip(veryifyLibraryRespose.getCode());
                            }
                            if (msg == null) {
                                msg = "登陆失败";
                            }
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, msg).sendToTarget();
                            mPreferencesCommons.cleanAccount();
                            mPreferencesCommons.cleanPassword();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        LogUtil.d(TAG, "verifyLibrary cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException networkE) {
                        // Network errors also clear the saved credentials, in the same way as a
                        // rejected check.
                        networkE.printStackTrace();
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                        mPreferencesCommons.cleanAccount();
                        mPreferencesCommons.cleanPassword();
                    }

                    @Override
                    public void noNetwork() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                        mPreferencesCommons.cleanAccount();
                        mPreferencesCommons.cleanPassword();
                    }

                    @Override
                    public void sidInvalid() {
                    }
                });
    }

    /**
     * Sends the library card login built from the selected school; with a null school the method
     * returns without a request or any message.
     */
    private void doAppCardLogin(final CharacterSortModel school, final String appCardNO, String password) {
        if (school != null) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("library_id", String.valueOf(school.getId()));
            paramMap.put("loginWay", String.valueOf(school.getStuLoginType()));
            paramMap.put("libName", school.getName());
            paramMap.put("libShowName", school.getShowName());
            paramMap.put("alreadyRegUserNum", String.valueOf(school.getAlreadyRegUserNum()));
            paramMap.put("allowRegUserNum", String.valueOf(school.getAllowRegUserNum()));
            paramMap.put("appCardNo", appCardNO);
            LogUtil.d("library_id", String.valueOf(school.getId()));
            LogUtil.d("loginWay", String.valueOf(school.getStuLoginType()));
            LogUtil.d("libName", school.getName());
            LogUtil.d("libShowName", school.getShowName());
            LogUtil.d("alreadyRegUserNum", String.valueOf(school.getAlreadyRegUserNum()));
            LogUtil.d("allowRegUserNum", String.valueOf(school.getAllowRegUserNum()));
            LogUtil.d("appCardNo", appCardNO);
            // The password field is sent only when non-empty, which is how card-only logins (type
            // 2) leave it out.
            if (!TextUtil.isEmpty(password)) {
                paramMap.put("password", DESEncryptionAndDecryptionUtil.encryptBASE64(password));
            }
            ZxNetworkManager.getInstance(LoginUI.this).asyncPostRequest(APIProtocol.URL_LOGIN_FOR_APPCARD,
                    paramMap, null, new JSONInterpret() {

                        @Override
                        public void launchProgress() {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.personal_login_loading)).sendToTarget();
                            LogUtil.d(TAG, "doAppCardLogin launchProgress!!!");
                        }

                        @Override
                        public void interpret(String json) {
                            LogUtil.d(TAG, "doAppCardLogin interpret!!! json : " + json);
                            ResponseBean responseBean = JsonUtil.getResponseBean(json);
                            User user = User.fromJsonByObj(json);
                            // The card number is stored as the user name, so the preferences and
                            // later screens show it.
                            user.setUserName(appCardNO);
                            // When the server message gives a non-empty text, each failure branch
                            // shows that text in place of its local default.
                            String errMsg = ResponseBean.getChineseMsg(responseBean.getMessage());
                            if (responseBean.getCode() == 0) {
                                mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_SUCCESS, user).sendToTarget();
                            } else if (responseBean.getCode() == 9702) {
                                // 用户名不存在
                                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                                if (TextUtil.isEmpty(errMsg)) {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                            getString(R.string.personal_borrow_not_exist)).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, errMsg).sendToTarget();
                                }
                            } else if (responseBean.getCode() == 9706) {
                                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                                // Code 9706 is worded by the school's mode: account not found for
                                // card-only schools, wrong input for others; it reads the field
                                // mFromPreSchool, not the school parameter.
                                if (mFromPreSchool.getStuLoginType() == 2) {
                                    // 账号不存在
                                    if (TextUtil.isEmpty(errMsg)) {
                                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                                getString(R.string.personal_borrow_not_exist)).sendToTarget();
                                    } else {
                                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, errMsg).sendToTarget();
                                    }
                                } else {
                                    // 密码错误
                                    if (TextUtil.isEmpty(errMsg)) {
                                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                                getString(R.string.personal_borrow_acct_input_error)).sendToTarget();
                                    } else {
                                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, errMsg).sendToTarget();
                                    }
                                }
                            } else {
                                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                                if (TextUtil.isEmpty(errMsg)) {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                            getString(R.string.personal_login_failed)).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, errMsg).sendToTarget();
                                }
                            }
                        }

                        @Override
                        public void cancelProgress() {
                            LogUtil.d(TAG, "doAppCardLogin cancelProgress!!!");
                        }

                        @Override
                        public void networkException(NetworkException networkE) {
                            networkE.printStackTrace();
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                        }

                        @Override
                        public void noNetwork() {
                            mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                        }

                        @Override
                        public void sidInvalid() {
                        }
                    });
        }
    }

    /**
     * 根据sid获取图书馆详细信息
     */
    private void getLibraryInfo(final User user) {
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("sid", user.getSid());
        ZxNetworkManager.getInstance(mContext).asyncPostRequest(APIProtocol.URL_GETLIBRARY_INFO_BY_SID, paramMap, null, new JSONInterpret() {

            @Override
            public void launchProgress() {
                // The dialog is usually still open from the earlier steps, so it is shown only
                // when it is closed.
                if (!mDialog.isShowing()) {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.personal_login_loading)).sendToTarget();
                }
                LogUtil.d(TAG, "getLibraryInfo launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "getLibraryInfo interpret!!! json : " + json);
                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                if (responseBean.getCode() == 0) {
                    mLibraryInfo = LibraryInfo.fromJsonByObj(json);
                    try {
                        // The display name from the library check replaces the one in the fetched
                        // info; a missing data object throws and is only printed, which keeps the
                        // fetched name.
                        if (null != veryifyLibraryRespose && null != veryifyLibraryRespose.getData().getShowName()) {
                            mLibraryInfo.setShowName(veryifyLibraryRespose.getData().getShowName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mLibraryInfo != null) {
                        LogUtil.d(TAG, "libraryInfo : " + JsonUtil.Object2Json(mLibraryInfo));
                        mHandler.obtainMessage(MSG_ID_VERIFY_LIBRARY_SUCCESS, user).sendToTarget();
                    } else {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_login_failed)).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_login_failed)).sendToTarget();
                }
            }

            @Override
            public void cancelProgress() {
                // Here the dialog is closed in cancelProgress; for a success the handler's expiry
                // case closes it again later.
                mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                LogUtil.d(TAG, "getLibraryInfo cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException networkE) {
                networkE.printStackTrace();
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

    @Override
    public void onBackPressed() {
        // Back only finishes this screen; no exit dialog is shown.
        finish();
    }

    /**
     * The left button closes the dialog and exits through exitAll; the right button only closes
     * the dialog.
     */
    private void showExitDialog() {
        alertDialog = new CustomAlertDialogNoTitle(LoginUI.this);
        alertDialog.show(R.string.dlg_exit_msg, R.string.dlg_exit_left_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                exitAll();
            }
        }, R.string.dlg_exit_right_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * The confirm button opens the same registration screen as the register link, with the same
     * request code.
     */
    private void showRegisterDialog() {
        alertDialog = new CustomAlertDialogNoTitle(LoginUI.this);
        alertDialog.show(R.string.dlg_register_msg, R.string.dlg_register_left_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了“取消”
                alertDialog.dismiss();
            }
        }, R.string.dlg_register_right_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了“确定”
                alertDialog.dismiss();
                Intent intent = new Intent(mContext, PublicLoginUI.class);
                startActivityForResult(intent, REQ_CODE_REGISTER);
            }
        });
    }

    /**
     * Broadcasts the ExitApp action to any receiver registered for it, then finishes this screen.
     */
    public void exitAll() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Closing a dialog that is still open stops its window from outliving the activity.
        super.onDestroy();
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Click span that passes the tap to a listener and draws in the paint's link colour with no
     * underline.
     */
    private class CommonClickableSpan extends ClickableSpan {
        private View.OnClickListener mListener;

        public CommonClickableSpan(View.OnClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (mListener != null) {
                mListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}

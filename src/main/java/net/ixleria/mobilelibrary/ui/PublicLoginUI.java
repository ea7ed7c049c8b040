/*
 * Collects a library public account and password, checks them locally, and sends them to the
 * public-login endpoint. onClick checks for a non-empty account that starts with a letter and a
 * non-empty password before calling doPublicLogin. The network callbacks post to mHandler, which
 * shows dialogs and toasts or, on success, opens RegisterUI with the returned LibraryInfo. When
 * RegisterUI comes back with RESULT_OK, this screen passes that result and its data on to its own
 * caller and finishes. The static helpers for space filtering and account checks hold no state, so
 * other screens can use them.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONObject;

/**
 * 学校公共登录界面
 */
public class PublicLoginUI extends BaseActivity implements View.OnClickListener {

    /**
     * Last created instance, set in onCreate and never cleared; close() finishes it.
     */
    private static PublicLoginUI instance = null;

    /**
     * Links the startActivityForResult call in mHandler to the check in onActivityResult.
     */
    private final int REQ_CODE_REGISTER = 1;

    private static final int MSG_ID_PUBLIC_LOGIN_SUCCESS = 5;

    private TextView mBtnLogin;
    private EditText mEdtAccount;
    private EditText mEdtPassword;

    /**
     * The framework creates activities through a public no-argument constructor; this one adds
     * nothing.
     */
    public PublicLoginUI() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_login_ui);

        findView();
        instance = this;
    }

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
     * 页面控件初始化
     */
    private void findView() {
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mEdtAccount = (EditText) findViewById(R.id.edt_account);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);

        mBtnLogin.setOnClickListener(this);

        // Only the password field gets the no-space filter; the account field accepts spaces,
        // which are trimmed only for the format check.
        setEditTextInhibitInputSpace(mEdtPassword);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 公共登录成功
                case MSG_ID_PUBLIC_LOGIN_SUCCESS:
                    // obj is the LibraryInfo posted from interpret; putting it in an intent extra
                    // means LibraryInfo must match one of putExtra's storable types.
                    LibraryInfo libraryInfo = (LibraryInfo) msg.obj;
                    Intent intent = new Intent(mContext, RegisterUI.class);
                    intent.putExtra("public_account_for_register", libraryInfo);
                    startActivityForResult(intent, REQ_CODE_REGISTER);
                    break;

                // 显示进度条dialog
                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;

                // 关闭进度条dialog
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;

                // 吐司
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));
                    break;

            }
            // The base Handler.handleMessage does nothing, so unknown ids are simply ignored.
            super.handleMessage(msg);
        }

    };

    /**
     * 注册返回携带数据回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other outcome, such as the user leaving RegisterUI without success, keeps this
        // screen open for another attempt.
        if (REQ_CODE_REGISTER == requestCode && RESULT_OK == resultCode) {
            // Forwards RegisterUI's result code and data unchanged, so the screen that started
            // this login receives them.
            setResult(resultCode, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (TextUtil.isEmpty(mEdtAccount.getText().toString())) {
                    ToastFactory.showToast(mContext, "请输入正确的图书馆公共账号");
                } else if (verifyLibName(mContext, mEdtAccount.getText().toString().trim())) {

                    if (TextUtil.isEmpty(mEdtPassword.getText().toString())) {
                        ToastFactory.showToast(mContext, getString(R.string.personal_login_password_input_hint));
                    } else if (verifyLibName(mContext, mEdtAccount.getText().toString().trim())) {
                        doPublicLogin(mEdtAccount.getText().toString(), mEdtPassword.getText().toString());
                    }
                }
                break;
        }
    }

    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an insertion only when it is exactly one space, as a single keystroke
                // produces; pasting "a b" inserts the whole string and keeps its space. Returning
                // null accepts the input unchanged.
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any filters set earlier on this EditText,
        // such as a length limit from the layout, are removed.
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * 验证公共账号是否符合格式
     * 
     * @return true 符合 false不符合
     */
    public static boolean verifyLibName(Context mContext, String libName) {
        boolean isRight = false;
        // Empty input shows a toast and returns false; otherwise only the first character is
        // tested. Example: "lib01" tests "l" and passes; "9lib" tests "9", shows a toast and
        // returns false.
        if (TextUtil.isEmpty(libName)) {
            ToastFactory.showToast(mContext, "请输入正确的图书馆公共账号\n");

        } else if (verifyNameStartWith(libName.substring(0, 1))) {
            isRight = true;
        } else {
            ToastFactory.showToast(mContext, "请输入正确的图书馆公共账号");
        }

        return isRight;
    }

    /**
     * 验证登录名第一个字符是否为符合登录要求 以字母开头
     */
    public static boolean verifyNameStartWith(String str) {
        boolean tag = true;
        // The pattern needs the whole string to be ASCII letters, so with the one-character input
        // from verifyLibName it accepts exactly A–Z and a–z; letters from other scripts fail.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher mat = pattern.matcher(str);
        if (!mat.find()) {
            tag = false;
        }
        return tag;

    }

    private void doPublicLogin(final String account, final String password) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("username", account);
        // The password is sent only after encryptBASE64, while the account goes as typed.
        paramMap.put("password", DESEncryptionAndDecryptionUtil.encryptBASE64(password));

        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_PUBLIC_LOGIN, paramMap, null,
                new JSONInterpret() {

                    @Override
                    public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        e.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }

                    @Override
                    public void launchProgress() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG,
                                getString(R.string.personal_login_loading)).sendToTarget();
                        LogUtil.d(TAG, "doPublicLogin launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "doPublicLogin interpret!!! json : " + json);

                        ResponseBean responseBean = JsonUtil.getResponseBean(json);

                        // Code 0 alone is not enough: the nested obj.code is checked next, and a
                        // value of 1 is treated as wrong credentials.
                        if (responseBean.getCode() == 0) {

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject obj = jsonObject.getJSONObject("obj");
                                int code = Integer.parseInt(obj.getString("code"));
                                if (code == 1) {
                                    mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                            getString(R.string.personal_login_input_error)).sendToTarget();
                                    return;
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            LibraryInfo libraryInfo = LibraryInfo.fromJsonByObj(json);
                            // A LibraryInfo whose id is "0" or empty counts as a failed login even
                            // with code 0; only a real id reaches the success message.
                            if (libraryInfo == null || libraryInfo.getId().equals("0")
                                    || TextUtils.isEmpty(libraryInfo.getId())) {
                                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                        getString(R.string.personal_login_failed)).sendToTarget();
                            } else {
                                mHandler.obtainMessage(MSG_ID_PUBLIC_LOGIN_SUCCESS, libraryInfo).sendToTarget();
                            }
                            // 返回用户名或密码错误
                        } else if (responseBean.getCode() == 9702) {
                            // 9702 and 9706 both give the wrong-credentials toast, 9705 gives the
                            // binding-limit toast, and any other code falls back to the
                            // wrong-credentials toast.
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                    getString(R.string.personal_login_input_error)).sendToTarget();
                        } else if (responseBean.getCode() == 9706) { // 新的用户名或密码错误返回码
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                    getString(R.string.personal_login_input_error)).sendToTarget();
                        } else if (responseBean.getCode() == 9705) {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.personal_login_max_bind))
                                    .sendToTarget();
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                    getString(R.string.personal_login_input_error)).sendToTarget();
                        }
                    }

                    @Override
                    public void cancelProgress() {
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
                        LogUtil.d(TAG, "doPublicLogin cancelProgress!!!");
                    }

                    @Override
                    public void sidInvalid() {
                    }
                });
    }

}

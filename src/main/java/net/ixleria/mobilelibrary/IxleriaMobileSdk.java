/*
 * Singleton SDK entry point that logs a user in with an app card number and an optional password,
 * then reports the result through IxleriaCallback. login builds a form with fixed library details
 * and posts it asynchronously. Each outcome of the request becomes a message to mHandler, which
 * saves session data on success and passes one of the IXLERIA_* codes on failure. The context and
 * callback are static and are replaced on every login call, so only the most recent caller is
 * notified.
 */
package net.ixleria.mobilelibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.User;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.SplashUI;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * SDK入口
 */
public class IxleriaMobileSdk {

	/**
	 * These codes reach IxleriaCallback.loginFail as the Integer payload of
	 * MSG_ID_APPCARD_LOGIN_FAIL.
	 */
	public static final int IXLERIA_USER_NOT_EXIST = 1;
	public static final int IXLERIA_USER_OR_PASSWORD_ERROR = 2;
	public static final int IXLERIA_NETWORK_ERROR = 3;
	public static final int IXLERIA_LOGIN_ERROR = 4;
	private static final int MSG_ID_APPCARD_LOGIN_SUCCESS = 100;
	private static final int MSG_ID_APPCARD_LOGIN_FAIL = 101;

	/**
	 * instance, mContext and mCallback are static, so every caller shares them and each login
	 * overwrites the previous context and callback.
	 */
	private static IxleriaMobileSdk instance = null;
	private static Context mContext;
	private PreferencesCommons mPreferencesCommons;
	private LibraryInfo mLibraryInfo;
	private final String TAG = getClass().getName();

	private static IxleriaMobileSdk.IxleriaCallback mCallback;

	/**
	 * 私有的构造函数
	 */
	private IxleriaMobileSdk() {

	}

	/**
	 * @return the SDK instance
	 */
	public synchronized static IxleriaMobileSdk getInstance() {
		// Because the method is synchronized, threads that race on the first call still get one
		// shared instance.
		if (instance == null) {
			instance = new IxleriaMobileSdk();
		}
		return instance;
	}

	/**
	 * login with the appCardNO and password.
	 */
	public void login(final Context context, final String appCardNO, String password, IxleriaMobileSdk.IxleriaCallback callback) {
		mContext = context;
		mCallback = callback;

		// getLibraryInfo creates the library details only once, so every later login sends the
		// same id and names.
		mLibraryInfo = getLibraryInfo();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("library_id", mLibraryInfo.getId());
		paramMap.put("loginWay", "1");
		paramMap.put("libName", mLibraryInfo.getName());
		paramMap.put("libShowName", mLibraryInfo.getShowName());
		paramMap.put("alreadyRegUserNum", "0");
		paramMap.put("allowRegUserNum", "0");
		paramMap.put("appCardNo", appCardNO);
		// If TextUtil.isEmpty reports the password as empty, the request carries no password key
		// at all.
		if (!TextUtil.isEmpty(password)) {
			paramMap.put("password", DESEncryptionAndDecryptionUtil.encryptBASE64(password));
		}
		NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_LOGIN_FOR_APPCARD, paramMap, null,
				new JSONInterpret() {

                    @Override
					public void launchProgress() {
						LogUtil.d(TAG, "doAppCardLogin launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "doAppCardLogin interpret!!!");
						ResponseBean responseBean = JsonUtil.getResponseBean(json);
						// The User is parsed from the same JSON, and its user name is overwritten
						// with the card number that loginSuccess later saves.
						User user = User.fromJsonByObj(json);
						user.setUserName(appCardNO);
						ResponseBean.getChineseMsg(responseBean.getMessage());
						// Only code 0 counts as success; any code other than 0, 9702 or 9706 maps
						// to IXLERIA_LOGIN_ERROR.
						if (responseBean.getCode() == 0) {
							mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_SUCCESS, user).sendToTarget();
						} else if (responseBean.getCode() == 9702) { // 新用户，需先注册后再登录
							mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_FAIL, IXLERIA_USER_NOT_EXIST).sendToTarget();
						} else if (responseBean.getCode() == 9706) { // 您的用户名或密码错误
							mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_FAIL, IXLERIA_USER_OR_PASSWORD_ERROR).sendToTarget();
						} else {
							mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_FAIL, IXLERIA_LOGIN_ERROR).sendToTarget();
						}
					}

					@Override
					public void cancelProgress() {
						LogUtil.d(TAG, "doAppCardLogin cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						// Both network failure paths report IXLERIA_NETWORK_ERROR, while an
						// invalid sid reports the generic IXLERIA_LOGIN_ERROR.
						mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_FAIL, IXLERIA_NETWORK_ERROR).sendToTarget();
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_FAIL, IXLERIA_NETWORK_ERROR).sendToTarget();
					}

					@Override
					public void sidInvalid() {
						mHandler.obtainMessage(MSG_ID_APPCARD_LOGIN_FAIL, IXLERIA_LOGIN_ERROR).sendToTarget();
					}
				});
	}

	/**
	 * 手动启动SDK的首页.
	 */
	public void openSDKHomeActivity(Context context) {
		mContext = context;
		// Launches MainUI with the given context; login does not have to run first.
		Intent intent = new Intent(mContext, MainUI.class);
		mContext.startActivity(intent);
	}

	private void loginSuccess ( User user) {
		/** 保存用户登录成功的基本信息 */
		mPreferencesCommons = PreferencesCommons.getInstance(mContext);
		mPreferencesCommons.saveSid(user.getSid());
		mPreferencesCommons.saveUserId(user.getUserId());
		mPreferencesCommons.saveUserName(user.getUserName());
		mPreferencesCommons.saveLibraryInfo(mLibraryInfo);

		ReportAgent.onAppStartup(mContext);

		// mHandler is passed along, and its case 16 is the only branch here that clears the stored
		// session.
		SplashUI.isLibExpire(mContext, mLibraryInfo.getId(), mHandler);

	}

	private LibraryInfo getLibraryInfo() {
		if (mLibraryInfo == null) {
			mLibraryInfo = new LibraryInfo();
			mLibraryInfo.setId("15117");
			mLibraryInfo.setName("sdtsgzx");
			mLibraryInfo.setShowName("示范阅览馆");
		}
		return mLibraryInfo;
	}

	/**
	 * Handler() binds to the looper of the thread that creates the instance, so loginSuccess,
	 * loginFail and the preference writes run on that thread, not on the thread of the network
	 * callback.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_ID_APPCARD_LOGIN_SUCCESS:
					User user = (User) msg.obj;
					// The session is saved before the callback runs, so a caller can read the
					// stored sid inside loginSuccess.
					loginSuccess(user);

					mCallback.loginSuccess();
					break;

				case MSG_ID_APPCARD_LOGIN_FAIL:
					mCallback.loginFail((Integer) msg.obj);
					break;

				case 16://判断授权的消息
					// A payload of 1 shows the time-expiry toast and clears the sid, the user id
					// and the library info, but leaves the saved user name in place.
					if (1 == (Integer) msg.obj) {
						ToastFactory.showToast(mContext, mContext.getString(R.string.exit_app_of_time2));
						mPreferencesCommons.cleanSid();
						mPreferencesCommons.cleanUserId();
						mPreferencesCommons.cleanLibraryInfo();
					} else if (2 == (Integer) msg.obj) {
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 用于作为结果返回.
	 */
	public interface IxleriaCallback {

		/**
		 * @param msgId
		 *            错误码
		 *            可以使用本类中定义的常量：
		 *            IxleriaMobileSdk.IXLERIA_USER_OR_PASSWORD_ERROR=2;
		 *            IxleriaMobileSdk.IXLERIA_USER_NOT_EXIST=1;
		 *            IxleriaMobileSdk.IXLERIA_NETWORK_ERROR=3;
		 *            IxleriaMobileSdk.IXLERIA_LOGIN_ERROR=4;
		 */
		void loginFail(int msgId);

		void loginSuccess();
	}
}

/*
 * Persists app settings and login data as key/value pairs in one private SharedPreferences file,
 * behind a single shared instance. getInstance creates that instance with the first Context it
 * receives; doLoadPrefs then opens the preferences and builds a DES helper. The account, password,
 * user id, user name and recommended-list accessors use that helper to encrypt before writing and
 * decrypt after reading. Accessors reopen the preferences whenever mPrefs is null, and every
 * writer calls commit, which writes to disk before returning. Library info is stored as JSON, and
 * canDownload combines the wifi-only setting with the current network type.
 */
package net.ixleria.mobilelibrary.db;

import android.content.Context;
import android.content.SharedPreferences;

import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;

/**
 * application 偏好设置
 */
public class PreferencesCommons {
    /**
     * SharedPreferences名称
     */
    public static final String PREFERENCE_IXLERIA = "PrefsCommons";

    /**
     * Key for the LibraryInfo JSON written by saveLibraryInfo and parsed by getLibraryInfo and
     * getLibraryId.
     */
    public static final String LIBRARY_INFO = "library_info";

    public static final String IS_CHECKED = "ischecked";

    /**
     * ACCOUNT, PASSWORD, USER_ID and USER_NAME hold DES-encrypted text whenever encryption
     * succeeds, so they must be read through their matching getters, not as raw preference
     * strings.
     */
    public static final String ACCOUNT = "account";

    public static final String PASSWORD = "password";

    /**
     * Because this flag lives in preferences, it survives process restarts until
     * setCheckVersionIsRunning(false) is stored.
     */
    public static final String CHECK_VERSION_IS_RUNNING = "check_version_is_running";

    public static final String HAS_NEW_VERSION = "has_new_version";

    public static final String DOWNLOAD_ONLY_WIFI = "download_only_wifi";

    public static final String NEED_REQUEST_ON_HOME = "need_request_on_home";

    public static final String USER_ID = "user_id";

    public static final String USER_NAME = "user_name";

    /**
     * The SID is stored exactly as given, with no encryption, unlike the account fields.
     */
    public static final String SID = "sid";

    /**
     * 推荐专辑的所有的JSON串
     */
    public static final String MAINUI_RECOMMEN_PRODUCTLIST = "recommen_productlist_json";

    /**
     * 是否第一次进入阅读训练界面
     */
    public static final String FIRST_INTO_READING_TRAINING = "first_into_reading_training";

    /**
     * Stays null if its constructor throws in doLoadPrefs. Every encrypt or decrypt call then
     * throws NullPointerException, which the callers' catch blocks absorb.
     */
    private DESEncryptionAndDecryptionUtil mDes;
    /**
     * The Context from the first getInstance call. The singleton keeps it for its whole life and
     * uses it to reopen preferences and to query the network type.
     */
    private Context mContext;
    private static PreferencesCommons mInstance;
    private SharedPreferences mPrefs;
    /**
     * FIRST_RUN, LAST_SAVE_VERSION and OPEN_HARDWARE_SPEED are reachable only through their own
     * accessors, but cleanPrefs still removes them.
     */
    private final String FIRST_RUN = "first_run";// 是否是初次运行
    private final String LAST_SAVE_VERSION = "current_version";// 上次保存的版本号
    private final String OPEN_HARDWARE_SPEED = "open_hardware_speed"; // 是否打开硬件加速

    /**
     * Private, so instances come only from getInstance. doLoadPrefs runs here so that mPrefs and
     * mDes are set before any accessor is used.
     */
    private PreferencesCommons(Context context) {
        mContext = context;
        doLoadPrefs();
    }

    /**
     * Creates the instance on the first call. Later calls return that same instance and ignore
     * their context argument.
     */
    public static PreferencesCommons getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferencesCommons(context);
        }

        return mInstance;
    }

    /**
     * Public so the preferences and DES helper can be reloaded; calling it again replaces both
     * fields.
     */
    public void doLoadPrefs() {
        mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                Context.MODE_PRIVATE);
        // 加密类
        try {
            // A NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
            // Both failures are only logged, which lets the singleton be created even without a
            // working DES helper.
            mDes = new DESEncryptionAndDecryptionUtil("YOUR_DES_KEY");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every key in the file, including the private ones. Afterwards getFirstRun and
     * isFirstIntoReadingTraining report true again, and the wifi-only setting returns to its true
     * default.
     */
    public void cleanPrefs() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.clear();
        prefEditor.commit();
    }

    public boolean getFirstRun() {
        // Reopening on null keeps each accessor working whether or not mPrefs was assigned
        // earlier.
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }

        // Defaults to true, so a fresh install reads as a first run until saveFirstRun stores
        // false.
        return mPrefs.getBoolean(FIRST_RUN, true);
    }

    /**
     * 标记app已不是初次运行
     */
    public void saveFirstRun() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(FIRST_RUN, false);
        prefEditor.commit();
    }

    /**--已选择这个选项，不在提示权限通知框--*/
    public boolean getPermissionNotice() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }

        // Uses an inline key and defaults to false. Only savePermissionNotice sets it to true, and
        // only cleanPrefs removes it.
        return mPrefs.getBoolean("permission_notice", false);
    }

    public void savePermissionNotice() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean("permission_notice", true);
        prefEditor.commit();
    }

    public void saveVersion(String versionName) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString(LAST_SAVE_VERSION, versionName);
        prefEditor.commit();
    }

    public String getLastSaveVersion() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        // Returns an empty string when saveVersion has never been called.
        return mPrefs.getString(LAST_SAVE_VERSION, "");
    }

    /**
     * 保存SID
     *
     * @param sid
     */
    public void saveSid(String sid) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString(SID, sid);
        prefEditor.commit();
    }

    /**
     * 获取SID
     *
     * @return
     */
    public String getSid() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        return mPrefs.getString(SID, "");
    }

    /**
     * 清除SID
     */
    public void cleanSid() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        // Removes only the SID key; the account, password and user id each need their own clean
        // call.
        prefEditor.remove(SID);
        prefEditor.commit();
    }

    public void saveUserId(String userId) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        try {
            // If encryption throws, including when mDes is null, the id is stored as given.
            // getUserId passes whatever is stored to decrypt and returns an empty string whenever
            // decrypt throws.
            prefEditor.putString(USER_ID, mDes.encrypt(userId));
        } catch (Exception e) {
            prefEditor.putString(USER_ID, userId);
            e.printStackTrace();
        }
        prefEditor.commit();
    }

    public String getUserId() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        String account = "";
        try {
            // Any exception from decrypt leaves the result at its empty-string default, so callers
            // never see null from this method.
            account = mDes.decrypt(mPrefs.getString(USER_ID, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }


    public void saveUserName(String userName) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        try {
            // Same encrypt-or-store-as-given pattern as saveUserId.
            prefEditor.putString(USER_NAME, mDes.encrypt(userName));
        } catch (Exception e) {
            prefEditor.putString(USER_NAME, userName);
            e.printStackTrace();
        }
        prefEditor.commit();
    }

    public String getUserName() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        String account = "";
        try {
            account = mDes.decrypt(mPrefs.getString(USER_NAME, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }


    /**
     * 清除用户ID
     */
    public void cleanUserId() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        // Removes only USER_ID; USER_NAME stays stored until cleanPrefs runs.
        prefEditor.remove(USER_ID);
        prefEditor.commit();
    }

    /**
     * 保存学校信息
     *
     * @param libraryInfo
     */
    public void saveLibraryInfo(LibraryInfo libraryInfo) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        // Serialized with JsonUtil.Object2Json and stored without encryption, unlike the account
        // fields.
        prefEditor.putString(LIBRARY_INFO, JsonUtil.Object2Json(libraryInfo));
        prefEditor.commit();
    }

    /**
     * 获取学校信息
     *
     * @return
     */
    public LibraryInfo getLibraryInfo() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        return LibraryInfo.fromJson(mPrefs.getString(LIBRARY_INFO, ""));
    }

    /**
     * 清除学校信息
     */
    public void cleanLibraryInfo() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.remove(LIBRARY_INFO);
        prefEditor.commit();
    }

    /**
     * 获取学校ID
     *
     * @return
     */
    public String getLibraryId() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        // Starts empty and is replaced only when parsing yields an info object with a non-null id,
        // so this method never returns null.
        String libraryId = "";
        LibraryInfo libraryInfo = LibraryInfo.fromJson(mPrefs.getString(LIBRARY_INFO, ""));
        if (libraryInfo != null && libraryInfo.getId() != null) {
            libraryId = libraryInfo.getId();
        }
        return libraryId;
    }

    /**
     * 获取检测版本是否在运行的状态
     *
     * @return
     */
    public boolean checkVersionIsRunning() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        // Defaults to false, so an install that never set the flag reads as not running.
        return mPrefs.getBoolean(CHECK_VERSION_IS_RUNNING, false);
    }

    /**
     * 设置检测版本是否在运行的状态
     */
    public void setCheckVersionIsRunning(boolean isRunning) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(CHECK_VERSION_IS_RUNNING, isRunning);
        prefEditor.commit();
    }

    /**
     * 是否有新版
     *
     * @return
     */
    public boolean hasNewVersion() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        return mPrefs.getBoolean(HAS_NEW_VERSION, false);
    }

    /**
     * 设置有无新版
     *
     * @param isNew 是否有新版
     */
    public void setHasNewVersion(boolean isNew) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(HAS_NEW_VERSION, isNew);
        prefEditor.commit();
    }

    /**
     * 保存登录账号
     *
     * @param account 登录账号
     */
    public void saveAccount(String account) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        try {
            // Encrypted when possible, otherwise stored as given. getAccount returns an empty
            // string whenever decrypt throws on the stored text.
            prefEditor.putString(ACCOUNT, mDes.encrypt(account));
        } catch (Exception e) {
            prefEditor.putString(ACCOUNT, account);
            e.printStackTrace();
        }
        prefEditor.commit();
    }

    /**
     * @return 获取登录账号
     */
    public String getAccount() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        String account = "";
        try {
            account = mDes.decrypt(mPrefs.getString(ACCOUNT, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * 清除账号
     */
    public void cleanAccount() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.remove(ACCOUNT);
        prefEditor.commit();
    }

    /**
     * 获取登录界面的checkbox被勾中状态
     *
     * @return
     */
    public boolean getLoginCheckedState() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        // The catch covers the ClassCastException that SharedPreferences.getBoolean throws when
        // the key holds a non-boolean value; the result then stays true.
        boolean ischecked = true;
        try {
            ischecked = mPrefs.getBoolean(IS_CHECKED, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ischecked;
    }

    /**
     * 保存登录界面的checkbox状态
     */
    public void saveLoginCheckedState(boolean ischecked) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        try {
            // The catch writes true, the same value getLoginCheckedState returns when the key is
            // absent.
            prefEditor.putBoolean(IS_CHECKED, ischecked);
        } catch (Exception e) {
            prefEditor.putBoolean(IS_CHECKED, true);
            e.printStackTrace();
        }
        prefEditor.commit();
    }

    /**
     * 保存密码
     */
    public void savePassword(String password) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        try {
            // Same pattern as saveAccount: encrypted when possible, otherwise stored as given.
            // getPassword returns an empty string whenever decryption throws.
            prefEditor.putString(PASSWORD, mDes.encrypt(password));
        } catch (Exception e) {
            prefEditor.putString(PASSWORD, password);
            e.printStackTrace();
        }
        prefEditor.commit();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        String password = "";
        try {
            password = mDes.decrypt(mPrefs.getString(PASSWORD, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * 清除密码
     */
    public void cleanPassword() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.remove(PASSWORD);
        prefEditor.commit();
    }

    /**
     * 下载只能在wifi网络下运行 默认状态
     *
     * @return
     */
    public boolean checkOnlyByWiFi() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA, Context.MODE_PRIVATE);
        }
        // Defaults to true, so downloads are limited to wifi until setOnlyByWiFi(false) is stored.
        return mPrefs.getBoolean(DOWNLOAD_ONLY_WIFI, true);
    }

    /**
     * 是否仅在wifi下载
     *
     * @param isOnly true:仅在wifi下运行
     */
    public void setOnlyByWiFi(boolean isOnly) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(DOWNLOAD_ONLY_WIFI, isOnly);
        prefEditor.commit();
    }

    /**
     * 是否能下载
     *
     * @return true:能下载
     */
    public boolean canDownload() {
        // Returns true when wifi-only is off, or when NetworkManager.searchNetworkType reports 1.
        // Example: wifi-only on and a result of 0 gives false. With wifi-only off, ||
        // short-circuits and searchNetworkType is not called.
        boolean canOnlyByWiFi = checkOnlyByWiFi(); // 只能在wifi下运行

        // 当前网络是否是wifi
        if (!canOnlyByWiFi || NetworkManager.searchNetworkType(mContext) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 是否第一次进入阅读训练界面
     *
     * @return false:不是第一次
     */
    public boolean isFirstIntoReadingTraining() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA, Context.MODE_PRIVATE);
        }

        // Defaults to true until setNotFirstIntoReadingTraining stores false; cleanPrefs resets it
        // to true.
        return mPrefs.getBoolean(FIRST_INTO_READING_TRAINING, true);
    }

    /**
     * 不是第一次进入阅读训练界面了
     */
    public void setNotFirstIntoReadingTraining() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(FIRST_INTO_READING_TRAINING, false);
        prefEditor.commit();
    }

    public void saveReCommenPduListJson(String json) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        try {
            // Unlike the account setters, this one has no fallback put. If encryption throws, the
            // key keeps its previous value and commit writes nothing new for it.
            prefEditor.putString(MAINUI_RECOMMEN_PRODUCTLIST, mDes.encrypt(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefEditor.commit();
    }

    public String getReCommenPduListJson() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        String productListJson = "";
        try {
            // Returns an empty string whenever decrypt throws, for example when mDes is null.
            productListJson = mDes.decrypt(mPrefs.getString(MAINUI_RECOMMEN_PRODUCTLIST, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productListJson;
    }

    /**
     * 设置是否打开硬件加速
     *
     * @param isOpenHardwareSpeed
     */
    public void setOpenHardwareSpeed(boolean isOpenHardwareSpeed) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(OPEN_HARDWARE_SPEED, isOpenHardwareSpeed);
        prefEditor.commit();
    }

    /**
     * 是否打开硬件加速
     */
    public boolean isOpenHardwareSpeed() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_IXLERIA,
                    Context.MODE_PRIVATE);
        }
        // Defaults to false, so hardware acceleration reads as off until
        // setOpenHardwareSpeed(true) is stored.
        return mPrefs.getBoolean(OPEN_HARDWARE_SPEED, false);
    }
}

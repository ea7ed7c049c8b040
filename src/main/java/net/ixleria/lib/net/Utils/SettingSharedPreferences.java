/*
 * Wraps one SharedPreferences file, named after the app's package, behind a single shared
 * instance. The file and its one Editor are held in static fields and opened by the first
 * getInstance call that has a non-null context. getInstance must therefore run before any other
 * method. Each setter writes through the shared editor and commits synchronously; the getters read
 * the typed keys named in Constants.
 */
package net.ixleria.lib.net.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSharedPreferences {

    private static SettingSharedPreferences spUtil = new SettingSharedPreferences();

    private static SharedPreferences saveInfo;

    private static SharedPreferences.Editor mSaveEditor = null;

    private static Context mContext;

    public static SettingSharedPreferences getInstance(Context context) {
        // The context is replaced on every call, but the file is opened only once, so later calls
        // with another context still use the first file.
        mContext = context;
        if (saveInfo == null && mContext != null) {
            saveInfo = mContext.getSharedPreferences("agent_online_setting_" + CommonUtil.getPackageName(context),
                    Context.MODE_PRIVATE);
            // This one editor serves every setter and clear; commit is called after each change,
            // so nothing waits on a later write.
            mSaveEditor = saveInfo.edit();
        }
        return spUtil;
    }
    public boolean isContainKey(String key) {
        return saveInfo.contains(key);
    }

    public String getString(String key) {
        return saveInfo.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return saveInfo.getString(key, defaultValue);
    }

    public boolean clearItem(String item) {
        mSaveEditor.remove(item);
        // Returns commit's result: true when the change was written to storage.
        return mSaveEditor.commit();
    }

    public boolean clearAllItem() {
        mSaveEditor.clear();
        return mSaveEditor.commit();
    }

    public void setLogMaxSize(long logMaxSize) {
        mSaveEditor.putLong(Constants.LOG_MAX_SIZE, logMaxSize);
        mSaveEditor.commit();
    }

    public long getLogMaxSize() {
        // Gives 1 when no size has ever been stored.
        return saveInfo.getLong(Constants.LOG_MAX_SIZE, 1l);
    }

    public void setFileName(String fileName) {
        mSaveEditor.putString(Constants.FILE_NAME, fileName);
        mSaveEditor.commit();
    }

    public String getFileName() {
        return saveInfo.getString(Constants.FILE_NAME, "");
    }

    public void setPreRecordTime(long preRecordTime) {
        mSaveEditor.putLong(Constants.PRE_RECORD_TIME, preRecordTime);
        mSaveEditor.commit();
    }

    public long getPreRecordTime() {
        // Gives 0 when no time has ever been recorded.
        return saveInfo.getLong(Constants.PRE_RECORD_TIME, 0);
    }

    public void setRecordImei(String recordImei) {
        mSaveEditor.putString(Constants.RECORD_IMEI, recordImei);
        mSaveEditor.commit();
    }

    public String getRecordImei() {
        return saveInfo.getString(Constants.RECORD_IMEI, "");
    }
    public void setResolution(String resolution) {
        mSaveEditor.putString(Constants.RESOLUTION, resolution);
        mSaveEditor.commit();
    }
    public String getResolution() {
        return saveInfo.getString(Constants.RESOLUTION, "");
    }
}

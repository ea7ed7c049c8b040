/*
 * FragmentActivity base with the same setup as BaseActivity. In onCreate it prepares the shared
 * context, loading dialog, database center and preferences, and registers an exit receiver. It
 * reports each resume and pause to ReportAgent under the subclass's simple name. It also creates
 * two empty string-keyed maps, one of fragments and one of booleans, which nothing here fills.
 * mSidInvalid clears the session, user, library info and stored products, then posts to
 * mBaseHandler. That handler shows a dialog and, after two seconds, opens LoginUI and finishes.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.widget.AutoDismissDialog;
import net.ixleria.mobilelibrary.widget.LoadingDialog;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Taken from the runtime class, so every subclass gets its own log tag.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected LoadingDialog mDialog;
    protected DatabaseCenter mDatabaseCenter;
    protected PreferencesCommons mPreferencesCommons;
    /**
     * Both maps are created empty in onCreate and are null before it runs.
     */
    protected Map<String,Fragment> mFragmentMap;
    protected Map<String,Boolean> mNeedRequestMap;
    protected LinearLayout mLayoutLoadingFailed;
    protected LinearLayout mLayoutLoading;
    protected Button mBtnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mDialog = new LoadingDialog(mContext);
        mDatabaseCenter = DatabaseCenter.getInstance(mContext);
        mPreferencesCommons = PreferencesCommons.getInstance(mContext);
        mFragmentMap = new HashMap<String, Fragment>();
        mNeedRequestMap = new HashMap<String, Boolean>();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for BaseActivity's action, so a single exit broadcast finishes activities
        // derived from both base classes.
        intentFilter.addAction(BaseActivity.EXIT_APP_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Takes a View so it can act as a click handler with the same effect as the back key.
     */
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportAgent.onActivityResume(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReportAgent.onActivityPause(this.getClass().getSimpleName());
    }

    @SuppressLint("HandlerLeak")
    private Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // show the session-invalid dialog
                case Constants.MSG_ID_MOBILE_SID_INVALID:
                    showSidInvalidDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public void mSidInvalid() {
        LogUtil.d(TAG, "mSidInvalid ");
        // The null check makes calls made before onCreate do nothing.
        if(mPreferencesCommons != null) {
            mPreferencesCommons.cleanSid();
            mPreferencesCommons.cleanUserId();
            mPreferencesCommons.cleanLibraryInfo();
            mDatabaseCenter.getCategoryControl().deleteAllProducts();
            // Posting the message defers the dialog to the main-thread handler until the session,
            // user, library info and products are cleared.
            mBaseHandler.sendEmptyMessage(Constants.MSG_ID_MOBILE_SID_INVALID);
        }
    }

    private void showSidInvalidDialog() {
        final AutoDismissDialog dialog = new AutoDismissDialog(this);
        dialog.show(R.string.dlg_sid_invalid_msg_one, R.string.dlg_sid_invalid_msg_two);
        // After 2000 ms the dialog is dismissed, LoginUI is started and this activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                startActivity(new Intent(BaseFragmentActivity.this, LoginUI.class));
                BaseFragmentActivity.this.finish();
            }
        }, 2000);
    }

}

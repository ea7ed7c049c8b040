/*
 * Base activity that sets up the shared context, loading dialog, database center and preferences
 * in onCreate. It reports each resume and pause to ReportAgent under the subclass's simple name.
 * It registers a receiver so that a broadcast with EXIT_APP_ACTION finishes the activity, and
 * unregisters it in onDestroy. mSidInvalid clears the stored session data. Through mBaseHandler,
 * it then shows a dialog that opens LoginUI after two seconds and finishes the activity.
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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.widget.AutoDismissDialog;
import net.ixleria.mobilelibrary.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {
    /**
     * BaseFragmentActivity registers for this same action. One broadcast therefore finishes every
     * activity of either base type that is between onCreate and onDestroy.
     */
    public static final String EXIT_APP_ACTION = "ExitApp";
    /**
     * Read from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected LoadingDialog mDialog;
    protected DatabaseCenter mDatabaseCenter;
    protected PreferencesCommons mPreferencesCommons;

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

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EXIT_APP_ACTION);
        // Paired with the unregisterReceiver call in onDestroy. Both are needed for the exit
        // broadcast to reach this activity and then stop reaching it.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Takes a View so it can serve as a click handler that behaves like the back key.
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
        // Before onCreate has run, the preferences are still null and the call does nothing.
        if(mPreferencesCommons != null) {
            mPreferencesCommons.cleanSid();
            mPreferencesCommons.cleanUserId();
            mPreferencesCommons.cleanLibraryInfo();
            mDatabaseCenter.getCategoryControl().deleteAllProducts();
            // The dialog is shown through the handler. It therefore runs on the main thread after
            // the stored data has been cleared.
            mBaseHandler.sendEmptyMessage(Constants.MSG_ID_MOBILE_SID_INVALID);
        }
    }

    private void showSidInvalidDialog() {
        final AutoDismissDialog dialog = new AutoDismissDialog(this);
        dialog.show(R.string.dlg_sid_invalid_msg_one, R.string.dlg_sid_invalid_msg_two);
        // After 2000 ms the dialog is dismissed, the login screen is started and this activity
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                startActivity(new Intent(BaseActivity.this, LoginUI.class));
                BaseActivity.this.finish();
            }
        }, 2000);
    }
}

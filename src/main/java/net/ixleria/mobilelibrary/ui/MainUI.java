/*
 * Hosts three tab fragments in R.id.fl_content and switches between them with hide and show rather
 * than replace, so each fragment is created once and keeps its state. Tab clicks and showTab both
 * call setFragment, which hides every existing fragment and then adds or shows the chosen one in
 * one transaction, and setSelect, which moves the selected state of the icons and labels. After
 * recreation, onCreate picks the restored fragments out of the fragment manager before findView
 * selects tab 0, so they are reused rather than added again. Back opens an exit dialog whose
 * confirm button uploads collected data, broadcasts ExitApp, closes the database and finishes.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.fragment.MyWrongQuestionFragment;
import net.ixleria.mobilelibrary.fragment.TabHomeFragment;
import net.ixleria.mobilelibrary.fragment.TabMineFragment;
import net.ixleria.mobilelibrary.fragment.TabMyStudyFragment;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;

public class MainUI extends BaseActivity implements View.OnClickListener {

    /**
     * Indices shared by setFragment, setSelect and showTab: 0 is home, 1 is my study, 2 is mine,
     * matching layout_tab_1 to layout_tab_3.
     */
    private static final int TAB_INDEX_1 = 0;
    private static final int TAB_INDEX_2 = 1;
    private static final int TAB_INDEX_3 = 2;

    private static MainUI instance = null;

    private ImageView mTabIv1, mTabIv2, mTabIv3;
    private TextView mTabTv1, mTabTv2, mTabTv3;
    // 三个fragment
    private TabHomeFragment mTabHomeFragment;
    private TabMineFragment mTabMineFragment;
    private TabMyStudyFragment mTabMyStudyFragment;

    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still open when the activity goes
     * away.
     */
    private CustomAlertDialogNoTitle mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_home);
        // On restore the fragment manager has already re-attached the tab fragments; without
        // picking them up here, the null fields would make setFragment add second copies on top of
        // them.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TabHomeFragment) {
                    mTabHomeFragment = (TabHomeFragment) fragment;
                } else if (fragment instanceof TabMyStudyFragment) {
                    mTabMyStudyFragment = (TabMyStudyFragment) fragment;
                } else if (fragment instanceof TabMineFragment) {
                    mTabMineFragment = (TabMineFragment) fragment;
                }
            }
        }
        // findView shows tab 0 even after a restore, hiding whichever tab was visible before.
        findView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void findView() {
        mTabIv1 = (ImageView) findViewById(R.id.iv_tab_1);
        mTabIv2 = (ImageView) findViewById(R.id.iv_tab_2);
        mTabIv3 = (ImageView) findViewById(R.id.iv_tab_3);
        mTabTv1 = (TextView) findViewById(R.id.tv_tab_1);
        mTabTv2 = (TextView) findViewById(R.id.tv_tab_2);
        mTabTv3 = (TextView) findViewById(R.id.tv_tab_3);

        findViewById(R.id.layout_tab_1).setOnClickListener(this);
        findViewById(R.id.layout_tab_2).setOnClickListener(this);
        findViewById(R.id.layout_tab_3).setOnClickListener(this);

        // 初始化的时候显示某个fragment;
        setFragment(0);// 显示第一个布局
        setSelect(0); // 第一个Tab被选中
    }

    /**
     * 通过传入下标的方式来设置显示哪一个Fragment
     *
     * @param i Tab下标
     */
    private void setFragment(int i) {
        // Example: with home already added and i = 1 for the first time, the transaction hides
        // home, adds a new TabMyStudyFragment and commits; a later i = 1 hides the others and
        // shows the existing one. An index outside 0 to 2 hides everything and shows nothing.
        FragmentManager fm = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏掉所有的fragment
        hideAllTab(transaction);
        switch (i) {
            case TAB_INDEX_1:
                if (mTabHomeFragment == null) {
                    mTabHomeFragment = new TabHomeFragment();
                    transaction.add(R.id.fl_content, mTabHomeFragment);
                } else {
                    // 如果fragment有，直接显示
                    transaction.show(mTabHomeFragment);
                }
                break;
            case TAB_INDEX_2:
                if (mTabMyStudyFragment == null) {
                    mTabMyStudyFragment = new TabMyStudyFragment();
                    transaction.add(R.id.fl_content, mTabMyStudyFragment);
                } else {
                    // 如果fragment有，直接显示
                    transaction.show(mTabMyStudyFragment);
                }
                break;
            case TAB_INDEX_3:
                if (mTabMineFragment == null) {
                    mTabMineFragment = new TabMineFragment();
                    transaction.add(R.id.fl_content, mTabMineFragment);
                } else {
                    // 如果fragment有，直接显示
                    transaction.show(mTabMineFragment);
                }
                break;
            default:
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * 改变三个Tab的选中状态
     */
    public void setSelect(int selectTabIndex) {
        // 先将所有控件置为未选中状态
        mTabIv1.setSelected(false);
        mTabIv2.setSelected(false);
        mTabIv3.setSelected(false);
        mTabTv1.setSelected(false);
        mTabTv2.setSelected(false);
        mTabTv3.setSelected(false);

        // Every icon and label is cleared first, so exactly one tab ends up selected, or none for
        // an index outside 0 to 2.
        switch (selectTabIndex) {
            // 将当前Tab置为选中状态
            case TAB_INDEX_1:
                mTabIv1.setSelected(true);
                mTabTv1.setSelected(true);
                break;
            case TAB_INDEX_2:
                mTabIv2.setSelected(true);
                mTabTv2.setSelected(true);
                break;
            case TAB_INDEX_3:
                mTabIv3.setSelected(true);
                mTabTv3.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 将所有的Fragment设为隐藏状态
     */
    private void hideAllTab(FragmentTransaction transaction) {
        // Only fragments that already exist are hidden; a null field means that tab has never been
        // added.
        if (mTabHomeFragment != null) {
            transaction.hide(mTabHomeFragment);
        }
        if (mTabMyStudyFragment != null) {
            transaction.hide(mTabMyStudyFragment);
        }
        if (mTabMineFragment != null) {
            transaction.hide(mTabMineFragment);
        }
    }

    /**
     * Public entry point that switches the content and the highlight together, using the same 0 to
     * 2 indices.
     */
    public void showTab(int index) {
        setFragment(index);
        setSelect(index);
    }
    
    @Override
    public void onClick(View v) {
        // Stays 0 for a view id not listed below; in that case only the highlight moves to tab 0
        // and no fragment changes.
        int index = 0;
        switch (v.getId()) {
            case R.id.layout_tab_1:
                setFragment(TAB_INDEX_1);
                index = TAB_INDEX_1;
                break;
            case R.id.layout_tab_2:
                setFragment(TAB_INDEX_2);
                index = TAB_INDEX_2;
                break;
            case R.id.layout_tab_3:
                setFragment(TAB_INDEX_3);
                index = TAB_INDEX_3;
                break;
        }
        setSelect(index);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; leaving happens only through the exit dialog's
        // confirm button.
        showExitDialog();
    }

    private void showExitDialog() {
        mAlertDialog = new CustomAlertDialogNoTitle(this);
        // The left button confirms the exit; the right one only closes the dialog.
        mAlertDialog.show( R.string.dlg_exit_msg, R.string.dlg_exit_left_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                // Starts the upload of collected data before exitAll finishes the activity.
                ReportAgent.tryUploadDataAsync(mContext);
                exitAll();
            }
        }, R.string.dlg_exit_right_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }
    
    /**
     * Broadcasts the ExitApp action, closes the database through the DatabaseCenter singleton and
     * then finishes this activity, in that order.
     */
    public void exitAll() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        DatabaseCenter.getInstance(mContext).closeDB();
        finish();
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
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The wrong-question list is started from this activity, so its result is handed on to
        // the wrong-question page of the "my study" tab, which waits for it.
        if (requestCode == MyWrongQuestionFragment.REQUEST_CODE && mTabMyStudyFragment != null) {
            // Searches the study tab's child fragment manager, because the wrong-question page is
            // nested there, and passes on the same request code, result code and data.
            for (Fragment fragment : mTabMyStudyFragment.getChildFragmentManager().getFragments()) {
                if (fragment instanceof MyWrongQuestionFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is created only when back is pressed, so this is null if back was never
        // pressed.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}

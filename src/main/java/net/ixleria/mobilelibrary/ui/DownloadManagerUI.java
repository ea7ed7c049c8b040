/*
 * Shows the user's locally stored downloads in two swipeable list pages, unfinished and finished,
 * and lets the user pause, resume, retry and delete them. Each page is filled by a QueryTask that
 * reads the download database for the current user off the main thread and then builds a fresh
 * adapter on the main thread. The download library's broadcasts are turned by
 * DowlondRefreshReceiver into messages for mHandler, which updates progress, retries a failed item
 * once, pauses, or unzips finished non-M3U8 content and reloads the shown page. Delete mode is
 * switched by animated bottom bars and mirrored into both adapters. Deletion happens through a
 * confirm dialog for a selection or a popup for one row. The two product lists, isDelModel and
 * requestMap are shared by these paths, and all their UI work runs on the main thread.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.IxleriaUpdateUtil;
import net.ixleria.koolearndownlodlib.IxleriaVideoFileLibParseUtil;
import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADSTATELIBTYPE;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.DownloadAdapter;
import net.ixleria.mobilelibrary.adapter.DownloadFinishAdapter;
import net.ixleria.mobilelibrary.adapter.DownloadManagerAdapter;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.ZipUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.CustomViewPager;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class DownloadManagerUI extends BaseActivity implements View.OnClickListener {

    private CustomViewPager mViewPager;
    private XTabLayout mTabLayout;
    private ArrayList<View> mViews;

    /**
     * The unfinished page is position 0 and the finished page is position 1 in mViews, matching
     * TAB_UNFINISHED and TAB_FINISHED.
     */
    private ListView mUnFinishView;
    private ListView mFinishView;
    /**
     * Each adapter stays null until a QueryTask for its page returns a non-empty list, and it is
     * replaced with a new instance on every such result.
     */
    private DownloadAdapter mUnFinishAdapter;
    private DownloadFinishAdapter mFinishAdapter;

    //数据请求状态记录map
    private HashMap<Integer, Boolean> mNeedQueryMap;

    // 点击删除的时候弹出的对话框
    private PopupWindow mDelPopWindow;
    /**
     * The clickable row inside the delete popup. Its click listener is set again on every popup
     * request, so it acts on the bean from the latest request.
     */
    private LinearLayout dialog_delete_ll;

    // 未完成tab
    public static final int TAB_UNFINISHED = 0;
    //已完成tab
    public static final int TAB_FINISHED = 1;
    /**
     * Shown only while the list of the page in view has at least one product, so the edit and
     * delete controls are hidden for an empty page.
     */
    public FrameLayout mLayoutBottomBar;
    // 编辑模式
    private Button mBtnSelectedAll;
    private Button mBtnDelete;
    private Button mBtnCancel;

    private RelativeLayout mLayoutDelete;
    private RelativeLayout mLayoutDeleteConfirm;
    private ImageView mBtnShowDelete;

    public TextView mTextDelHint;
    /**
     * Message ids 6006 to 6009 are set by DowlondRefreshReceiver from a broadcast's state flag.
     * The other two ids make mHandler show or close the progress dialog.
     */
    private final int MSG_ID_DOWNLOAD_UPDATE = 6006;
    private final int MSG_ID_DOWNLOAD_ERROR = 6007;
    private final int MSG_ID_DOWNLOAD_PAUSE = 6008;
    private final int MSG_ID_DOWNLOAD_FINISH = 6009;
    private final int MSG_ID_SHOW_DIALOG = 6001;
    private final int MSG_ID_CLOSE_DIALOG = 6002;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    private DowlondRefreshReceiver mRefreshReceiver;

    /**
     * Request code for the finished-product detail screen. onActivityResult only reacts to this
     * code.
     */
    private final int REQ_CODE_VIEW_DETAIL_PRODUCT = 1;
    /**
     * Limit on automatic restarts per knowledge id after a download error. With the value 1, each
     * id is restarted at most once.
     */
    private static final int RE_REQUEST_COUNT = 1;

    /**
     * Maps a knowledge id to the number of automatic restarts made after error broadcasts. Entries
     * are never removed while the activity lives.
     */
    private HashMap<String, Integer> requestMap = new HashMap<String, Integer>();

    /**
     * Scans the entries and compares each key with equals, so the result matches
     * requestMap.get(id) except that an absent id gives -1. For example, with {"k1"=1},
     * getCount("k1") returns 1 and getCount("k2") returns -1.
     */
    public int getCount(String id) {
        for (Map.Entry<String, Integer> entry : requestMap.entrySet()) {
            if (entry.getKey().equals(id)) {
                return entry.getValue();
            }
        }
        return -1;
    }

    /**
     * The archive is expected at the cache path plus '/' plus zipName, and it is extracted under
     * the HTML model path followed by path. Extraction errors are printed and swallowed. The
     * finally block deletes the archive whether or not extraction succeeded, so a failed unzip
     * cannot be retried from the same file.
     */
    private void unZip(String zipName, String path) {
        String filePath = CacheConfig.getCachePath(this) + '/' + zipName;
        try {
            ZipUtil.unzip(filePath, CacheConfig.getHtmlModelPath(this) + path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileTools.deleteFile(filePath);
        }
    }

    /**
     * Hands the bean to the shared task manager, with the video directory plus a trailing slash as
     * the target folder.
     */
    private void startDownload(IxleriaKnowledgeUpdateLibBean mBean) {
        IxleriaDownloadLibTaskManager.getInstance().addDownloadTask(this, mBean,
                CacheConfig.getVideoPath(mContext) + "/");
    }

    /**
     * Asks the shared task manager to pause the task for this bean. Progress shown on screen
     * changes only when later broadcasts or local state updates arrive.
     */
    private void pauseDownload(IxleriaKnowledgeUpdateLibBean mBean) {
        IxleriaDownloadLibTaskManager.getInstance().pauseCurrentTask(this, mBean);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated through a theme wrapper, so the page-indicator theme applies to
        // this view tree without changing the activity theme.
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.Theme_PageIndicatorDefaults);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.page_download_manger, null, false);
        setContentView(view);
        // findView must run first because init uses mViewPager and mViews. The receiver is
        // registered only after both pages exist, because its messages refresh them.
        findView();
        init();
        registerRefreshBroadcast();
        initDelPopWindow();
    }

    /**
     * Listens for the download library's task action. Each intent carries the knowledge bean under
     * "content_flag" and a result code under "state_flag".
     */
    private void registerRefreshBroadcast() {
        mRefreshReceiver = new DowlondRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.ixleria.koolearndownloadlib.downloadtask");
        registerReceiver(mRefreshReceiver, filter);
    }

    @Override
    public void onResume() {
        // Clears the flag, so item taps are treated as normal download or detail actions again.
        // The delete bars and the adapters' own mode are not changed here.
        isDelModel = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBack(View view) {
        finish();
    }

    @SuppressLint("InflateParams")
    private void findView() {
        mTabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        mViewPager = (CustomViewPager) findViewById(R.id.view_page_download_manager);
        mLayoutBottomBar = (FrameLayout) findViewById(R.id.layout_bottom_bar);
        mLayoutDelete = (RelativeLayout) findViewById(R.id.layout_delete);
        mLayoutDeleteConfirm = (RelativeLayout) findViewById(R.id.layout_delete_confirm);
        mBtnSelectedAll = (Button) findViewById(R.id.btn_selected_all);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnSelectedAll.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnShowDelete = (ImageView) findViewById(R.id.btn_show_delete);
        mBtnShowDelete.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mTextDelHint = (TextView) this.findViewById(R.id.text_delete_hint);

        // Both pages are inflated here in tab order. DownloadManagerAdapter serves them by index,
        // so a pager position is also a tab constant.
        mViews = new ArrayList<View>();
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        mUnFinishView = (ListView) mLayoutInflater.inflate(R.layout.download_grid_view, null);
        mFinishView = (ListView) mLayoutInflater.inflate(R.layout.hasdownload_grid_view, null);
        mViews.add(mUnFinishView);
        mViews.add(mFinishView);
    }

    @SuppressLint("UseSparseArrays")
    private void init() {
        //初始化请求状态记录
        mNeedQueryMap = new HashMap<Integer, Boolean>();
        // Both tabs start flagged for querying. doInBackground sets the flag back to true whenever
        // a query returns a list, so each page selection runs a new query.
        mNeedQueryMap.put(TAB_FINISHED, true);
        mNeedQueryMap.put(TAB_UNFINISHED, true);

        // The page listener is attached before the tab layout is linked to the pager, so page
        // changes made through the tabs also reach onPageSelected.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setAdapter(new DownloadManagerAdapter(mViews));
        mTabLayout.setupWithViewPager(mViewPager);

        //首次加载未完成数据
        QueryTask queryTask = new QueryTask(TAB_UNFINISHED);
        // Only the unfinished page is loaded at start. The finished page is first loaded when it
        // is selected or when the detail screen returns.
        queryTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Select-all, cancel and delete act on the adapter of
        // the page in view, because paging is locked while delete mode is open.
        int i = v.getId();
        if (i == R.id.btn_back) {
            DownloadManagerUI.this.finish();
        } else if (i == R.id.btn_cancel) {
            // Cancel clears the selection first and then animates out of delete mode.
            if (mViewPager.getCurrentItem() == TAB_UNFINISHED) {
                mUnFinishAdapter.cancelSelectAll();
            } else {
                mFinishAdapter.cancelSelectAll();
            }
            closeDeleteModel();
        } else if (i == R.id.btn_show_delete) {
            openDeleteModel();
        } else if (i == R.id.btn_selected_all) {
            if (mViewPager.getCurrentItem() == TAB_UNFINISHED) {
                mUnFinishAdapter.selectAll();
            } else {
                mFinishAdapter.selectAll();
            }
        } else if (i == R.id.btn_delete) {
            // An empty selection only shows a hint toast. The confirm dialog opens only when at
            // least one item is selected.
            if (mViewPager.getCurrentItem() == TAB_UNFINISHED) {
                if (mUnFinishAdapter.getSelectedList().size() <= 0) {
                    ToastFactory.showToast(DownloadManagerUI.this, getString(R.string.collection_delete_no_selected_hint));
                } else {
                    showDeleteDialog();
                }
            } else {
                if (mFinishAdapter.getSelectedList().size() <= 0) {
                    ToastFactory.showToast(this, getString(R.string.collection_delete_no_selected_hint));
                } else {
                    showDeleteDialog();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Must pair with registerRefreshBroadcast in onCreate. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_VIEW_DETAIL_PRODUCT) {
            // Returning from the detail screen switches to the finished page, which can start a
            // query through onPageSelected. The "refresh" extra forces a reload of that page as
            // well.
            mViewPager.setCurrentItem(1);
            if (data != null) {
                boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) {
                    QueryTask queryTask = new QueryTask(TAB_FINISHED);
                    queryTask.execute();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Locks paging so the page cannot change while items are being selected. The delete button
     * stays disabled until the confirm bar has finished sliding in.
     */
    private void openDeleteModel() {
        mViewPager.setCanScroll(false);
        mBtnDelete.setEnabled(false);
        Animation bottom_out = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_out);
        // setFillAfter keeps each view at the end state of its animation, and the visibility
        // changes in the listener then make that state permanent.
        bottom_out.setFillAfter(true);
        mLayoutDelete.startAnimation(bottom_out);

        Animation bottom_in = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_in);
        bottom_in.setFillAfter(true);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mLayoutDeleteConfirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutDelete.setVisibility(View.GONE);
                mBtnShowDelete.setVisibility(View.GONE);
                mBtnDelete.setEnabled(true);
                // isDelModel becomes true only when the slide-in ends. A tap during the animation
                // still runs the normal download or detail action, even though the adapters
                // already switched at the end of this method.
                isDelModel = true;
                mTextDelHint.setVisibility(View.VISIBLE);
            }
        });
        mLayoutDeleteConfirm.startAnimation(bottom_in);

        Animation top_in = AnimationUtils.loadAnimation(this, R.anim.download_layout_top_in);
        top_in.setFillAfter(true);
        mTextDelHint.startAnimation(top_in);

        // Puts the adapters into delete mode at once, without waiting for the animations.
        setDelModel(true);
    }

    /**
     * Only adapters that already exist receive the flag. An adapter created later by a QueryTask
     * starts in its own default mode.
     */
    public void setDelModel(boolean isDel) {
        if (mUnFinishAdapter != null) {
            mUnFinishAdapter.setDelModel(isDel);
        }
        if (mFinishAdapter != null) {
            mFinishAdapter.setDelModel(isDel);
        }
    }

    /**
     * Read by the item callbacks built in QueryTask to choose between toggling a row's selection
     * and starting its normal action.
     */
    public boolean isDelModel = false;

    /**
     * Reverses openDeleteModel. Cancel stays disabled, and paging stays locked, until the normal
     * bar has slid back in. isDelModel is cleared only at that point.
     */
    private void closeDeleteModel() {
        mBtnCancel.setEnabled(false);
        Animation bottom_in = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_in);
        bottom_in.setFillAfter(true);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mLayoutDelete.setVisibility(View.VISIBLE);
                mBtnShowDelete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDelModel = false;
                mLayoutDeleteConfirm.setVisibility(View.GONE);
                mBtnCancel.setEnabled(true);
                mViewPager.setCanScroll(true);
                mTextDelHint.setVisibility(View.GONE);
            }
        });
        mLayoutDelete.startAnimation(bottom_in);

        Animation bottom_out = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_out);
        bottom_out.setFillAfter(true);
        mLayoutDeleteConfirm.startAnimation(bottom_out);

        Animation top_out = AnimationUtils.loadAnimation(this, R.anim.download_layout_top_out);
        top_out.setFillAfter(true);
        mTextDelHint.startAnimation(top_out);

        setDelModel(false);
    }

    /**
     * The left button confirms and the right button only closes the dialog. Both buttons close the
     * dialog before doing any work.
     */
    private void showDeleteDialog() {
        final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(this);
        alertDialog.show(R.string.download_manager_delete_dlg_msg, R.string.download_manager_delete_dlg_left_btn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                        // On the unfinished page, each selected knowledge is paused, removed from
                        // the database and detached from its product in memory. The list is then
                        // rebound, and any selection that is left is cleared.
                        if (mViewPager.getCurrentItem() == TAB_UNFINISHED) {
                            List<IxleriaKnowledgeUpdateLibBean> removeKnowledges = mUnFinishAdapter.getSelectedList();
                            if (removeKnowledges != null && removeKnowledges.size() > 0) {
                                for (IxleriaKnowledgeUpdateLibBean knowledge : removeKnowledges) {
                                    delUnDownKnowledge(knowledge);
                                }
                                refreshUnFinishUI();
                                if (mUnFinishAdapter.getSelectedList().size() > 0) {
                                    mUnFinishAdapter.cancelSelectAll();
                                }
                            }
                        } else {
                            List<IxleriaProductDownloadLibBean> removeProducts = mFinishAdapter.getSelectedList();
                            if (removeProducts != null && removeProducts.size() > 0) {
                                // On the finished page, the tasks of all selected products are
                                // paused in one call before their records and list entries are
                                // removed.
                                IxleriaDownloadLibTaskManager.getInstance().pauseCurrentTask(DownloadManagerUI.this,
                                        removeProducts);
                                for (IxleriaProductDownloadLibBean product : removeProducts) {
                                    delHasDownLoadBean(product);
                                }
                                mFinishAdapter.notifyDataSetChanged();
                                if (mFinishAdapter.getSelectedList().size() > 0) {
                                    mFinishAdapter.cancelSelectAll();
                                }
                            }
                        }
                        // Delete mode ends after a confirmed delete even when the selection turned
                        // out to be empty.
                        closeDeleteModel();
                    }
                }, R.string.download_manager_delete_dlg_right_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.close();
                    }
                });
    }

    /**
     * Rebinds the adapter to mNoDownProductList before notifying, because QueryTask can replace
     * that list with a new object.
     */
    public void refreshUnFinishUI() {
        if (mUnFinishAdapter != null) {
            mUnFinishAdapter.setData(mNoDownProductList);
            mUnFinishAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses the task, deletes the record for the current user, and then removes the bean from
     * every product whose product id equals the knowledge's parent id. That removal depends on the
     * bean's equals. A product left with no knowledge stays in the list.
     */
    public void delUnDownKnowledge(IxleriaKnowledgeUpdateLibBean knowledge) {
        IxleriaDownloadLibTaskManager.getInstance().pauseCurrentTask(this, knowledge);
        IxleriaDownloadM3u8LibService.getInstance(this).deleteKnowledge(knowledge, mPreferencesCommons.getUserId());
        for (int i = 0; i < mNoDownProductList.size(); i++) {
            IxleriaProductDownloadLibBean productBean = mNoDownProductList.get(i);
            if (productBean != null && knowledge.getParentId().equals(productBean.getProduct_id())) {
                productBean.getmKnowledgeDownloadBeans().remove(knowledge);
            }
        }
    }

    /**
     * Lets an adapter report a delete gesture with the row view and its bean. Each page's listener
     * casts obj to that page's bean type.
     */
    public interface IDelDownLoad {
        void delDownLoadBean(View view, Object obj);
    }

    @SuppressLint("InflateParams")
    public void initDelPopWindow() {
        if (mDelPopWindow == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menu = inflater.inflate(R.layout.dialog_delete, null);
            dialog_delete_ll = (LinearLayout) menu.findViewById(R.id.dialog_delete_ll);
            mDelPopWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDelPopWindow.setFocusable(true);
            mDelPopWindow.setOutsideTouchable(true);
            mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
        }

    }

    /**
     * Does nothing for a null bean. When the popup is already showing it is not moved, but its row
     * still gets a listener for this bean.
     */
    private void showDelDialogUnDownLoad(View parent, final IxleriaKnowledgeUpdateLibBean updateBean) {
        if (updateBean != null) {
            if (mDelPopWindow != null && !mDelPopWindow.isShowing()) {
                // The popup was built with WRAP_CONTENT, so getHeight returns -2 and half of it is
                // -1. For a row 120 px high, offset = 60 - (-1) = 61, and the popup's y becomes
                // the row's window y - 120 + 61, which is 59 px above the row's top.
                int offset = parent.getHeight() / 2 - mDelPopWindow.getHeight() / 2;
                int[] src = new int[2];
                parent.getLocationInWindow(src);
                mDelPopWindow.showAtLocation(parent, Gravity.TOP, src[0], src[1] - parent.getHeight() + offset);
            }
            if (dialog_delete_ll != null) {
                dialog_delete_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Same single-item removal as a confirmed batch delete. The success toast
                        // goes through mHandler as a MSG_ID_SHOW_TOAST message.
                        delUnDownKnowledge(updateBean);
                        refreshUnFinishUI();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.del_success)).sendToTarget();
                        mDelPopWindow.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Replaced by each non-empty unfinished query result. It is also the lock object in
     * DowlondRefreshReceiver and the list mHandler updates with progress.
     */
    private List<IxleriaProductDownloadLibBean> mNoDownProductList = new ArrayList<IxleriaProductDownloadLibBean>();
    /**
     * Replaced by each finished query result that is non-empty, or that is empty while an adapter
     * already exists. Deletions remove entries from it in place.
     */
    private List<IxleriaProductDownloadLibBean> mHasDownProductList = new ArrayList<IxleriaProductDownloadLibBean>();

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Starts a query for the newly selected page when its flag is set. Because
            // doInBackground resets the flags to true, this happens on every selection.
            if (mNeedQueryMap.get(position)) {
                QueryTask queryTask = new QueryTask(position);
                queryTask.execute();
            }

            // The bar is set from the lists as they are before the new query completes.
            // onPostExecute sets it again once the result arrives.
            if (position == TAB_UNFINISHED) {
                if (mNoDownProductList != null && mNoDownProductList.size() > 0) {
                    mLayoutBottomBar.setVisibility(View.VISIBLE);
                } else {
                    mLayoutBottomBar.setVisibility(View.GONE);
                }
            } else {
                if (mHasDownProductList != null && mHasDownProductList.size() > 0) {
                    mLayoutBottomBar.setVisibility(View.VISIBLE);
                } else {
                    mLayoutBottomBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Loads one page's products in doInBackground and rebuilds that page in onPostExecute. The
     * progress dialog spans the whole query, from onPreExecute to onPostExecute.
     */
    class QueryTask extends AsyncTask<Void, Void, List<IxleriaProductDownloadLibBean>> {
        private int mCurrentTab;

        public QueryTask(int currentTab) {
            this.mCurrentTab = currentTab;
        }

        @Override
        protected void onPostExecute(List<IxleriaProductDownloadLibBean> result) {
            if (mCurrentTab == TAB_UNFINISHED) {
                if (result != null && result.size() > 0) {
                    Log.i("=====", "本地未完成数量= " + result.size());
                    // The old list object is emptied before the new result replaces it. The new
                    // adapter then holds the result list itself.
                    mNoDownProductList.clear();
                    mNoDownProductList = result;
                    mUnFinishAdapter = new DownloadAdapter(getApplicationContext(), mNoDownProductList);
                    mUnFinishAdapter.setCallBack(new OnGridItemControlListener<IxleriaKnowledgeUpdateLibBean>() {

                        @Override
                        public void onViewDetail(int position, final IxleriaKnowledgeUpdateLibBean downloadBean,
                                                 boolean isSelected) {
                            // In delete mode a tap only flips the row's selection, keyed by
                            // knowledge id.
                            if (isDelModel) {
                                mUnFinishAdapter.refreshDeleteMap(downloadBean.getKnowledge_id(), !isSelected);
                                return;
                            }
                            // A LOADING or WAIT item is paused, and its row shows PAUSE at once
                            // without waiting for a broadcast. Items in any other state not listed
                            // below are ignored.
                            if (downloadBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.LOADING.value
                                    || downloadBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.WAIT.value) {
                                pauseDownload(downloadBean);
                                mUnFinishAdapter.setDownloadState(downloadBean.getKnowledge_id(),
                                        VIDEODOWNLOADSTATELIBTYPE.PAUSE.value);
                            } else if (downloadBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value
                                    || downloadBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.NORMAL.value
                                    || downloadBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.ERROR.value) {
                                // PAUSE, NORMAL and ERROR items restart only when a network type
                                // is found and the user's download setting allows it. Otherwise a
                                // toast explains why nothing started.
                                if (NetworkManager.searchNetworkType(DownloadManagerUI.this) == 0) {
                                    ToastFactory.showToast(DownloadManagerUI.this, getString(R.string.no_network));
                                } else {
                                    if (mPreferencesCommons.canDownload()) {
                                        startDownload(downloadBean);
                                        // 将要下载的bean的状态修改
                                        mUnFinishAdapter.setDownloadState(downloadBean.getKnowledge_id(),
                                                VIDEODOWNLOADSTATELIBTYPE.LOADING.value);
                                    } else {
                                        ToastFactory.showToast(DownloadManagerUI.this,
                                                getString(R.string.download_only_wifi));
                                    }
                                }
                            }
                        }
                    });
                    mUnFinishAdapter.setDelListener(new IDelDownLoad() {

                        @Override
                        public void delDownLoadBean(View v, Object obj) {
                            // The adapter's delete gesture opens the popup for that single
                            // knowledge.
                            showDelDialogUnDownLoad(v, (IxleriaKnowledgeUpdateLibBean) obj);
                        }
                    });
                    mUnFinishView.setAdapter(mUnFinishAdapter);
                    mUnFinishView.setVisibility(View.VISIBLE);
                    mLayoutBottomBar.setVisibility(View.VISIBLE);
                } else {
                    Log.i("=====", "本地未完成为空");
                    mUnFinishView.setVisibility(View.GONE);
                    mLayoutBottomBar.setVisibility(View.GONE);
                }
            } else if (mCurrentTab == TAB_FINISHED) {
                // A non-empty result always gets a new adapter, and tapping a product outside
                // delete mode opens its detail screen for a result.
                if (result != null && result.size() > 0) {
                    mHasDownProductList = result;
                    mFinishAdapter = new DownloadFinishAdapter(DownloadManagerUI.this, mHasDownProductList);
                    mFinishAdapter.setCallBack(new OnGridItemControlListener<IxleriaProductDownloadLibBean>() {

                        @Override
                        public void onViewDetail(int position, IxleriaProductDownloadLibBean downloadBean,
                                                 boolean isSelected) {
                            if (isDelModel) {
                                mFinishAdapter.refreshDeleteMap(downloadBean.getProduct_id(), !isSelected);
                            } else {
                                Intent intent = new Intent(DownloadManagerUI.this, DownloadProductDetailUI.class);
                                intent.putExtra("download_detail_product", downloadBean);
                                startActivityForResult(intent, REQ_CODE_VIEW_DETAIL_PRODUCT);
                            }
                        }
                    });
                    mFinishAdapter.setDelListener(new IDelDownLoad() {

                        @Override
                        public void delDownLoadBean(View v, Object obj) {
                            showDelDialogHasDownLoad(v, (IxleriaProductDownloadLibBean) obj);
                        }
                    });
                    mFinishView.setAdapter(mFinishAdapter);
                    mLayoutBottomBar.setVisibility(View.VISIBLE);
                } else {
                    // An empty result still clears an existing adapter, so deleted products
                    // disappear. A null result leaves the adapter as it was.
                    if (result != null && mFinishAdapter != null) {
                        mHasDownProductList = result;
                        mFinishAdapter.setData(mHasDownProductList);
                        mFinishAdapter.notifyDataSetChanged();
                    }
                    mLayoutBottomBar.setVisibility(View.GONE);
                }
            }
            // Closes the dialog shown in onPreExecute on every path, including empty results.
            mDialog.close();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected List<IxleriaProductDownloadLibBean> doInBackground(Void... params) {
            // The unfinished query reads the user's current products and passes them through the
            // task manager's refreshState. The finished query reads the user's completed products
            // directly. A tab value other than the two constants returns null.
            List<IxleriaProductDownloadLibBean> array = null;
            if (mCurrentTab == TAB_UNFINISHED) {
                array = IxleriaDownloadLibTaskManager.getInstance().refreshState(IxleriaDownloadM3u8LibService
                        .getInstance(DownloadManagerUI.this).queryCurrentProduct(mPreferencesCommons.getUserId()));
                if (array != null) {
                    mNeedQueryMap.put(TAB_UNFINISHED, true);
                }
            } else if (mCurrentTab == TAB_FINISHED) {
                array = IxleriaDownloadM3u8LibService.getInstance(DownloadManagerUI.this)
                        .queryAlreadyDownloadProduct(mPreferencesCommons.getUserId());
                if (array != null) {
                    mNeedQueryMap.put(TAB_FINISHED, true);
                }
            }
            return array;
        }
    }

    /**
     * First deletes the database record of every knowledge in the product, then drops the product
     * from mHasDownProductList. The removal uses remove(Object), so it drops the first element
     * equal to product, not the element at index j.
     */
    public void delHasDownLoadBean(IxleriaProductDownloadLibBean product) {
        if (product != null && product.getmKnowledgeDownloadBeans().size() > 0) {
            for (int k = 0; k < product.getmKnowledgeDownloadBeans().size(); k++) {
                IxleriaDownloadM3u8LibService.getInstance(DownloadManagerUI.this).deleteKnowledge(
                        product.getmKnowledgeDownloadBeans().get(k), mPreferencesCommons.getUserId());
            }
        }
        if (mHasDownProductList.size() > 0) {
            for (int j = 0; j < mHasDownProductList.size(); j++) {
                if (mHasDownProductList.get(j).getProduct_id().equals(product.getProduct_id())) {
                    mHasDownProductList.remove(product);
                }
            }
        }
    }

    /**
     * Popup for one finished product, positioned the same way as the unfinished popup. Confirming
     * deletes the product's records and list entry, then refreshes the finished list.
     */
    private void showDelDialogHasDownLoad(View parent, final IxleriaProductDownloadLibBean updateBean) {
        if (updateBean != null) {
            if (mDelPopWindow != null && !mDelPopWindow.isShowing()) {
                int offset = parent.getHeight() / 2 - mDelPopWindow.getHeight() / 2;
                int[] src = new int[2];
                parent.getLocationInWindow(src);
                mDelPopWindow.showAtLocation(parent, Gravity.TOP, src[0], src[1] - parent.getHeight() + offset);
            }
            if (dialog_delete_ll != null) {
                dialog_delete_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        delHasDownLoadBean(updateBean);
                        mFinishAdapter.notifyDataSetChanged();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.del_success)).sendToTarget();
                        mDelPopWindow.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread and only maps the broadcast to a message. The work is done later by
     * mHandler.
     */
    private class DowlondRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                synchronized (mNoDownProductList) {
                    Message msg = Message.obtain();
                    IxleriaKnowledgeUpdateLibBean updateBean = (IxleriaKnowledgeUpdateLibBean) intent
                            .getSerializableExtra("content_flag");
                    // A missing extra reads as DEFAULT. Like KEYNOTFOND, it leaves msg.what at 0,
                    // which mHandler's default branch ignores.
                    int resultMsg = intent.getIntExtra("state_flag", BROADCASTRESULTLIB.DEFAULT.value);
                    if (resultMsg == BROADCASTRESULTLIB.ERROR.value) {
                        msg.what = MSG_ID_DOWNLOAD_ERROR;
                    } else if (resultMsg == BROADCASTRESULTLIB.UPDATE.value) {
                        // An UPDATE broadcast whose bean is in PAUSE state becomes a pause request
                        // instead of a progress refresh.
                        if (updateBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value) {
                            msg.what = MSG_ID_DOWNLOAD_PAUSE;
                        } else {
                            msg.what = MSG_ID_DOWNLOAD_UPDATE;
                        }
                    } else if (resultMsg == BROADCASTRESULTLIB.KEYNOTFOND.value) {
                        // 未找到对应任务，不设置消息类型
                    } else if (resultMsg == BROADCASTRESULTLIB.FINISH.value) {
                        msg.what = MSG_ID_DOWNLOAD_FINISH;
                    }
                    // The bean is attached for every result code, including codes that leave
                    // msg.what unset.
                    msg.obj = updateBean;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Handles both the receiver's messages and the toast and dialog messages. Because the Handler
     * is created on the main thread, every branch runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Merges the broadcast bean into the unfinished products through
                // IxleriaUpdateUtil.parseResult, then rebinds the list.
                case MSG_ID_DOWNLOAD_UPDATE:
                    if (mNoDownProductList != null && mNoDownProductList.size() > 0) {
                        IxleriaUpdateUtil.parseResult(mNoDownProductList, msg.obj);
                    }
                    refreshUnFinishUI();
                    break;
                case MSG_ID_DOWNLOAD_ERROR:
                    IxleriaKnowledgeUpdateLibBean mBen = (IxleriaKnowledgeUpdateLibBean) msg.obj;
                    // Retry trace for knowledge id k. On the first error, k is absent, so it is
                    // stored as 1 and the download restarts with a "下载失败" toast. On the second
                    // error, getCount gives 1, which reaches RE_REQUEST_COUNT, so the failed state
                    // is shown and no restart happens.
                    if (requestMap.containsKey(mBen.getKnowledge_id())) {
                        int count = getCount(mBen.getKnowledge_id());
                        if (count >= RE_REQUEST_COUNT) {
                            if (mNoDownProductList != null && mNoDownProductList.size() > 0) {
                                IxleriaUpdateUtil.parseResult(mNoDownProductList, msg.obj);
                            }
                            mUnFinishAdapter.setData(mNoDownProductList);
                            mUnFinishAdapter.notifyDataSetChanged();
                            requestMap.put(mBen.getKnowledge_id(), RE_REQUEST_COUNT);
                            break;
                        } else {
                            count = count + 1;
                            requestMap.put(mBen.getKnowledge_id(), count);
                        }
                    } else {
                        requestMap.put(mBen.getKnowledge_id(), RE_REQUEST_COUNT);
                    }
                    Toast.makeText(DownloadManagerUI.this, "下载失败", Toast.LENGTH_SHORT).show();
                    // Restarts the same bean through the task manager. A further error is caught
                    // by the limit check above.
                    startDownload(mBen);
                    break;
                case MSG_ID_DOWNLOAD_PAUSE:
                    // Pauses the task named in the pause broadcast.
                    pauseDownload((IxleriaKnowledgeUpdateLibBean) msg.obj);
                    break;
                case MSG_ID_DOWNLOAD_FINISH:
                    IxleriaKnowledgeUpdateLibBean mBen2 = (IxleriaKnowledgeUpdateLibBean) msg.obj;
                    // Only non-M3U8 downloads are unzipped. The archive named by the knowledge id
                    // is extracted under a path built from the video directory and the bean.
                    if (!VIDEODOWNLOADLIBTYPE.M3U8.value.equals(mBen2.getKnowledge_type())) {
                        String downLoadPath = IxleriaVideoFileLibParseUtil
                                .createLocalPlayUrl(CacheConfig.getVideoPath(DownloadManagerUI.this) + "/", mBen2);
                        unZip(mBen2.getKnowledge_id(), downLoadPath);
                    }
                    // Reloads only the page in view, so a finished item leaves the unfinished list
                    // when that page is in view. The finished page picks it up on its next query.
                    QueryTask queryTask = new QueryTask(mViewPager.getCurrentItem());
                    queryTask.execute();
                    break;
                case MSG_ID_SHOW_DIALOG:
                    mDialog.show();
                    break;
                case MSG_ID_CLOSE_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    // Shows the text sent by the popup deletions. String.valueOf turns a null obj
                    // into the text "null".
                    ToastFactory.showToast(DownloadManagerUI.this, String.valueOf(msg.obj));
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };
}

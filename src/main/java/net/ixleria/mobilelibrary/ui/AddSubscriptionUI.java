/*
 * Screen that loads the list of categories a user can subscribe to from the server and shows them
 * as ViewPager pages under a tab indicator. onCreate builds the views and calls getProductList.
 * Its network callback parses the reply. While the application flag isGetProductList is false, it
 * stores the list through the category database on a worker thread before reporting success. All
 * UI work goes through mHandler. On success, that handler builds the pager and jumps to the tab
 * named by the intent extra; on failure, it shows toasts and hides the loading views. Back returns
 * RESULT_OK only if a sort screen reported a change.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.AddSubscriptionViewPagerAdapter;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.interf.IViewMeasure;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;
import net.ixleria.mobilelibrary.widget.tabpageindicator.TabPageIndicator;

public class AddSubscriptionUI extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final int FROM_CATEGORY = 1;
	/**
	 * These are page indices. initViewPager starts on TAB_BILINGUAL_READING, and toTargetTab may
	 * then move the pager elsewhere.
	 */
	public static final int TAB_BILINGUAL_READING = 0;
	public static final int TAB_VIDEO_CLASS = 1;
	public static final int TAB_READING_TRAINING = 2;
	public static final int MSG_ID_GET_CATEGORY_LIST_REQUEST = 3;

	/**
	 * Cached pool that runs the database insert off the main thread. It is created in onCreate
	 * before the first request is sent.
	 */
	private ExecutorService mExecutor;

	private static final int REQ_CODE_SORT = 1;
	/**
	 * Set when the sort screen returns RESULT_OK. It decides which result code onBackPressed hands
	 * back.
	 */
	public boolean mIsModify = false;

	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private AddSubscriptionViewPagerAdapter mAdapter;

	private RelativeLayout mLayoutTab;

	private View mListDiv;
	private ProgressBar mLoadProgress;
	private TextView mLoadText;
	/**
	 * Category id from the intent extra addsub_index_category. When it is null or empty, the pager
	 * stays on its first page.
	 */
	private String mToTargetTabCategoryId;
	public static final int MSG_ID_GET_CATEGORY_SUCCESS = 1;

	public static final int MSG_ID_GET_CATEGORY_FAILED = 2;

	// 分类--产品列表
	private ArrayList<Category> mCateList;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ID_GET_CATEGORY_SUCCESS:
					// A worker-thread insert can post success after onDestroy has emptied the
					// queue. A destroyed activity must not build fragments, so the message is
					// dropped here.
					if (isDestroyed()) {
						break;
					}
					// This is checked again because the worker replaces mCateList with whatever
					// insertCateList returns.
					if (mCateList != null && mCateList.size() > 0) {
						((MobileLibraryApp) AddSubscriptionUI.this
								.getApplication()).getSubscriptCount++;
						initViewPager();
					} else {
						obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
					}
					break;
				case MSG_ID_GET_CATEGORY_FAILED:
					break;
				case MSG_ID_GET_CATEGORY_LIST_REQUEST:
					getProductList();
					break;
				// show toast
				case Constants.MSG_ID_SHOW_TOAST:
					ToastFactory.showToast(mContext, String.valueOf(msg.obj));
					break;
				// show loading indicator
				case 2001:
					// 2001 and 2002 toggle the progress bar and its text together. launchProgress
					// sends 2001; 2002 is sent when a load ends or fails.
					mLoadProgress.setVisibility(View.VISIBLE);
					mLoadText.setVisibility(View.VISIBLE);
				break;
				// hide loading indicator
				case 2002:
					mLoadProgress.setVisibility(View.INVISIBLE);
					mLoadText.setVisibility(View.INVISIBLE);
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating through a clone of the inflater bound to a ContextThemeWrapper applies
		// Theme_PageIndicatorDefaults to the views of this layout only. The activity's own theme
		// is left unchanged.
		Context context = new ContextThemeWrapper(this,
				R.style.Theme_PageIndicatorDefaults);
		LayoutInflater localInflater = LayoutInflater.from(this);
		View view = localInflater.cloneInContext(context).inflate(
				R.layout.activity_add_subscription_ui, null, false);
		setContentView(view);
		// The views and the executor must exist before getProductList runs, because its callbacks
		// use both.
		findView();
		mToTargetTabCategoryId = getIntent().getStringExtra("addsub_index_category");
		mExecutor = Executors.newCachedThreadPool();
		getProductList();
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.view_page_add_subscription);
		mLayoutTab = (RelativeLayout) findViewById(R.id.layout_tab);
		mListDiv = findViewById(R.id.list_div);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		mLoadProgress = (ProgressBar) findViewById(R.id.loading_progress);
		mLoadText = (TextView) findViewById(R.id.loading_text);

		findViewById(R.id.btn_back).setOnClickListener(this);

	}

	private void initViewPager() {
		mAdapter = new AddSubscriptionViewPagerAdapter(
				getSupportFragmentManager(), mCateList);
		mViewPager.setAdapter(mAdapter);
		// Page 0 is set first and toTargetTab runs afterwards. A missing or unmatched id therefore
		// falls back to the first tab.
		mViewPager.setCurrentItem(TAB_BILINGUAL_READING);
		mIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
		// MyViewMeasure ignores the width passed to measure.
		mIndicator.setViewPager(mViewPager, new MyViewMeasure());
		mLayoutTab.setVisibility(View.VISIBLE);
		mListDiv.setVisibility(View.VISIBLE);
		toTargetTab();
		mHandler.sendEmptyMessage(2002);
	}

	/**
	 * 跳转到指定的tab位置
	 */
	public void toTargetTab() {
		if (!TextUtils.isEmpty(mToTargetTabCategoryId)) {
			// Linear search for the first category whose id equals the requested one. With ids a,
			// b, c and a request for b, the pager moves to page 1; with no match, it stays where
			// it is.
			for (int i = 0; i < mCateList.size(); i++) {
				if (mToTargetTabCategoryId.equals(mCateList.get(i).getId())) {
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	class MyViewMeasure implements IViewMeasure {
		@Override
		public void measure(final int width) {
		}
	}

	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_bilingual_reading:
			case R.id.text_vedio_class:
			case R.id.text_reading_training:
				// Tab text views must carry an Integer page index as their tag, or this cast
				// throws.
				mViewPager.setCurrentItem(((Integer)v.getTag()).intValue());
				break;
			case R.id.btn_sort:
				break;
			case R.id.btn_back:
				onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the sort request coming back with RESULT_OK marks the list as modified; any other
		// result is ignored.
		if (requestCode == REQ_CODE_SORT && resultCode == RESULT_OK) {
			mIsModify = true;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (mIsModify) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}


	/**
	 * Posts the library id, the session id and platformType to the product-list URL. The
	 * JSONInterpret callbacks report progress start and end, the reply, network errors, no network
	 * and an invalid session.
	 */
	private void getProductList() {
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("platformType", "1");
		NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_PRODUCT_LIST, paramMap, null, new JSONInterpret() {

			@Override
			public void launchProgress() {
				mHandler.obtainMessage(2001, mContext.getString(R.string.loading)).sendToTarget();
				LogUtil.d(TAG, "getProductList launchProgress!!!");
			}

			@Override
			public void interpret(final String json) {
				LogUtil.d(TAG, "getProductList interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				// Code 0 means success. Any other code only shows the load-failed toast.
				if (responseBean.getCode() == 0) {
					mCateList = Category.getSubscripCatelistFromJson(json);
					if (mCateList != null && mCateList.size() > 0) {

						// If the application flag shows the list was already stored, the UI is
						// built right away. Otherwise the list is written through the category
						// database on the executor, the flag is set, and success is posted from
						// that thread.
						if(((MobileLibraryApp) getApplicationContext()).isGetProductList) {
							mHandler.sendEmptyMessage(MSG_ID_GET_CATEGORY_SUCCESS);
						} else {
							mExecutor.execute(new Runnable() {
								@Override
								public void run() {
									// The stored list replaces mCateList, so the success handler
									// checks the returned value.
									mCateList = mDatabaseCenter.getCategoryControl().insertCateList(mCateList, true);
									((MobileLibraryApp) getApplicationContext()).isGetProductList = true;
									mHandler.sendEmptyMessage(MSG_ID_GET_CATEGORY_SUCCESS);
								}
							});
						}
					} else {
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
						mHandler.sendEmptyMessage(2002);
					}
				} else {
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
				}
			}

			@Override
			public void cancelProgress() {
				LogUtil.d(TAG, "getProductList cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				// Each failure path hides the loading views and shows its own toast.
				mHandler.sendEmptyMessage(2002);
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
			}

			@Override
			public void noNetwork() {
				mHandler.sendEmptyMessage(2002);
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
			}

			@Override
			public void sidInvalid() {
				// Hands off to the base class, which clears the session and leads to the login
				// screen.
				mSidInvalid();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so nothing pending runs against a finishing activity. A later post
		// from the worker is caught by the isDestroyed check.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

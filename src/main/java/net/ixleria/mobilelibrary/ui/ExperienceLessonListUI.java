/*
 * Shows a landing screen with a rolling banner of six bundled images and a grid of products
 * fetched from the server, and also runs a version check and a press-back-twice exit. onCreate
 * looks up the views first, then starts the product request, builds the banner and asks for an
 * update check. Network callbacks never touch views directly. They post messages to mHandler,
 * which handles them on the thread that built the activity, so the grid, dialog and toasts change
 * on the UI thread. mProductList passes the parsed result from the request callback to the success
 * message.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.ui.utils.DisplayUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CategroyDetailAdapter;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.UpdateInfo;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.CheckVersionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.Utils;
import net.ixleria.mobilelibrary.widget.ExperViewPager;
import net.ixleria.mobilelibrary.widget.MGridView;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 体验课程列表界面
 * 
 */
public class ExperienceLessonListUI extends BaseActivity implements
		View.OnClickListener {

	private MGridView gridView;
	private CategroyDetailAdapter adapter;
	private TextView titleView;

	/**
	 * These share one switch in mHandler with the Constants and CheckVersionUtil message codes, so
	 * every value must stay distinct.
	 */
	protected static final int MSG_ID_GET_PRODUCTLIST_SUCCESS = 1;
	protected static final int MSG_ID_GET_PRODUCTLIST_ERROR = 2;
	/**
	 * Written by the request callback before MSG_ID_GET_PRODUCTLIST_SUCCESS is sent and read when
	 * that message is handled; null until the first successful response.
	 */
	private ArrayList<Product> mProductList;
	private RelativeLayout hint;
	/**
	 * Passed unchanged to each CategroyDetailAdapter that freshUI builds; nothing in this class
	 * changes them.
	 */
	private String mCategoryId = "723";
	private String mCategoryType = "723";

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It is 0 until the
	 * first press, so the first press always shows the toast.
	 */
	private long exitTime;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_ID_GET_PRODUCTLIST_SUCCESS:

				freshUI(mProductList);
				break;
			case MSG_ID_GET_PRODUCTLIST_ERROR:
				ToastFactory.showToast(mContext,
						getString(R.string.load_failed));
				hint.setVisibility(View.GONE);
				break;
			// The update checker started in checkAppUpdate reports here; a null UpdateInfo shows
			// no dialog.
			case CheckVersionUtil.MSG_ID_HAS_NEW_VERSION:// 检查是否需要更新
				UpdateInfo updateInfo = (UpdateInfo) msg.obj;
				if (updateInfo != null) {
					SettingsUI.showUpdateInfoDialog(updateInfo,
							ExperienceLessonListUI.this);
				}
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before init, and initBannerView before showRecommentView, because the
		// later calls use views the earlier ones look up.
		setContentView(R.layout.activity_experience_lesson_list_ui);
		findView();
		init();
		initBannerView();
		showRecommentView();
		checkAppUpdate();

	}

	/** 检查App是否需要更新 **/
	private void checkAppUpdate() {
		CheckVersionUtil.checkVersion(this, mHandler, false);
	}

	private void findView() {

		findViewById(R.id.btn_menu).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.text_title);
		gridView = (MGridView) findViewById(R.id.gridview_category_detail_subscibe);
		hint = (RelativeLayout) findViewById(R.id.hint);
	}

	private void init() {
		titleView.setText("新东方掌上学习平台");
		getProductList();
	}

	/**
	 * Posts an empty parameter map. The callbacks only post messages, and the handler then does
	 * the view work.
	 */
	private void getProductList() {
		Map<String, String> paramMap = new HashMap<String, String>();
		NetworkManager.getInstance(this).asyncPostRequest(
				APIProtocol.URL_VISITOR_PRO_LIST, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_DIALOG,
								mContext.getString(R.string.loading))
								.sendToTarget();
						LogUtil.d(TAG, "getProductList launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "getProductList interpret!!! json : "
								+ json);

						ResponseBean responseBean = JsonUtil
								.getResponseBean(json);
						// Code 0 means success: the list is parsed from the same JSON and stored
						// before the success message, so freshUI sees it. Any other code toasts
						// load_failed and hides the hint view.
						if (responseBean.getCode() == 0) {
							mProductList = Product
									.getProListForKeyFromJson(json);

							mHandler.sendEmptyMessage(MSG_ID_GET_PRODUCTLIST_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MSG_ID_GET_PRODUCTLIST_ERROR);

						}
					}

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "getProductList cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.network_error))
								.sendToTarget();
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.no_network)).sendToTarget();
					}

					@Override
					public void sidInvalid() {
						mSidInvalid();
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			Intent intent = new Intent(this, LoginUI.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Null or empty input becomes an empty list, so the adapter always gets a non-null list. A new
	 * adapter is built on each call rather than the old one being updated. Returns the list
	 * actually used.
	 */
	private ArrayList<Product> freshUI(ArrayList<Product> result) {
		if (result == null || result.size() <= 0) {
			result = new ArrayList<Product>();
		}
		adapter = new CategroyDetailAdapter(this, result, mCategoryId,
				mCategoryType);
		adapter.setExperience();
		gridView.setAdapter(adapter);
		hint.setVisibility(View.VISIBLE);
		// Must follow setAdapter, since the height is computed from the children the adapter
		// supplies; it passes 2 and 20dp converted to pixels.
		Utils.setGridViewHeightBasedOnChildren(gridView, 2,
				Utils.dip2px(this, 20));
		mDialog.close();
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms with exitTime 0 gives 10000 > 2000, so it stores 10000
			// and toasts. A press at 11500 gives 1500 and finishes. A press at 12500 instead gives
			// 2500 and restarts the cycle. Exactly 2000 also finishes, since the test is strictly
			// greater.
			if ((System.currentTimeMillis() - exitTime) > 2000) {

				exitTime = System.currentTimeMillis();
				ToastFactory.showToastShort(this, "再按一次退出"
						+ getString(R.string.app_name));

			} else {
				finish();
			}

			// Every back press is consumed here, so default back handling never runs; other keys
			// fall through to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private TextView mTop_recs_title;
	private LinearLayout mDots_ll;
	private LinearLayout mTop_recs_viewpager;
	private ExperViewPager viewPager;
	private ArrayList<Integer> mRecImgDrawableList = new ArrayList<Integer>();
	private List<View> mViewList = new ArrayList<View>();

	private void initBannerView() {
		mTop_recs_viewpager = (LinearLayout) findViewById(R.id.top_recs_viewpager);
		mTop_recs_title = (TextView) findViewById(R.id.top_recs_title);
		mDots_ll = (LinearLayout) findViewById(R.id.dots_ll);

	}

	/**
	 * Cleared first so a repeated call does not stack the images twice.
	 */
	protected void showRecommentView() {
		mRecImgDrawableList.clear();
		mRecImgDrawableList.add(R.drawable.banner1);
		mRecImgDrawableList.add(R.drawable.banner2);
		mRecImgDrawableList.add(R.drawable.banner3);
		mRecImgDrawableList.add(R.drawable.banner4);
		mRecImgDrawableList.add(R.drawable.banner5);
		mRecImgDrawableList.add(R.drawable.banner6);

		if (mRecImgDrawableList != null && mRecImgDrawableList.size() > 0) {
			// initDot must run before the pager is built, because it fills mViewList, which the
			// pager receives with the image list.
			initDot();
			viewPager = new ExperViewPager(this, mViewList,
					mRecImgDrawableList);

			viewPager.startRoll();
			// Emptying the container first keeps a single pager in it if this runs again.
			mTop_recs_viewpager.removeAllViews();
			mTop_recs_viewpager.addView(viewPager);
		}
	}

	/**
	 * Builds one 6dp dot per banner image, with 4dp left and right margins, and only the first
	 * starts with the focus drawable. mViewList keeps the dots in image order, so index i matches
	 * image i.
	 */
	private void initDot() {
		mDots_ll.removeAllViews();
		mViewList.clear();
		for (int i = 0; i < mRecImgDrawableList.size(); i++) {
			View view = new View(this);

			if (i == 0)
				view.setBackgroundResource(R.drawable.dot_focus);
			else
				view.setBackgroundResource(R.drawable.dot_normal);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this, 6), DisplayUtil.dip2px(this, 6));
			layoutParams.setMargins(DisplayUtil.dip2px(this, 4), 0,
					DisplayUtil.dip2px(this, 4), 0);
			mDots_ll.addView(view, layoutParams);
			mViewList.add(view);
		}
	}
}

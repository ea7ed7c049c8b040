/*
 * Loads a two-level category tree from the server and shows it as two side-by-side lists:
 * first-level categories on one side and the tags of the selected category on the other. onCreate
 * binds the views, then starts an asynchronous POST whose callback parses the reply into mCateList
 * and posts a message to the handler. On the main thread, the handler builds both adapters from
 * that list. Row taps come back through MyOneClickListener, which uses the shared currentTab index
 * to decide whether to swap the second list's data, and then moves the highlight.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CategoryFirstFilterAdapter;
import net.ixleria.mobilelibrary.adapter.CategorySecondFilterAdapter;
import net.ixleria.mobilelibrary.bean.FilterFirstCategory;
import net.ixleria.mobilelibrary.bean.FilterSecondCategory;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class CategoryFilterUI extends BaseActivity {

	/**
	 * Message codes for the handler. They share a switch with the Constants message IDs, so their
	 * values must differ from those.
	 */
	private static final int GET_DATA_SUCCESS = 1; // 成功加载到网络数据
	private static final int GET_DATA_FAULT = 2; // 没有加载到网络数据

	// 从服务器获取的目录数据
	private ArrayList<FilterFirstCategory> mCateList;

	// 当前所点击的tab
	private int currentTab = 0;

	private ListView mCate_onelist;
	private ListView mCate_twolist;

	/**
	 * Both adapters stay null until a successful load reaches initAdapterData, so the click
	 * listener and changeFirstAdapterBackGround depend on that load having happened first.
	 */
	private CategoryFirstFilterAdapter mCateFirstAdapter;
	private CategorySecondFilterAdapter mCateSecondAdapter;

	private View divide_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categoryfilter_ui);
		// The views must be bound before the request starts, because the success message touches
		// mCate_onelist, mCate_twolist and divide_view.
		findView();
		init();
	}

	public void init() {
		getFilterCategoryData();
	}

	private void getFilterCategoryData() {
		// The loading dialog is closed by interpret, networkException and noNetwork; sidInvalid
		// does not close it here.
		mDialog.show(getString(R.string.loading));

		Map<String, String> paramMap = new HashMap<String, String>();
		// The library id from preferences is sent under the "mobile_id" key.
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		LogUtil.d("mobile_id == ", mPreferencesCommons.getLibraryId());

		NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_FILTER_CATEGORY, paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				LogUtil.d(TAG, "getFilterCategoryData launchProgress!!!");
			}
			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getFilterCategoryData interpret!!! json : " + json);
				// 解析服务器返回数据
				mCateList = FilterFirstCategory.fromJsonToListByObj(json);
				// A null or empty parse result shows a toast instead of building adapters, since
				// initAdapterData reads mCateList.get(currentTab).
				if (mCateList != null && mCateList.size() > 0) {
					handler.obtainMessage(GET_DATA_SUCCESS).sendToTarget();
				} else {
					handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, "\u6570\u636e\u4e3a\u7a7a").sendToTarget();
				}
				mDialog.close();
			}
			@Override
			public void cancelProgress() {
				LogUtil.d(TAG, "getFilterCategoryData cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
				mDialog.close();
			}

			@Override
			public void noNetwork() {
				handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
				mDialog.close();
			}

			@Override
			public void sidInvalid() {
				mSidInvalid();
			}

		});

	}

	public void findView() {
		mCate_onelist = (ListView) findViewById(R.id.cate_onelist);
		mCate_twolist = (ListView) findViewById(R.id.cate_twolist);
		divide_view = findViewById(R.id.divide_view);
	}

	
	@Override
	public void onBack(View v){
		super.onBack(v);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The handler is created during field initialisation on the activity's thread, so network
	 * callbacks reach the views through it on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// Adapters are built first, and the divider is shown only once both lists have
				// content.
				initAdapterData();
				divide_view.setVisibility(View.VISIBLE);
				break;
			case Constants.MSG_ID_SHOW_TOAST://吐丝
				ToastFactory.showToast(CategoryFilterUI.this, String.valueOf(msg.obj));
				break;
			case Constants.MSG_ID_SHOW_DIALOG://显示dialog
				mDialog.show((String)msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG://关闭dialog
				mDialog.close();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化适配器数据
	 * 
	 */
	public void initAdapterData() {
		mCateFirstAdapter = new CategoryFirstFilterAdapter(mContext, mCateList, new MyOneClickListener());
		// Highlights row 0, which matches the second list only while currentTab is still 0.
		mCateFirstAdapter.setSelectedPosition(0);
		mCate_onelist.setAdapter(mCateFirstAdapter);

		// The second list starts with the tag list of the first-level entry at currentTab.
		mCateSecondAdapter = new CategorySecondFilterAdapter(mContext, mCateList.get(currentTab).getTaglist());
		mCate_twolist.setAdapter(mCateSecondAdapter);

	}

	public void changeFirstAdapterBackGround(int position) {
		mCateFirstAdapter.setSelectedPosition(position);
		// notifyDataSetChanged redraws the rows so the new highlight shows.
		mCateFirstAdapter.notifyDataSetChanged();
	}




	/**
	 * Adapters call back through this interface with the tapped first-level row position.
	 */
	public interface CateClickListener {
		public void onClick(int position);
	}

	class MyOneClickListener implements CateClickListener {
		@Override
		public void onClick(int position) {

			// Tapping the row that is already selected skips the data swap but still refreshes the
			// highlight; for example, with currentTab 2, tapping 2 only calls
			// changeFirstAdapterBackGround(2).
			if (currentTab != position) {
				
				// 实现点击菜单时刷新数据
				FilterFirstCategory sl = mCateList.get(position);
				// A null entry leaves the second list showing the previous tags, yet currentTab
				// still moves to the new position.
				if (sl != null) {
					ArrayList<FilterSecondCategory> subList = sl.getTaglist(); 
					// 更新列表数据，通知更新
					mCateSecondAdapter.setData(subList);
				}

				currentTab = position;

			}
			changeFirstAdapterBackGround(position);
		}
	}

}

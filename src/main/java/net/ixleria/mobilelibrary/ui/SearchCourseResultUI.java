/*
 * Shows search results for the keyword passed in the launching Intent's "name" extra. On creation
 * it posts the keyword, library id and sid to the search endpoint. The request callbacks store the
 * product list and total count in fields, then post message codes to mHandler, which fills the
 * header and either binds the grid or reveals the add-subscription panel. The same handler drives
 * the loading dialog and toasts, and it opens a product detail screen on a subscription-success
 * message. findView must run before init, because the handler's view code uses the views it looks
 * up.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.SearchResultAdapter;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

public class SearchCourseResultUI extends BaseActivity {

	protected static final int MSG_ID_GET_SEARCH_PRO_LIST_FAULT = 0;
	protected static final int MSG_ID_GET_SEARCH_PRO_LIST_SUCCESS = 1;
	/**
	 * This code is public, and the handler casts the obj of any message carrying it to Product, so
	 * senders must attach the Product.
	 */
	public static final int MSG_ID_ADD_SUBSCRIPTION_SUCCESS = 2;

    /**
     * Total hit count from the server, set before the success message is posted. This count, not
     * the list size, drives the header text and the choice between grid and empty panel.
     */
    private int mProSum;
	private String search_name;
	private ArrayList<Product> mProductList;
	private TextView mQuery_what;
	private TextView mQuery_result;
	private GridView mGridview_search_result;
	private LinearLayout mLl_search_addsub;
	/**
	 * Category id and derived type of the last product opened; every goToProductDetail call
	 * overwrites them.
	 */
	private String mCategoryId;
	private String mCategoryType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_ui);
		findView();
		init();
	}
	/**
	 * Records a page count for the current library, then opens the detail screen that matches the
	 * product's list style. Null or "1" gives ProductDetailUI, and "2" and "3" give the style two
	 * and three screens. Any other value, such as "7", falls back to ProductDetailUI.
	 */
	protected void goToProductDetail(Product product) {
	    
        YoumengCount.addProductPageCount(mContext, mPreferencesCommons.getLibraryInfo().getName(), product);

        Class clazz = null;
        String listStyle = product.getListStyle();
        if (listStyle == null || listStyle.equals("1")) {
            clazz = ProductDetailUI.class;
        } else if (listStyle.equals("2")) {
            clazz = ProductDetailStyleTwoUI.class;
        } else if (listStyle.equals("3")) {
            clazz = ProductDetailStyleThreeUI.class;
        } else {
            clazz = ProductDetailUI.class;
        }

        // The numeric category id becomes a string so Category.getCategoryType can map it. Both
        // travel as extras with the product, which putExtra requires to be Parcelable or
        // Serializable.
        mCategoryId = String.valueOf(product.getCategoryid());
        mCategoryType = Category.getCategoryType(mCategoryId);

        Intent intent = new Intent(mContext, clazz);
        intent.putExtra("category_id", mCategoryId);
        intent.putExtra("category_type", mCategoryType);
        intent.putExtra("product", product);
        mContext.startActivity(intent);
    }
	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity. The
	 * network callbacks post here instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ID_GET_SEARCH_PRO_LIST_SUCCESS:
				initView();
				break;
				
			case MSG_ID_ADD_SUBSCRIPTION_SUCCESS:
			    Product product = (Product) msg.obj;
			    ToastFactory.showToast(mContext,
			                getString(R.string.add_subscription_success));
			    goToProductDetail(product);
			    break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(mContext,
						String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
		// Fills the header with the keyword and the hit count, shown in the given colour. The grid
		// is used only when mProSum is above zero and the list is non-null. A count of 0, or a
		// null list, falls through to the add-subscription panel and the empty-result toast.
		private void initView() {
		
			mQuery_what.setText(search_name);
			mQuery_result.setText(Html.fromHtml("<font color='#58b526'>" + mProSum + "</font>"
					+"个查询结果"));
			
			 if (mProSum > 0 && mProductList != null) {
			     mGridview_search_result.setVisibility(View.VISIBLE);
				 SearchResultAdapter resultAdapter = new SearchResultAdapter(mContext, mProductList,mHandler);
				 mGridview_search_result.setAdapter(resultAdapter);
				
			} else {
				// The click listener is attached before the panel is made visible, so the panel
				// never shows without it.
				mLl_search_addsub.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchCourseResultUI.this,
								AddSubscriptionUI.class);
						startActivity(intent);
					}
				});
				mLl_search_addsub.setVisibility(View.VISIBLE);
				ToastFactory.showToast(mContext,
	                        getString(R.string.search_result_null));
			}
		}
	};

	private void findView() {

		mQuery_what = (TextView) findViewById(R.id.query_what);
		mQuery_result = (TextView) findViewById(R.id.query_result);
		mGridview_search_result = (GridView) findViewById(R.id.gridview_search_result_product);
		mLl_search_addsub = (LinearLayout) findViewById(R.id.ll_search_addsub);
	}

	private void init() {
		getSearchProList();
	}
	
	/**
	 * Reads the keyword and starts the asynchronous search. When the extra is missing or empty, no
	 * request is sent, so the header and results are never filled in.
	 */
	private void getSearchProList() {
		 Intent intent=getIntent();
		// The extra must have been stored as a String, because the CharSequence is cast to String.
		search_name = (String) intent.getCharSequenceExtra("name");
		if(!TextUtils.isEmpty(search_name)) {
			
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("library_id", mPreferencesCommons.getLibraryId());
            paramMap.put("sid", mPreferencesCommons.getSid());
            paramMap.put("search_name", search_name);
			
			NetworkManager.getInstance(this).asyncPostRequest(
	                APIProtocol.URL_GET_SEARCH_PRO_LIST, paramMap,
	                null,

	                new JSONInterpret() {
					
					 @Override
	                    public void launchProgress() {
	                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, mContext.getString(R.string.loading)).sendToTarget();
	                        LogUtil.d(TAG, "getSearchProList launchProgress!!!");
	                    }

	                    @Override
	                    public void cancelProgress() {
	                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
	                        LogUtil.d(TAG, "getSearchProList cancelProgress!!!");
	                    }

	                    @Override
	                    public void interpret(String json) {
	                        LogUtil.d(TAG, "getSearchProList interpret!!! json : " + json);

	                        ResponseBean responseBean=JsonUtil.getResponseBean(json);
	                        // Only code 0 counts as success. Any other code shows the load-failed
	                        // toast and leaves the earlier field values in place.
	                        if (responseBean.getCode() == 0) {

	                        	mProductList = Product.getProListForKeyFromJson(json);
	                            LogUtil.d(TAG, "mProductList size..." + mProductList.size());
	                            mProSum = Product.getProSum(json);
	                            LogUtil.d(TAG, "mProSum....."+mProSum);
	                            mHandler.sendEmptyMessage(MSG_ID_GET_SEARCH_PRO_LIST_SUCCESS);
	                        } else {
	                            mHandler.obtainMessage(
	                                    Constants.MSG_ID_SHOW_TOAST,
	                                    getString(R.string.load_failed)).sendToTarget();
	                        }
	                    }

	                    @Override
	                    public void sidInvalid() {
	                        // Session expiry is passed to mSidInvalid, which this class inherits.
	                        mSidInvalid();
	                    }
					 @Override
	                    public void networkException(NetworkException ex) {
	                        mHandler.obtainMessage(
	                                Constants.MSG_ID_SHOW_TOAST,
	                                getString(R.string.network_error))
	                                .sendToTarget();
	                    }

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.network_error))
								.sendToTarget();
						
					}
				});
		}
	}
}

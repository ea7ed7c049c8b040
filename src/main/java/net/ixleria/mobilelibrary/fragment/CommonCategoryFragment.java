/*
 * Lists the products of one category in a RecyclerView with pull-to-refresh. The category ids
 * arrive as fragment arguments. Once the activity exists, getProductList posts a request; the
 * callback parses the JSON with Gson, stores the list and posts a message, and the handler passes
 * the list to the adapter on its own thread. Pull-to-refresh repeats the same request. Tapping a
 * product opens one of three detail screens, chosen by its listStyle, and passes along a Product
 * built from the list entry.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CommonCategoryAdapter;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.RecommandProductReponse;
import net.ixleria.mobilelibrary.ui.BaseActivity;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;

public class CommonCategoryFragment extends BaseFragment{
	/**
	 * Hides BaseFragment's instance TAG; getName gives the package-qualified class name.
	 */
	private static final String TAG = CommonCategoryFragment.class.getName();
	/**
	 * The only message id the handler acts on; any other what value is ignored.
	 */
	private static final int MEG_GET_PRODUCT_LIST_SUCCESS = 1;

	private SmartRefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private CommonCategoryAdapter mCommonCategoryAdapter;
	private String mOneCategoryId,mCategoryId;

	/**
	 * Starts empty for the adapter; a successful response replaces this reference rather than
	 * filling the list.
	 */
	private List<ProductEntity> mProductEntities = new ArrayList<>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MEG_GET_PRODUCT_LIST_SUCCESS:
				updateProductList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Called first so that BaseFragment sets mPreferencesCommons before getProductList reads
		// it.
		super.onCreate(savedInstanceState);
		// Without arguments, both ids stay null and go into the request and the detail intent as
		// null.
		if(getArguments()!=null){
			mOneCategoryId = getArguments().getString("oneCategoryId");
			mCategoryId = getArguments().getString("categoryId");
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_category,null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onCreateView has built the adapter that the handler will
		// update.
		initData();
	}

	private void initView(View view) {
		mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				getProductList();
				// Closes the refresh indicator after 1000 ms, whether or not the request has
				// answered by then.
				refreshLayout.finishRefresh(1000);
			}

		});


		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mCommonCategoryAdapter = new CommonCategoryAdapter(getActivity(),mProductEntities);
		mRecyclerView.setAdapter(mCommonCategoryAdapter);
		mCommonCategoryAdapter.setOnCommonCategoryItemListener(new CommonCategoryAdapter.OnCommonCategoryItemListener() {
			@Override
			public void onItemClicked(ProductEntity productEntity, int position) {
				goToProductDetailPage(productEntity);
			}
		});
	}


	private void initData() {
		getProductList();
	}

	private void getProductList() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("categoryId", mCategoryId);
		paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
		paramMap.put("showCategory", "1");

		NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_GET_ETRAIN_PRODUCT_LIST, paramMap, null, new JSONInterpret() {
			@Override
			public void interpret(String json) {
				Log.d(TAG, "getProductList==>interpret...threadname="+Thread.currentThread().getName()+", json="+json);
				// Gson returns null for an empty body, and in that case no message is posted.
				RecommandProductReponse categoryOneReponse = new Gson().fromJson(json,RecommandProductReponse.class);
				if(categoryOneReponse != null) {
					// getData may return null; updateProductList then leaves the adapter
					// unchanged.
					mProductEntities = categoryOneReponse.getData();
					mHandler.sendEmptyMessage(MEG_GET_PRODUCT_LIST_SUCCESS);
				}
			}

			@Override
			public void networkException(NetworkException e) {
				Log.d(TAG, "getCategoryAllData==>networkException...");
				e.printStackTrace();
			}

			@Override
			public void noNetwork() {
			}

			@Override
			public void launchProgress() {
			}

			@Override
			public void cancelProgress() {
			}

			// Hands an invalid session over to the host activity, which must be a BaseActivity.
			@Override
			public void sidInvalid() {
				((BaseActivity)getActivity()).mSidInvalid();
			}
		});
	}


	private void updateProductList() {
		if(mProductEntities != null) {
			mCommonCategoryAdapter.setDatas(mProductEntities);
		}
	}

	/**
	 * 跳转到课程详情界面
	 *
	 * @param productEntity
	 */
	private void goToProductDetailPage(ProductEntity productEntity) {
		Class<?> clazz = null;
		String listStyle = productEntity.getListStyle();//显示风格（1:默认风格）
		Log.d(TAG,"goToProductDetailPage==>listStyle="+listStyle);
		// A listStyle of "2" opens ProductDetailStyleTwoUI and "3" opens
		// ProductDetailStyleThreeUI; "1", any other value or null opens ProductDetailUI.
		if (listStyle != null) {
			if (listStyle.equals("1")){
				clazz = ProductDetailUI.class;
			} else if (listStyle.equals("2")){
				clazz = ProductDetailStyleTwoUI.class;
			} else if (listStyle.equals("3")){
				clazz = ProductDetailStyleThreeUI.class;
			} else {
				clazz = ProductDetailUI.class;
			}
		} else {
			clazz = ProductDetailUI.class;
		}
		Intent intent = new Intent(getActivity(), clazz);
		intent.putExtra("category_id",mOneCategoryId);
		// Derived from the tab's own category id, not from the product.
		intent.putExtra("category_type", getCategoryType(mCategoryId));
		intent.putExtra("oneCategoryName", productEntity.getOneCategoryName());
		Product product = new Product();
		// The detail screen receives a new Product holding only these copied fields; both icon
		// setters get the same value.
		product.setId(productEntity.getProductId());
		product.setProductName(productEntity.getProductName());
		// The tab's own sub-category, which sets a reading lesson's time.
		product.setSubCategoryId(mCategoryId);
		product.setOneCategoryName(productEntity.getOneCategoryName());
		product.setTwoCategoryName(productEntity.getTwoCategoryName());
		product.setIconFile(productEntity.getIconFile());
		product.setIcon_file(productEntity.getIconFile());
		intent.putExtra("product", product);
		getActivity().startActivity(intent);
	}




	/**
	 * 产品类型：分类1246为"1"，其余为"0"
	 */
	public static String getCategoryType(String categoryId) {
		// Calling equals on the constant means "1246" gives "1", while "12" or null gives "0"
		// without throwing.
		return "1246".equals(categoryId) ? "1" : "0";
	}
}

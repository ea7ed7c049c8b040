/*
 * Shows one Category's subcategories and their products in an expandable list, or an empty-state
 * image when no subcategory has a product. The adapter gets mHandler and reports back through
 * messages: show or close the loading dialog, show a toast, or apply an add or delete of a
 * subscription. On that last message the fragment updates the adapter and sets a flag on the
 * hosting AddSubscriptionUI. The lifecycle overrides only log and call super.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.AddSubscriptionExpandableAdapter;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.SubCategory;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.ui.AddSubscriptionUI;
import net.ixleria.mobilelibrary.widget.LoadingDialog;
import net.ixleria.mobilelibrary.widget.ToastFactory;

@SuppressLint("ValidFragment")
public class AddSubscriptionFragment extends BaseFragment{

	/**
	 * Posted from the adapter side; obj must be an Integer, and together with arg1 and arg2 it is
	 * passed unchanged to addOrDelSubscription.
	 */
	public static final int MSG_ID_ADD_OR_DEL_SUBSCRIPTION_SUCCESS = 0x0001;
	
	private ImageView mImgNull;
	
	private Category mCategory;
	
	private ExpandableListView mExpandableListView;
	
	private AddSubscriptionExpandableAdapter mAdapter;
	
	/**
	 * Needed so the framework can recreate the fragment; mCategory is then null and initViewData
	 * shows the empty view. ValidFragment is suppressed for the constructor taking a Category.
	 */
	public AddSubscriptionFragment() {
		super();
	}
	
	/**
	 * Keeps the category reference, which initViewData reads when the view is created.
	 */
	public AddSubscriptionFragment(Category category) {
		super();
		mCategory = category;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the fragment and runs these UI calls on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
				
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;

			case Constants.MSG_ID_SHOW_TOAST:
				// After detach, getActivity returns null and the toast is dropped.
				if(getActivity() != null){
					ToastFactory.showToast(getActivity(), (String) msg.obj);
				}
				break;
				
			case MSG_ID_ADD_OR_DEL_SUBSCRIPTION_SUCCESS:
				mAdapter.addOrDelSubscription((Integer)msg.obj,msg.arg1,msg.arg2);
				// The cast requires the host activity to be an AddSubscriptionUI; setting
				// mIsModify lets the host see that a change was applied.
				if(getActivity() != null){
					((AddSubscriptionUI)getActivity()).mIsModify = true;
				}
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.d(TAG, "AddSubscriptionFragment-onAttach!!!");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "AddSubscriptionFragment-onCreate!!!");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "AddSubscriptionFragment-onCreateView!!!");
		//初始化对话框
		mDialog = new LoadingDialog(getActivity());
		// Inflated with no parent, so layout parameters from the container are not applied to the
		// root.
		View view = inflater.inflate(R.layout.item_view_pager_add_subscription, null);
		initViewData(view);
		return view;
	}

	
	/**
	 * 初始化View并且设置数据
	 * @param view
	 */
	private void initViewData(View view) {
		mExpandableListView = (ExpandableListView)view.findViewById(R.id.expandable_list_view);
		mImgNull = (ImageView)view.findViewById(R.id.img_null);
		// The adapter is built only when some product exists; in the empty branch mAdapter stays
		// null and the list is hidden.
		if(!haveNoProducts()){
			mAdapter = new AddSubscriptionExpandableAdapter(getActivity(), mCategory, mHandler);
			mExpandableListView.setGroupIndicator(null);
			mExpandableListView.setAdapter(mAdapter);
		}else{
			mExpandableListView.setVisibility(View.GONE);
			mImgNull.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.d(TAG, "AddSubscriptionFragment-onActivityCreated!!!");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onStart!!!");
		super.onStart();
	}

	@Override
	public void onResume() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onResume!!!");
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onPause!!!");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onStop!!!");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onDestroyView!!!");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onDestroy!!!");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		LogUtil.d(TAG, "AddSubscriptionFragment-onDetach!!!");
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		LogUtil.d(TAG, "AddSubscriptionFragment-onHiddenChanged!!!");
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.d(TAG, "AddSubscriptionFragment-onViewCreate!!!");
		super.onViewCreated(view, savedInstanceState);
	}
	
	//判断所有的二级分类下都没有产品
	private boolean haveNoProducts(){
		boolean ret = true;
		// Expects the subcategory list to be non-null when mCategory is set; a null mCategory or
		// an empty list yields true.
		if(mCategory == null){
			return ret;
		}
		// Stops at the first subcategory with a non-empty product list; for product lists null, []
		// and [p], the third one sets ret to false.
		for(SubCategory vSubCategory : mCategory.getSubCategoryList()){
			if(vSubCategory.getProductList() != null && vSubCategory.getProductList().size() > 0){
				ret = false;
				break;
			}
		}
		return ret;
	}
	
}

/*
 * Shows search results as product rows with a thumbnail and a name. Tapping a thumbnail logs a
 * page count and opens a detail screen chosen by the product's list style. It also holds a confirm
 * dialog and a subscription request, which report progress, results and errors only as messages to
 * the caller's Handler.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

public class SearchResultAdapter extends MyBaseAdapter {
	private ArrayList<Product> mData;

	private Context mContext;

	/**
	 * Receives the dialog, toast and result messages sent from the subscription request callbacks.
	 */
	private Handler mHandler;

	private PreferencesCommons mPreferencesCommons;
	
	/**
	 * Overwritten on each thumbnail tap; it holds the values of the last tapped product.
	 */
	private String mCategoryId;
	
	private String mCategoryType;

	public SearchResultAdapter(Context context, ArrayList<Product> list,
			Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		mPreferencesCommons = PreferencesCommons.getInstance(mContext);
		this.mData = list;
	}
	
	
	/**
	 * Keeps the given list itself as the adapter's data and rebinds.
	 */
	public void updateList(ArrayList<Product> list){
		this.mData=list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Product product = (Product) getItem(position);
		// A fresh row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.subscibe_product_item, null);
		ImageView img_thumbnail = (ImageView) view
				.findViewById(R.id.img_thumbnail);
		RelativeLayout btn_detail = (RelativeLayout) view
				.findViewById(R.id.btn_detail);
		TextView product_name_tv = (TextView) view
				.findViewById(R.id.product_name_tv);

		product_name_tv.setVisibility(View.VISIBLE);
		img_thumbnail.setVisibility(View.VISIBLE);
		btn_detail.setVisibility(View.VISIBLE);

		// Products of type 0 use the inherited mVedioOptions display options and all others use
		// mNormalOptions; the completion callback does nothing.
		ImageLoader.getInstance().displayImage(
				product.getIcon_file(),
				img_thumbnail,
				product.getType() == Integer
						.parseInt("0") ? mVedioOptions
						: mNormalOptions,
				new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
		product_name_tv.setText(product.getProductName());
		img_thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YoumengCount.addProductPageCount(mContext, mPreferencesCommons
						.getLibraryInfo().getName(), product);
				// ProductDetailUI is the default: a null style, "1", or any value other than "2"
				// or "3" opens it, while "2" opens ProductDetailStyleTwoUI and "3" opens
				// ProductDetailStyleThreeUI.
				Class<?> cls = ProductDetailUI.class;
				String listStyle = product.getListStyle();
				if (listStyle != null
						&& !listStyle.equals("1")) {
					if (listStyle.equals("2")) {
						cls = ProductDetailStyleTwoUI.class;
					} else if (listStyle.equals("3")) {
						cls = ProductDetailStyleThreeUI.class;
					} else {
						cls = ProductDetailUI.class;
					}
				}
				// The category id is passed as a string, together with the type that
				// Category.getCategoryType derives from it.
				mCategoryId = String.valueOf(product.getCategoryid());
				mCategoryType = Category.getCategoryType(mCategoryId);
				Intent intent = new Intent(mContext, cls);
				intent.putExtra("category_id", mCategoryId);
				intent.putExtra("category_type", mCategoryType);
				intent.putExtra("product", product);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * The confirm button sends the subscription request and then closes the dialog; the other
	 * button only closes it.
	 */
	private void showSubScribDialog(final Product product) {
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(
				mContext);
		alertDialog.show(R.string.sud_subscrib, R.string.subscrib,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doAddSubscription(product);
						alertDialog.close();
					}
				}, R.string.dlg_exit_right_btn, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
					}
				});
	}

	private void doAddSubscription(final Product product) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_pids", String.valueOf(product.getCategoryid()));
		paramMap.put("sid", mPreferencesCommons.getSid());
		// Joins category id and product id with an underscore; category 12 and product 345 give
		// "12_345".
		paramMap.put("lib_product_id", String.valueOf(product.getCategoryid())
				+ "_" + String.valueOf(product.getId()));

		LogUtil.d(TAG, "categoryId......."
				+ String.valueOf(product.getCategoryid()));
		LogUtil.d(TAG, "productId........."
				+ String.valueOf(product.getId()));
		// The subscription start is the device clock in epoch milliseconds.
		paramMap.put("begin_time", String.valueOf(System.currentTimeMillis()));
		LogUtil.d("lib_product_id ==============",
				(String.valueOf(product.getCategoryid()) + "_" + String
						.valueOf(product.getProductId())));
		NetworkManager.getInstance(mContext).asyncPostRequest(
				APIProtocol.URL_ADD_SUBSCRIPTION, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_DIALOG,
								mContext.getString(R.string.add_subscription_adding))
								.sendToTarget();
						LogUtil.d(TAG, "doAddSubscription launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "doAddSubscription interpret!!! json : "
								+ json);
						ResponseBean bean = JsonUtil.getResponseBean(json);
						// Code 0 counts as success: the product's flag is set to 1 and the product
						// is sent as message 2. Any other code sends a failure toast.
						if (bean.getCode() == 0) {
							product.setFlag(1);
							mHandler.obtainMessage(2, product).sendToTarget();
						} else {
							mHandler.obtainMessage(
									Constants.MSG_ID_SHOW_TOAST,
									mContext.getString(R.string.add_subscription_add_failed))
									.sendToTarget();
						}
					}

					@Override
					public void cancelProgress() {
						// Dismisses the dialog that launchProgress asked the handler to show.
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG,
								"doAddSubscription cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
								mContext.getString(R.string.network_error))
								.sendToTarget();
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
								mContext.getString(R.string.no_network))
								.sendToTarget();
					}

					// An invalid session gets no handling here.
					@Override
					public void sidInvalid() {
					}
				});
	}
	

}

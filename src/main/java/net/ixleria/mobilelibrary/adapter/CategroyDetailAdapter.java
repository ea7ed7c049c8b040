/*
 * Builds the rows of a product list for one category, using a superclass that supplies the two
 * image option sets. A product whose id is 0 is drawn as an add-subscription tile whose button
 * calls back through setCallBack. Every other product is drawn as a thumbnail with its name, and
 * tapping the thumbnail opens a detail screen chosen from the product's listStyle. The experience
 * flag, switched on by setExperience, picks which icon field is read, suppresses the page-count
 * call and is passed on to the detail screen.
 */
package net.ixleria.mobilelibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.utils.OnAddSubscriptionListener;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

public class CategroyDetailAdapter extends MyBaseAdapter {

	private ArrayList<Product> mData;
	private Context mContext;
	/**
	 * Passed through unchanged to the detail screen as category_id, with mCategoryType as
	 * category_type.
	 */
	private String mCategoryId;
	private String mCategoryType;
	private OnAddSubscriptionListener mOnAddSubscriptionListener;
	private boolean isExperience;
	private PreferencesCommons mPreferencesCommons;

	public CategroyDetailAdapter(Context context, ArrayList<Product> data, String categoryId, String categoryType) {
		super(context);
		mContext = context;
		mPreferencesCommons = PreferencesCommons.getInstance(mContext);
		mData = data;
		mCategoryId = categoryId;
		mCategoryType = categoryType;
	}

	/**
	 * One-way: nothing in this class clears the flag again.
	 */
	public void setExperience() {
		this.isExperience = true;
	}

	public void setCallBack(OnAddSubscriptionListener onAddSubscriptionListener) {
		mOnAddSubscriptionListener = onAddSubscriptionListener;
	}

	/**
	 * Replaces the list reference; getCount calls size on it, so it must not be null.
	 */
	public void updateList(ArrayList<Product> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int location) {
		return mData.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates a fresh row, which lets the two row
		// layouts mix without any view-type handling.
		final Product product = (Product) getItem(position);
		View view;
		// id 0 marks the add-subscription placeholder rather than a real product.
		if (product.getId() == 0) {
			view = LayoutInflater.from(mContext).inflate(R.layout.category_subs_product_item, null);
			LinearLayout btn_add_subscription = (LinearLayout) view.findViewById(R.id.btn_add_subscription);
			btn_add_subscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnAddSubscriptionListener != null) {
						mOnAddSubscriptionListener.onAdd();
					}
				}
			});
			btn_add_subscription.setVisibility(View.VISIBLE);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.subscibe_product_item, null);
			ImageView img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
			RelativeLayout btn_detail = (RelativeLayout) view.findViewById(R.id.btn_detail);
			TextView product_name_tv = (TextView) view.findViewById(R.id.product_name_tv);
			product_name_tv.setVisibility(View.VISIBLE);
			img_thumbnail.setVisibility(View.VISIBLE);
			btn_detail.setVisibility(View.VISIBLE);
			String url;
			// Experience products keep their icon in getIconFile, all others in getIcon_file.
			if (isExperience) {
				url = product.getIconFile();
			} else {
				url = product.getIcon_file();
			}

			// Integer.parseInt("0") is simply 0, so type 0 uses mVedioOptions and any other type
			// mNormalOptions; the empty listener adds no behaviour.
			ImageLoader.getInstance().displayImage(url, img_thumbnail, product.getType() == Integer.parseInt("0") ? mVedioOptions : mNormalOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}
			});
			product_name_tv.setText(product.getProductName());
			img_thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isExperience) {
						// Counted against the stored library's name, and skipped entirely in
						// experience mode.
						YoumengCount.addProductPageCount(mContext, mPreferencesCommons.getLibraryInfo().getName(), product);
					}
					Class<?> clazz;
					String listStyle = product.getListStyle();
					// null, "1" and any unrecognised value open ProductDetailUI; only "2" and "3"
					// pick the other screens. The null test comes first so equals is never called
					// on null.
					if (listStyle == null || listStyle.equals("1")) {
						clazz = ProductDetailUI.class;
					} else if (listStyle.equals("2")) {
						clazz = ProductDetailStyleTwoUI.class;
					} else if (listStyle.equals("3")) {
						clazz = ProductDetailStyleThreeUI.class;
					} else {
						clazz = ProductDetailUI.class;
					}
					// The detail screen receives the product itself together with the category id,
					// category type and experience flag.
					Intent intent = new Intent(mContext, clazz);
					intent.putExtra("category_id", mCategoryId);
					intent.putExtra("category_type", mCategoryType);
					intent.putExtra("product", product);
					intent.putExtra("is_experience", isExperience);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}
}

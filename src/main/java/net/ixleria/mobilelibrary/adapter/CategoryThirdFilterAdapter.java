package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Product;

/**
 * Products of one filter tag. Row taps are handled by the list's OnItemClickListener in
 * CategoryFilterThirdUI, so the rows themselves take no clicks.
 */
public class CategoryThirdFilterAdapter extends MyBaseAdapter {
	private ArrayList<Product> mData;

	public CategoryThirdFilterAdapter(Context context, ArrayList<Product> data) {
		super(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// Null data shows an empty list.
		return mData == null ? 0 : mData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the row layout's params; the
			// ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_filter_thirdcate, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.filter_product_thumbnail);
			holder.name = (TextView) convertView.findViewById(R.id.filter_product_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Entries must not be null. The icon is requested on every bind so a recycled row never
		// keeps the previous product's image.
		Product product = mData.get(position);
		holder.name.setText(product.getProductName());
		// Type 0 is a video product and gets the video placeholder, as in the other product lists.
		ImageLoader.getInstance().displayImage(product.getIcon_file(), holder.thumbnail,
				product.getType() == 0 ? mVedioOptions : mNormalOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView thumbnail;
		TextView name;
	}
}

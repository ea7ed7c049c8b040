/*
 * Backs an expandable list in which each group is a subcategory of one category and each child is
 * a product, with an icon that shows and toggles whether that product is subscribed. Tapping the
 * icon posts an add or delete request over the network. Progress, errors and success are reported
 * only as messages to the handler passed in, and on success the product's flag is also set
 * locally. Tapping a product's name or thumbnail opens a dialog with its intro text. Every lookup
 * indexes mData.getSubCategoryList() by position, so the positions the list passes in must match
 * that list's current contents.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.SubCategory;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.TextAlertDialog;

public class AddSubscriptionExpandableAdapter extends BaseExpandableListAdapter {

	private final String TAG = getClass().getSimpleName();

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The single category on show: its subcategory list supplies every group and child, and its id
	 * is sent with each add request.
	 */
	private Category mData;
	/**
	 * Receives every dialog, toast and result message raised by the request callbacks; the adapter
	 * never shows any feedback itself.
	 */
	private Handler mHandler;
	/**
	 * Supplies the library id and sid sent with every subscription request.
	 */
	private PreferencesCommons mPreferencesCommons;
	private DatabaseCenter mDatabaseCenter;

	protected DisplayImageOptions mOptions;

	public AddSubscriptionExpandableAdapter(Context context, Category data,
			Handler handler) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
		this.mHandler = handler;
		this.mPreferencesCommons = PreferencesCommons.getInstance(mContext);
		this.mDatabaseCenter = DatabaseCenter.getInstance(mContext);
		// One placeholder covers loading, empty-URI and failure cases. Images are cached in memory
		// and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_thumbnail_default_normal)
				.showImageForEmptyUri(R.drawable.bg_thumbnail_default_normal)
				.showImageOnFail(R.drawable.bg_thumbnail_default_normal)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Groups are subcategories and children are that subcategory's products, both addressed
		// purely by list index.
		SubCategory subCategory = mData.getSubCategoryList().get(groupPosition);
		return subCategory.getProductList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions within the group, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildrenViewHolder viewHolder;
		final Product product = (Product) getChild(groupPosition, childPosition);
		// A fresh row is inflated only when no recycled one is offered; a recycled row reuses the
		// view references stored in its tag.
		if (convertView == null) {
			viewHolder = new ChildrenViewHolder();
			convertView = mInflater.inflate(R.layout.item_expandable_list_view_children_add_subscription, null);
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
			viewHolder.content = (TextView) convertView.findViewById(R.id.text_children_content);
			viewHolder.iconAdd = (ImageView) convertView.findViewById(R.id.icon_add_or_not);
			viewHolder.imgIsNew = (ImageView) convertView.findViewById(R.id.img_new);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildrenViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(product.getIcon_file(),
				viewHolder.thumbnail, mOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {}
				});
		viewHolder.content.setText(product.getProductName());
		// A flag above zero marks the product as subscribed; the same test chooses the click
		// action below.
		if (product.getFlag() > 0) {
			viewHolder.iconAdd.setImageResource(R.drawable.icon_added_subscription);
		} else {
			viewHolder.iconAdd.setImageResource(R.drawable.icon_add_subscription);
		}

		if (product.isNew()){
			viewHolder.imgIsNew.setVisibility(View.VISIBLE);
		}else {
			viewHolder.imgIsNew.setVisibility(View.GONE);
		}

		// Listeners are reassigned on every bind, so a recycled row always acts on the product and
		// positions it currently shows.
		viewHolder.iconAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time, so once a successful add has set it to 1 the
				// next tap deletes, even before the row is redrawn.
				if (product.getFlag() > 0) {
					doDeleteSubscription(groupPosition, childPosition);
				} else {
					doAddSubscription(groupPosition, childPosition);
				}
			}
		});

		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null intro opens no dialog, while an empty one opens the dialog with its
				// fallback text.
				if (product.getContent() != null){
					showClassIntroDialog(product.getContent());
				}
			}
		});

		viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (product.getContent() != null){
					showClassIntroDialog(product.getContent());
				}
			}
		});

		return convertView;
	}




	/**
	 * Sets the product's subscription flag (for example 1 for added, 0 for removed) and redraws
	 * the list so the icon updates.
	 */
	public void addOrDelSubscription(int flag, int groupPosition,
			int childPosition) {
		Product product = mData.getSubCategoryList().get(groupPosition)
				.getProductList().get(childPosition);
		product.setFlag(flag);
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Number of products in the subcategory at this group position.
		return mData.getSubCategoryList().get(groupPosition).getProductList()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.getSubCategoryList().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mData.getSubCategoryList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_expandable_list_view_group_add_subscription,
					null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.text_group_title);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.icon_fold_or_not);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The group title is the subcategory name; the fold icon follows the expanded state that
		// the list passes in.
		viewHolder.title.setText(mData.getSubCategoryList().get(groupPosition)
				.getName());
		if (isExpanded) {
			viewHolder.icon.setImageResource(R.drawable.icon_fold);
		} else {
			viewHolder.icon.setImageResource(R.drawable.icon_unfold);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; their clicks are handled by the listeners set on the icon,
		// name and thumbnail.
		return false;
	}

	/**
	 * Caches the title and fold icon of a group row so that rebinding skips findViewById.
	 */
	class GroupViewHolder {
		public TextView title;
		public ImageView icon;
	}

	/**
	 * Caches the views of a product row: name, subscribe toggle, thumbnail and the "new" badge.
	 */
	class ChildrenViewHolder {
		public TextView content;
		public ImageView iconAdd;
		public ImageView thumbnail;
		public ImageView imgIsNew;
	}

	/**
	 * Posts an add-subscription request for one product. On a response code of 0 it sends message
	 * 1 with the group and child positions as arg1 and arg2 and 1 as obj, then marks the product
	 * subscribed. Any other code, no network or a network exception each produce a toast message
	 * instead.
	 */
	private void doAddSubscription(final int groupPosition, final int childPosition) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_pids", mData.getId());
		paramMap.put("sid", mPreferencesCommons.getSid());
		// The product key joins category id and product id with an underscore: category "7" and
		// product 42 give "7_42".
		paramMap.put(
				"lib_product_id",
				String.valueOf(mData.getId()
						+ "_"
						+ mData.getSubCategoryList().get(groupPosition)
						.getProductList().get(childPosition).getId()));
		LogUtil.d(TAG, "category_pids....." + mData.getId());
		LogUtil.d(TAG, "productId......." + mData.getSubCategoryList().get(groupPosition)
				.getProductList().get(childPosition).getId());
		// Request start time in epoch milliseconds, sent as a decimal string.
		paramMap.put("begin_time", String.valueOf(System.currentTimeMillis()));
		LogUtil.d(
				" doAddSubscription lib_product_id ==============",
				String.valueOf(mData.getId()
						+ "_"
						+ mData.getSubCategoryList().get(groupPosition)
								.getProductList().get(childPosition).getId()));
		NetworkManager.getInstance(mContext).asyncPostRequest(
				APIProtocol.URL_ADD_SUBSCRIPTION, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {
						// Asks the handler to show a progress dialog with the "adding" text;
						// cancelProgress later asks it to dismiss that dialog.
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_DIALOG,
								mContext.getString(R.string.add_subscription_adding))
								.sendToTarget();
						LogUtil.d(TAG, "doAddSubscription launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "doAddSubscription interpret!!!" + " json : " + json);
						ResponseBean responseBean = JsonUtil.getResponseBean(json);
						// Only code 0 counts as success; the flag is left unchanged on failure, so
						// the icon keeps its old state.
						if (responseBean.getCode() == 0) {
							mHandler.obtainMessage(1,
											groupPosition, childPosition, 1)
									.sendToTarget();
							// Updates the local model only; this block does not redraw the list.
							Product product = (Product) getChild(groupPosition, childPosition);
							product.setFlag(1);

						} else {
							mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.add_subscription_add_failed)).sendToTarget();
						}
					}

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "doAddSubscription cancelProgress!!!");
					}

					@Override
					public void sidInvalid() {
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								mContext.getString(R.string.no_network))
								.sendToTarget();
					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						// The exception is printed and the user sees only a generic network-error
						// toast.
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								mContext.getString(R.string.network_error))
								.sendToTarget();
					}
				});
	}

	/**
	 * Mirrors doAddSubscription for removal. On code 0 it sends message 1 with the positions and 0
	 * as obj, then clears the product's flag. Otherwise it sends a delete-failed toast.
	 */
	private void doDeleteSubscription(final int groupPosition, final int childPosition) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		// Unlike the add request, the key here is the bare product id, so product 42 gives "42"
		// with no category prefix.
		paramMap.put(
				"lib_product_ids",
				String.valueOf(mData.getSubCategoryList().get(groupPosition).getProductList().get(childPosition).getId()));
		paramMap.put("sid", mPreferencesCommons.getSid());

		NetworkManager.getInstance(mContext).asyncPostRequest(
				APIProtocol.URL_DELETE_SUBSCRIPTION, paramMap, null,
				new JSONInterpret() {
					@Override
					public void launchProgress() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_DIALOG,
								mContext.getString(R.string.add_subscription_deleting))
								.sendToTarget();
						LogUtil.d(TAG, "doDeleteSubscription launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "doDeleteSubscription interpret!!!" + " json : " + json);
						ResponseBean responseBean = JsonUtil.getResponseBean(json);
						if (responseBean.getCode() == 0) {
							mHandler.obtainMessage(
											1,
											groupPosition, childPosition, 0)
									.sendToTarget();
							Product product = (Product) getChild(groupPosition, childPosition);
							// Clears the local flag so the next tap on this row adds the product
							// again.
							product.setFlag(0);
						} else {
							mHandler.obtainMessage(
									Constants.MSG_ID_SHOW_TOAST,
									mContext.getString(R.string.add_subscription_delete_failed))
									.sendToTarget();
						}
					}

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "doDeleteSubscription cancelProgress!!!");
					}

					@Override
					public void sidInvalid() {
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								mContext.getString(R.string.no_network))
								.sendToTarget();
					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								mContext.getString(R.string.network_error))
								.sendToTarget();
					}
				});
	}

	/**
	 * Shows the product intro in a one-button dialog whose button just closes it. The second
	 * button is given an empty label and no listener.
	 */
	private void showClassIntroDialog(String content){
		final TextAlertDialog alertDialog = new TextAlertDialog(mContext);
		// Empty content shows the fixed fallback message; otherwise the HTML is rendered and
		// flattened to plain text with its tags stripped.
		alertDialog.show("课程介绍", TextUtil.isEmpty(content) ? "暂无课程介绍" : Html.fromHtml(content).toString(),
				"我知道了", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.close();
					}
				},"",null);
	}

}

/*
 * Adapter for a knowledge-point list with thumbnails that also tracks rows selected for download.
 * Rows show a video badge for type 0 items and a different title colour for items flagged as
 * studied. Selection is kept in a map from knowledge id to Boolean, seeded false for every item.
 * refreshDownloadMap flips an entry, getView draws the marker from the map, and getDownloadList
 * turns the selected items into one download bean. Row clicks only pass the item and its selection
 * state to the listener.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

/*****
 * Function:知识点列表样式（带缩略图）
 */
public class ProductDetailTwoAdapter extends MyBaseAdapter {

	/**
	 * Shared with the caller: refreshRecordView sets flags on these same objects, and items added
	 * later start with no selection entry.
	 */
	private ArrayList<Knowledge> mData;
	/**
	 * One entry per distinct knowledge id; items with equal ids share a state.
	 */
	private HashMap<String, Boolean> mSelectedStateMap;
	private Context mContext;

	/**
	 * 完成回调，调用页面
	 */
	private OnGridItemControlListener<Knowledge> mOnGridItemControlListener;
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * 知识点分类Id
	 */
	private String mCategoryId;
	private Product mProduct;

	/**
	 * Select mode for the whole list; while false, markers are hidden regardless of the map.
	 */
	boolean isShowSelectImg = false;

	private PreferencesCommons mPreferencesCommons;

	public ProductDetailTwoAdapter(Context context, ArrayList<Knowledge> data, String category, Product product) {
		super(context);
		mContext = context;
		mPreferencesCommons = PreferencesCommons.getInstance(mContext);
		mData = data;
		mCategoryId = category;
		mProduct = product;
		mSelectedStateMap = new HashMap<String, Boolean>();
		for (Knowledge knowledge : mData) {
			mSelectedStateMap.put(knowledge.getId(), false);
		}
	}

	public void setCallBack(OnGridItemControlListener onGridItemControlListener) {
		mOnGridItemControlListener = onGridItemControlListener;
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
		// Position doubles as id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Knowledge knowledge = (Knowledge) this.getItem(position);
		ViewHolder viewHolder;
		// Only a new row is inflated and looked up; a recycled row gets its holder back from the
		// tag. Because of this, the branches below set both visible and hidden states.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_two, null);
			viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
			viewHolder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
			viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			viewHolder.layoutVedio = (LinearLayout) convertView.findViewById(R.id.layout_vedio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textTitle.setText(knowledge.getName());
		// Type 0 shows the video badge and later picks the base class's video image options; any
		// other type hides the badge and uses the normal options.
		if (knowledge.getType() == Integer.parseInt("0")){
			viewHolder.layoutVedio.setVisibility(View.VISIBLE);
		}else{
			viewHolder.layoutVedio.setVisibility(View.GONE);
		}

		/*****
		 * Function ：已播放的视频显示为不同颜色
		 *
		 */
		if (knowledge.getRecordFlag() == 1){
			// Only a flag of exactly 1 gets font_record, and any other value falls to
			// font_light_black. Both branches are needed because a recycled row may still carry
			// the other colour.
			viewHolder.textTitle.setTextColor(mContext.getResources().getColor(R.color.font_record));
		}else{
			viewHolder.textTitle.setTextColor(mContext.getResources().getColor(R.color.font_light_black));
		}

		// Loads the thumbnail asynchronously into the recycled ImageView; the completion callback
		// does nothing more.
		ImageLoader.getInstance().displayImage(knowledge.generateThumbnailUrl(), viewHolder.imgThumbnail,
				knowledge.getType() == Integer.parseInt("0") ? mVedioOptions : mNormalOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
				});

		if (isShowSelectImg){
			viewHolder.layoutSelected.setVisibility(View.VISIBLE);
			if (isSelected(knowledge)){
				viewHolder.layoutSelected.setBackgroundResource(R.drawable.icon_selected);
			}else {
				viewHolder.layoutSelected.setBackgroundResource(R.drawable.icon_selected_normal);
			}
		}else{
			viewHolder.layoutSelected.setVisibility(View.GONE);
		}

		// Rebound each time so the captured position and Knowledge match the row's current item;
		// selection is read at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnGridItemControlListener != null) {
					mOnGridItemControlListener.onViewDetail(position, knowledge, isSelected(knowledge));
				}
			}
		});
		return convertView;
	}

	// 切换选中状态，参数 isSelected 不参与判断
	public void refreshDownloadMap(String id, boolean isSelected) {
		// Example: an id mapped to false becomes true, and a second call makes it false again. An
		// id not yet in the map is added as true.
		if (mSelectedStateMap.containsKey(id)){
			if (mSelectedStateMap.get(id)){
				mSelectedStateMap.put(id, false);
			}else{
				mSelectedStateMap.put(id, true);
			}
		}else{
			mSelectedStateMap.put(id, true);
		}
		// Redraws so the marker for the changed id updates at once.
		notifyDataSetChanged();
	}

	/*****
	 * Function：已学习过的视频  设置字体颜色
	 *
	 */
	public void refreshRecordView(int position){
		// The position must be inside mData. The flag is set on the shared object, so the next
		// redraw of that row uses the studied colour.
		mData.get(position).setRecordFlag(1);
		this.notifyDataSetChanged();
	}

	/**
	 * Resets only ids of the current items; other keys, such as ids added through
	 * refreshDownloadMap, keep their values.
	 */
	public void deselectAll() {
		for (Knowledge knowledge : mData) {
			mSelectedStateMap.put(knowledge.getId(), false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Hands out the live map, not a copy, so outside changes show up in rendering and in
	 * getDownloadList.
	 */
	public HashMap<String, Boolean> getDownloadMap() {
		return mSelectedStateMap;
	}

	/**
	 * Walks every entry until a key equals the item's id; with no match the item counts as
	 * unselected.
	 */
	public boolean isSelected(Knowledge bean) {
		Iterator<Map.Entry<String, Boolean>> iterator = mSelectedStateMap.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<String, Boolean> entry = iterator.next();
			if (entry.getKey().equals(bean.getId())){
				return entry.getValue();
			}
		}
		return false;
	}

	/**
	 * Fills the product fields once, then adds an entry for each selected item in list order; an
	 * empty selection yields an empty list. Every selected item also triggers the E7 report and a
	 * Youmeng count on each call.
	 */
	public IxleriaProductDownloadLibBean getDownloadList(PreferencesCommons preferencesCommons) {
		IxleriaProductDownloadLibBean kpdb = new IxleriaProductDownloadLibBean();
		kpdb.setProduct_id(String.valueOf(mProduct.getId()));
		kpdb.setProduct_image_url(mProduct.getIcon_file());
		kpdb.setProduct_name(mProduct.getProductName());
		kpdb.setCategory_id(mCategoryId);
		kpdb.setProduct_intro(mProduct.getSubCategoryId());
		kpdb.setOneCategoryName(mProduct.getOneCategoryName());
		kpdb.setTwoCategoryName(mProduct.getTwoCategoryName());

		List<IxleriaKnowledgeUpdateLibBean> mDownloadLibBeans = new ArrayList<>();
		IxleriaKnowledgeUpdateLibBean mKKUpLibBean;
		for (Knowledge knowledge : mData) {
			if (isSelected(knowledge)) {
				//上报下载统计 - 视频下载
				ReportAgent.onEventRaise("E7");
				YoumengCount.addKnowLedgeDownLoadsCount(mContext, mPreferencesCommons.getLibraryInfo().getName(), knowledge.getName());
				mKKUpLibBean = new IxleriaKnowledgeUpdateLibBean();
				mKKUpLibBean.setKnowledge_id(knowledge.getId());
				mKKUpLibBean.setKnowledge_name(knowledge.getName());
				mKKUpLibBean.setParentId(String.valueOf(mProduct.getId()));
				mKKUpLibBean.setKnowledge_intro(JsonUtil.Object2Json(knowledge));
				mKKUpLibBean.setKnowledge_image_url(knowledge.generateThumbnailUrl());
				// Type -1 becomes a ZIP download from the item's own URL. Other types become
				// ORIGIN downloads whose URL is a play path built from the unit id and the given
				// sid, with the unit id also stored as video id.
				if (Integer.parseInt("-1") == knowledge.getType()) {
					mKKUpLibBean.setKnowledge_type(VIDEODOWNLOADLIBTYPE.ZIP.value);
					mKKUpLibBean.setKnowledge_url(knowledge.generateDownloadUrl());
				} else {
					mKKUpLibBean.setKnowledge_type(VIDEODOWNLOADLIBTYPE.ORIGIN.value);
					mKKUpLibBean.setKnowledge_url(NetworkManager.getInstance(mContext).generateVedioPath(mContext,
							APIProtocol.URL_PLAY_VEDIO, String.valueOf(knowledge.getUnit_id()), preferencesCommons.getSid(),
							String.valueOf(0)));
					mKKUpLibBean.setVideo_id(knowledge.getUnit_id());
				}

				mDownloadLibBeans.add(mKKUpLibBean);
			}
		}
		kpdb.setmKnowledgeDownloadBeans(mDownloadLibBeans);
		return kpdb;
	}

	/**
	 * Changes only the marker's visibility; selections stay in the map and reappear when select
	 * mode returns.
	 */
	public void showSelectImg(boolean isShowSelect) {
		isShowSelectImg = isShowSelect;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView imgThumbnail;
		public LinearLayout layoutSelected;
		public TextView textTitle;
		public LinearLayout layoutVedio;
	}
}

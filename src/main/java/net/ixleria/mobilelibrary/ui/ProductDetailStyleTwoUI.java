/*
 * Shows one product's knowledge items in a list and lets the user open, play or queue them for
 * download. getKnowledgeList posts a request and turns the JSON into mKnowledgeList, and mHandler
 * then builds the adapter on the thread that owns the views. A tap on an item either opens it
 * (video, spoken exam, web exam or web detail) or, in download mode, toggles its selection after a
 * database check. Selected items go to the parse utility, whose parseEnd callback makes the
 * handler start download tasks. Results coming back from child screens update collection ids or
 * post a reading record.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.IxleriaVideoFileLibParseUtil;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.ProductDetailTwoAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/** 产品详情页(样式二) */
public class ProductDetailStyleTwoUI extends BaseActivity implements View.OnClickListener, IxleriaVideoFileLibParseUtil.IParseVideoFileLinstener{

	/**
	 * Hidden in visitor mode, or when the first-level category name equals the R.string.zstk text;
	 * while hidden, download mode cannot be entered from the UI.
	 */
	private ImageView btn_download;
	private ProductDetailTwoAdapter mAdapter;
	private ArrayList<Knowledge> mKnowledgeList;
	private FrameLayout layout_top;
	private ListView mListView;
	private TextView titleView;
	/**
	 * Becomes true only when the bottom-bar show animation ends, and false when the hide animation
	 * ends. Item taps read it, so a tap made while the show animation is still running opens the
	 * item instead of selecting it.
	 */
	protected boolean isDownload;
	
	private RelativeLayout mLayoutDownloadBottomBar; 
	private Button mBtnDoDownload;
	private Button mBtnCancel;
	private Button mBtnReadingAchievement;
	private Product mProduct;
	/**
	 * These three ids are handled only by mHandler. The handler's switch also receives the shared
	 * Constants message ids.
	 */
	private final int MSG_ID_GET_KNOWLEDGE_SUCCESS = 1;
	private final int MSG_ID_GET_KNOWLEDGE_FAILED = 2;
	private final int MSG_ID_GET_DOWNLOAD_DATA = 3;
	/**
	 * Built in init with this activity as its listener. parseEnd is the only route from a finished
	 * parse to the download task queue.
	 */
	private IxleriaVideoFileLibParseUtil mFileLibParseUtil = null;
	private boolean isExperience;
	/**
	 * Read from the "category_id" extra. The value "722" reveals the reading-achievement button.
	 * It is also forwarded to the adapter, the detail screens and VideoInfo.
	 */
	public String mCategoryId;
	public String mCategoryType;
	private String mOneCategoryName;
	
	private String currentVideoUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prddetail_two_ui);
		// findView must run before init, because init writes to btn_download, titleView, mListView
		// and the failure layout.
		findView(); 
		init();
		
	}

	private void findView() {
		layout_top = (FrameLayout) findViewById(R.id.layout_top);
		mListView = (ListView) findViewById(R.id.listview_product_two_detail);
		mLayoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		mLayoutLoadingFailed = (LinearLayout) findViewById(R.id.layout_loading_failed);
		
		// The refresh button belongs to the failure layout and repeats the knowledge request for
		// the current product.
		mBtnRefresh = (Button) mLayoutLoadingFailed.findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);
		
		btn_download = (ImageView) findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);	
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mLayoutDownloadBottomBar = (RelativeLayout) findViewById(R.id.layout_download_bottom);
		mBtnDoDownload = (Button) findViewById(R.id.btn_do_download);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnDoDownload.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		
		mBtnReadingAchievement = (Button) findViewById(R.id.btn_reading_achievement);
		mBtnReadingAchievement.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.text_title);
	}

	private void init() {
		
		// With no "product" extra, no request is sent and the failure layout is shown. Refresh
		// then does nothing, because onClick checks mProduct again.
		mProduct = (Product) getIntent().getSerializableExtra("product");
		isExperience = getIntent().getBooleanExtra("is_experience", false);
		mCategoryId = getIntent().getStringExtra("category_id");
		mOneCategoryName = getIntent().getStringExtra("oneCategoryName");
		
		// TextUtils.isEmpty also covers null, so a missing category name never reaches the equals
		// call.
		if (!TextUtils.isEmpty(mOneCategoryName)&&this.getResources().getString(R.string.zstk).equals(mOneCategoryName)) {
			btn_download.setVisibility(View.GONE);
		}
		if (isExperience) {//游客模式不显示下载按钮
			btn_download.setVisibility(View.GONE);
		}
		
		if(mProduct != null){
			if(!TextUtils.isEmpty(mProduct.getProductName())){
				titleView.setText(mProduct.getProductName());
			}
			// The numeric product id is sent as a string. The response comes back through the
			// JSONInterpret callbacks in getKnowledgeList.
			getKnowledgeList(String.valueOf(mProduct.getId()));
		}else{
			mListView.setVisibility(View.INVISIBLE);
			mLayoutLoadingFailed.setVisibility(View.VISIBLE);
		}
		
		//下载工具类
		mFileLibParseUtil = new IxleriaVideoFileLibParseUtil(this);
		mFileLibParseUtil.setIParseVideoFileLinstener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_refresh) {
			if (mProduct != null) {
				getKnowledgeList(String.valueOf(mProduct.getId()));
			}
		} else if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_download) {
			showDownloadLayout();
		} else if (id == R.id.btn_cancel) {
			hideDownloadLayout();
		} else if (id == R.id.btn_do_download) {
			// mAdapter stays null until a load succeeds with a non-empty list, so confirming a
			// download before then has no effect.
			if (mAdapter == null) {
				return;
			}
			// The bean holds only the items selected in the adapter. If none are selected, a hint
			// is shown and nothing is queued.
			IxleriaProductDownloadLibBean productDownloadLib = mAdapter.getDownloadList(mPreferencesCommons);
			if(productDownloadLib.getmKnowledgeDownloadBeans().size() <=0){
				ToastFactory.showToast(mContext, getString(R.string.download_manager_no_selected_hint));
			}else{
				// A network type of 0 is treated as no connection.
				if(NetworkManager.searchNetworkType(mContext) == 0){
					ToastFactory.showToast(mContext, mContext.getString(R.string.no_network));
				}else{
					if(mPreferencesCommons.canDownload()){
						//添加缓存进入队列
						mFileLibParseUtil.DoParseVideo(productDownloadLib,CacheConfig.getVideoPath(mContext)+"/", mPreferencesCommons.getUserId());
						ToastFactory.showToast(mContext, getString(R.string.download_add_queue_finish));
						hideDownloadLayout();
					}else{
						ToastFactory.showToast(mContext, getString(R.string.download_only_wifi));
					}	
				}
			}
		} else if (id == R.id.btn_reading_achievement) {
			Intent intent = new Intent(mContext,
					ReadingAchievementUI.class);
			intent.putExtra("reading_achievement_product_obj", mProduct);
			// The button is visible only after a non-empty list has loaded, so mKnowledgeList is
			// non-null when this count is taken.
			intent.putExtra("reading_achievement_total_knowledge_num", getTotalKnowledgeNum());
			startActivity(intent);
		}
	}

	private void showDownloadLayout() {
		// Both show animations use setFillAfter, so their end frames stay on screen. The real
		// visibility of the top layout and the bottom bar changes only in onAnimationEnd.
		Animation top_in = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_top_in);
		top_in.setFillAfter(true);
		top_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout_top.setVisibility(View.VISIBLE);
			}
		});
		layout_top.startAnimation(top_in);
		
		Animation bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_bottom_in);
		bottom_in.setFillAfter(true);
		bottom_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDownload = true;
				if(mLayoutDownloadBottomBar != null){
					mLayoutDownloadBottomBar.setVisibility(View.VISIBLE);
				}
			}
		});
		if(mLayoutDownloadBottomBar != null){
			mLayoutDownloadBottomBar.startAnimation(bottom_in);
		}
		if(mAdapter != null){
			// Selection images appear at once, but isDownload becomes true only when the bottom
			// animation ends.
			mAdapter.showSelectImg(true);
		}
	}
	
	private void hideDownloadLayout() {
		// Mirrors showDownloadLayout. Selection images are hidden at once, while clearing the
		// selections and setting isDownload to false wait for the bottom animation to end.
		Animation top_out = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_top_out);
		top_out.setFillAfter(true);
		top_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout_top.setVisibility(View.GONE);
			}
		});
		layout_top.startAnimation(top_out);
		
		Animation bottom_out = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_bottom_out);
		bottom_out.setFillAfter(true);
		bottom_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDownload = false;
				if(mLayoutDownloadBottomBar != null){
					mLayoutDownloadBottomBar.setVisibility(View.GONE);
				}
				if(mAdapter != null){
					// Deselecting after the bar has left means a later show starts with nothing
					// selected.
					mAdapter.deselectAll();
				}
			}
		});
		if(mLayoutDownloadBottomBar != null){
			mLayoutDownloadBottomBar.startAnimation(bottom_out);
		}
		if(mAdapter != null){
			mAdapter.showSelectImg(false);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Called on every successful load. A new adapter replaces the old one, so any earlier
	 * selection state is lost.
	 */
	public void initAdapterData(){
		mAdapter = new ProductDetailTwoAdapter(this, mKnowledgeList,mCategoryId, mProduct);
		mAdapter.setCallBack(new OnGridItemControlListener<Knowledge>() {
			@Override
			public void onViewDetail(int position, Knowledge knowledge, boolean isSelected) {
				
				// In download mode the tap does not open the item. A background query decides
				// whether the selection may be toggled.
				if (isDownload) {
					QueryIsAreadyDownloadTask queryIsAlreadyDownloadTask = 
								new QueryIsAreadyDownloadTask(knowledge, isSelected);
						queryIsAlreadyDownloadTask.execute();
				} else {
					// Integer.parseInt("0") is simply 0. Type 0 plays a video. Type 3 is an exam
					// whose examType picks the screen: 3 opens SpokenUI with request code 8002,
					// and 1 or 2 builds an exam URL and opens the web view without a download
					// button. Any other examType does nothing, and every other type opens the web
					// view with a download button.
					if(knowledge.getType() == Integer.parseInt("0")){
						requestVideoUrl(knowledge);
					}else if(knowledge.getType() == Integer.parseInt("3")){
						if (knowledge.getExamType()==Integer.parseInt("3")) {
							Intent intent = new Intent(ProductDetailStyleTwoUI.this, SpokenUI.class);
							intent.putExtra("knowledge", knowledge);
							intent.putExtra("productId", String.valueOf(mProduct.getId()));
							intent.putExtra("categoryId", mCategoryId);
							startActivityForResult(intent, 8002);
						}else if(knowledge.getExamType()==Integer.parseInt("1")){
							// The exam URL replaces the knowledge item's own url before it is
							// handed to the detail screen.
							String newUrl = Knowledge.getKnowledgeUrlOfEXAM(mContext,knowledge.getExamType(),knowledge.getExamId()+"", 2);
							knowledge.setUrl(newUrl);
							toWebView(knowledge, mProduct,false);
						}else if(knowledge.getExamType()==Integer.parseInt("2")){
							String newUrl = Knowledge.getKnowledgeUrlOfEXAM(mContext,knowledge.getExamType(),knowledge.getExamId()+"", 2);
							knowledge.setUrl(newUrl);
							toWebView(knowledge, mProduct,false);
						}
						
					}else{
						toWebView(knowledge, mProduct,true);
					}
					 
				}
				
			}
			
			// The product id comes from mProduct and the subcategory from the product argument;
			// every caller passes mProduct. The result returns under REQ_CODE_VIEW_DETAIL.
			public void toWebView(Knowledge knowledge,Product product,boolean isShowDownLoadBtn){
				Intent intent = new Intent(ProductDetailStyleTwoUI.this, ViewDetailUI.class);
				intent.putExtra("knowledeg_detail_obj", knowledge);
				intent.putExtra("knowledeg_detail_product_id",  String.valueOf(mProduct.getId()));
				intent.putExtra("knowledeg_detail_category_id", mCategoryId);
				intent.putExtra("subcategory_id", product.getSubCategoryId());
				intent.putExtra("product",product);
				intent.putExtra("isshow_download", isShowDownLoadBtn);
				startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Checks on a background thread whether one item is already downloaded for the current user,
	 * then applies the selection change on the UI thread.
	 */
	class QueryIsAreadyDownloadTask extends AsyncTask<Void, Void, Boolean> {
		private Knowledge mKnowledge;
		private boolean isSelected;

		public QueryIsAreadyDownloadTask(Knowledge knowledge, boolean isSelected) {
			mKnowledge = knowledge;
			this.isSelected = isSelected;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A state of 1 means already downloaded: the toast is shown and the selection is left
			// unchanged. Otherwise the selection flips; for example, isSelected false passes true
			// to refreshDownloadMap.
			if (result) {
				ToastFactory.showToast(ProductDetailStyleTwoUI.this,
						ProductDetailStyleTwoUI.this.getString(R.string.knowledge_already_download));
			} else {
				
				mAdapter.refreshDownloadMap(mKnowledge.getId(), !isSelected);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only a stored state of exactly 1 counts as downloaded; any other value allows
			// selection.
			return (1 == IxleriaDownloadM3u8LibService.getInstance(ProductDetailStyleTwoUI.this).queryKnowledgeDownLoadState(mKnowledge.getId(), mPreferencesCommons.getUserId()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a child screen returns no Intent, nothing is updated and the superclass is not
		// called.
		if (data != null) {
			if(requestCode == Constants.REQ_CODE_VIEW_DETAIL){
				// The detail screen returns the item with its possibly changed collection id. The
				// matching list entry takes the new id and only its row is redrawn.
				if(resultCode == RESULT_OK){//收藏状态改变了
					Knowledge result = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
					for (int i = 0; i < mKnowledgeList.size(); i++) {
						if(result.getId().equals(mKnowledgeList.get(i).getId())){
							mKnowledgeList.get(i).setCollectionId(result.getCollectionId());
							mAdapter.refreshRecordView(i);
							break;
						}
					}
				}else if(resultCode == ViewDetailUI.RESULT_NEXT_KNOWLEDGE){//查看下一个知识点
					Knowledge result = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
					// Position becomes the index after the match. With 5 items and a match at
					// index 4 it becomes 5, so the last-item toast is shown. With no match it
					// stays 0 and the first item opens.
					int position=0;
					for (int i = 0; i < mKnowledgeList.size(); i++) {
						if(result.getId().equals(mKnowledgeList.get(i).getId())){
							mKnowledgeList.get(i).setCollectionId(result.getCollectionId());
							mAdapter.refreshRecordView(i);
							position=i+1;
							break;
						}
					}
					if(position<mKnowledgeList.size()){
						Intent intent = new Intent(ProductDetailStyleTwoUI.this, ViewDetailUI.class);
						intent.putExtra("knowledeg_detail_obj",mKnowledgeList.get(position));
						intent.putExtra("knowledeg_detail_product_id",  String.valueOf(mProduct.getId()));
						intent.putExtra("knowledeg_detail_category_id", mCategoryId);
						intent.putExtra("subcategory_id", mProduct.getSubCategoryId());
						intent.putExtra("product",mProduct); 
						startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
					}else{
						ToastFactory.showToast(this, getString(R.string.view_detail_is_last));
					}
				}
			}else if(requestCode == Constants.REQ_CODE_PLAY_VIDEO){//播放视频返回
				Bundle bundle = data.getExtras();
				// The player returns the progress time and its VideoInfo. The record is posted
				// with category "723", not mCategoryId.
				int time = bundle.getInt("VIDEOLIB_PROGRESS");
				VideoInfo videoInfo = bundle.getParcelable("VIDEOLIB_KEEP_FLAG");
				addRecord(this, "723", videoInfo.getProduct_id(),videoInfo.getKnowledge_id(), time,mHandler,videoInfo.getVideoDuration());
			}else if(requestCode == 8002){//答题之后的收藏
				// Answers from the spoken screen update the collection id in the list, but unlike
				// the detail case no row is redrawn.
				if(resultCode == RESULT_OK){//收藏状态改变了
					Knowledge result = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
					for (int i = 0; i < mKnowledgeList.size(); i++) {
						if(result.getId().equals(mKnowledgeList.get(i).getId())){
							mKnowledgeList.get(i).setCollectionId(result.getCollectionId());
							break;
						}
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 添加阅读记录
	 * @param context
	 * @param categoryId
	 * @param productId
	 * @param knowledgeId
	 * @param consumeTime
	 * @param handler
	 * @param totalTime
	 */
	public void addRecord(Context context, String categoryId, String productId, String knowledgeId,long consumeTime,final Handler handler,int totalTime){
		// Nothing is sent when totalTime is 0 or in visitor mode. A successful response is only
		// logged. Network errors and a missing network post a toast message to the handler passed
		// in.
		if(totalTime!=0&&!isExperience){
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
			paramMap.put("category_pids", categoryId);
			paramMap.put("sid", mPreferencesCommons.getSid());
			paramMap.put("lib_product_id", productId);
			paramMap.put("knowledge_id",knowledgeId);
			// Both times are sent as decimal strings, for example consumeTime 42 becomes "42".
			paramMap.put("consume_time", ""+consumeTime);
			paramMap.put("total_time", ""+totalTime);
			
			NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_ADD_RECORD, paramMap, null, new JSONInterpret() {
				
				@Override
				public void launchProgress() {
					LogUtil.d(TAG, "getCollectionList launchProgress!!!");
				}
				
				@Override
				public void interpret(String json) {
					LogUtil.d(TAG, "getCollectionList interpret!!! json : " + json);
				}
				
				@Override
				public void cancelProgress() {
					LogUtil.d(TAG, "getCollectionList cancelProgress!!!");			
				}
				
				@Override
				public void networkException(NetworkException e) {
					e.printStackTrace();
					handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
				}
				
				@Override
				public void noNetwork() {
					handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
				}
				
				@Override
				public void sidInvalid() {
					mSidInvalid();
				}
			});
		}
		
		
	}

	/**
	 * 获取知识点列表。
	 * 
	 * @param product_id
	 *            产品id
	 * */
	public void getKnowledgeList(String product_id) {
		// The failure layout is swapped for the loading layout only when the failure layout is
		// showing. On the first load the loading layout is left as the layout file defines it.
		if(mLayoutLoadingFailed.getVisibility() == View.VISIBLE){
			mLayoutLoadingFailed.setVisibility(View.GONE);
			mLayoutLoading.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> paramMap = new HashMap<String, String>();
		String url = "";
		// Visitors call the visitor endpoint with only "productId". Members also send the library
		// id and session id, under the key "lib_product_id".
		if(isExperience){
			paramMap.put("productId", product_id);
			url = APIProtocol.URL_VISITOR_KNOW_LIST;
			
		}else{
			paramMap.put("lib_product_id", product_id);
			paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
			paramMap.put("sid", mPreferencesCommons.getSid());
			url=APIProtocol.URL_GET_KNOWLEDGE_LIST;
		}
		NetworkManager.getInstance(this).asyncPostRequest(url , paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				LogUtil.d(TAG, "getKnowledgeList launchProgress!!!");
			}
			
			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getKnowledgeList interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				// A response code of 0 means success. Visitor JSON is parsed straight into a list.
				// Member JSON is parsed into a map keyed by product id string, and only the entry
				// for this product is kept.
				if (responseBean.getCode()==0) {
					if(isExperience){
						//游客模式
						mKnowledgeList = Knowledge.fromJsonToArr(json,isExperience);
						if (mKnowledgeList != null && mKnowledgeList.size() > 0) {
							mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED); 
						}
					}else{
						Map<String, ArrayList<Knowledge>> knowledgeMap = Knowledge.fromJsonToMap(json);
						if (knowledgeMap != null && knowledgeMap.size() > 0) {
							// The map may have no entry for this product, leaving mKnowledgeList
							// null. The success case in the handler catches this and shows the
							// "数据为空" (data is empty) toast.
							mKnowledgeList = knowledgeMap.get(String.valueOf(mProduct.getId()));
							mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED); 
						}
					}
				} else {
					mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED); 
				}
			}
			
			@Override
			public void cancelProgress() {
				// Hiding the loading layout goes through the handler so the view change runs on
				// the handler's thread.
				mHandler.sendEmptyMessage(Constants.MSG_ID_HIDE_PROGRESS_LAYOUT);
				LogUtil.d(TAG, "getKnowledgeList cancelProgress!!!");
			}
			
			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				if(ProductDetailStyleTwoUI.this != null){
					// The error text attached here is ignored, because the failure case in the
					// handler always shows R.string.load_failed instead.
					mHandler.obtainMessage(MSG_ID_GET_KNOWLEDGE_FAILED, getString(R.string.network_error)).sendToTarget();
				}
			}
			
			@Override
			public void noNetwork() {
				if(ProductDetailStyleTwoUI.this != null){
					mHandler.obtainMessage(MSG_ID_GET_KNOWLEDGE_FAILED, getString(R.string.no_network)).sendToTarget();
				}
			}
			
			@Override
			public void sidInvalid() {
				mSidInvalid();
			}
		});
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_GET_DOWNLOAD_DATA:
				// Reads the user's queued products from the database on the handler thread. A
				// download task is added for each knowledge bean of the product that matches the
				// one shown.
				List<IxleriaProductDownloadLibBean> beans = IxleriaDownloadM3u8LibService.getInstance(getApplicationContext()).queryCurrentProduct(mPreferencesCommons.getUserId());

				if (beans != null && beans.size() != 0) {
					for (int j = 0; j < beans.size(); j++) {

						IxleriaProductDownloadLibBean dProduct = beans.get(j);
						
						if (String.valueOf(mProduct.getId()).equals(
								dProduct.getProduct_id())) {// 用户的缓存产品和当前显示的产品相同

							// 从队列中传送数据到下载界面
							List<IxleriaKnowledgeUpdateLibBean> beans2 = dProduct.getmKnowledgeDownloadBeans();

							for (int i = 0; i < beans2.size(); i++) {
								// 添加下载任务
								IxleriaDownloadLibTaskManager.getInstance().addDownloadTask(getApplicationContext(), beans2.get(i), "");
							}
						}

						// Logged once for each queued product, whether or not it matches this
						// product.
						Log.i("ProductDetailTwoUI", "begin download");
					}
				}
				break;
			case MSG_ID_GET_KNOWLEDGE_SUCCESS:
				// The adapter is built only for a non-empty list. Category "722" also reveals the
				// reading-achievement button.
				if(mKnowledgeList != null && mKnowledgeList.size() > 0){
					initAdapterData();
					if("722".equals(mCategoryId)){
						mBtnReadingAchievement.setVisibility(View.VISIBLE);
					}
				}else{
					ToastFactory.showToast(ProductDetailStyleTwoUI.this,"数据为空");
				}
				break;
			case MSG_ID_GET_KNOWLEDGE_FAILED:
				if(ProductDetailStyleTwoUI.this != null){
					mLayoutLoadingFailed.setVisibility(View.VISIBLE);
				}
				// Removing other pending failure messages collapses repeated failures into one
				// toast. The toast is then posted back to this same handler.
				removeMessages(msg.what);
				obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(ProductDetailStyleTwoUI.this,String.valueOf(msg.obj));
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_HIDE_PROGRESS_LAYOUT:
				if(ProductDetailStyleTwoUI.this != null){
					mLayoutLoading.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**取消全选*/
	public void deSelectAll(){
		mAdapter.deselectAll();
	}
	
	/**
	 * mKnowledgeList must already be loaded. The only caller is the reading-achievement button,
	 * which is shown only after a non-empty load.
	 */
	public int getTotalKnowledgeNum(){
		return mKnowledgeList.size();
	}

	@Override
	public void parseEnd(List<String> mResultList) {
		StringBuffer sb = new StringBuffer();
		if(mResultList!=null){
			for (int i=0;i<mResultList.size();i++) {
				 sb.append("知识点:"+mResultList.get(i)+"解析错误"+" \n");
			}
		}
		// The download-data message is posted even when some items failed to parse. The handler
		// then starts whatever the database holds for this product.
		mHandler.sendEmptyMessage(MSG_ID_GET_DOWNLOAD_DATA);
	}
	
	private void requestVideoUrl(final Knowledge knowledge) {
		// Visitors request the video URL with an empty session id, but the play URL below is
		// always built with the stored session id.
		String sid = "";
		if (!isExperience) {
			sid = mPreferencesCommons.getSid();
		}
		new GetVideoUrlAsyncTask(getApplicationContext(), sid, knowledge.getUnit_id()+"", new BaseAsyncTask.AsyncTaskCallBack() {

			@Override
			public void onTaskFailure(String msg) {
				if(msg ==null){
					msg= getString(R.string.video_url_error);
				}
				ToastFactory.showToast(ProductDetailStyleTwoUI.this, msg);
			}

			@Override
			public void onTaskSuccess(Object object) {
				JSONObject obj = (JSONObject) object;
				String currentVideoUrl = null;
				// The timestamp defaults to the current time in milliseconds. If "url" is missing,
				// two error toasts appear and nothing plays. If only "timestamp" is missing, one
				// toast appears and playback goes ahead with the default timestamp.
				String timeStamp = ""+System.currentTimeMillis();
				try {
					currentVideoUrl = obj.getString("url");
					timeStamp = obj.getString("timestamp");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastFactory.showToast(ProductDetailStyleTwoUI.this, "url错误");
				}
				if (currentVideoUrl != null) {
					VideoInfo mVideoInfo = new VideoInfo();
					mVideoInfo.setDisplayName(knowledge.getName());
					mVideoInfo.setOnline(false);
					String path = SharkJoinPlayUrl.makeUrl(mPreferencesCommons.getSid(), currentVideoUrl,timeStamp,knowledge.getUnit_id()+"",getApplicationContext());
					mVideoInfo.setPath(path);
					mVideoInfo.setKeep(true);
					mVideoInfo.setCollection_ids(knowledge.getCollectionId()+"");
					mVideoInfo.setCategory_pids(mCategoryId);
					mVideoInfo.setProduct_id(mProduct.getId()+"");
					mVideoInfo.setKnowledge_id(knowledge.getId());
					
					// Library and session ids are set on VideoInfo only for members, matching the
					// visitor check in addRecord.
					if (!isExperience) {
						mVideoInfo.setMobile_id(mPreferencesCommons.getLibraryId());
						mVideoInfo.setmMobileSid(mPreferencesCommons.getSid());
					}

					Intent intent = new Intent(ProductDetailStyleTwoUI.this, MyPlayVideoActivity.class);
					intent.putExtra("play_video_info", mVideoInfo);
					intent.putExtra("is_experience", isExperience);

					// When the player closes, onActivityResult handles REQ_CODE_PLAY_VIDEO and
					// posts a reading record from the returned progress.
					startActivityForResult(intent, Constants.REQ_CODE_PLAY_VIDEO);
				} else {
					ToastFactory.showToast(ProductDetailStyleTwoUI.this, "url错误");
				}

			}

			@Override
			public void onSidInvalid() {
				mSidInvalid();
			}

			@Override
			public void onTaskCanceled() {
			}
		});
	}
}

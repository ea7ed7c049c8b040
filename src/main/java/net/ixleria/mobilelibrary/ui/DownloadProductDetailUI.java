/*
 * Shows the items the current user has downloaded for one product, passed in the intent, and lets
 * the user play, open or delete them. An AsyncTask loads the product from the download database
 * service off the UI thread, then builds the adapter and wires its tap and delete callbacks. Taps
 * play an M3U8 item in MyPlayVideoActivity or open ViewDetailUI, but toggle selection while delete
 * mode is on. Deletion works in two ways: a batch deletion through the bottom confirm bar and a
 * dialog, or a single deletion through a popup shown next to a row. Both ways remove the item from
 * the database and from mKnowledges, and set isHasDelData, which is sent back to the caller when
 * the user presses back.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.koolearndownlodlib.IxleriaVideoFileLibParseUtil;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.ProductForDownloadAdapter;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI.IDelDownLoad;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**已下载产品的详情页面，可播放或查看已下载的课件，并支持删除
 */

@SuppressLint("HandlerLeak") 
public class DownloadProductDetailUI extends BaseActivity implements OnClickListener {
	/**是否删除过数据*/
	public static final String INTENT_REFRESH="refresh";
	/**
	 * Put into arg1 of a MSG_ID_DEL_DATA_SUCCESS message to mark it as coming from the single-item
	 * popup, so the handler also removes delList from the adapter.
	 */
	public static final int MSG_ID_DEL_SELECT = 1;
	/**
	 * Set by either delete path and returned to the caller in onBackPressed under INTENT_REFRESH.
	 */
	private boolean isHasDelData=false;
	/**删除的集合*/
	private ArrayList<IxleriaKnowledgeUpdateLibBean> delList;
	/**删除的popupwindow*/
	private PopupWindow mDelPopWindow;
	private LinearLayout dialog_delete_ll;
	private Button title_btn_delete;
	private ListView listView;
	/**全选*/
	private Button btnSelectedAll;
	/**删除*/
	private Button btnDelete;
	/**取消*/
	private Button btnCancel;
	/**删除的确认栏*/
	private RelativeLayout layoutDeleteConfirm;
	private TextView title_name;
	/**数据源*/
    private List<IxleriaKnowledgeUpdateLibBean> mKnowledges;
    /**adapter*/
    private ProductForDownloadAdapter mAdapter;
    /**是否是删除模式*/
    private boolean isDelModel=false;
    /**
     * The product read from the intent, passed on again when ViewDetailUI is opened.
     */
    private IxleriaProductDownloadLibBean mProduct;
    /**产品id*/
    private String mProductId;
    /**产品名称*/
    private String mProductName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout must be set before findView looks up views, and findView must run before
    	// init, because init writes to title_name.
    	setContentView(R.layout.activity_download_product_detail_ui);
		findView();
		init();
    }
    
    private void findView(){
		//----标题
		title_name = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		title_btn_delete = (Button)findViewById(R.id.title_btn_delete);
		title_btn_delete.setOnClickListener(this);
		//----标题
		layoutDeleteConfirm = (RelativeLayout) findViewById(R.id.layout_delete_confirm);
		btnSelectedAll = (Button) findViewById(R.id.btn_selected_all);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSelectedAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.hasdownload_listview);
		 //----loading
        mLayoutLoading=(LinearLayout)findViewById(R.id.layout_loading);
        mLayoutLoadingFailed=(LinearLayout)findViewById(R.id.layout_loading_failed);
	}
    
    private void init(){
    	// init needs the "download_detail_product" extra; getProduct_id is called on the result
    	// directly, so without the extra this throws a NullPointerException.
    	mProduct=(IxleriaProductDownloadLibBean)getIntent().getSerializableExtra("download_detail_product");
    	mProductId=mProduct.getProduct_id();
    	mProductName=mProduct.getProduct_name();
    	//设置名称
    	title_name.setText(mProductName);
    	//初始化删除的弹出框
    	initDelPopWindow();
    	//查询产品详情
    	QueryProductDetailTask queryProductDetailTask=new QueryProductDetailTask();
    	// The query runs in the background, so mKnowledges and mAdapter stay null until
    	// onPostExecute sets them.
    	queryProductDetailTask.execute(mProductId);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
     * 删除提示框
     */
    private void showDeleteDialog() {
    	final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(mContext);
    	alertDialog.show(R.string.download_manager_delete_dlg_msg,
    			R.string.download_manager_delete_dlg_left_btn, new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
						isHasDelData=true;
						//删除数据库和缓存
						ArrayList<IxleriaKnowledgeUpdateLibBean> selectList = mAdapter.getDeleteList();
						// Each selected item is deleted from the database for the current user id,
						// then removed from mKnowledges, the list the adapter was built with,
						// before the view is refreshed.
						for (IxleriaKnowledgeUpdateLibBean knowledge : selectList) {
							IxleriaDownloadM3u8LibService.getInstance(DownloadProductDetailUI.this).deleteKnowledge(knowledge,mPreferencesCommons.getUserId());
							//列表也从界面上删除
							if(mKnowledges!=null&&mKnowledges.size()>0){
								mKnowledges.remove(knowledge);
								mAdapter.notifyDataSetChanged();
							}

						}
						// The selection is cleared only if something was selected;
						// closeDeleteModel clears it again either way.
						if(selectList.size()>0)
						{
							mAdapter.cancelSelectAll();
						}
						closeDeleteModel();
					}
    			}, R.string.download_manager_delete_dlg_right_btn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.close();
					}
				});
	}
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
		if (id == R.id.btn_back) {
			onBackPressed();
		} else if (id == R.id.title_btn_delete) {
			//打开编辑模式
			openDeleteModel();
		} else if (id == R.id.btn_cancel) {
			closeDeleteModel();
		} else if (id == R.id.btn_selected_all) {
			mAdapter.selectAll();
		} else if (id == R.id.btn_delete) {
			// The dialog opens only when at least one item is selected; an empty selection only
			// shows a hint toast.
			if (mAdapter.getDeleteList().size() > 0) {
				// 提示是否删除
				showDeleteDialog();
			} else {
				ToastFactory.showToast(this,getString(R.string.collection_delete_no_selected_hint));
			}
		}
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// On API 27 and above, resume, pause and destroy all request sensor-driven portrait
		// orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Tells the caller whether anything was deleted, so it can decide whether to refresh.
		intent.putExtra(INTENT_REFRESH, isHasDelData);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
     * 打开删除模式
     */
    private void openDeleteModel() {
		Animation bottom_out = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_out);
		bottom_out.setFillAfter(true);
		Animation bottom_in = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_in);
		bottom_in.setFillAfter(true);
		// The bar becomes visible when the animation starts, but isDelModel and the delete button
		// are set only when it ends, so a tap during the animation still opens or plays the item.
		bottom_in.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				layoutDeleteConfirm.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				btnDelete.setEnabled(true);
				isDelModel=true;
			}
		});
		layoutDeleteConfirm.startAnimation(bottom_in);
		Animation top_in =  AnimationUtils.loadAnimation(this, R.anim.download_layout_top_in);
		top_in.setFillAfter(true);
		// The adapter switches its rows to selection mode at once, without waiting for the
		// animation.
		setDelModel(true);
	}

    /**
     * 是否显示删除模式
     * @param isDel
     */
	public void setDelModel(boolean isDel) {
		mAdapter.setDelModel(isDel);
	}
	
    /**
     * 关闭删除模式
     */
    private void closeDeleteModel() {
		Animation bottom_out = AnimationUtils.loadAnimation(this, R.anim.download_layout_bottom_out);
		bottom_out.setFillAfter(true);
		// The bar is hidden only at the end of the slide-out animation, so it stays visible while
		// it animates away.
		bottom_out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				isDelModel=false;
				layoutDeleteConfirm.setVisibility(View.GONE);
			}
		});
		// 底部按钮动画
		layoutDeleteConfirm.startAnimation(bottom_out);
		// 导航栏动画
		Animation top_out = AnimationUtils.loadAnimation(this, R.anim.download_layout_top_out);
		top_out.setFillAfter(true);
		setDelModel(false);
		// isDelModel is cleared right away, so row taps act normally again while the bar is still
		// animating.
		isDelModel=false;
		if(mAdapter!=null){
			mAdapter.cancelSelectAll();
		}
	}
    
    /**
     * 初始化删除的弹出框
     */
    @SuppressLint("InflateParams")
	public void initDelPopWindow() {
		// The popup and its view are built only once; later calls keep the existing instance.
		if (mDelPopWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menu = inflater.inflate(R.layout.dialog_delete, null);
			dialog_delete_ll = (LinearLayout)menu.findViewById(R.id.dialog_delete_ll);
			mDelPopWindow = new PopupWindow(menu,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			mDelPopWindow.setFocusable(true);
			mDelPopWindow.setOutsideTouchable(true);
			// Setting a background drawable lets the focusable popup be dismissed by touching
			// outside it.
			mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
    
    /** 
     * 显示删除弹出框
     * @param view
     */
    @SuppressWarnings("deprecation")
	private void showDelDialog(View view,IxleriaKnowledgeUpdateLibBean updateBean){
    	if(updateBean!=null){
    			// delList is replaced on each call, so it holds only the one item whose delete
    			// action was tapped.
    			delList=new ArrayList<IxleriaKnowledgeUpdateLibBean>();
    			delList.add(updateBean);
    			if(mDelPopWindow!=null&&!mDelPopWindow.isShowing()){
    				// The popup was built with WRAP_CONTENT, so getHeight returns -2; for a row
    				// 120 pixels tall, offset = 60 - (-1) = 61, and the popup's y is the row top -
    				// 120 + 61, which is 59 pixels above the row.
    				int offset=view.getHeight()/2 - mDelPopWindow.getHeight()/2;
     		        int[] location = new int[2];  
     		        view.getLocationInWindow(location);  
     		        
     		        mDelPopWindow.showAtLocation(view, Gravity.TOP | Gravity.NO_GRAVITY, location[0] , location[1] - view.getHeight()+offset);
    			}
    			//中间部分点击删除
    			if(dialog_delete_ll!=null){
    				// The listener reads the delList field when it is clicked, so it always
    				// deletes the item from the latest showDelDialog call.
    				dialog_delete_ll.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						if(delList!=null&&delList.size()>0){
    							// The message is queued to the main-thread handler and handled
    							// after this click handler returns, so the deletions below finish
    							// before the toast is shown and delete mode is closed.
    							Message msg = Message.obtain();
    							msg.what = Constants.MSG_ID_DEL_DATA_SUCCESS;
    							msg.arg1 = MSG_ID_DEL_SELECT;
    							mHandler.sendMessage(msg);
    							//缓存和数据库上删除
    							for (IxleriaKnowledgeUpdateLibBean knowledge : delList) {
    								IxleriaDownloadM3u8LibService.getInstance(DownloadProductDetailUI.this).deleteKnowledge(knowledge,mPreferencesCommons.getUserId());
    								//列表也从界面上删除
    								if(mKnowledges!=null&&mKnowledges.size()>0){
    									mKnowledges.remove(knowledge);
    									mAdapter.notifyDataSetChanged();
    								}
    							}
    						}
    						// The popup is dismissed whether or not anything was deleted.
    						mDelPopWindow.dismiss();
    					}
    				});
    			}
    	}
    }
    
	class QueryProductDetailTask extends AsyncTask<String, Void, IxleriaProductDownloadLibBean>{
		
		@Override
		protected void onPostExecute(IxleriaProductDownloadLibBean result) {
			// The loading view is hidden whatever the result; a null result leaves the list with
			// no adapter and mAdapter null.
			mLayoutLoading.setVisibility(View.GONE);
			LogUtil.d(TAG, "======="+JsonUtil.Object2Json(result));
			if(result!=null){
				mKnowledges=result.getmKnowledgeDownloadBeans();
				if(mKnowledges!=null&&mKnowledges.size()>0){
					// The title delete button is made visible only when the product has at least
					// one downloaded item.
					title_btn_delete.setVisibility(View.VISIBLE);
				}
				// mAdapter exists only from this point, and the delete and tap callbacks are
				// attached before it is set on the list.
				mAdapter=new ProductForDownloadAdapter(mContext,mKnowledges);
				mAdapter.setDelListener(new IDelDownLoad() {
					@Override
					public void delDownLoadBean(View view, Object parentBean) {
						showDelDialog(view,(IxleriaKnowledgeUpdateLibBean)parentBean);
					}
				});
				mAdapter.setCallBack(new OnGridItemControlListener<IxleriaKnowledgeUpdateLibBean>() {

					@Override
					public void onViewDetail(int position, IxleriaKnowledgeUpdateLibBean downloadBean,boolean isSelected) {
						// In delete mode, a tap flips the item's selection, keyed by its
						// knowledge_id, instead of opening it.
						if(isDelModel){
							//是否是删除模式
							mAdapter.updateSelectMap(downloadBean.getKnowledge_id(),!isSelected);
						}else{
							// M3U8 items play from local storage, using a path built from the
							// video cache directory plus "/" and the bean; all other types open in
							// ViewDetailUI.
							if(VIDEODOWNLOADLIBTYPE.M3U8.value.equals(downloadBean.getKnowledge_type())){
								//本地播放，跳转到MyPlayVideoActivity
								VideoInfo mVideoInfo = new VideoInfo();
								mVideoInfo.setDisplayName(downloadBean.getKnowledge_name());
								mVideoInfo.setOnline(false);
								mVideoInfo.setPath(IxleriaVideoFileLibParseUtil.createVLCLocalPlayUrl(CacheConfig.getVideoPath(mContext)+"/", downloadBean));
								startActivity(new Intent(DownloadProductDetailUI.this, MyPlayVideoActivity.class).putExtra("play_video_info", mVideoInfo));
							}else{
								Intent intent = new Intent(mContext, ViewDetailUI.class);
								intent.putExtra("knowledeg_detail_downloadbean", downloadBean);
								intent.putExtra("download_detail_product", mProduct);
								// The result from ViewDetailUI comes back to onActivityResult,
								// which only passes it on to super.
								startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
							}
							
						}
						
					}
				});
				listView.setAdapter(mAdapter);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected IxleriaProductDownloadLibBean doInBackground(String... params) {
			// Runs on a worker thread and loads the product together with its downloaded items for
			// the current user id and mProductId.
			return IxleriaDownloadM3u8LibService.getInstance(DownloadProductDetailUI.this).queryAlreadyDownloadProduct(mPreferencesCommons.getUserId(), mProductId);
		}
		
	}
	
	 /**
	  * Created as a field while the activity is constructed, so messages are handled on the main
	  * thread and can touch views.
	  */
	 private Handler mHandler = new Handler() {
		 
	        @Override
	        public void handleMessage(android.os.Message msg) {
	        	
	            switch (msg.what) {
	            case Constants.MSG_ID_SHOW_TOAST:
	                ToastFactory.showToast(mContext,String.valueOf(msg.obj));
	                break;
	            case Constants.MSG_ID_SHOW_DIALOG:
	                mDialog.show((String) msg.obj);
	                break;
	            case Constants.MSG_ID_DISMISS_DIALOG:
	                mDialog.close();
	                break;
	            // On success, sets the refresh flag and shows a toast; for popup deletions it also
	            // removes delList from the adapter, and in every case it leaves delete mode.
	            case Constants.MSG_ID_DEL_DATA_SUCCESS://下载列表删除成功
	                isHasDelData=true;
                    ToastFactory.showToast(mContext, getResources().getString(R.string.del_success));
                    if(msg.arg1==MSG_ID_DEL_SELECT){
                    	//删除集合中的数据
                    	if(delList!=null&&delList.size()>0){
                    		mAdapter.delSelected(delList);
                    	}
                    }
                    closeDeleteModel();
	                break;
	            // On failure, shows a toast and leaves delete mode, without setting isHasDelData.
	            case Constants.MSG_ID_DEL_DATA_FAILED://删除失败
                    ToastFactory.showToast(mContext, getResources().getString(R.string.del_faild));
                    closeDeleteModel();
	                break;
	            }
	            super.handleMessage(msg);
	        };
	    };

}

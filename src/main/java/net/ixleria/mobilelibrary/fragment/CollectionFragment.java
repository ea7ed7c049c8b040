/*
 * Shows one category's list of collected items from the server, opens an item by its knowledge
 * type and removes items one at a time through a popup or several at once through a select mode.
 * Network callbacks never touch views; they post messages to mHandler, which builds the adapter,
 * shows failures, removes deleted rows and leaves select mode on the main thread. The list in
 * mCurCollectionList is replaced by each load and read again by onActivityResult to find the next
 * item to open. Only the page at position 0 loads by itself; other pages load when
 * getCollectionList is called or the refresh button is tapped.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CollectionAdapter;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CollectionFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Becomes true only when the open animation ends and false only when the close animation ends.
	 * Row clicks read it to choose between toggling a selection and opening the item.
	 */
	public boolean isDelModel = false;
	private Button mBtnSelectedAll, mBtnDelete, mBtnCancel;
	private ImageView mBtnShowDelete;
	private ListView mListView;
	private ImageView mImgNull;
	private CollectionAdapter mAdapter;
	private LinearLayout dialog_delete_ll;
	/**
	 * Shown only when a load returns at least one item, and hidden again once refreshUI finds the
	 * adapter empty.
	 */
	public FrameLayout mLayoutBottomBar;
	private RelativeLayout mLayoutDelete, mLayoutDeleteConfirm;

	/**
	 * Set from the network callback before the success message is sent, so the handler reads the
	 * new list.
	 */
	private ArrayList<Collection> mCurCollectionList;

	/**
	 * Null when the fragment is built through the no-argument constructor.
	 */
	private final MyCollectionFragment mMyCollectionFragment;
	private PopupWindow mDelPopWindow;
	/**
	 * Sent as category_pids in the list request and passed on to every detail and spoken screen.
	 */
	public String mCategoryId;
	/**
	 * Only the value 0 makes onActivityCreated start a load.
	 */
	public int mPosition;
	
	/**
	 * These ids are handled in the same switch as the Constants message ids.
	 */
	public static final int MSG_ID_GET_COLLECTION_SUCCESS = 1;
	public static final int MSG_ID_GET_COLLECTIONS_FAILED = 2;
	public static final int MSG_ID_DEL_COLLECTION_SUCCESS = 3;
	public static final int MSG_ID_DEL_COLLECTION_FAILED = 4;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. This is
	 * where the background callbacks hand their results over.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_GET_COLLECTION_SUCCESS:
				loadData();
				break;
			case MSG_ID_GET_COLLECTIONS_FAILED:
				mLayoutLoadingFailed.setVisibility(View.VISIBLE);
				// Drops any queued copies of this failure, so a burst of failures does not stack
				// up. It then posts a toast through the same handler. The isAdded check guards
				// getActivity, which is null once the fragment is detached.
				removeMessages(msg.what);
				if(isAdded()) {
					obtainMessage(Constants.MSG_ID_SHOW_TOAST, msg.obj == null?getActivity().getString(R.string.load_failed):(String)msg.obj).sendToTarget();
				}
				break;
				
			case MSG_ID_DEL_COLLECTION_SUCCESS: 
				// This key must match the one doDelCollection writes. The ids are the ones that
				// were sent to the server.
				ArrayList<Integer> tmp_del_list = msg.getData().getIntegerArrayList("del_collecton_arrs");
				if(tmp_del_list != null && tmp_del_list.size()>0){
					mAdapter.deleteCollections(tmp_del_list);
				}
				removeMessages(msg.what);
				// Runs for both the bulk path and the single-item popup path.
				closeDeleteModel();
				mAdapter.setShowSelectImg(false);
				if(isAdded()) {
					obtainMessage(Constants.MSG_ID_SHOW_TOAST, getActivity().getString(R.string.collection_delete_success)).sendToTarget();
				}
				// Switches to the empty image once the last row has been removed.
				refreshUI();
				break;
			case MSG_ID_DEL_COLLECTION_FAILED:				
				removeMessages(msg.what);
				if(isAdded()) {
					obtainMessage(Constants.MSG_ID_SHOW_TOAST, getActivity().getString(R.string.collection_delete_failed)).sendToTarget();
				}
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String)msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(getActivity(), String.valueOf(msg.obj));
				break;
			case Constants.MSG_ID_HIDE_PROGRESS_LAYOUT:
				// This is the last case, so no break is needed. Every message, handled or not,
				// then reaches super.handleMessage.
				mLayoutLoading.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Needed so the framework can recreate the fragment; it then has no category.
	 */
	public CollectionFragment() {
		// Position 0 means a recreated instance fetches its list in onActivityCreated, with a null
		// category_pids value.
		this(null, null, 0);
	}

	@SuppressLint("ValidFragment")
	public CollectionFragment(MyCollectionFragment MyCollectionFragment, String categoryId, int position) {
		this.mMyCollectionFragment = MyCollectionFragment;
		this.mCategoryId = categoryId;
		this.mPosition = position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		LogUtil.d(TAG, mCategoryId + " onCreateView!!!");
		// With a null root, the layout parameters of the layout's top element are not applied.
		View view = inflater.inflate(R.layout.item_view_pager_category_detail, null);
		
		findView(view);
		
		return view;
	}

	/**
	 * Binds the views and makes this fragment the click listener for the five controls, which
	 * onClick tells apart by id. The loading layouts and the refresh button are inherited fields.
	 */
	private void findView(View view) {
		mListView = (ListView)view.findViewById(R.id.grid_view_category_detail);
		mImgNull = (ImageView)view.findViewById(R.id.img_null);
		mImgNull.setImageResource(R.drawable.img_collection_null);
		
		mLayoutBottomBar = (FrameLayout)view.findViewById(R.id.layout_bottom_bar);
		
		mLayoutDelete = (RelativeLayout)view.findViewById(R.id.layout_delete);
		mLayoutDeleteConfirm = (RelativeLayout)view.findViewById(R.id.layout_delete_confirm);
		
		mBtnSelectedAll = (Button)view.findViewById(R.id.btn_selected_all);
		mBtnDelete = (Button)view.findViewById(R.id.btn_delete);
		mBtnCancel = (Button)view.findViewById(R.id.btn_cancel);
		mBtnSelectedAll.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		
		mBtnShowDelete = (ImageView)view.findViewById(R.id.btn_show_delete);
		mBtnShowDelete.setOnClickListener(this);

		mLayoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
		mLayoutLoadingFailed = (LinearLayout) view.findViewById(R.id.layout_loading_failed);
		mBtnRefresh = (Button) mLayoutLoadingFailed.findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.d(TAG, mCategoryId + " onActivityCreated!!!");
		// The other pages wait for an outside call to getCollectionList or a tap on refresh.
		if(mPosition == 0) {
			getCollectionList();
		}		
		
		// Builds the popup once; showDelDialog reuses it for every single delete.
		initDelPopWindow();
		super.onActivityCreated(savedInstanceState);
	}	
	
	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data) {		
		if(data != null) {
			if(requestCode == Constants.REQ_CODE_PLAY_VIDEO) {
				// The progress is read as an int extra, defaults to 0 and is widened to long
				// before it is recorded.
				long time = data.getIntExtra("VIDEOLIB_PROGRESS", 0);
				VideoInfo videoInfo = (VideoInfo)data.getParcelableExtra("VIDEOLIB_KEEP_FLAG");
				addRecord(this.getActivity(), "723", videoInfo.getProduct_id(), videoInfo.getKnowledge_id(), time, mHandler, videoInfo.getVideoDuration());		
			}else if(requestCode == Constants.REQ_CODE_VIEW_DETAIL) {
				if(resultCode == android.app.Activity.RESULT_OK) {
					Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
					// A returned collection id of 0 removes that item's row, found by matching the
					// knowledge id.
					if(knowledge.getCollectionId() == 0) {
						for(int i=0; i<mCurCollectionList.size(); i++) {
							if(knowledge.getId().equals(mCurCollectionList.get(i).getKnowledge_id())) {
								mAdapter.removeSingle(i);
								break;
							}
						}
					}
				}else if(resultCode == ViewDetailUI.RESULT_NEXT_KNOWLEDGE) {
					// If the viewed item was removed at index i, the next item is taken to sit at
					// i. If the item is still in the list at j, the next item is j+1. If it is
					// found in neither place, the value stays 0 and the first item opens. For
					// example, with [A,B,C] and B still collected, B is found at 1, so C at 2
					// opens; if next_position equals the list size, the "last item" toast is shown
					// instead.
					int next_position = 0;
					Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
					if(knowledge.getCollectionId() == 0) {
						for(int i=0; i<mCurCollectionList.size(); i++) {
							if(knowledge.getId().equals(mCurCollectionList.get(i).getKnowledge_id())) {
								mAdapter.removeSingle(i);
								next_position = i;
								break;
							}
						}
					}
					
					for(int i=0; i<mCurCollectionList.size(); i++) {
						if(knowledge.getId().equals(mCurCollectionList.get(i).getKnowledge_id())) {
							next_position = i + 1;
							break;
						}
					}

					if(next_position < mCurCollectionList.size()) {
						Intent intent = new Intent(getActivity(), ViewDetailUI.class);
						intent.putExtra("knowledeg_detail_obj", mCurCollectionList.get(next_position).getKnowledge());
						intent.putExtra("knowledeg_detail_product_id", mCurCollectionList.get(next_position).getLib_product_id());
						intent.putExtra("knowledeg_detail_category_id", mCategoryId);
						startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
					}else {
						ToastFactory.showToast(getActivity(), getActivity().getString(R.string.view_detail_is_last));
					}	
				}
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * An empty list shows the empty image and creates no adapter, so mAdapter stays unset.
	 */
	private void loadData() {
		if (mCurCollectionList.size() > 0) {
			mAdapter = new CollectionAdapter(getActivity(),mCurCollectionList);
			mAdapter.setCallBack(new OnGridItemControlListener<Collection>() {
				@Override
				public void onViewDetail(int position, Collection bean, boolean isSelected) {

					if (CollectionFragment.this.isDelModel) {
						// Passes the opposite of the row's current state, so each tap toggles its
						// selection.
						mAdapter.refreshDeleteMap(bean.getId(), isSelected ? false : true);
					} else {
						Knowledge detail = bean.getKnowledge();			
						// Type 0 requests a playable video URL. Type 3 is sent on by exam type.
						// Any other type opens the detail screen with its download button. Exam
						// types 1 and 2 rebuild the item's URL before opening detail without that
						// button, and an exam type not listed does nothing.
						if(detail.getType() == Integer.parseInt("0")) {
							requestVideoUrl(detail, bean);
						}else if(detail.getType() == Integer.parseInt("3")){
							if(detail.getExamType() == Integer.parseInt("3")) {
								Intent intent = new Intent(getActivity(), SpokenUI.class);
								intent.putExtra("knowledge", detail);
								intent.putExtra("productId", bean.getLib_product_id());
								intent.putExtra("categoryId", mCategoryId);
								getActivity().startActivity(intent);
							}else if(detail.getExamType() == Integer.parseInt("1")){
								String detail_url = Knowledge.getKnowledgeUrlOfEXAM(getActivity(), detail.getExamType(), detail.getExamId()+"", 2);
								detail.setUrl(detail_url);
								toWebView(bean, false);
							}else if(detail.getExamType() == Integer.parseInt("2")) {
								String detail_url = Knowledge.getKnowledgeUrlOfEXAM(getActivity(), detail.getExamType(), detail.getExamId()+"", 2);
								detail.setUrl(detail_url);
								toWebView(bean, false);
							}
						}else {
							toWebView(bean, true);
						}
					}
				}
			});
			// The adapter calls this with the row view and its item, and the popup is anchored to
			// that row.
			mAdapter.setDelListener(new DownloadManagerUI.IDelDownLoad() {
				@Override
				public void delDownLoadBean(View v, Object obj) {
					showDelDialog(v, (Collection) obj);
				}
			});
			mListView.setAdapter(mAdapter);
			mLayoutBottomBar.setVisibility(View.VISIBLE);
		} else {
			mImgNull.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLayoutBottomBar.setVisibility(View.GONE);
		}
	}

	

	@SuppressLint("InflateParams")
	public void initDelPopWindow() {
		// The null check keeps repeated calls from building a second popup.
		if (mDelPopWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()	.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View menu = mLayoutInflater.inflate(R.layout.dialog_delete, null);
			dialog_delete_ll = (LinearLayout) menu.findViewById(R.id.dialog_delete_ll);

			mDelPopWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mDelPopWindow.setFocusable(true);
			mDelPopWindow.setOutsideTouchable(true);
			// A background drawable is set so that, together with outside touchable, a touch
			// outside the popup dismisses it.
			mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	
	private void showDelDialog(View parent, Collection updateBean) {
		if(updateBean!=null){
			// A list holding one id, so the popup path shares doDelCollection with bulk delete.
			final ArrayList<Integer> delList = new ArrayList<Integer>();	
			delList.add(updateBean.getId());
			
			if (mDelPopWindow != null && !mDelPopWindow.isShowing()) {
				// The popup's height may still be 0 before it is first shown. For example, with a
				// row 120 high and a popup height of 0, offset is 60 and y is src[1]-120+60, so
				// the popup sits 60 above the row's top.
				int offset = parent.getHeight() / 2
						- mDelPopWindow.getHeight() / 2;
				int[] src = new int[2];
				parent.getLocationInWindow(src);
				mDelPopWindow.showAtLocation(parent, Gravity.TOP,
						src[0], src[1] - parent.getHeight() + offset);
			}
			// The listener is replaced on each call, so confirming deletes the row most recently
			// passed in.
			if (dialog_delete_ll != null)
				dialog_delete_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDelCollection(delList);	
						mDelPopWindow.dismiss();
					}
				});
		}	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.d(TAG, mCategoryId + " onSaveInstanceState!!!");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		LogUtil.d(TAG, mCategoryId + " onViewStateRestored!!!");
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Keeps delete disabled until the animation ends and isDelModel is true, so a tap in between
	 * cannot act on the old mode. The confirm bar becomes visible as it starts sliding in.
	 */
	private void openDeleteModel(){
		mBtnDelete.setEnabled(false);
		Animation bottom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_out);
		bottom_out.setFillAfter(true);
		mLayoutDelete.startAnimation(bottom_out);
		
		Animation bottom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_in);
		bottom_in.setFillAfter(true);
		bottom_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutDeleteConfirm.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {	
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutDelete.setVisibility(View.GONE);
				mBtnShowDelete.setVisibility(View.GONE);
				mBtnDelete.setEnabled(true);
				isDelModel = true;
			}
		});
		mLayoutDeleteConfirm.startAnimation(bottom_in);
		
		Animation top_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_top_in);
		top_in.setFillAfter(true);
	}
	
	/**
	 * Cancel stays disabled until the close animation ends, which then clears isDelModel and hides
	 * the confirm bar.
	 */
	private void closeDeleteModel(){
		mBtnCancel.setEnabled(false);
		
		Animation bottom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_in);
		bottom_in.setFillAfter(true);
		bottom_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				mLayoutDelete.setVisibility(View.VISIBLE);
				mBtnShowDelete.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				isDelModel = false;
				mLayoutDeleteConfirm.setVisibility(View.GONE);
				mBtnCancel.setEnabled(true);
			}
		});
		mLayoutDelete.startAnimation(bottom_in);
		
		Animation bottom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_bottom_out);	
		bottom_out.setFillAfter(true);
		mLayoutDeleteConfirm.startAnimation(bottom_out);
		
		Animation top_out = AnimationUtils.loadAnimation(getActivity(), R.anim.download_layout_top_out);	
		top_out.setFillAfter(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			// Clears the selection before leaving the mode, so no ids remain for the next time it
			// opens.
			mAdapter.deselectAll();
			closeDeleteModel();
			mAdapter.setShowSelectImg(false);
		} else if (id == R.id.btn_show_delete) {
			openDeleteModel();
			mAdapter.setShowSelectImg(true);
		} else if (id == R.id.btn_selected_all) {
			mAdapter.selectAll();
		} else if (id == R.id.btn_delete) {
			// An empty selection only shows a hint; no confirm dialog is opened.
			if(mAdapter.getDeleteList().size() <= 0) {
				ToastFactory.showToast(getActivity(), getActivity().getString(R.string.collection_delete_no_selected_hint));
			}else {
				showDeleteDialog();
			}			
		} else if (id == R.id.btn_refresh) {
			getCollectionList();
		}
	}
	

	
	/**
	 * If the failure layout is showing, it is swapped for the loading layout before the request. A
	 * reply with code 0 that parses to a list posts success, and any other reply posts failure. A
	 * sidInvalid callback posts no message, so the loading state is left as it is.
	 */
	public void getCollectionList() {
		if(mLayoutLoadingFailed.getVisibility() == View.VISIBLE) {
			mLayoutLoadingFailed.setVisibility(View.GONE);
			mLayoutLoading.setVisibility(View.VISIBLE);
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_pids", mCategoryId);
		paramMap.put("sid", mPreferencesCommons.getSid());				
		
		NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_GET_COLLECTION_LIST, paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				LogUtil.d(TAG, "getCollectionList launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getCollectionList interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);	
		    	if(responseBean.getCode() == 0) {
		    		mCurCollectionList = Collection.fromJsonByObjToArrayList(json);	
		    		if(mCurCollectionList != null) {
		    			mHandler.sendEmptyMessage(MSG_ID_GET_COLLECTION_SUCCESS);
		    		}else {
		    			mHandler.sendEmptyMessage(MSG_ID_GET_COLLECTIONS_FAILED);
		    		}
		    				    		
		    	}else {
		    		mHandler.sendEmptyMessage(MSG_ID_GET_COLLECTIONS_FAILED);
		    	}
			}

			@Override
			public void cancelProgress() {
				// The loading layout is hidden through the handler after every request.
				mHandler.sendEmptyMessage(Constants.MSG_ID_HIDE_PROGRESS_LAYOUT);
				LogUtil.d(TAG, "getCollectionList cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				if(isAdded()) {
				// The error text travels in msg.obj, so the failure handler shows it instead of
				// the default load_failed text.
				mHandler.obtainMessage(MSG_ID_GET_COLLECTIONS_FAILED, getString(R.string.network_error)).sendToTarget();
				}
			}

			@Override
			public void noNetwork() {
				if(isAdded()) {
				mHandler.obtainMessage(MSG_ID_GET_COLLECTIONS_FAILED, getString(R.string.no_network)).sendToTarget();
				}
			}

			@Override
			public void sidInvalid() {
				// do nothing
			}		
		});
	}
	
	/**
	 * The progress dialog is shown at launch and closed at cancelProgress. Only code 0 removes
	 * rows, using the same id list that was sent. Network errors only show a toast, so select mode
	 * and the selection stay as they were.
	 */
	private void doDelCollection(final ArrayList<Integer> delList) {			
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("collection_ids", generateCollectionIds(delList));
		paramMap.put("sid", mPreferencesCommons.getSid());
		
		NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_CANCEL_COLLECTION, paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				// No obj is attached, so mDialog.show receives null.
				mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
				LogUtil.d(TAG, "getRecordList launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getRecordList interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);	
				if(responseBean.getCode() == 0) {		    		
		    		Message msg = Message.obtain();
		    		Bundle data = new Bundle();
					data.putIntegerArrayList("del_collecton_arrs",delList);
					msg.setData(data);
					msg.what = MSG_ID_DEL_COLLECTION_SUCCESS;
		    		mHandler.sendMessage(msg);
		    	}else {
		    		mHandler.sendEmptyMessage(MSG_ID_DEL_COLLECTION_FAILED);
		    	}
			}

			@Override
			public void cancelProgress() {
				mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
				LogUtil.d(TAG, "getRecordList cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				if(isAdded()) {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST , getString(R.string.network_error)).sendToTarget();
				}
			}

			@Override
			public void noNetwork() {
				if(isAdded()) {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST , getString(R.string.no_network)).sendToTarget();
				}
			}

			@Override
			public void sidInvalid() {
				//do nothing
			}		
		});
	}
	
	/**
	 * The left button confirms and deletes what the adapter holds as selected at that moment. The
	 * right button only closes the dialog.
	 */
	private void showDeleteDialog() {
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(getActivity());
		alertDialog.show(R.string.collection_delete_dlg_msg, R.string.collection_delete_dlg_left_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.close();
				doDelCollection(mAdapter.getDeleteList());
			}
		}, R.string.collection_delete_dlg_right_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.close();
			}
		});
		
	}
	
	/**
	 * Each id is followed by a comma, so [5,9] gives "5,9," and an empty list gives an empty
	 * string.
	 */
	private String generateCollectionIds(final ArrayList<Integer> collectionIds) {
		StringBuilder sb = new StringBuilder();
		for(int id : collectionIds) {
			sb.append(id);
			sb.append(",");
		}
		return sb.toString();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.d(TAG, mCategoryId + " onViewCreated!!!");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.d(TAG, mCategoryId + " onAttach!!!");
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, mCategoryId + " onDestroy!!!");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LogUtil.d(TAG, mCategoryId + " onDestroyView!!!");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		LogUtil.d(TAG, mCategoryId + " onDetach!!!");
		super.onDetach();
	}

	@Override
	public void onPause() {
		LogUtil.d(TAG, mCategoryId + " onPause!!!");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.d(TAG, mCategoryId + " onResume!!!");
		super.onResume();
	}

	@Override
	public void onStart() {
		LogUtil.d(TAG, mCategoryId + " onStart!!!");
		super.onStart();
	}

	@Override
	public void onStop() {
		LogUtil.d(TAG, mCategoryId + " onStop!!!");
		super.onStop();
	}		
	

	/**
	 * The key names here are the same ones onActivityResult uses to open the next item, although
	 * that path leaves out subcategory_id and isshow_download. The result comes back under
	 * REQ_CODE_VIEW_DETAIL.
	 */
	public void toWebView(Collection bean, boolean isShowDownLoadBtn) {
		Intent intent = new Intent(getActivity(), ViewDetailUI.class);
		intent.putExtra("knowledeg_detail_obj", bean.getKnowledge());
		intent.putExtra("knowledeg_detail_product_id", bean.getLib_product_id());
		intent.putExtra("knowledeg_detail_category_id", mCategoryId);
		intent.putExtra("subcategory_id", bean.getCategory_id()+"");
		intent.putExtra("isshow_download", isShowDownLoadBtn);
		startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
	}
	
	/**
	 * Only switches to the empty state; it never shows the list again.
	 */
	public void refreshUI() {
		if(mAdapter.getCount() <= 0) {
			mImgNull.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLayoutBottomBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks for the item's video URL by unit id. On success it builds a VideoInfo and starts the
	 * player for a result.
	 */
	private void requestVideoUrl(final Knowledge knowledge, final Collection collection) {			
		new GetVideoUrlAsyncTask(getActivity(), mPreferencesCommons.getSid(), knowledge.getUnit_id()+"", new BaseAsyncTask.AsyncTaskCallBack() {
			@Override
			public void onTaskFailure(String errorMsg) {
				String msg = errorMsg == null ? getString(R.string.video_url_error):errorMsg;
				ToastFactory.showToast(getActivity(),msg);
			}

			@Override
			public void onTaskSuccess(Object obj) {
				JSONObject jsonObj = (JSONObject)obj;
				String url = null;
				// Used when the reply has a url but no timestamp. In that case the error toast
				// still appears, yet playback starts because url is set.
				String timestamp = System.currentTimeMillis() + "";
				try {
					url = jsonObj.getString("url");
					timestamp = jsonObj.getString("timestamp");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastFactory.showToast(getActivity(),"url错误");
				}
				if(url != null) {
					VideoInfo mVideoInfo = new VideoInfo();		
					mVideoInfo.setDisplayName(knowledge.getName());	
					mVideoInfo.setOnline(false);
					String media_url = SharkJoinPlayUrl.makeUrl(mPreferencesCommons.getSid(), url, timestamp, knowledge.getUnit_id()+"", getActivity());
					mVideoInfo.setPath(media_url);
					mVideoInfo.setKeep(true);
					mVideoInfo.setCollection_ids(String.valueOf(knowledge.getCollectionId()));
					mVideoInfo.setCategory_pids(mCategoryId);
					mVideoInfo.setProduct_id(String.valueOf(collection.getLib_product_id()));
					mVideoInfo.setKnowledge_id(knowledge.getId());
					mVideoInfo.setMobile_id(mPreferencesCommons.getLibraryId());
					mVideoInfo.setmMobileSid(mPreferencesCommons.getSid());
					// The player's result returns under REQ_CODE_PLAY_VIDEO, where
					// onActivityResult records the progress.
					startActivityForResult(new Intent(getActivity(), MyPlayVideoActivity.class).putExtra("play_video_info", mVideoInfo), Constants.REQ_CODE_PLAY_VIDEO);
				}else {
					ToastFactory.showToast(getActivity(),"url错误");
				}		
			}

			@Override
			public void onTaskCanceled() {
				// do nothing
			}

			@Override
			public void onSidInvalid() {
				// do nothing				
			}
		});
		
	}

}

/*
 * Shows one product's wrong-question entries in a list, with the total of their error counts in
 * the title bar, and lets the user delete entries either in bulk through a slide-in delete bar or
 * one at a time through a popup. Both delete paths join the chosen exam ids with commas and post
 * them through sendDelWrongQuestionRequest, tagged with a delete type: 1 for bulk, 0 for single.
 * Apart from an invalid sid, the request's callbacks report back by posting messages to mHandler.
 * On success the handler removes the matching entries from the adapter, closes delete mode and
 * recounts the total. The chosen entries are kept in the fields removeKnowledges and delList, so
 * the handler knows what to remove once the server answers. isHasDelData goes back to the caller
 * when the user leaves.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.MyWrongProductListAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI.IDelDownLoad;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 
 * @brief 我的错题本书籍目录
 * 
 */
public class MyWrongQuestionListUI extends BaseActivity implements
		OnClickListener {
	/**
	 * Key of the result extra; onBackPressed writes the same literal key.
	 */
	public static final String INTENT_REFRESH = "refresh";


	private ListView listView;
	private Product product;
	private TextView title_total_num_text;
	private TextView title_name;
	private MyWrongProductListAdapter adapter;

	private ImageView title_btn_delete;
	private RelativeLayout layoutDeleteConfirm;

	private Button btnSelectedAll;
	private Button btnDelete;
	private Button btnCancel;

	/**
	 * Set to true only in the handler's delete-success case.
	 */
	private boolean isHasDelData = false; // 是否删除过错题 返回时用于刷新
	private int errorNumTotal = 0; // 错题总数
	/**
	 * Flips only when the delete bar's slide animation ends, not when it starts.
	 */
	boolean isDelModel = false;
	
	private PopupWindow mDelPopWindow;
	/**
	 * Holds just the row picked through the popup; showDelDialog replaces it on each call.
	 */
	private ArrayList<Knowledge> delList;
	/**
	 * Snapshot of the adapter's selection taken at bulk confirm; the handler removes these entries
	 * when arg1 is 1.
	 */
	private ArrayList<Knowledge> removeKnowledges;
	private LinearLayout dialog_delete_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_list_ui);
		findView();
		init();
	}

	/********************************************
	 * Function:刷新错题数
	 *******************************************/
	protected void refreshErrCount() {
		// Reset before summing so repeated calls do not pile up; with no adapter or list the total
		// stays 0. Example: entries with errNum 3 and 5 give "8 题".
		errorNumTotal = 0;
		if (adapter != null && null != adapter.getKnowledges()) {
			if (adapter.getKnowledges().size() > 0) {
				for (int i = 0; i < adapter.getKnowledges().size(); i++) {
					Knowledge knowledge = adapter.getKnowledges().get(i);
					if (knowledge != null) {
						errorNumTotal += knowledge.getErrNum();
					}
				}
			} else {
				errorNumTotal = 0;
			}
		}
		title_total_num_text.setText(String
				.format("%d 题", errorNumTotal ));
	}

	private void findView() {
		title_total_num_text = (TextView) findViewById(R.id.title_total_num_text);
		title_name = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.btn_back).setOnClickListener(this);
		title_btn_delete = (ImageView) findViewById(R.id.title_btn_delete);
		title_btn_delete.setOnClickListener(this);
		layoutDeleteConfirm = (RelativeLayout) findViewById(R.id.layout_delete_confirm);
		btnSelectedAll = (Button) findViewById(R.id.btn_selected_all);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSelectedAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.wrong_question_listview);
		// init reads this extra and its knowledge list directly, so both must be non-null; the
		// delete button is shown only when the list has at least one entry.
		product = (Product) getIntent().getSerializableExtra("product");
		if (product != null && product.getKnowledgeList() != null
				&& product.getKnowledgeList().size() > 0) {
			title_name.setText(product.getProductName());
			title_btn_delete.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		// Sums from the product itself because the adapter is not built yet; refreshErrCount later
		// rewrites this text in its own format.
		for (int i = 0; i < product.getKnowledgeList().size(); i++) {
			errorNumTotal = errorNumTotal
					+ product.getKnowledgeList().get(i).getErrNum();
		}
		title_total_num_text.setText(String.format("共%d道", errorNumTotal));
		adapter = new MyWrongProductListAdapter(this, product);
		// The adapter's per-row delete callback passes the row view and its Knowledge, which opens
		// the single-delete popup.
		adapter.setDelListener(new IDelDownLoad() {
			@Override
			public void delDownLoadBean(View v, Object obj) {
				showDelDialog(v, (Knowledge)obj);
			}
		});
		listView.setAdapter(adapter);
		// Built once here so that showDelDialog only has to position and show it.
		initDelPopWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.title_btn_delete:
			openDeleteModel();
			break;
		case R.id.btn_cancel:
			closeDeleteModel();
			break;
		case R.id.btn_selected_all:
			adapter.selectAll();
			break;
		case R.id.btn_delete:
			// With nothing selected, a hint toast is shown and no confirmation dialog appears.
			if (adapter.getSelectedList().size() <= 0) {
				ToastFactory.showToast(this, getString(R.string.collection_delete_no_selected_hint));
			} else {
				showDeleteDialog();
			}
			break;
		}
	}
	private void showDeleteDialog() {
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(
				this);
		alertDialog
				.setLeftBtnBackgroundDrawable(R.drawable.alert_dialog_left_red_btn_selector);
		alertDialog.show(R.string.download_manager_delete_dlg_msg,
				R.string.download_manager_delete_dlg_left_btn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.close();
						
						// Stored in a field because the handler removes exactly these entries
						// after the server reports success.
						removeKnowledges = adapter
								.getSelectedList();
						
						// 请求服务器，成功后删除数据
						if(removeKnowledges != null && removeKnowledges.size() > 0){
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < removeKnowledges.size(); i++) {
								sb.append(removeKnowledges.get(i).getExamId());
								sb.append(",");
							}
							// The substring drops the trailing comma: ids 12 and 40 build "12,40,"
							// and send "12,40"; type 1 marks the bulk path.
							sendDelWrongQuestionRequest(sb.toString().substring(0, sb.length() - 1), 1);
						}
					}
				}, R.string.download_manager_delete_dlg_right_btn,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.close();
					}
				});
	}

	/***
	 * 请求网络，删除错题本数据
	 ****/
	private void sendDelWrongQuestionRequest(String examIDS, final int delType) {
		// The request body is the session sid plus the comma-separated examids.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("examids", examIDS);
		NetworkManager
				.getInstance(this)
				.asyncPostRequest(
						APIProtocol.URL_DEL_MY_WRONG_QUESTION,
						paramMap,
						null, new JSONInterpret() {

							@Override
							public void launchProgress() {
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_DIALOG,
										mContext.getString(R.string.loading)).sendToTarget();
								LogUtil.d(TAG,"sendDelWrongQuestionRequest launchProgress!!!");
							}

							@Override
							public void interpret(String json) {
								LogUtil.d(TAG,"sendDelWrongQuestionRequest interpret!!! json : " + json);
								// Only code 0 counts as success; arg1 carries delType so the
								// handler knows which list to remove.
								ResponseBean responseBean = JsonUtil.getResponseBean(json);
								if(responseBean.getCode() == 0){
									Message msg = Message.obtain();
									msg.what = Constants.MSG_ID_DEL_DATA_SUCCESS;
									msg.arg1 = delType;
									mHandler.sendMessage(msg);
								}else{
									mHandler.sendEmptyMessage(Constants.MSG_ID_DEL_DATA_FAILED);
								}

							}

							@Override
							public void cancelProgress() {
								mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
								LogUtil.d(TAG,"sendDelWrongQuestionRequest cancelProgress!!!");
							}

							@Override
							public void networkException(NetworkException e) {
								e.printStackTrace();
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_TOAST,
										getString(R.string.network_error))
										.sendToTarget();
							}

							@Override
							public void noNetwork() {
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_TOAST,
										getString(R.string.no_network))
										.sendToTarget();
							}

							@Override
							public void sidInvalid() {
								// An invalid sid goes straight to the base activity's handler
								// method instead of through mHandler.
								mSidInvalid();
							}
						});
	}

	/*******************************************
	 * 
	 * Function:删除动画
	 * 
	 *******************************************/
	private void openDeleteModel() {
		Animation bottom_out = AnimationUtils.loadAnimation(this,
				R.anim.download_layout_bottom_out);
		bottom_out.setFillAfter(true);
		Animation bottom_in = AnimationUtils.loadAnimation(this,
				R.anim.download_layout_bottom_in);
		bottom_in.setFillAfter(true);
		// The bar is made visible when the slide-in starts; the delete button is enabled and
		// isDelModel is set only once it ends.
		bottom_in.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				layoutDeleteConfirm.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btnDelete.setEnabled(true);
				isDelModel = true;
			}
		});
		layoutDeleteConfirm.startAnimation(bottom_in);
		Animation top_in = AnimationUtils.loadAnimation(this,
				R.anim.download_layout_top_in);
		top_in.setFillAfter(true);

		// The adapter switches to delete mode at once, without waiting for the animation.
		setDelModel(true);
	}

	public void setDelModel(boolean isDel) {
		adapter.setDelModel(isDel);
	}

	private void closeDeleteModel() {
		Animation bottom_out = AnimationUtils.loadAnimation(this,
				R.anim.download_layout_bottom_out);
		bottom_out.setFillAfter(true);
		// setFillAfter keeps the bar at its end position until onAnimationEnd hides it.
		bottom_out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDelModel = false;
				layoutDeleteConfirm.setVisibility(View.GONE);
			}
		});
		layoutDeleteConfirm.startAnimation(bottom_out);

		Animation top_out = AnimationUtils.loadAnimation(this,
				R.anim.download_layout_top_out);
		top_out.setFillAfter(true);

		// The handler also calls this method after every delete result, success or failure,
		// including single deletes made from the popup.
		setDelModel(false);
	}
	@SuppressLint("InflateParams")
	public void initDelPopWindow() {
		// The guard makes sure the popup view is inflated only once.
		if (mDelPopWindow == null) {
			View menu = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_delete, null);
			dialog_delete_ll = (LinearLayout)menu.findViewById(R.id.dialog_delete_ll);
			// 实例化PopupWindow，指定它的高度/宽度为WRAP_CONTENT
			mDelPopWindow = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 点击外部时dismiss
			mDelPopWindow.setFocusable(true);
			mDelPopWindow.setOutsideTouchable(true);
			mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	
	/**
	 * 
	 * Function: 弹出删除框
	 *******************************************/
	private void showDelDialog(View parent, Knowledge updateBean) {
		if(updateBean != null){
			// A fresh one-item list each time, so the popup's delete acts only on the row tapped
			// last.
			delList = new ArrayList<Knowledge>();
			delList.add(updateBean);
			if (mDelPopWindow != null && !mDelPopWindow.isShowing()) {
				// The popup is placed relative to the tapped row. If the row is at y 500 with
				// height 120 and the popup reports height 60, the offset is 60 - 30 = 30 and y is
				// 500 - 120 + 30 = 410.
				int offset = parent.getHeight() / 2
						- mDelPopWindow.getHeight() / 2;
				int[] src = new int[2];
				parent.getLocationInWindow(src);
				mDelPopWindow.showAtLocation(parent, Gravity.TOP, src[0], src[1]
						- parent.getHeight() + offset);
			}
			if (dialog_delete_ll != null) {
				// The listener is set again on each call and reads delList when clicked; it sends
				// type 0 and dismisses the popup whether or not a request went out.
				dialog_delete_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(delList != null && delList.size() > 0){
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < delList.size(); i++) {
								sb.append(delList.get(i).getExamId());
								sb.append(",");
							}
							sendDelWrongQuestionRequest(sb.toString().substring(0, sb.length() - 1), 0);
						}
						mDelPopWindow.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// True only if a server delete succeeded while this screen was open.
		intent.putExtra("refresh", isHasDelData);
		setResult(Activity.RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}
	public static final int MSG_ID_DEL_SELECT = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.MSG_ID_SHOW_DIALOG: // 显示进度
				mDialog.show((String) msg.obj);
				break;
				
			case Constants.MSG_ID_DISMISS_DIALOG: // 关闭进度
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST: // 提示信息
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;
			case Constants.MSG_ID_DEL_DATA_SUCCESS: // 删除成功
				isHasDelData = true;
				ToastFactory.showToast(mContext,
						getResources().getString(R.string.del_success));
				// arg1 1 removes the bulk selection; anything else removes the popup's single
				// entry. The total is then recomputed from what remains in the adapter.
				if (msg.arg1 == 1) {
					if(removeKnowledges != null && removeKnowledges.size() > 0){
						adapter.delSelected(removeKnowledges);
					}
				} else {
					if(delList != null && delList.size() > 0){
						adapter.delSelected(delList);
					}
				}
				closeDeleteModel();
				refreshErrCount();
				break;
			case Constants.MSG_ID_DEL_DATA_FAILED: // 删除失败
				ToastFactory.showToast(mContext, getResources().getString(R.string.del_faild));
				// A failure leaves the adapter untouched but still leaves delete mode.
				closeDeleteModel();
				break;
			}
			super.handleMessage(msg);
		};
	};
}

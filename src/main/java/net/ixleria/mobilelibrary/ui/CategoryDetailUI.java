/*
 * Shows the products a category already has subscribed for the current library, fetched with an
 * asynchronous POST. Each network callback only posts a Message to mHandler, which then changes
 * the dialog, the toasts and the grid on the thread that created the activity. On success the
 * parsed list is kept in mProductList before the success message is sent, and freshUI builds the
 * grid from it with one blank Product added at the end. The adapter's add callback opens
 * AddSubscriptionUI for a result, and an OK result from it triggers a fresh fetch.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CategroyDetailAdapter;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnAddSubscriptionListener;
import net.ixleria.mobilelibrary.widget.MGridView;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class CategoryDetailUI extends BaseActivity implements View.OnClickListener {
	/**
	 * This id shares the switch in mHandler with the Constants message ids, so its value must
	 * differ from theirs.
	 */
	protected static final int MSG_ID_GET_PRODUCTLIST_SUCCESS = 1;
	private TextView titleView;
	private MGridView gridView;
	private String mCategoryId;
	private String mCategoryType;
	private String titleText;
	private ArrayList<Product> mProductList;
	private CategroyDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detail_ui);
		findView();
		init();
	}

	private void findView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.text_title);
		gridView = (MGridView) findViewById(R.id.gridview_category_detail_subscibe);
	}

	private void init() {
		Intent data = getIntent();
		mCategoryId = data.getStringExtra("category_id");
		mCategoryType = data.getStringExtra("category_type");
		titleText = data.getStringExtra("category_name");
		// The title is replaced only when the extra is non-empty; otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}
		getHasSubScribProductList(mCategoryId);
	}

	private void getHasSubScribProductList(String categoryId) {
		// The session id and library id come from the inherited preferences, and the category id
		// comes from the launching Intent.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("library_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_id", categoryId);
		NetworkManager.getInstance(this).asyncPostRequest(
				APIProtocol.URL_GET_HAS_SUBSCRIBE_LIST, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {
						// The dialog is shown through mHandler rather than directly, so that it
						// changes on the handler's thread.
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG,
								mContext.getString(R.string.loading))
								.sendToTarget();
						LogUtil.d(TAG,
								"getHasSubScribProductList launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG,
								"getHasSubScribProductList interpret!!! json : "
										+ json);
						ResponseBean responseBean = JsonUtil
								.getResponseBean(json);
						if (responseBean.getCode() == 0) {
							// The list must be stored in the field before the success message is
							// sent, because the handler reads mProductList, not the message.
							mProductList = Product
									.getProListForKeyFromJson(json);
							mHandler.sendEmptyMessage(MSG_ID_GET_PRODUCTLIST_SUCCESS);
						} else {
							// A non-zero response code only shows a toast; the current grid is
							// left as it was.
							mHandler.obtainMessage(
									Constants.MSG_ID_SHOW_TOAST,
									getString(R.string.load_failed))
									.sendToTarget();
						}
					}

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG,
								"getHasSubScribProductList cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException networkError) {
						networkError.printStackTrace();
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.network_error))
								.sendToTarget();
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.no_network)).sendToTarget();
					}

					@Override
					public void sidInvalid() {
						mSidInvalid();
					}

				});
	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs the activity, so every UI
	 * change below runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_GET_PRODUCTLIST_SUCCESS:
				freshUI(mProductList);
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				// String.valueOf turns a null payload into the text "null" instead of failing on a
				// cast.
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 添加订阅成功返回后刷新列表
		if (requestCode == Constants.REQ_CODE_ADD_SUBSCRIPTION
				&& resultCode == RESULT_OK) {
			getHasSubScribProductList(mCategoryId);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		}
	}

	/**
	 * Appends one blank Product to the given list in place, so calling it twice on the same list
	 * adds two blanks.
	 */
	public void addSubscibeView(ArrayList<Product> result) {
		Product addProduct = new Product();
		result.add(addProduct);
	}

	private ArrayList<Product> freshUI(ArrayList<Product> result) {
		// A null or empty result becomes a new list, so the grid still gets the blank entry. For
		// example, 3 products become 4 grid items, and no products become 1.
		if (result == null || result.size() <= 0) {
			result = new ArrayList<Product>();
		}

		addSubscibeView(result);
		// A new adapter is built on each refresh, carrying the category id and type along with the
		// list.
		adapter = new CategroyDetailAdapter(this, result, mCategoryId,
				mCategoryType);
		adapter.setCallBack(new OnAddSubscriptionListener() {

			@Override
			public void onAdd() {
				Intent intent = new Intent(CategoryDetailUI.this,
						AddSubscriptionUI.class);
				// The request code must match the one checked in onActivityResult, or the refresh
				// after adding will not happen.
				intent.putExtra("addsub_index_category", mCategoryId);
				startActivityForResult(intent,
						Constants.REQ_CODE_ADD_SUBSCRIPTION);
			}
		});

		gridView.setAdapter(adapter);
		// The dialog is also closed here, in addition to cancelProgress sending the dismiss
		// message.
		mDialog.close();
		return result;

	}

}

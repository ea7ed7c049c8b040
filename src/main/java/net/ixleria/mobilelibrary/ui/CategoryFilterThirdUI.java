/*
 * Lists the products passed in through the Intent and, on a tap, asks the server whether that
 * product is subscribed. A subscribed product opens its detail screen straight away. An
 * unsubscribed one posts a message that shows a confirmation dialog, and confirming sends an
 * add-subscription request. A successful add shows a toast and opens the same detail screen. Every
 * network callback reports through mHandler, which owns the dialog, the toasts and these two
 * flows.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CategoryThirdFilterAdapter;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class CategoryFilterThirdUI extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView productList;
	private TextView title_text, null_date_text;
	private ArrayList<Product> mProductList;
	private CategoryThirdFilterAdapter cateThirdAdapter;
	/**
	 * Both ids share the switch in mHandler with the Constants message ids, so their values must
	 * differ from those.
	 */
	public static final int MSG_ID_ADD_OR_DEL_SUBSCRIPTION_SUCCESS = 1;
	public static final int MSG_ID_DIALOG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_thirdfilter_ui);
		findView();
		init();
	}

	public void init() {
		Intent intent = getIntent();
		// An unchecked cast of the serialized extra. The list is null when the extra is missing,
		// and the branch below handles that case.
		mProductList = (ArrayList<Product>) intent
				.getSerializableExtra("filter_products");
		String subname = intent.getStringExtra("filter_subname");
		if (!TextUtils.isEmpty(subname)) {
			title_text.setText(subname);
		}

		// The item click listener is attached only when there are products. A missing or empty
		// list shows the empty-data text instead.
		if (mProductList != null && mProductList.size() > 0) {
			cateThirdAdapter = new CategoryThirdFilterAdapter(mContext,
					mProductList);
			productList.setAdapter(cateThirdAdapter);
			productList.setOnItemClickListener(this);
		} else {
			null_date_text.setVisibility(View.VISIBLE);
		}
	}

	public void findView() {
		null_date_text = (TextView) findViewById(R.id.null_date_text);
		productList = (ListView) findViewById(R.id.cate_thirdlist);
		title_text = (TextView) findViewById(R.id.title_text);
	}

	@Override
	public void onBack(View v) {
		super.onBack(v);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_DIALOG:
				// MSG_ID_DIALOG and the success message both carry the Product in msg.obj, and
				// their senders set it.
				Product product = (Product) msg.obj;
				showSubScribDialog(product);
				break;
			case MSG_ID_ADD_OR_DEL_SUBSCRIPTION_SUCCESS:
				ToastFactory.showToast(mContext, getString(R.string.add_subscription_success));
				Product product2 = (Product) msg.obj;
				intoProductListUI(product2);
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(CategoryFilterThirdUI.this,
						(String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mProductList directly; the adapter was built on this same list, so
		// the positions line up.
		getSubscribeStatus(mProductList.get(position));
	}

	private void getSubscribeStatus(final Product product) {
		if (product != null) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("library_id", mPreferencesCommons.getLibraryId());
			paramMap.put("sid", mPreferencesCommons.getSid());
			// The ids are turned into strings by concatenation with an empty string.
			paramMap.put("lib_product_id", "" + product.getId());
			paramMap.put("category_id", ""+product.getCategoryid());
			NetworkManager.getInstance(mContext).asyncPostRequest(
					APIProtocol.URL_GET_PRODUCT_SUBSTATE, paramMap, null,
					new JSONInterpret() {

						@Override
						public void noNetwork() {
							LogUtil.d(TAG, "getSubscribeStatus noNetwork!!!");
							mHandler.obtainMessage(
									Constants.MSG_ID_SHOW_TOAST,
									getString(R.string.no_network))
									.sendToTarget();
						}

						@Override
						public void networkException(
								NetworkException networkError) {
							LogUtil.d(TAG,
									"getSubscribeStatus networkException!!!");
							mHandler.obtainMessage(
									Constants.MSG_ID_SHOW_TOAST,
									getString(R.string.network_error))
									.sendToTarget();
						}

						@Override
						public void launchProgress() {
							// No text is attached, so the handler passes a null string to
							// mDialog.show.
							mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG)
									.sendToTarget();
							LogUtil.d(TAG,
									"getSubscribeStatus launchProgress!!!");
						}

						@Override
						public void interpret(String json) {
							LogUtil.d(TAG,
									"getSubscribeStatus interpret!!! json : "
											+ json);
							ResponseBean responseBean = JsonUtil
									.getResponseBean(json);
							if (responseBean.getCode() == 0) {
								// A subscribed product opens its detail straight from this
								// callback. An unsubscribed one goes through mHandler so the
								// confirmation dialog is built on the handler's thread.
								if (Category.isProductSubscrib(json)) {//表示该产品已订阅
									intoProductListUI(product);
								} else {//未订阅，需要用户确认添加
									mHandler.obtainMessage(MSG_ID_DIALOG,
											product).sendToTarget();
								}
							} else {
								// Any non-zero code is reported with the network-error text, not
								// with a message of its own.
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_TOAST,
										getString(R.string.network_error))
										.sendToTarget();
							}
						}

						@Override
						public void cancelProgress() {
							mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
							LogUtil.d(TAG, "getModuleInfo cancelProgress!!!");
						}

						@Override
						public void sidInvalid() {
							mSidInvalid();
						}

					});
		}

	}
	
	private void showSubScribDialog(final Product product) {
		// The confirm button closes the dialog and then starts the add request. The other button
		// only closes the dialog.
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(mContext);
		alertDialog.show(R.string.sud_subscrib, R.string.subscrib,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
						doAddSubscription(product);
					}
				}, R.string.dlg_exit_right_btn, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
					}
				});

	}

	private void doAddSubscription(final Product product) {
		if (product != null) {
			Map<String, String> paramMap = new HashMap<String, String>();
			// The library id is sent under mobile_id. lib_product_id joins the category id and
			// product id with an underscore, so category 12 and product 345 give "12_345".
			// begin_time is the current epoch time in milliseconds.
			paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
			paramMap.put("category_pids", "" + product.getCategoryid());
			paramMap.put("sid", mPreferencesCommons.getSid());
			paramMap.put("lib_product_id", String.valueOf(product.getCategoryid() + "_" + product.getId()));
			paramMap.put("begin_time", String.valueOf(System.currentTimeMillis()));
			NetworkManager.getInstance(mContext).asyncPostRequest(
					APIProtocol.URL_ADD_SUBSCRIPTION, paramMap, null,
					new JSONInterpret() {

						@Override
						public void launchProgress() {
							mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG,
									mContext.getString(R.string.add_subscription_adding)).sendToTarget();
							LogUtil.d(TAG, "doAddSubscription launchProgress!!!");
						}

						@Override
						public void interpret(String json) {
							LogUtil.d(TAG, "doAddSubscription interpret!!! json : " + json);
							ResponseBean responseBean = JsonUtil
									.getResponseBean(json);
							if (responseBean.getCode() == 0) {
								mHandler.obtainMessage(MSG_ID_ADD_OR_DEL_SUBSCRIPTION_SUCCESS, product).sendToTarget();
								// The flag is set on the same Product object held in mProductList,
								// so the list entry itself records the new subscription.
								product.setFlag(1);
							} else {
								mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.add_subscription_add_failed))
										.sendToTarget();
							}
						}

						@Override
						public void cancelProgress() {
							mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
							LogUtil.d(TAG, "doAddSubscription cancelProgress!!!");
						}

						@Override
						public void networkException(NetworkException networkError) {
							networkError.printStackTrace();
							mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.network_error)).sendToTarget();
						}

						@Override
						public void noNetwork() {
							mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, mContext.getString(R.string.no_network)).sendToTarget();
						}

						@Override
						public void sidInvalid() {
							mSidInvalid();
						}

					});
		}

	}

	/**
	 * Picks the detail screen from the product's list style. "2" opens ProductDetailStyleTwoUI and
	 * "3" opens ProductDetailStyleThreeUI. "1", null and any other value open ProductDetailUI. For
	 * example, a style of "3" launches the style-three screen with the category id as a string and
	 * the Product itself as extras.
	 */
	private void intoProductListUI(Product product2) {
		if (product2 != null) {
			String styleString = product2.getListStyle();
			Class<?> cls;
			if(styleString != null){
				if(styleString.equals("1")){
					cls = ProductDetailUI.class;
				}else if(styleString.equals("2")){
					cls = ProductDetailStyleTwoUI.class;
				}else if(styleString.equals("3")){
					cls = ProductDetailStyleThreeUI.class;
				}else{
					cls = ProductDetailUI.class;
				}
			}else {
				cls = ProductDetailUI.class;
			}
			Intent intent = new Intent(mContext, cls);
			intent.putExtra("category_id", String.valueOf(product2.getCategoryid()));
			intent.putExtra("product", product2);
			mContext.startActivity(intent);
		}
	}
}

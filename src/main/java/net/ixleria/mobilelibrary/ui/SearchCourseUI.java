/*
 * Search entry screen. On creation it fetches hot keywords and lays them out in a FlowLayout whose
 * items are clickable. The autocomplete box requests matching product names on every non-empty
 * text change and shows them as suggestions. Network callbacks store their results in fields and
 * post message codes to mHandler, which updates the views. Tapping a hot keyword, or pressing the
 * keyboard's search action with a non-empty keyword, opens SearchCourseResultUI with the keyword
 * in the "name" extra.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.ixleria.mobilelibrary.bean.HotName;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.KeyBoardUtils;
import net.ixleria.mobilelibrary.widget.FlowLayout;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class SearchCourseUI extends BaseActivity implements View.OnClickListener{

	private static final int MSG_ID_GET_KEYWORD_FAULT = 0;
	protected static final int MSG_ID_GET_PROLISTFORKEY_SUCCESS = 1;
	protected static final int MSG_ID_GET_HOTWORD_FAULT = 2;
	protected static final int MSG_ID_GET_HOTLIST_SUCCESS = 3;
	private FlowLayout mFlowLayout;
	private int mHotSum;
	private ArrayList<HotName> mHotNameList;
	/**
	 * Backing list for the dropdown adapter. It is initialised here so findView can bind an empty
	 * adapter before any response arrives.
	 */
	private ArrayList<String> keyList = new ArrayList<String>();
	private int mProSum;
	private ArrayList<Product> mProductList;
	private RelativeLayout mLayout_middle;
	private AutoCompleteTextView mAuto_tv_search;
	private ImageView mCloseTipIv;
	private ArrayAdapter<String> arrayAdapter;
	private TextView mTv_everyone_find;
	private LinearLayout mLayout_loading;
	/**
	 * Trimmed contents of the search box, refreshed in afterTextChanged; the search action reads
	 * this field rather than the box.
	 */
	private String keyWordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ui);
		findView();
		init();
	}

	/**
	 * Rebuilds the suggestions from the latest product list, turning each product name into one
	 * string. A fresh list and adapter replace the old ones, so names from an earlier keyword are
	 * not kept.
	 */
	protected void initQueryAdapter() {

		keyList = new ArrayList<String>();
		for (int i = 0; i < mProductList.size(); i++) {
			keyList.add(mProductList.get(i).getProductName());
		}

		LogUtil.d(TAG, "mProductList........."+mProductList.size());
		LogUtil.d(TAG, "keyList........."+keyList.size());
		arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_dropdown_searchresult, keyList);
		mAuto_tv_search.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();

	}

	/**
	 * The hot-keyword area is shown only when the list has at least one entry. An empty or null
	 * list hides just the caption text and leaves the middle layout's visibility unchanged.
	 */
	protected void initHotGridView() {

		
		if (mHotNameList != null && mHotNameList.size()>0) {
			mTv_everyone_find.setVisibility(View.VISIBLE);
			mLayout_middle.setVisibility(View.VISIBLE);
			mFlowLayout.setFlowLayout(mHotNameList,
					new FlowLayout.OnItemFlowListener() {

						@Override
						public void onItemInflated(View childView, int position,
								final String name) {
							childView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(SearchCourseUI.this,
											SearchCourseResultUI.class);

									intent.putExtra("name", name);
									startActivity(intent);

								}
							});

						}
					});
		}else {
			mTv_everyone_find.setVisibility(View.GONE);
		}
		
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The loading layout is hidden and the flow layout shown before the items are filled
			// in.
			case MSG_ID_GET_HOTLIST_SUCCESS:
				mLayout_loading.setVisibility(View.GONE);
				mFlowLayout.setVisibility(View.VISIBLE);
				initHotGridView();
				break;

			case MSG_ID_GET_PROLISTFORKEY_SUCCESS:
				initQueryAdapter();
				break;
			// Codes 2001 and 2002 come from the hot-word request's progress callbacks and show or
			// hide the loading layout.
			case 2001:
				mLayout_loading.setVisibility(View.VISIBLE);
				break;
			
			case 2002:
				mLayout_loading.setVisibility(View.GONE);
				break;
			
			case MSG_ID_GET_KEYWORD_FAULT:
				mLayout_middle.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
	};

	private void findView() {

		mLayout_middle = (RelativeLayout) findViewById(R.id.layout_middle);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
		mTv_everyone_find = (TextView) findViewById(R.id.tv_everyone_find);
		mLayout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		mAuto_tv_search = (AutoCompleteTextView) findViewById(R.id.auto_tv_search);
		// Suggestions drop down once a single character has been typed.
		mAuto_tv_search.setThreshold(1);
		mCloseTipIv = (ImageView) findViewById(R.id.iv_close_tip);
		mCloseTipIv.setOnClickListener(this);
		
		arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_dropdown_searchresult, keyList);
		// 菜单显示前，绑定一个数据适配器
		mAuto_tv_search.setAdapter(arrayAdapter);
		
		// The search action is consumed (true) even when the keyword is empty, so nothing else
		// handles it. Other actions return false so default handling continues.
		mAuto_tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(!TextUtils.isEmpty(keyWordText)) {
						
						KeyBoardUtils.hideKeyBoard(SearchCourseUI.this);
						Intent intent = new Intent(SearchCourseUI.this,
								SearchCourseResultUI.class);

						intent.putExtra("name", keyWordText);
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});
		/**
		 * 文本变化过程中的监听
		 */
		mAuto_tv_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				LogUtil.i(TAG, "beforeTextChanged..........");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
				// Each non-empty trimmed change starts a new suggestion request. Typing "abc" one
				// letter at a time sends three requests, for "a", "ab" and "abc"; whitespace-only
				// text sends none.
				String input_text = s.toString().trim();
				
				LogUtil.i(TAG, "onTextChanged.........."+input_text);
				if(!TextUtils.isEmpty(input_text)) {
					getProListForKey(input_text);
				}
				
			}

			// Runs after onTextChanged for the same edit, so keyWordText is updated after that
			// edit's request has started. An empty box, including one cleared with the close icon,
			// shows the keyword-empty toast and hides the icon.
			@Override
			public void afterTextChanged(Editable s) {
				/**
				 * 去除字符串两端空格
				 */
				keyWordText = s.toString().trim();
				LogUtil.i(TAG, "afterTextChanged.........."+keyWordText);
				if (keyWordText!=null && keyWordText.length() > 0 ) {
					mCloseTipIv.setVisibility(View.VISIBLE);
				} else {
				    ToastFactory.showToast(mContext, getString(R.string.keyword_null));
					mCloseTipIv.setVisibility(View.INVISIBLE);
				}
				
			}
			
		});
	}

	/**
	 * Posts the library id and typed text to the keyword endpoint. Its progress callbacks only
	 * log, so no loading view appears while typing. On code 0 it replaces mProductList, and the
	 * handler rebuilds the suggestions.
	 */
	protected void getProListForKey(String input_text) {
		
		 Map<String, String> paramMap = new HashMap<String, String>();
	        paramMap.put("library_id", mPreferencesCommons.getLibraryId());
	        paramMap.put("key_word", input_text);
			
			NetworkManager.getInstance(this).asyncPostRequest(
	                APIProtocol.URL_GET_PROLIST_FOR_KEY, paramMap,
	                null,

	                new JSONInterpret() {
					
	                	@Override
	                    public void launchProgress() {
	                    	LogUtil.d(TAG, "getProListFromKey launchProgress!!!");
	                    }

	                    @Override
	                    public void cancelProgress() {
	                    	LogUtil.d(TAG, "getProListFromKey cancelProgress!!!");
	                    }

	                    @Override
	                    public void interpret(String json) {
	                        LogUtil.d(TAG, "getProListFromKey interpret!!! json : " + json);

	                        ResponseBean responseBean=JsonUtil.getResponseBean(json);
	                        if (responseBean.getCode() == 0) {

	                        	mProductList = Product.getProListForKeyFromJson(json);
	                            LogUtil.d(TAG, "mProductList size..." + mProductList.size());
	                            mProSum = Product.getProSum(json);
	                            LogUtil.d(TAG, "mProSum....."+mProSum);
	                            mHandler.sendEmptyMessage(MSG_ID_GET_PROLISTFORKEY_SUCCESS);
	                        } else {
	                        	mHandler.obtainMessage(
	                                    Constants.MSG_ID_SHOW_TOAST,
	                                    getString(R.string.load_failed)).sendToTarget();
	                        }
	                    }

	                    @Override
	                    public void sidInvalid() {
	                    }
	                    
	                    @Override
	                    public void networkException(NetworkException ex) {
	                        mHandler.obtainMessage(
	                                Constants.MSG_ID_SHOW_TOAST,
	                                getString(R.string.network_error))
	                                .sendToTarget();
	                    }

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.network_error))
								.sendToTarget();
					}
				});
		
	}

	

	private void init() {

		getHotWordList();
	}

	/**
	 * Requests hot keywords with an empty parameter map. Progress is signalled with codes 2001 and
	 * 2002, and on code 0 the list is stored before MSG_ID_GET_HOTLIST_SUCCESS is posted.
	 */
	private void getHotWordList() {

		
		 Map<String, String> paramMap = new HashMap<String, String>();
			
			NetworkManager.getInstance(this).asyncPostRequest(
	                APIProtocol.URL_GET_HOT_WORD_LIST, paramMap,
	                null,

	                new JSONInterpret() {
					@Override
	                    public void launchProgress() {
						mHandler.sendEmptyMessage(2001);
	                        LogUtil.d(TAG, "getHotWordList launchProgress!!!");
	                    }

	                    @Override
	                    public void cancelProgress() {
	                    	mHandler.sendEmptyMessage(2002);
	                        LogUtil.d(TAG, "getHotWordList cancelProgress!!!");
	                    }

	                    @Override
	                    public void interpret(String json) {
	                        LogUtil.d(TAG, "getHotWordList interpret!!! json : " + json);

	                       ResponseBean responseBean=JsonUtil.getResponseBean(json);
	                        if (responseBean.getCode() == 0) {

	                        	mHotNameList = HotName.getHotNamelistFromJson(json);
	                            LogUtil.d(TAG, "mHotNameList size..." + mHotNameList.size());
	                            mHotSum = HotName.getHotSum(json);
	                            LogUtil.d(TAG, "mProSum....."+mHotSum);
	                            mHandler.sendEmptyMessage(MSG_ID_GET_HOTLIST_SUCCESS);
	                        } else {
	                        	mHandler.obtainMessage(
	                                    Constants.MSG_ID_SHOW_TOAST,
	                                    getString(R.string.load_failed)).sendToTarget();
	                        }
	                    }

	                    @Override
	                    public void sidInvalid() {
	                        
	                    }
	                    
	                    @Override
	                    public void noNetwork() {
	                    	// Both failure callbacks post MSG_ID_GET_HOTWORD_FAULT with the
	                    	// network-error text as obj.
	                    	mHandler.obtainMessage(
	                                MSG_ID_GET_HOTWORD_FAULT,
	                                getString(R.string.network_error))
	                                .sendToTarget();
	                    }
	                    
	                    @Override
	                    public void networkException(NetworkException ex) {
	                        mHandler.obtainMessage(
	                        		MSG_ID_GET_HOTWORD_FAULT,
	                                getString(R.string.network_error))
	                                .sendToTarget();
	                    }

				});

	}

	/**
	 * Clearing the box fires the text watcher, which hides this icon again and shows the
	 * keyword-empty toast. onTextChanged sends no request because the text is empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_tip://删除所有，清除图标点击事件
			mAuto_tv_search.setText("");
			break;
			
		default:
			break;
		}
		
	}

}

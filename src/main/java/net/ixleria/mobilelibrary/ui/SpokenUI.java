/*
 * Shows the spoken practice questions of one knowledge item, one pager page per question, and lets
 * the user move between questions and add or remove the item as a collection. Question data is
 * read from the local database on a worker thread; if none is stored, it is fetched from the
 * server and stored. Either way the result reaches mHandler as a message, and the handler builds
 * one fragment per question and sets up the pager on the main thread. currentIndex is the
 * zero-based position shared by the previous and next buttons, the number wheel and the pager
 * listener, and the current page's playback and recording is stopped before it changes. Add and
 * cancel requests update knowledge's collection id, which is handed back to the caller when the
 * user leaves with back.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import net.ixleria.mobilelibrary.adapter.SpokenViewPagerAdapter;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.fragment.SpokenBaseFragment;
import net.ixleria.mobilelibrary.fragment.SpokenNormalFragment;
import net.ixleria.mobilelibrary.fragment.SpokenRoleFragment;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.wheelview.AbstractWheelTextAdapter;
import net.ixleria.mobilelibrary.wheelview.OnWheelChangedListener;
import net.ixleria.mobilelibrary.wheelview.WheelView;
import net.ixleria.mobilelibrary.widget.CustomViewPager;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class SpokenUI extends BaseFragmentActivity implements OnClickListener {

	public static final int MSG_ID_GET_SPOKEN_SUCCESS = 3;
	public static final int MSG_ID_GET_SPOKEN_FAILED = 4;
	/**
	 * These ids share one switch in mHandler with the Constants message ids, so their values must
	 * stay distinct from those or the case labels will not compile.
	 */
	private final int MSG_ID_ADD_COLLECTION_SUCCESS = 6;
	private final int MSG_ID_CANCEL_COLLECTION_SUCCESS = 7;
	private final int MSG_ID_GETDB_SUCCESS = 8;
	private final int MSG_ID_CHANGE = 9;

	private TextView text_title;
	public TextView question_num;
	private ImageView btn_collection;
	private CustomViewPager spoken_viewpager;
	public RelativeLayout layout_buttom_bar_ll;
	private RelativeLayout loading_failed_rl;

	/**
	 * Zero-based index of the question on screen. It starts from the "index" extra and must stay
	 * within 0 to nums.size() - 1.
	 */
	private int currentIndex = 0;

	private ArrayList<SpokenData> spokenDataList;
	private SpokenViewPagerAdapter adapter;
	private ArrayList<SpokenBaseFragment> fragments;
	/**
	 * One label per question ("1", "2", ...), filled when the questions load. Its size serves as
	 * the question count for the counter text, the wheel and the bounds on the previous and next
	 * buttons.
	 */
	private ArrayList<String> nums = new ArrayList<String>();

	public String productId;
	public String categoryId;
	public Knowledge knowledge;
	public int recordCount;

	private boolean isRole = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spoken_ui);

		findView();

		init();
	}

	private void init() {
		// The caller passes the knowledge item, the product and category ids used by the
		// collection request, and the index of the question to open first.
		knowledge = (Knowledge) getIntent().getSerializableExtra("knowledge");
		productId = getIntent().getStringExtra("productId");
		categoryId = getIntent().getStringExtra("categoryId");
		currentIndex = getIntent().getIntExtra("index", 0);
		// Without a knowledge item nothing is loaded. The error view replaces the pager and bottom
		// bar, and the collection button is disabled.
		if (knowledge == null) {
			showErrorImg("数据错误");
		} else {
			text_title.setText(knowledge.getName());
			showLoadingDialog();
			// The database read runs off the main thread. mHandler is created with the activity on
			// the main thread, so messages sent from here are handled there.
			new Thread(new Runnable() {

				@Override
				public void run() {
					spokenDataList = mDatabaseCenter.getSpokenControl().getSpokenDataList(String.valueOf(knowledge.getExamId()));
					// A null or empty result means nothing is cached for this exam id, so the
					// server is asked instead.
					if (spokenDataList != null && spokenDataList.size() > 0) {
						mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_SUCCESS);
					} else {
						getSpokenData();
					}
				}
			}).start();
		}
	}

	/**
	 * Posts the exam id to the server. On success the parsed questions are stored under that exam
	 * id, so the next visit finds them in the database.
	 */
	private void getSpokenData() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("id", String.valueOf(knowledge.getExamId()));
		NetworkManager.getInstance(SpokenUI.this).asyncPostRequest(APIProtocol.URL_GET_SPOKEN_DATA, paramMap, null,
				new JSONInterpret() {

			@Override
			public void launchProgress() {
				LogUtil.d(TAG, "getSpokenData launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "getSpokenData interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				// A code of 0 means the server answered normally. Any other code shows the failure
				// view through MSG_ID_GET_SPOKEN_FAILED.
				if (responseBean.getCode() == 0) {
					spokenDataList = SpokenData.fromJson(json);
					if (spokenDataList != null && spokenDataList.size() > 0) {
						mDatabaseCenter.getSpokenControl().insert(spokenDataList, knowledge.getExamId());
						mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_SUCCESS);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_FAILED);
				}
			}

			@Override
			public void cancelProgress() {
				// cancelProgress closes the loading dialog that init opened, whatever the outcome
				// of the request.
				dismissLoadingDialog();
				LogUtil.d(TAG, "getKnowledgeList cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				// Network errors are sent with the dialog message id, so the error text appears in
				// the dialog instead of a toast.
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.network_error)).sendToTarget();
			}

			@Override
			public void noNetwork() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.no_network)).sendToTarget();
			}

			@Override
			public void sidInvalid() {
				mSidInvalid();
			}
		});
	}

	private void findView() {
		spoken_viewpager = (CustomViewPager) findViewById(R.id.spoken_viewpager);
		spoken_viewpager.setCanScroll(false);
		question_num = (TextView) findViewById(R.id.question_num);
		btn_collection = (ImageView) findViewById(R.id.btn_collection);
		loading_failed_rl = (RelativeLayout) findViewById(R.id.loading_failed_rl);
		btn_collection.setOnClickListener(this);
		text_title = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.next_question).setOnClickListener(this);
		findViewById(R.id.pre_question).setOnClickListener(this);
		layout_buttom_bar_ll = (RelativeLayout) findViewById(R.id.layout_buttom_bar_ll);
		question_num.setOnClickListener(this);
	}

	/**
	 * Puts the screen in its failed state: the message view is shown, the pager and bottom bar are
	 * hidden, the collection button is disabled and the loading dialog is closed.
	 */
	public void showErrorImg(String errMsg) {
		loading_failed_rl.setVisibility(View.VISIBLE);
		TextView loading_failed_text = (TextView) loading_failed_rl.findViewById(R.id.loading_failed_text);
		loading_failed_text.setText(errMsg);
		spoken_viewpager.setVisibility(View.GONE);
		layout_buttom_bar_ll.setVisibility(View.GONE);
		btn_collection.setEnabled(false);
		dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.question_num) {
			showSelectNum();
		} else if (id == R.id.next_question) {
			stopFragmentPlayerAndRecord();
			// Next stops at the last question. With 10 questions, index 9 stays at 9 and a toast
			// is shown.
			if (currentIndex < nums.size() - 1) {
				currentIndex++;
			} else {
				currentIndex = nums.size() - 1;
				ToastFactory.showToast(mContext, "已经是最后一题了");
			}
			// The counter and pager are refreshed only after currentIndex is settled, because both
			// read it.
			showNumText();
			setViewPagerSelected();
		} else if (id == R.id.pre_question) {
			stopFragmentPlayerAndRecord();
			// Previous clamps at 0 the same way next clamps at the end.
			if (currentIndex > 0) {
				currentIndex--;
			} else {
				ToastFactory.showToast(mContext, "已经是第一题了");
				currentIndex = 0;
			}
			showNumText();
			setViewPagerSelected();
		} else if (id == R.id.btn_collection) {
			// The button toggles: a positive collection id means the item is already collected, so
			// a tap cancels; otherwise a tap adds.
			if (isCollection()) {
				doCancelCollection();
			} else {
				doAddCollection();
			}
		}
	}

	/**
	 * 停止当前页的播放和录音
	 */
	public void stopFragmentPlayerAndRecord() {
		// This must be called before currentIndex changes, otherwise it stops the page being moved
		// to instead of the one being left. The page's own kind decides the cast, as lists may
		// mix role and normal questions.
		if (adapter.getItem(currentIndex) instanceof SpokenRoleFragment) {
			SpokenRoleFragment fragment = (SpokenRoleFragment) adapter.getItem(currentIndex);
			fragment.stopPlayAndReCorder();
		} else {
			SpokenNormalFragment fragment = (SpokenNormalFragment) adapter.getItem(currentIndex);
			fragment.stopPlayAndReCorder();
		}
	}

	public void showNumText() {
		// Converts the zero-based index to a one-based label. Index 0 of 10 questions shows
		// "1/10".
		setNumText(currentIndex + 1);
	}

	public void setNumText(int index) {
		question_num.setText(String.valueOf(index) + "/" + nums.size());
	}

	/**
	 * Wheel position picked in the popup, or -1 while the wheel has not been moved since the popup
	 * opened.
	 */
	int selectNewIndex = -1;

	public void showSelectNum() {
		selectNewIndex = -1;
		// The popup is as wide as the bottom bar and three times its height. A 100 px tall bar
		// gives a 300 px tall popup.
		final PopupWindow pw = new PopupWindow(layout_buttom_bar_ll.getWidth(), layout_buttom_bar_ll.getHeight() * 3);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the focusable popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu = inflater.inflate(R.layout.pw_spoken_selectnum, null);
		menu.findViewById(R.id.confirm_select).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm acts only when the wheel was moved to a different question. Otherwise it
				// does nothing and the popup stays open.
				if (currentIndex != selectNewIndex && selectNewIndex != -1) {
					stopFragmentPlayerAndRecord();
					// currentIndex changes only after stopFragmentPlayerAndRecord has stopped the
					// page being left.
					currentIndex = selectNewIndex;
					setViewPagerSelected();
					showNumText();
					pw.dismiss();
				}
			}
		});
		menu.findViewById(R.id.cancel_select).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		WheelView wheelView = (WheelView) menu.findViewById(R.id.quest_num_wheel);
		// One visible row per question, so the whole list shows at once.
		wheelView.setVisibleItems(nums.size());
		wheelView.setWheelBackground(R.color.white);
		wheelView.setWheelForeground(R.color.tran);
		wheelView.setShadowColor(0xffffff, 0xffffff, 0xffffff);
		wheelView.setViewAdapter(new QuestSelectNumAdapter(this));
		// The wheel starts on the current question. Turning it only records the choice in
		// selectNewIndex, and confirm applies it.
		wheelView.setCurrentItem(currentIndex);
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectNewIndex = newValue;
			}
		});
		pw.setContentView(menu);
		// Anchored to the bottom and raised by the bar's height plus one pixel, so the popup sits
		// just above the bar. A 100 px bar gives a 101 px offset.
		pw.showAtLocation(layout_buttom_bar_ll, Gravity.BOTTOM, 0, layout_buttom_bar_ll.getHeight() + 1);
	}

	/**
	 * Wheel item i shows nums.get(i), so a wheel position is the same as a question index.
	 */
	private class QuestSelectNumAdapter extends AbstractWheelTextAdapter {

		protected QuestSelectNumAdapter(Context context) {
			super(context, R.layout.pw_spoken_num_item, NO_RESOURCE);
			setItemTextResource(R.id.text);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return nums.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return nums.get(index);
		}
	}

	public void showLoadingDialog() {
		mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, mContext.getString(R.string.loading)).sendToTarget();
	}

	public void dismissLoadingDialog() {
		mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
	}

	/**
	 * A collection id above 0 marks the item as collected. Cancelling resets it to 0.
	 */
	private boolean isCollection() {
		return knowledge.getCollectionId() > 0 ;
	}

	/**
	 * Sends the session id, library id, product id, knowledge id and category ids to create a
	 * collection entry for this item.
	 */
	private void doAddCollection() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("mobile_id", String.valueOf(mPreferencesCommons.getLibraryId()));
		paramMap.put("lib_product_id", productId);
		paramMap.put("knowledge_id", knowledge.getId());
		paramMap.put("category_pids", categoryId);
		paramMap.put("type", "-1");
		NetworkManager.getInstance(SpokenUI.this).asyncPostRequest(APIProtocol.URL_ADD_SINGLE_COLLECTION, paramMap, null,
				new JSONInterpret() {

			@Override
			public void launchProgress() {
				mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
				LogUtil.d(TAG, "doAddCollection launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "doAddCollection interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				if (responseBean.getCode() == 0) {
					Collection collection = Collection.fromJsonByObj(json);
					if (collection != null) {
						// The id returned by the server is kept on knowledge, because
						// doCancelCollection needs it and it is handed back on exit.
						knowledge.setCollectionId(collection.getId());
						mHandler.sendEmptyMessage(MSG_ID_ADD_COLLECTION_SUCCESS);
					} else {
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.add_collection_failed)).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.add_collection_failed)).sendToTarget();
				}
			}

			@Override
			public void cancelProgress() {
				mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
				LogUtil.d(TAG, "doAddCollection cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
			}

			@Override
			public void noNetwork() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
			}

			@Override
			public void sidInvalid() {

			}
		});
	}

	private void doCancelCollection() {
		Map<String, String> paramMap = new HashMap<String, String>();
		// Cancel sends only the stored collection id, so it depends on the add having set it
		// first.
		paramMap.put("collection_ids", String.valueOf(knowledge.getCollectionId()));
		NetworkManager.getInstance(SpokenUI.this).asyncPostRequest(APIProtocol.URL_CANCEL_COLLECTION, paramMap, null,
				new JSONInterpret() {

			@Override
			public void launchProgress() {
				mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
				LogUtil.d(TAG, "doCancelCollection launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "doCancelCollection interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				if (responseBean.getCode() == 0) {
					mHandler.sendEmptyMessage(MSG_ID_CANCEL_COLLECTION_SUCCESS);
				} else {
					mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.add_collection_failed)).sendToTarget();
				}
			}

			@Override
			public void cancelProgress() {
				mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
				LogUtil.d(TAG, "doCancelCollection cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
			}

			@Override
			public void noNetwork() {
				mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
			}

			@Override
			public void sidInvalid() {

			}
		});
	}

	/**
	 * All screen updates run here on the main thread. Network callbacks and the database worker
	 * reach the UI only by sending these messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			// Sent by QuerySpokenDBTask. It falls through to the success path when questions were
			// found and to the network request when none were.
			case MSG_ID_GETDB_SUCCESS:
				if (spokenDataList != null && spokenDataList.size() > 0) {
					mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_SUCCESS);
				} else {
					getSpokenData();
				}
				// The button image follows the collected state before any question is shown.
				if(isCollection()){
					btn_collection.setImageResource(R.drawable.btn_title_right_collection_pressed);
				}else{
					btn_collection.setImageResource(R.drawable.btn_title_right_collection);
				}
				break;
			case MSG_ID_GET_SPOKEN_SUCCESS:

				if(isCollection()){
					btn_collection.setImageResource(R.drawable.btn_title_right_collection_pressed);
				}else{
					btn_collection.setImageResource(R.drawable.btn_title_right_collection);
				}
				layout_buttom_bar_ll.setVisibility(View.VISIBLE);
				// A question with attachments gets a role fragment; any other question gets a
				// normal fragment, which also receives its position.
				fragments = new ArrayList<SpokenBaseFragment>();
				// isRole ends up holding only the last question's kind; stopFragmentPlayerAndRecord
				// checks each page's own kind instead.
				for(int i = 0 ; i < spokenDataList.size(); i++){
					SpokenData spoken = spokenDataList.get(i);
					if(spoken.getQuestionAttachs().size() > 0){
						isRole = true;
						fragments.add(new SpokenRoleFragment(spoken));
					}else{
						isRole = false;
						fragments.add(new SpokenNormalFragment(spoken, i));
					}
					// nums is appended to and never cleared, so its size matches the question
					// count only if this case runs once per screen.
					nums.add(String.valueOf(i + 1));
				}
				showNumText();
				adapter = new SpokenViewPagerAdapter(getSupportFragmentManager(), spokenDataList, fragments);
				spoken_viewpager.setAdapter(adapter);
				// The limit equals the question count, so every page stays attached while the user
				// moves through them.
				spoken_viewpager.setOffscreenPageLimit(spokenDataList.size());
				// Opens on the question requested through the "index" extra.
				spoken_viewpager.setCurrentItem(currentIndex);
				spoken_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(final int position) {
						// 延迟200毫秒后再停止播放并更新题号
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The stop runs before currentIndex is updated, so it acts on the
								// page that was current, and only then does the counter move to
								// the new position.
								stopFragmentPlayerAndRecord();
								setNumText(position + 1);
								currentIndex = position;
							}
						}, 200);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				dismissLoadingDialog();

				break;
			case MSG_ID_GET_SPOKEN_FAILED:
				showErrorImg("数据获取失败");
				break;
			case MSG_ID_ADD_COLLECTION_SUCCESS:
				ToastFactory.showToast(SpokenUI.this, getString(R.string.add_collection_success));
				btn_collection.setImageResource(R.drawable.btn_title_right_collection_pressed);
				break;
			case MSG_ID_CANCEL_COLLECTION_SUCCESS:
				ToastFactory.showToast(SpokenUI.this, getString(R.string.cancel_collection_success));
				knowledge.setCollectionId(0);
				btn_collection.setImageResource(R.drawable.btn_title_right_collection);
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				// 显示toast
				ToastFactory.showToast(SpokenUI.this, String.valueOf(msg.obj));
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				// 显示加载对话框
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				// 关闭加载对话框
				mDialog.close();
				break;
			}
		};
	};

	/**
	 * Another way to load from the database, through an AsyncTask. An empty result keeps the
	 * current list, and MSG_ID_GETDB_SUCCESS then decides between showing the list and fetching
	 * from the server.
	 */
	class QuerySpokenDBTask extends AsyncTask<String, Void, ArrayList<SpokenData>>{

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SpokenData> doInBackground(String... params) {
			// params[0] is the exam id as a string, the same key init uses.
			return mDatabaseCenter.getSpokenControl().getSpokenDataList(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<SpokenData> result) {
			if (result != null && result.size() > 0) {
				spokenDataList = result;
			}
			mHandler.sendEmptyMessage(MSG_ID_GETDB_SUCCESS);
			super.onPostExecute(result);
		}


	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The knowledge item goes back to the caller with RESULT_OK so it can see any change to
		// the collection id.
		intent.putExtra("knowledeg_detail_obj", knowledge);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Moves the pager to currentIndex, so callers must update the index first.
	 */
	public void setViewPagerSelected() {
		spoken_viewpager.setCurrentItem(currentIndex);
	}
}

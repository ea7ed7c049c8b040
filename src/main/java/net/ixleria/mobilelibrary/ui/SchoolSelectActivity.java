/*
 * Shows a searchable list of schools, grouped by letter, and returns the school the user taps to
 * the caller through setResult. getSchoolList fetches the schools and posts them to mHandler. The
 * handler calls initSchoolData on the UI thread, which gives each entry a sort letter from its
 * pinyin, sorts the list, builds the adapter and attaches the search watcher. Typing rebuilds
 * mFilterDateList from the full list. An item click picks from the full list or the filtered list
 * depending on whether the search box is empty, so whichever list the adapter shows must match the
 * index clicked. Touching a letter in the side bar jumps to the first entry in that letter's
 * section.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CharacterSortAdapter;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.StringUtils;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.sidbar.CharacterComparator;
import net.ixleria.mobilelibrary.sidbar.CharacterSideBar;
import net.ixleria.mobilelibrary.sidbar.CharacterSortModel;
import net.ixleria.mobilelibrary.sidbar.ChineseCharacterHelper;
import net.ixleria.mobilelibrary.sidbar.ClearEditText;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.LogUtils;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class SchoolSelectActivity extends BaseActivity {

	/**
	 * Private message ids; they share mHandler's switch with the Constants.MSG_ID_* values, so
	 * they must differ from those.
	 */
	private static final int MSG_GET_SCHOOL_SUCCESS = 1;
	private static final int MSG_GET_SCHOOL_FAULT = 2;
	/**
	 * The full, sorted school list; it stays null until the first successful fetch.
	 */
	private List<CharacterSortModel> mSourceDateList;
	private CharacterSortAdapter mAdapter;
	private ClearEditText mClearEditText;
	private Context mContext;
	private CharacterSideBar mSideBar;
	private TextView mCharDialog;
	private ListView mSortListView;
	private CharacterComparator mPinyinComparator;
	/**
	 * Search results; the same list object is cleared and refilled on every change in the search
	 * box.
	 */
	private List<CharacterSortModel> mFilterDateList = new ArrayList<>();
	private LinearLayout mMainLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_ui);
		mContext = this;
		findView();
		initData();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;

			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;

			case Constants.MSG_ID_SHOW_TOAST:
				if (String.valueOf(msg.obj) != null) {
					ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				}
				break;
			// This cast matches the list posted by interpret on success.
			case MSG_GET_SCHOOL_SUCCESS:
				@SuppressWarnings("unchecked")
				List<CharacterSortModel> charModelsList = (List<CharacterSortModel>) msg.obj;
				if (charModelsList != null) {
					initSchoolData(charModelsList);
				}
				break;
			case MSG_GET_SCHOOL_FAULT:
				ToastFactory.showToast(mContext,
						getString(R.string.please_try_again));
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void findView() {
		mSideBar = (CharacterSideBar) this.findViewById(R.id.sidrbar);
		mCharDialog = (TextView) this.findViewById(R.id.dialog);
		mSortListView = (ListView) this.findViewById(R.id.country_lvcountry);
		mMainLL = (LinearLayout) findViewById(R.id.main_ll);
	}

	private void initData() {
		mPinyinComparator = new CharacterComparator();
		mSideBar.setTextView(mCharDialog);
		mSideBar.setOnTouchingLetterChangedListener(new CharacterSideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no entry starts with that letter, so the current selection stays where
				// it is.
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		mSortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// With an empty search box, positions index the full list; otherwise they
						// index the filtered list. For example, with filter "b", position 0 is the
						// first filtered match.
						CharacterSortModel school = null;
						if (TextUtils.isEmpty(mClearEditText.getText()
								.toString().trim())) {
							school = mSourceDateList.get(position);
						} else {
							school = mFilterDateList.get(position);
						}
						Intent intent = new Intent();
						intent.putExtra("login_select_school",
								school);
						// Hands the chosen model back to the caller under the key
						// "login_select_school" and closes this screen.
						setResult(Activity.RESULT_OK, intent);
						SchoolSelectActivity.this.finish();

					}
				});
		// 获取学校列表
		getSchoolList();
	}

	public void initSchoolData(List<CharacterSortModel> charModelList) {
		// filledLetterData changes the fetched models in place and returns the same list, which is
		// then sorted in place.
		this.mSourceDateList = filledLetterData(charModelList);
		// 排序(实现了比较器接口（Comparator）)
		Collections.sort(mSourceDateList, mPinyinComparator);
		mAdapter = new CharacterSortAdapter(mContext, mSourceDateList);
		mSortListView.setAdapter(mAdapter);
		// 搜索输入框
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every change, including deletions back to an empty box.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The success path in interpret does not close the dialog, so it is closed here after the
		// list is bound.
		mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
		// The main layout is revealed only when there is at least one school to show.
		if (mSourceDateList != null && mSourceDateList.size() > 0) {
			mMainLL.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取学校列表
	 */
	private void getSchoolList() {

		// The school list request carries no parameters.
		Map<String, String> paramMap = new HashMap<String, String>();
		NetworkManager.getInstance(SchoolSelectActivity.this)
				.asyncPostRequest(APIProtocol.URL_GET_SCHOOL_LIST, paramMap,
						null, new JSONInterpret() {

							@Override
							public void sidInvalid() {

							}

							@Override
							public void networkException(
									NetworkException networkException) {
								networkException.printStackTrace();
								// The dialog is closed here because cancelProgress does not close
								// it.
								mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_TOAST,
										getString(R.string.network_error))
										.sendToTarget();
							}

							@Override
							public void noNetwork() {
								mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_TOAST,
										getString(R.string.no_network))
										.sendToTarget();

							}

							@Override
							public void launchProgress() {
								mHandler.obtainMessage(
										Constants.MSG_ID_SHOW_DIALOG,
										getString(R.string.personal_school_loding))
										.sendToTarget();
								LogUtil.d(TAG, "getSchoolList launchProgress!!!");
							}

							@Override
							public void interpret(String json) {
								LogUtil.d(TAG, "getSchoolList interpret!!! json : "
										+ json);
								ResponseBean responseBean = JsonUtil
										.getResponseBean(json);
								// Success needs both code 0 and a non-empty parsed list; otherwise
								// the dialog is closed and the retry toast is shown.
								if (responseBean.getCode() == 0) {
									List<CharacterSortModel> charactModelList = CharacterSortModel
											.getCharatSortModelsFromJson(json);
									if ((charactModelList != null)
											&& charactModelList.size() > 0) {
										mHandler.obtainMessage(
												MSG_GET_SCHOOL_SUCCESS,
												charactModelList).sendToTarget();
									} else {
										mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
										mHandler.obtainMessage(MSG_GET_SCHOOL_FAULT).sendToTarget();
									}
								} else {
									mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
									mHandler.obtainMessage(MSG_GET_SCHOOL_FAULT).sendToTarget();
								}
							}

							@Override
							public void cancelProgress() {
								// Only logs; each outcome in the callbacks above closes the dialog
								// itself.
								LogUtil.d(TAG, "getSchoolList cancelProgress!!!");
							}
						});
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param mSortList
	 * @return
	 */
	private List<CharacterSortModel> filledLetterData(
			List<CharacterSortModel> mSortList) {
		for (int i = 0; i < mSortList.size(); i++) {
			CharacterSortModel sortModel = mSortList.get(i);
			// Falls back to the raw name when there is no display name, so sorting and search
			// always have a display name to use.
			if (StringUtils.isEmpty(sortModel.getShowName())) {
				sortModel.setShowName(sortModel.getName());
			}
			// 汉字转换成拼音
			String pinyin = ChineseCharacterHelper.getInstance(mContext)
					.hanyuPinYinConvert(sortModel.getShowName());
			LogUtil.d("Charat = ", pinyin);
			// Entries whose pinyin is null or a single character go into the "#" group and skip
			// the letter check.
			if (pinyin == null || pinyin.length() <= 1) {
				LogUtils.i("*******************************:" + sortModel.getId());
				sortModel.setSortLetters("#");
				continue;
			}
			// The first character, upper-cased, becomes the section key; e.g. "beijing" gives "B",
			// and "1zhong" gives "1", which fails the A–Z test and falls into "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {

		// Cleared first so the results from the previous keystroke do not build up.
		mFilterDateList.clear();
		// An empty filter restores a copy of the full list rather than showing nothing.
		if (TextUtils.isEmpty(filterStr)) {
			mFilterDateList.addAll(mSourceDateList);
		} else {
			for (CharacterSortModel sortModel : mSourceDateList) {
				String name = sortModel.getShowName();
				String pinyin = ChineseCharacterHelper.getInstance(mContext)
						.hanyuPinYinConvert(name);

				// A school matches if its display name contains the text or its pinyin starts with
				// it; both checks are case-sensitive. For example, "qing" matches any entry whose
				// pinyin begins with "qing".
				if ((name.indexOf(filterStr.toString()) != -1)
						|| (pinyin != null && pinyin
								.startsWith(filterStr.toString()))) {
					mFilterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(mFilterDateList, mPinyinComparator);
		// The adapter now shows mFilterDateList, which is the list that onItemClick reads from
		// while the search box has text.
		mAdapter.updateListView(mFilterDateList);
	}
}

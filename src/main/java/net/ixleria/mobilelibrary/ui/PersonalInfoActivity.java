/*
 * Fills two labels once at creation from stored preferences: the user name, or the user id when no
 * name is stored, and the library's display name. Each value is inserted into its own format
 * string resource.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * 
* @brief 个人信息
 */
public class PersonalInfoActivity extends BaseActivity {

	private TextView mUerNameTxt;
	private TextView mLibNameTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_ui);
		findView();
		init();
	}

	private void init() {
		// TextUtils.isEmpty treats null and "" alike, so a missing name also falls back to the id.
		if (TextUtils.isEmpty(mPreferencesCommons.getUserName())) {
			// 用户名为空时显示用户id
			mUerNameTxt.setText(String.format(
					getString(R.string.setting_personal_info_username),
					mPreferencesCommons.getUserId()));
		} else {
			mUerNameTxt.setText(String.format(
					getString(R.string.setting_personal_info_username),
					mPreferencesCommons.getUserName()));
		}
		// The library label uses getShowName() from the stored library info, which must be
		// non-null here.
		mLibNameTxt.setText(String.format(
				getString(R.string.setting_personal_info_libname),
				mPreferencesCommons.getLibraryInfo().getShowName()));

	}

	protected void findView() {
		mUerNameTxt = (TextView) findViewById(R.id.text_name);
		mLibNameTxt = (TextView) findViewById(R.id.text_libname);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Shows the about screen and puts the current version from CommonUtil.getCurVersion into its
 * version text. It uses mContext, which BaseActivity.onCreate sets first.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;
import android.widget.TextView;

import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.mobilelibrary.R;

public class AboutUI extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_ui);
		((TextView)findViewById(R.id.text_version)).setText(CommonUtil.getCurVersion(mContext));
	}
}

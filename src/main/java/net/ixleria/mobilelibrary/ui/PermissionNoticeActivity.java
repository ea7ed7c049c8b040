/*
 * Shows the all-permissions notice, with the end of the text styled as a tappable link that opens
 * the user policy in a web view. Tapping the agree image writes the notice flag to preferences,
 * then starts MainUI and finishes this screen.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.db.PreferencesCommons;

/*******************************************************
 *
 * @Description : App全部权限提示界面
 *
 ********************************************************/
public class PermissionNoticeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAllPermissionTipTv;
    private ImageView mAgreePermissionIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_notice);
        initView();
    }

    private void initView() {
        mAllPermissionTipTv = (TextView) findViewById(R.id.tv_all_permission_tip);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        mAllPermissionTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreePermissionIv = (ImageView) findViewById(R.id.iv_agree_permission);
        mAgreePermissionIv.setOnClickListener(this);
        String allPermissionTipStr = getResources().getString(R.string.all_permission_tip);
        SpannableStringBuilder allPermissionTipStyle = new SpannableStringBuilder(allPermissionTipStr);
        // Covers from character index 54 to the end, so the string resource must be longer than 54
        // characters or setSpan throws. EXCLUSIVE_INCLUSIVE means text added at the end would join
        // the span.
        allPermissionTipStyle.setSpan(new CommonClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.startWebView(PermissionNoticeActivity.this, R.string.user_policy, R.string.user_policy_url, true);
            }
        }),54, allPermissionTipStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Colors the same index range as the clickable span.
        allPermissionTipStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_select_text_color))
                , 54, allPermissionTipStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mAllPermissionTipTv.setText(allPermissionTipStyle);
    }

    private void goToMain() {
        Intent mainIntent = new Intent(this, MainUI.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agree_permission:
                // The flag is saved before MainUI starts, and this screen then finishes.
                PreferencesCommons.getInstance(this).savePermissionNotice();
                goToMain();
                break;
        }
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan, drawn in the link color without an
     * underline.
     */
    private class CommonClickableSpan extends ClickableSpan{

        private View.OnClickListener mListener;

        public CommonClickableSpan(View.OnClickListener listener){
            mListener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // With a null listener, a tap does nothing.
            if(mListener != null)
                mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor); //设置文字颜色
            ds.setUnderlineText(false);//不显示下划线
        }
    }
}

/*
 * Pages a list of guide entries in a ViewPager, each page showing a text-tip image and a
 * picture-tip image taken from its GuideEntity. instantiateItem inflates a page, attaches it to
 * the container and returns the view itself as the page key, which isViewFromObject matches by
 * identity and destroyItem detaches. Only the last page shows the login and experience buttons,
 * and only when there are two or more pages. Either button records the first run through
 * PreferencesCommons, opens its screen and finishes the hosting activity.
 */
package net.ixleria.mobilelibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.GuideEntity;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.ExperienceLessonListUI;
import net.ixleria.mobilelibrary.ui.LoginUI;

/**
 * 引导页适配器
 */
public class HelpAdapter extends PagerAdapter {

    /**
     * Used for inflating pages and starting screens; the click handlers cast it to Activity, so it
     * must be an Activity.
     */
    private Context mContext;

    private final List<GuideEntity> mGuideEntities;

    // 配置信息
    private PreferencesCommons mPreferencesCommons;

    public HelpAdapter(Context mContext, List<GuideEntity> mGuideEntities) {
        this.mContext = mContext;
        this.mGuideEntities = mGuideEntities;

        mPreferencesCommons = PreferencesCommons.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks instantiateItem for a position.
        return mGuideEntities != null ? mGuideEntities.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.item_help, container, false);
        // The pager expects instantiateItem to attach its own view; destroyItem later removes this
        // same view.
        container.addView(layout);

        ImageView textTipIv= (ImageView) layout.findViewById(R.id.iv_text_tip);
        ImageView imgTipIv= (ImageView) layout.findViewById(R.id.iv_img_tip);
        LinearLayout loginLayout= (LinearLayout) layout.findViewById(R.id.layout_login);
        TextView loginTv = (TextView) layout.findViewById(R.id.tv_login);
        TextView experienceTv = (TextView) layout.findViewById(R.id.tv_experience);

        if (mGuideEntities != null && !mGuideEntities.isEmpty()) {
            GuideEntity guideEntity = mGuideEntities.get(position);

            if(guideEntity != null){
                textTipIv.setImageResource(guideEntity.getTextTipId());
                imgTipIv.setImageResource(guideEntity.getImgTipId());
            }

            // The buttons appear only on the last of two or more pages: with three entries
            // position 2 shows them, while a single entry at position 0 keeps them hidden.
            if(position != 0 && position == mGuideEntities.size() - 1) {
                loginLayout.setVisibility(View.VISIBLE);

                // 登录
                loginTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 保存记录，是否首次运行
                        mPreferencesCommons.saveFirstRun();

                        // The flag is saved first, then the login screen starts and the guide
                        // activity finishes, so back does not return to the guide.
                        Intent intent = new Intent(mContext, LoginUI.class);
                        mContext.startActivity(intent);

                        ((Activity)mContext).finish();
                    }
                });

                experienceTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 保存记录，是否首次运行
                        mPreferencesCommons.saveFirstRun();

                        // Same order of steps as the login button, but this one leads to the
                        // experience lesson list.
                        Intent intent = new Intent(mContext, ExperienceLessonListUI.class);
                        mContext.startActivity(intent);

                        ((Activity)mContext).finish();
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button area's space in the layout on every
                // other page.
                loginLayout.setVisibility(View.INVISIBLE);
            }
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

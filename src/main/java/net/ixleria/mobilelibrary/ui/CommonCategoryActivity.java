/*
 * Shows the second-level categories of one first-level category as swipeable tabs, each backed by
 * its own fragment. onCreate reads the parent CategoryEntity and a starting tab index from the
 * Intent, sets the title, and requests the child categories. The network callback parses the reply
 * with Gson into mCategoryTwoEntities and signals mHandler, which runs updateCategoryTwoData on
 * the main thread. That method builds parallel lists of titles and fragments, attaches them to the
 * ViewPager and XTabLayout, and then jumps to the requested tab. If the parent entity is missing
 * or has id 0, no request is made and the screen stays empty.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CommonViewPagerAdapter;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.fragment.CommonCategoryFragment;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.CategoryOneReponse;

/**
 * 通用二级分类页面
 */
public class CommonCategoryActivity extends BaseActivity {

    private static final int MEG_GET_CATEGORY_TWO_SUCCESS = 1;
    private XTabLayout mTabLayout;
    private TextView mTitleTv;//标题TextView
    public ViewPager mViewPager; //ViewPager
    /**
     * mFragments and mTabTitles are filled together in one loop, so index i in each refers to the
     * same child category.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();//Fragment
    private List<String> mTabTitles = new ArrayList<>();//标题List
    private List<CategoryEntity> mCategoryTwoEntities = new ArrayList<>();
    /**
     * Index of the tab to open first; it defaults to 0 when the Intent lacks "tabIndex".
     */
    private int mTabIndex;
    private CategoryEntity mCategoryEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_category);
        if (getIntent() != null) {
            mTabIndex = getIntent().getIntExtra("tabIndex", 0);
            // This can be null, in which case the title is left unset and initData sends no
            // request.
            mCategoryEntity = (CategoryEntity) getIntent().getSerializableExtra("categoryEntity");
        }
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTitleTv = (TextView) this.findViewById(R.id.tv_title);
        if (mCategoryEntity != null) {
            mTitleTv.setText(mCategoryEntity.getCategoryName());
        }
        mTabLayout = (XTabLayout) this.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (mCategoryEntity != null) {
            getCategoryTwoData(mCategoryEntity.getCategoryId());
        }
    }

    /**
     * 获取二级分类目录数据
     *
     * @param oneCategoryId 一级分类ID
     */
    private void getCategoryTwoData(int oneCategoryId) {
        // An id of 0 is treated as having no parent category, so nothing is fetched.
        if (oneCategoryId == 0) {
            return;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        // The session id, parent id and library id are all sent as strings.
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("oneCategoryId", oneCategoryId + "");
        paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
        NetworkManager.getInstance(this)
                .asyncPostRequest(APIProtocol.URL_GET_ETRAIN_CATEGORY_TWO, paramMap, null, new JSONInterpret() {
                    @Override
                    public void launchProgress() {
                    }

                    @Override
                    public void interpret(String json) {
                        Log.d(TAG, "getCategoryTwoData==>interpret...threadname=" + Thread.currentThread().getName() + ", json=" + json);
                        // Gson returns null for empty input, which the check below guards against;
                        // getData may still be null, and updateCategoryTwoData handles that case.
                        CategoryOneReponse categoryOneReponse = new Gson().fromJson(json, CategoryOneReponse.class);
                        if (categoryOneReponse != null) {
                            mCategoryTwoEntities = categoryOneReponse.getData();
                            // The parsed list is assigned on the callback thread, and the UI work
                            // is handed to mHandler.
                            mHandler.sendEmptyMessage(MEG_GET_CATEGORY_TWO_SUCCESS);
                        }
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        // Network failures are only logged, and the screen stays without tabs.
                        Log.d(TAG, "getCategoryAllData==>networkException...");
                        e.printStackTrace();
                    }

                    @Override
                    public void cancelProgress() {
                    }

                    @Override
                    public void noNetwork() {
                    }

                    @Override
                    public void sidInvalid() {
                        mSidInvalid();
                    }
                });
    }

    private void updateCategoryTwoData() {
        // Null or empty data leaves the pager without an adapter.
        if (mCategoryTwoEntities == null || mCategoryTwoEntities.isEmpty()) {
            return;
        }
        for (int i = 0; i < mCategoryTwoEntities.size(); i++) {
            CategoryEntity categoryEntity = mCategoryTwoEntities.get(i);
            // Null entries are skipped for both lists, which keeps titles and fragments aligned.
            if (categoryEntity != null) {
                mTabTitles.add(categoryEntity.getCategoryName());

                CommonCategoryFragment commonCategoryFragment = new CommonCategoryFragment();
                Bundle bundle = new Bundle();
                // Each fragment receives the parent id and its own category id as string
                // arguments.
                bundle.putString("oneCategoryId", mCategoryEntity.getCategoryId() + "");
                bundle.putString("categoryId", categoryEntity.getCategoryId() + "");
                commonCategoryFragment.setArguments(bundle);
                mFragments.add(commonCategoryFragment);
            }
        }
        // If every entry was null, no fragment exists and the pager is left untouched.
        if (mFragments.isEmpty()) {
            return;
        }
        // Keeps every page alive off screen; for example, 5 categories give a limit of 5, so no
        // fragment is torn down while swiping.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new CommonViewPagerAdapter(getSupportFragmentManager(), mFragments, mTabTitles));
        mTabLayout.setupWithViewPager(mViewPager);
        // Walks XTabLayout's internal views (tab strip, then first tab, then its child at index 1)
        // and resets only the first tab label's typeface to the default. The casts depend on that
        // child layout.
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
        LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(0);
        TextView textView = (TextView) linearLayout1.getChildAt(1);
        textView.setTypeface(Typeface.DEFAULT);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An out-of-range index is ignored; for example, with 3 tabs and tabIndex 3 the pager
        // stays on page 0.
        if (mTabIndex < mFragments.size()) {
            // The tab is selected 100 ms later through mHandler rather than immediately, and false
            // switches pages without the scroll animation.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mTabIndex, false);
                }
            }, 100);
        }
    }


    /**
     * Created at field initialisation on the main thread; the annotation silences the lint warning
     * about a non-static Handler holding the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEG_GET_CATEGORY_TWO_SUCCESS:
                    updateCategoryTwoData();
                    break;

                default:
                    break;
            }
        }

        ;
    };
}

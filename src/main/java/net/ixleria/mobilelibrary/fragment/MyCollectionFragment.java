/*
 * Shows a tab strip over a view pager, with one MyCollectionTabFragment per collection category.
 * initView fills seven placeholder categories in a fixed order, each named from a string resource.
 * Then onActivityCreated posts a request carrying sid and libraryId. The parsed category list goes
 * through mHandler to updateCategoryOneData. That method swaps in each server category whose name
 * matches a placeholder and builds one tab page per entry. initView has to run before a reply is
 * merged, because the merge only matches against the placeholders.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.CategoryOneReponse;
import net.ixleria.mobilelibrary.ui.MainUI;

public class MyCollectionFragment extends BaseFragment {
    /**
     * The only what-code this fragment posts or handles; the sender in getCategoryOneData and the
     * switch in mHandler must use the same value.
     */
    private static final int MEG_GET_CATEGORY_ONE_SUCCESS = 1;

    private XTabLayout mTabLayout;
    public  ViewPager   mViewPager;

    /**
     * Tab order comes from this list: seven placeholders, each replaced in place by a server
     * entity with the same name, so a server category with no matching placeholder never gets a
     * tab.
     */
    private List<CategoryEntity> mCategoryOneEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private List<String> mTabTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_collection,null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has called initView, so the placeholders are in place before any
        // reply can be merged.
        initData();
    }

    private void initView(View view) {
        mTabLayout = (XTabLayout) view.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // A recreated view calls initView again; without the clear the list would grow by seven
        // more placeholders each time.
        mCategoryOneEntities.clear();
        // The index alone picks each name, so this order is the tab order the user sees.
        for(int i=0; i<7; i++) {
            CategoryEntity categoryEntity = new CategoryEntity();
            if(i == 0) {
                categoryEntity.setCategoryName(getResources().getString(R.string.spkt));
            } else if(i == 1) {
                categoryEntity.setCategoryName(getResources().getString(R.string.zstk));
            } else if(i == 2) {
                categoryEntity.setCategoryName(getResources().getString(R.string.yssx));
            } else if(i == 3) {
                categoryEntity.setCategoryName(getResources().getString(R.string.qwtt));
            } else if(i == 4) {
                categoryEntity.setCategoryName(getResources().getString(R.string.ypkt));
            } else if(i == 5) {
                categoryEntity.setCategoryName(getResources().getString(R.string.syyd));
            } else if(i == 6) {
                categoryEntity.setCategoryName(getResources().getString(R.string.ydxl));
            }
            mCategoryOneEntities.add(categoryEntity);
        }
    }

    private void initData() {
        getCategoryOneData();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MEG_GET_CATEGORY_ONE_SUCCESS:
                    // A reply that comes after the screen is left builds no tabs.
                    if (getActivity() == null) {
                        break;
                    }
                    // Holds whatever CategoryOneReponse.getData() returned when the message was
                    // built; it may be null, which updateCategoryOneData ignores.
                    List<CategoryEntity> categoryEntities = (List<CategoryEntity>) msg.obj;
                    updateCategoryOneData(categoryEntities);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the request from the stored sid and libraryId; a successful parse is the only path
     * that reaches updateCategoryOneData.
     */
    private void getCategoryOneData() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
        NetworkManager.getInstance(getActivity())
                .asyncPostRequest(APIProtocol.URL_GET_ETRAIN_CATEGORY_ONE, paramMap, null,
                        new JSONInterpret() {
                            @Override
                            public void interpret(String json) {
                                Log.d(TAG,
                                        "getCategoryOneData==>interpret...threadname=" + Thread
                                                .currentThread().getName() + ", json=" + json);
                                // Gson returns null for an empty body, and in that case no message
                                // is posted and no tabs are built.
                                CategoryOneReponse categoryOneReponse = new Gson()
                                        .fromJson(json, CategoryOneReponse.class);
                                if (categoryOneReponse != null) {
                                    Message msg = Message.obtain();
                                    msg.what = MEG_GET_CATEGORY_ONE_SUCCESS;
                                    msg.obj = categoryOneReponse.getData();
                                    mHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void networkException(NetworkException e) {
                                // A failure is only logged: no message is sent, the pager gets no
                                // adapter and no tabs appear.
                                Log.d(TAG, "getCategoryAllData==>networkException...");
                                e.printStackTrace();
                            }

                            @Override
                            public void noNetwork() {
                            }

                            @Override
                            public void launchProgress() {

                            }

                            @Override
                            public void cancelProgress() {

                            }

                            // The cast needs the host activity to be MainUI; any other host throws
                            // ClassCastException here.
                            @Override
                            public void sidInvalid() {
                                ((MainUI) getActivity()).mSidInvalid();
                            }
                        });
    }

    /**
     * Merges the server categories into the placeholders by exact name, then rebuilds the pager's
     * pages and titles from the merged list.
     */
    private void updateCategoryOneData(List<CategoryEntity> categoryEntities) {
        // An empty or null reply leaves the pager as it was, with no adapter if this is the first
        // reply.
        if(categoryEntities == null || categoryEntities.isEmpty()) {
            return;
        }


        // Example: if the server sends {name equal to placeholder 3's name, id 5}, then at j=3 the
        // names match, index 3 is replaced, and tab 3 later gets categoryId "5"; the other six
        // keep the entities made in initView.
        for(int i=0; i<categoryEntities.size(); i++) {
            for(int j=0; j<mCategoryOneEntities.size(); j++) {
                // An empty name on either side never matches, so such server entries are dropped
                // and such placeholders are never replaced.
                if(TextUtils.isEmpty(categoryEntities.get(i).getCategoryName())
                        || TextUtils.isEmpty(mCategoryOneEntities.get(j).getCategoryName())) {
                    continue;
                }
                if(mCategoryOneEntities.get(j).getCategoryName().equals(categoryEntities.get(i).getCategoryName())) {
                    mCategoryOneEntities.set(j, categoryEntities.get(i));
                    // Each server entity replaces at most one placeholder. If two server entries
                    // share a name, the later one matches the same slot and wins.
                    break;
                }
            }
        }

        // A recreated view builds its tabs anew, so the lists of the last view are cleared first.
        mTabTitles.clear();
        mFragments.clear();
        if(mCategoryOneEntities != null && !mCategoryOneEntities.isEmpty()) {
            for(int i=0; i<mCategoryOneEntities.size(); i++) {
                CategoryEntity categoryEntity = mCategoryOneEntities.get(i);
                if(categoryEntity == null) {
                    continue;
                }
                // Both lists must stay the same length and in the same order for the adapter.
                mTabTitles.add(categoryEntity.getCategoryName());
                MyCollectionTabFragment myCollectionTabFragment = new MyCollectionTabFragment();

                Bundle bundle = new Bundle();
                // The id is turned into a String under the key "categoryId", which
                // MyCollectionTabFragment.onCreate reads back.
                bundle.putString("categoryId", "" + categoryEntity.getCategoryId());
                myCollectionTabFragment.setArguments(bundle);

                mFragments.add(myCollectionTabFragment);
            }
        }

        // With no pages built, the adapter, tab strip and listener are all left untouched.
        if(!mFragments.isEmpty()) {
            // A limit equal to the page count keeps every page within range of any selected page,
            // so swiping never releases a tab's loaded page.
            mViewPager.setOffscreenPageLimit(mFragments.size());//设置viewpager的缓存页数
            mViewPager.setAdapter(new CommonViewPagerAdapter(getChildFragmentManager(),
                    mFragments, mTabTitles));//viewpager加载adapter
            mTabLayout.setupWithViewPager(mViewPager);//TabLayout加载viewpager
            // Reset the first tab's title typeface to the default
            LinearLayout linearLayout1;
            TextView textView;
            // Walks XTabLayout's view tree: child 0 is the tab strip, its child 0 is the first
            // tab, and that tab's child 1 is the title TextView; the casts throw if the library
            // lays out its tabs differently.
            linearLayout1 = (LinearLayout) mTabLayout.getChildAt(0);
            linearLayout1 = (LinearLayout) linearLayout1.getChildAt(0);
            textView = (TextView) linearLayout1.getChildAt(1);
            textView.setTypeface(Typeface.DEFAULT);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Opens on the first category after each rebuild.
            mViewPager.setCurrentItem(0);
        }
    }


}

/*
 * Shows a two-level category browser. The first list starts with seven local entries that carry
 * only names, so it renders before the network answers; the second list shows the sub-categories
 * of the selected first-level entry. The category request sends sid and library id, and its
 * interpret callback parses the JSON with Gson and posts the data list to mHandler, which merges
 * it into the local entries by name on the main thread. After the merge, the first category that
 * has sub-categories is selected and shown. Clicking a category with sub-categories moves the
 * selection to it, while the R.string.yssx category without sub-categories opens
 * FilmAppreciationActivity.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CategoryOneAdapter;
import net.ixleria.mobilelibrary.adapter.CategorySecondAdapter;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.CategoryOneReponse;

public class MoreResourceActivity extends BaseActivity {
    private static final String TAG = MoreResourceActivity.class.getName();
    private static final int GET_CATEGORY_ONE_SUCCESS_MSG = 1;
    private RecyclerView mRecyclerView;
    // 一级目录适配器
    private CategoryOneAdapter mCategoryOneAdapter;
    /**
     * First-level list owned by this activity and handed to the adapter; updateCategoryOneData
     * replaces entries in place, and the selection flags live on the entries themselves.
     */
    private List<CategoryEntity> mCategoryOneEntities = new ArrayList<CategoryEntity>();

    // 二级目录适配器
    private RecyclerView mSecondRecyclerView;
    private CategorySecondAdapter mCategorySecondAdapter;
    /**
     * Backing list of the second RecyclerView; updateCategorySecondData clears and refills this
     * same list object instead of replacing it.
     */
    private List<CategoryEntity> mCategorySecondEntities = new ArrayList<CategoryEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_resource);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.category_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Cleared first so the list holds exactly the seven local entries built below.
        mCategoryOneEntities.clear();
        // Each local entry gets only a name, from the R.string values spkt to ydxl in this order;
        // ids and sub-categories appear only when a server entry with the same name replaces it.
        for (int i = 0; i < 7; i++) {
            CategoryEntity categoryEntity = new CategoryEntity();
            if (i == 0) {
                categoryEntity.setCategoryName(getResources().getString(R.string.spkt));
            } else if (i == 1) {
                categoryEntity.setCategoryName(getResources().getString(R.string.zstk));
            } else if (i == 2) {
                categoryEntity.setCategoryName(getResources().getString(R.string.yssx));
            } else if (i == 3) {
                categoryEntity.setCategoryName(getResources().getString(R.string.qwtt));
            } else if (i == 4) {
                categoryEntity.setCategoryName(getResources().getString(R.string.ypkt));
            } else if (i == 5) {
                categoryEntity.setCategoryName(getResources().getString(R.string.syyd));
            } else if (i == 6) {
                categoryEntity.setCategoryName(getResources().getString(R.string.ydxl));
            }
            mCategoryOneEntities.add(categoryEntity);
        }
        mCategoryOneAdapter = new CategoryOneAdapter(this, mCategoryOneEntities);
        mRecyclerView.setAdapter(mCategoryOneAdapter);
        // 设置一级目录点击事件
        mCategoryOneAdapter.setOnCommonSelectClickListener(new CategoryOneAdapter.OnCommonSelectClickListener() {
            @Override
            public void onItemClicked(CategoryEntity categoryEntity, int position) {
                if (categoryEntity != null) {
                    // 更新二级分类列表
                    if (categoryEntity.getSubCategoryList() != null && !categoryEntity.getSubCategoryList().isEmpty()) {
                        for (int i = 0; i < mCategoryOneEntities.size(); i++) {
                            CategoryEntity tempCategoryEntity = mCategoryOneEntities.get(i);
                            if (tempCategoryEntity != null) {
                                if (tempCategoryEntity.getCategoryId() == categoryEntity.getCategoryId()) {
                                    tempCategoryEntity.setSelect(true);
                                } else {
                                    tempCategoryEntity.setSelect(false);
                                }
                            }
                        }
                        mCategoryOneAdapter.setDatas(mCategoryOneEntities);
                        updateCategorySecondData(categoryEntity, categoryEntity.getSubCategoryList());
                    }
                    else if (mContext.getResources().getString(R.string.yssx).equals(categoryEntity.getCategoryName())) {
                        // 跳转影视欣赏页面
                        Intent videoIntent = new Intent(MoreResourceActivity.this,FilmAppreciationActivity.class);
                        // Passes the whole entity under the key categoryEntity.
                        videoIntent.putExtra("categoryEntity",categoryEntity);
                        startActivity(videoIntent);
                    }
                }
            }
        });

        mSecondRecyclerView = (RecyclerView) findViewById(R.id.category_second_recyclerView);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSecondRecyclerView.setLayoutManager(linearLayoutManager2);
        mCategorySecondAdapter = new CategorySecondAdapter(this, mCategorySecondEntities);
        mSecondRecyclerView.setAdapter(mCategorySecondAdapter);
    }

    private void initData() {
        // 请求分类接口
        getCategoryAllData();

    }

    private void getCategoryAllData() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("libraryId",mPreferencesCommons.getLibraryId());
        // The progress and no-network callbacks are empty, so this screen shows no loading state
        // and keeps the local list when the request fails.
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_ETRAIN_CATEGORY_ALL, paramMap, null, new JSONInterpret() {
            @Override
            public void launchProgress() {

            }

            @Override
            public void interpret(String json) {
                Log.d(TAG, "getCategoryAllData==>interpret...threadname=" +
                        Thread.currentThread().getName() +", json=" + json);
                // Parsing stays inside the callback and only the data list is passed to mHandler;
                // a null parse result sends no message.
                CategoryOneReponse categoryOneReponse = new Gson().fromJson(json, CategoryOneReponse.class);
                if (categoryOneReponse != null) {
                    Message msg = Message.obtain();
                    msg.what = GET_CATEGORY_ONE_SUCCESS_MSG;
                    msg.obj = categoryOneReponse.getData();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void cancelProgress() {

            }

            @Override
            public void networkException(NetworkException e) {
                Log.d(TAG, "getCategoryAllData==>networkException...");
                e.printStackTrace();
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

    /**
     * Created during field initialisation on the main thread, so the adapters are updated there
     * whichever thread interpret ran on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CATEGORY_ONE_SUCCESS_MSG:
                    // Unchecked cast of the value interpret stored from getData; a null list is
                    // handled by updateCategoryOneData.
                    List<CategoryEntity> categoryEntities = (List<CategoryEntity>) msg.obj;
                    updateCategoryOneData(categoryEntities);
                    break;
            }
        }
    };

    /**
     * Example: if the server returns an entry whose name equals the zstk string, that entry, with
     * its id and sub-categories, takes the local entry's index. Server entries with no matching
     * name or an empty name are dropped, so the first list keeps the local order and count of
     * seven.
     */
    private void updateCategoryOneData(List<CategoryEntity> categoryEntities) {
        // 用接口返回的同名分类替换本地分类
        if (categoryEntities != null && !categoryEntities.isEmpty()) {
            for (int i = 0; i < categoryEntities.size(); i++) {
                for (int j = 0; j < mCategoryOneEntities.size(); j++) {
                    if ( !TextUtils.isEmpty(categoryEntities.get(i).getCategoryName())
                            && !TextUtils.isEmpty((mCategoryOneEntities.get(j).getCategoryName()))){
                        if (mCategoryOneEntities.get(j).getCategoryName().equals(categoryEntities.get(i).getCategoryName())) {
                            mCategoryOneEntities.set(j, categoryEntities.get(i));
                            // The break ends only the inner scan; the next server entry is still
                            // matched, so a later server entry with the same name replaces the
                            // earlier one.
                            break;
                        }
                    }

                }
            }
        }
        // 二级分类默认更新数据
        if (mCategoryOneEntities != null && !mCategoryOneEntities.isEmpty()) {
            // Selects the first entry in local order that has sub-categories and shows them; if
            // none has any, the second list keeps its previous content.
            for (int i = 0; i < mCategoryOneEntities.size(); i++) {
                CategoryEntity categoryEntity = mCategoryOneEntities.get(i);
                if (categoryEntity != null
                        && categoryEntity.getSubCategoryList() != null
                        && !categoryEntity.getSubCategoryList().isEmpty()) {
                    categoryEntity.setSelect(true);
                    updateCategorySecondData(categoryEntity, categoryEntity.getSubCategoryList());
                    break;
                }
            }
        }
        // Refreshes the first list every time, even when the response held no categories.
        mCategoryOneAdapter.setDatas(mCategoryOneEntities);
    }

    private void updateCategorySecondData(CategoryEntity categoryEntity,List<CategoryEntity> data) {
        // A null list leaves the second list and its parent unchanged, while an empty list clears
        // it.
        if (data != null) {
            mCategorySecondEntities.clear();
            mCategorySecondEntities.addAll(data);
            mCategorySecondAdapter.setParentCategoryEntity(categoryEntity);
            mCategorySecondAdapter.setDatas(mCategorySecondEntities);
        }
    }
}

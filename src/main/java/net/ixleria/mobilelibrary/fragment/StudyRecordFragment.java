/*
 * Shows the user's learning records in a pull-to-refresh list, with an empty placeholder and a
 * shortcut back to course selection. When the activity is created, and on each pull,
 * getMyLearnRecord posts the session and library ids to the server. The JSON reply is parsed into
 * a response whose data replaces mProductEntities, and a message is then sent to mHandler. The
 * handler pushes that list into the adapter and toggles between the list and the empty view.
 * Tapping an item opens a detail screen chosen by the item's listStyle, passing a Product copied
 * from the entity.
 */
package net.ixleria.mobilelibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.HotRecommandAdapter;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.RecommandProductReponse;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;

/**
 * 学习记录
 */
public class StudyRecordFragment extends BaseFragment implements View.OnClickListener {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private HotRecommandAdapter mHotRecommandAdapter;
    /**
     * Given to the adapter at construction, but later replies replace this reference instead of
     * filling it, so new data reaches the adapter only through setDatas.
     */
    private List<ProductEntity> mProductEntities = new ArrayList<>();
    private TextView mSelectCourseTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_record, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after initView has run in onCreateView, so the views the handler
        // touches already exist.
        initData();
    }

    private void initView(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
                // The refresh indicator closes after a fixed one-second delay, whether or not the
                // request has finished.
                refreshLayout.finishRefresh(1000);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyView = view.findViewById(R.id.view_empty);
        mSelectCourseTv = (TextView) view.findViewById(R.id.tv_select_course);
        mSelectCourseTv.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mHotRecommandAdapter = new HotRecommandAdapter(getActivity(), mProductEntities);
        mRecyclerView.setAdapter(mHotRecommandAdapter);
        mHotRecommandAdapter.setOnHotRecommandItemClickListener(new HotRecommandAdapter.OnHotRecommandItemClickListener() {
            @Override
            public void onItemClicked(ProductEntity productEntity, int position) {
                goToProductDetailPage(productEntity);
            }
        });
    }

    private void initData() {
        getMyLearnRecord();
    }

    /**
     * 获取我的学习记录
     */
    private void getMyLearnRecord() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
        paramMap.put("showCategory", "1");
        // No progress or no-network handling is done; the reply is passed on through mHandler,
        // which runs on the looper of the thread that created the fragment.
        NetworkManager.getInstance(getActivity()).asyncPostRequest(APIProtocol.URL_GET_ETRAIN_MY_LEARN_RECORD, paramMap, null, new JSONInterpret() {
            @Override
            public void interpret(String json) {
                Log.d(TAG, "getMyLearnRecord==>interpret...json=" + json);
                RecommandProductReponse recommandProductReponse = new Gson().fromJson(json, RecommandProductReponse.class);
                if (recommandProductReponse != null) {
                    // If the reply carries no data, the field becomes null and updateMyLearnRecord
                    // skips setDatas, so the adapter keeps its previous items. The success message
                    // is sent even when parsing yields null.
                    mProductEntities = recommandProductReponse.getData();
                }
                mHandler.sendEmptyMessage(GET_LEARN_RECORD_SUCCESS_MSG);
            }

            @Override
            public void networkException(NetworkException e) {
                // On a network error no message is sent, so the list and empty view keep their
                // current state.
                Log.d(TAG, "getRecommandProductList==>networkException...");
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

            // The cast requires the fragment to be hosted in MainUI, otherwise it throws
            // ClassCastException.
            @Override
            public void sidInvalid() {
                ((MainUI) getActivity()).mSidInvalid();
            }
        });
    }


    private static final int GET_LEARN_RECORD_SUCCESS_MSG = 1;
    /**
     * Only GET_LEARN_RECORD_SUCCESS_MSG is acted on; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_LEARN_RECORD_SUCCESS_MSG: {
                    updateMyLearnRecord();
                }
                break;

                default:
                    break;
            }
        }
    };

    private void updateMyLearnRecord() {
        // A null list leaves the adapter untouched, but the empty-view check still runs on
        // whatever the adapter already holds.
        if (mProductEntities != null) {
            mHotRecommandAdapter.setDatas(mProductEntities);
        }
        setEmptyViewVisibility();
    }

    private void setEmptyViewVisibility() {
        // The adapter's item count decides visibility, so an empty reply shows the empty view and
        // hides the list.
        if (mHotRecommandAdapter != null && (mHotRecommandAdapter.getItemCount() > 0)) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void goToProductDetailPage(ProductEntity product) {
        Class<?> clzz;
        String listStyle = product.getListStyle();
        // Mapping: "2" opens ProductDetailStyleTwoUI and "3" opens ProductDetailStyleThreeUI.
        // Null, "1" or any other value, for example "5", falls back to ProductDetailUI.
        if (listStyle != null && !listStyle.equals("1")) {
            if (listStyle.equals("2")) {
                clzz = ProductDetailStyleTwoUI.class;
            } else if (listStyle.equals("3")) {
                clzz = ProductDetailStyleThreeUI.class;
            } else {
                clzz = ProductDetailUI.class;
            }
        } else {
            clzz = ProductDetailUI.class;
        }
        Intent intent = new Intent(getActivity(), clzz);
        // The category id is turned into a string by concatenation, so 1246 becomes "1246", and
        // getCategoryType then maps it to "1".
        intent.putExtra("category_id", "" + product.getOneCategoryId());
        intent.putExtra("category_type", getCategoryType("" + product.getOneCategoryId()));
        intent.putExtra("oneCategoryName", product.getOneCategoryName());

        // The detail screens receive a Product, so the entity's fields are copied into one. Its
        // sub-category is set to the entity's first-level category id.
        Product p = new Product();
        p.setId(product.getProductId());
        p.setProductName(product.getProductName());
        p.setSubCategoryId("" + product.getOneCategoryId());
        p.setOneCategoryName(product.getOneCategoryName());
        p.setTwoCategoryName(product.getTwoCategoryName());
        p.setIconFile(product.getIconFile());
        // Both icon setters get the same file value.
        p.setIcon_file(product.getIconFile());

        intent.putExtra("product", p);
        getActivity().startActivity(intent);
    }


    /**
     * 分类 1246 返回类型 "1",其余返回 "0"
     */
    public static String getCategoryType(String categoryId) {
        // Comparing from the literal means a null categoryId returns "0" instead of throwing.
        return "1246".equals(categoryId) ? "1" : "0";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_course:
                ((MainUI) getActivity()).showTab(0);
                break;
        }
    }
}

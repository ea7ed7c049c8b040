/*
 * Lists the user's collected items for one category, taken from the fragment's "categoryId"
 * argument, and opens the chosen item. The list is requested when the activity is created and
 * again on each pull-to-refresh. A reply with code 0 replaces mProductEntities. Every parsed reply
 * posts a message, and on that message updateMyCollectionData passes the list to the adapter and
 * toggles between the list and the empty view. A tap routes by the knowledge type. Type 0 asks
 * GetVideoUrlAsyncTask for a play URL and opens the player. Type 3 opens SpokenUI for exam type 3,
 * or a detail page without a download button for exam types 1 and 2. Any other type opens a detail
 * page with the download button.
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
import net.ixleria.mobilelibrary.adapter.MyCollectionTabAdapter;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionTabFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MyCollectionTabFragment.class.getName();
    /**
     * The only what-code this fragment's handler reacts to; it is sent after every parsed reply,
     * whatever its code.
     */
    private static final int GET_MY_COLLECTION_LIST_SUCCESS_MSG = 1;

    /**
     * Stays null when no arguments were set. It is sent with the request and put into every intent
     * this fragment starts.
     */
    private String mCategoryId;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView   mRecyclerView;
    private MyCollectionTabAdapter mMyCollectionTabAdapter;
    private View           mEmptyView;      //没有数据时显示页面
    private TextView       mSelectCourseTv; //选课

    /**
     * Passed to the adapter when the view is built, then replaced by a new list on each reply with
     * code 0; only updateMyCollectionData hands the new list to the adapter through setDatas.
     */
    private List<Collection> mProductEntities = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mCategoryId = getArguments().getString("categoryId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_collection_tab,null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // A pull re-runs the same request that onActivityCreated starts.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
                // Ends the refresh animation after 1000 ms, whether or not the reply has arrived
                // by then.
                refreshLayout.finishRefresh(1000);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyView = view.findViewById(R.id.view_empty);
        mSelectCourseTv = (TextView) view.findViewById(R.id.tv_select_course);
        // Gives the empty view its button; onClick handles it.
        mSelectCourseTv.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMyCollectionTabAdapter = new MyCollectionTabAdapter(getActivity(), mProductEntities);
        mRecyclerView.setAdapter(mMyCollectionTabAdapter);
        // A row tap passes its Collection to goToProductDetailPage, which chooses the screen to
        // open.
        mMyCollectionTabAdapter.setMyCollectionItemClickListener(
                new MyCollectionTabAdapter.OnMyCollectionItemClickListener() {
                    @Override
                    public void onItemClicked(Collection productEntity, int position) {
                        goToProductDetailPage(productEntity);
                    }
                });
    }

    private void initData() {
        getMyCollectionData();
    }

    /**
     * Built as a field, so it runs handleMessage on the looper of the thread that constructs the
     * fragment, where the view can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case GET_MY_COLLECTION_LIST_SUCCESS_MSG:
                    updateMyCollectionData();
                    break;

            }
        }
    };

    private void getMyCollectionData() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
        // String concatenation sends the literal "null" when no category id was passed in the
        // arguments.
        paramMap.put("category_pids", mCategoryId + "");
        paramMap.put("sid", mPreferencesCommons.getSid());
        NetworkManager.getInstance(getActivity())
                .asyncPostRequest(APIProtocol.URL_GET_COLLECTION_LIST, paramMap, null,
                        new JSONInterpret() {
                            @Override
                            public void interpret(String json) {
                                Log.d(TAG, "getMyCollectionData==>interpret...json=" + json);
                                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                                // Any other code keeps the previous list, but the message below
                                // still goes out, so the screen is redrawn from the old data.
                                if(responseBean.getCode() == 0) {
                                    mProductEntities = Collection.fromJsonByObjToArrayList(json);
                                }
                                mHandler.sendEmptyMessage(GET_MY_COLLECTION_LIST_SUCCESS_MSG);
                            }

                            @Override
                            public void networkException(NetworkException e) {
                                // A failure sends no message, so the list and the empty view stay
                                // as they were.
                                Log.d(TAG, "getMyCollectionData==>networkException...");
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

                            // The cast needs the host activity to be MainUI.
                            @Override
                            public void sidInvalid() {
                                ((MainUI) getActivity()).mSidInvalid();
                            }
                        });
    }

    private void updateMyCollectionData() {
        // A null list leaves the adapter's data unchanged, but visibility is still worked out
        // again from the adapter's item count.
        if (mProductEntities != null) {
            mMyCollectionTabAdapter.setDatas(mProductEntities);
        }
        setEmptyViewVisibility();
    }

    private void setEmptyViewVisibility() {
        // Shows the list only when the adapter holds at least one item; zero items, or no adapter
        // yet, shows the empty view.
        if(mMyCollectionTabAdapter != null && mMyCollectionTabAdapter.getItemCount() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: type 3 with exam type 1 rebuilds the URL and opens the detail page without a
     * download button. Type 3 with an exam type other than 1, 2 or 3 opens nothing.
     */
    private void goToProductDetailPage(Collection collection) {
        Knowledge knowledge = collection.getKnowledge();
        if (knowledge.getType() == Integer.parseInt("0")) {
            requestVideoUrl(knowledge,collection);
        } else if (knowledge.getType() == Integer.parseInt("3")) {
            if (knowledge.getExamType() == Integer.parseInt("3")) {
                Intent intent = new Intent(getActivity(), SpokenUI.class);
                intent.putExtra("knowledge", knowledge);
                intent.putExtra("productId", collection.getLib_product_id());
                intent.putExtra("categoryId", mCategoryId);
                getActivity().startActivity(intent);
            } else if (knowledge.getExamType() == Integer.parseInt("1")) {
                // setUrl runs before toWebView, which puts collection.getKnowledge() into its
                // intent under "knowledeg_detail_obj".
                String newUrl = Knowledge.getKnowledgeUrlOfEXAM(getActivity(),
                        knowledge.getExamType(), knowledge.getExamId() + "", 2);
                knowledge.setUrl(newUrl);
                toWebView(collection,false);
            } else if (knowledge.getExamType() == Integer.parseInt("2")) {
                String newUrl = Knowledge.getKnowledgeUrlOfEXAM(getActivity(),
                        knowledge.getExamType(), knowledge.getExamId() + "", 2);
                knowledge.setUrl(newUrl);
                toWebView(collection,false);
            }
        } else {
            toWebView(collection,true);
        }
    }

    /**
     * Returns "1" only for the exact string "1246"; any other id, null included, gives "0".
     */
    public static String getCategoryType(String categoryId) {
        return "1246".equals(categoryId) ? "1" : "0";
    }

    /**
     * The extra keys are spelled as here, and whatever reads them must use the same spellings. The
     * result comes back under Constants.REQ_CODE_VIEW_DETAIL.
     */
    public  void toWebView(Collection collection, boolean isShowDownLoadBtn) {
        Intent intent = new Intent(getActivity(), ViewDetailUI.class);
        intent.putExtra("knowledeg_detail_obj", collection.getKnowledge());
        intent.putExtra("knowledeg_detail_product_id", collection.getLib_product_id());
        intent.putExtra("knowledeg_detail_category_id", mCategoryId);
        intent.putExtra("subcategory_id", "" + collection.getCategory_id());
        intent.putExtra("isshow_download", isShowDownLoadBtn);
        startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
    }

    /**
     * Builds the task from the sid and the knowledge's unit id. The callbacks below turn its JSON
     * result into a VideoInfo for MyPlayVideoActivity.
     */
    private void requestVideoUrl(final Knowledge knowledge, final Collection collection) {
        new GetVideoUrlAsyncTask(getActivity(), mPreferencesCommons.getSid(),
                knowledge.getUnit_id() + "", new BaseAsyncTask.AsyncTaskCallBack() {

            @Override
            public void onTaskFailure(String msg) {
                // A failure without a message falls back to the video_url_error string resource.
                if(msg == null) {
                    msg = getString(R.string.video_url_error);
                }
                ToastFactory.showToast(getActivity(), msg);
            }

            @Override
            public void onTaskSuccess(Object object) {
                JSONObject obj = (JSONObject) object;
                String currentVideoUrl = null;
                // Current time in milliseconds, used only if "url" parses but "timestamp" is
                // missing.
                String timeStamp = System.currentTimeMillis()+"";

                try {
                    // "url" is read first. If it is missing, the exception skips the timestamp
                    // read and currentVideoUrl stays null.
                    currentVideoUrl = obj.getString("url");
                    timeStamp = obj.getString("timestamp");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastFactory.showToast(getActivity(), "url错误");
                }

                if(currentVideoUrl != null) {
                    VideoInfo mVideoInfo = new VideoInfo();
                    mVideoInfo.setDisplayName(knowledge.getName());
                    mVideoInfo.setOnline(false);
                    // The play path joins the sid, the returned URL, the timestamp and the unit
                    // id.
                    String path = SharkJoinPlayUrl.makeUrl(
                            mPreferencesCommons.getSid(),
                            currentVideoUrl,
                            timeStamp,
                            knowledge.getUnit_id() + "",
                            getActivity());
                    mVideoInfo.setPath(path);
                    mVideoInfo.setKeep(true);

                    // These ids and the sid tell the player which collected item of which category
                    // is playing.
                    mVideoInfo.setCollection_ids(String.valueOf(knowledge.getCollectionId()));
                    mVideoInfo.setCategory_pids(mCategoryId);
                    mVideoInfo.setProduct_id(String.valueOf(collection.getLib_product_id()));
                    mVideoInfo.setKnowledge_id(knowledge.getId());

                    mVideoInfo.setMobile_id(mPreferencesCommons.getLibraryId());
                    mVideoInfo.setmMobileSid(mPreferencesCommons.getSid());

                    // The player's result comes back under Constants.REQ_CODE_PLAY_VIDEO.
                    startActivityForResult(new Intent(getActivity(), MyPlayVideoActivity.class)
                            .putExtra("play_video_info", mVideoInfo), Constants.REQ_CODE_PLAY_VIDEO);

                } else {
                    ToastFactory.showToast(getActivity(), "url错误");
                }
            }

            @Override
            public void onSidInvalid() {

            }

            @Override
            public void onTaskCanceled() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The select-course button in the empty view sends the host MainUI to tab 0; any other
        // host makes the cast throw.
        switch(v.getId()) {
            case R.id.tv_select_course:
                ((MainUI)getActivity()).showTab(0);
                break;
            default:
                break;
        }
    }
}

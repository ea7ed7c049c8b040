/*
 * Shows the knowledge points of one product in a grid and lets the user open them, play them or
 * queue them for download. init reads the product, category and experience flag from the launching
 * intent and starts getKnowledgeList. That request's network callbacks post messages to mHandler,
 * which binds the list, shows toasts and switches layouts. A download mode is toggled by two pairs
 * of animations, and the isDownload flag they set decides whether a grid tap opens an item or
 * toggles its selection. Starting a download passes the adapter's selection to the video parse
 * utility, and its parseEnd callback makes the handler enqueue the product's stored knowledge
 * beans. Results from the detail, spoken and video screens come back through onActivityResult.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.IxleriaVideoFileLibParseUtil;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.ProductDetailAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情页
 */
public class ProductDetailUI extends BaseActivity implements View.OnClickListener,
        IxleriaVideoFileLibParseUtil.IParseVideoFileLinstener {

    /**
     * 从服务器获取知识点列表成功
     */
    private final int MSG_ID_GET_KNOWLEDGE_SUCCESS = 1;
    /**
     * 从服务器获取知识点列表失败
     */
    private final int MSG_ID_GET_KNOWLEDGE_FAILED = 2;
    /**
     * True only from the end of the bottom bar's show animation to the end of its hide animation.
     * While it is true, a grid tap runs an already-downloaded check and toggles the item's
     * selection instead of opening it.
     */
    protected boolean isDownload;
    /**
     * gridview
     */
    private GridView mGridView;

    private FrameLayout layout_top;
    // 下载的按钮
    private ImageView btn_download;
    // 徽章按钮
    private Button mBtnReadingAchievement;

    /**
     * Category id from the launching intent. It is passed to the adapter and child screens, and
     * compared with "722" to decide whether the achievement button appears.
     */
    public String mCategoryId;

    /**
     * Product from the "product" intent extra. When it is null no list is requested and the
     * load-failed layout is shown instead.
     */
    private Product mProduct;

    private ProductDetailAdapter mAdapter;

    /**
     * Replaced by each successful response. It can be null when the keyed map has no entry for
     * this product, and the handler treats that like an empty list.
     */
    private ArrayList<Knowledge> mKnowledgeList;

    /**
     * 底部 下载的View
     */
    private RelativeLayout mLayoutDownloadBottomBar;
    /**
     * 开始下载
     */
    private Button mBtnDoDownload;
    /**
     * 取消下载
     */
    private Button mBtnCancel;

    private TextView titleView;

    private String mOneCategoryName;

    /**
     * 视频解析完成，将知识点加入下载队列
     */
    private final int MSG_ID_GET_DOWNLOAD_DATA = 3;

    /**
     * Created in init with this activity as its parse listener, so parseEnd is called once a
     * download selection has been parsed.
     */
    private IxleriaVideoFileLibParseUtil mFileLibParseUtil = null;

    /**
     * Read from the "is_experience" extra. When true, the download button is hidden, the visitor
     * list endpoint is used without a sid, no study records are sent, and video urls are requested
     * with an empty sid.
     */
    private boolean isExperience;

    /**
     * Built with the no-argument constructor, so it dispatches on the looper of the thread that
     * constructs the activity. The network callbacks in this class post here instead of touching
     * views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_KNOWLEDGE_SUCCESS:
                    // In normal mode the list looked up by product id may be null or empty even
                    // after a success message, so it is checked again before binding.
                    if (null != mKnowledgeList && mKnowledgeList.size() > 0) {
                        initAdapterData();
                        // The achievement button appears only for category "722" and only after a
                        // non-empty list loaded, so getTotalKnowledgeNum has a list to count when
                        // the button is tapped.
                        if ("722".equals(mCategoryId)) {
                            mBtnReadingAchievement.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastFactory.showToast(ProductDetailUI.this, "数据为空");
                    }
                    break;
                case MSG_ID_GET_KNOWLEDGE_FAILED:
                    if(ProductDetailUI.this!=null){
                        mLayoutLoadingFailed.setVisibility(View.VISIBLE);
                    }
                    // Drops any other queued failure messages, so several failing callbacks
                    // produce one failure toast. The toast uses load_failed whatever text was
                    // attached as msg.obj.
                    removeMessages(msg.what);
                    this.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed)).sendToTarget();
                    break;
                case MSG_ID_GET_DOWNLOAD_DATA:
                    //判断列表是否为空,如果不为空，将其添加到下载队列中
                    List<IxleriaProductDownloadLibBean> beans = IxleriaDownloadM3u8LibService.getInstance(getApplicationContext()).queryCurrentProduct(mPreferencesCommons.getUserId());
                    if(beans!=null&&beans.size()!=0){
                        for (int j = 0;j<beans.size();j++){
                            IxleriaProductDownloadLibBean product = beans.get(j);
                            // mProduct is non-null here, because this message follows a download
                            // started from an adapter that exists only after a product's list was
                            // loaded.
                            if(String.valueOf(mProduct.getId()).equals(product.getProduct_id())){
                                List<IxleriaKnowledgeUpdateLibBean> mKnowledgeDownloadBeans = product.getmKnowledgeDownloadBeans();
                                for(int i = 0;i<mKnowledgeDownloadBeans.size();i++){
                                    IxleriaDownloadLibTaskManager.getInstance().addDownloadTask(getApplicationContext(),mKnowledgeDownloadBeans.get(i),"");
                                }
                            }
                            // Logged once per stored product examined, whether or not it matched.
                            LogUtil.d("ProductDetailTwoUI", "begin download");
                        }
                    }
                    break;
                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_HIDE_PROGRESS_LAYOUT:
                    if(ProductDetailUI.this!=null){
                        mLayoutLoading.setVisibility(View.GONE);
                    }
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(ProductDetailUI.this, String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_ui);
        // findView must run before init, because init sets the title, may hide the download button
        // and may show the failure layout.
        findView();
        init();
    }

    private void findView() {

        layout_top = (FrameLayout) findViewById(R.id.layout_top);

        mGridView = (GridView) findViewById(R.id.grid_view_product_detail);

        mLayoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        mLayoutLoadingFailed = (LinearLayout) findViewById(R.id.layout_loading_failed);
        // The refresh button is looked up inside the failure layout, so a retry can only be tapped
        // while that layout is visible.
        mBtnRefresh = (Button) mLayoutLoadingFailed.findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(this);

        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);

        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(this);

        // 底部下载的View
        mLayoutDownloadBottomBar = (RelativeLayout) findViewById(R.id.layout_download_bottom);
        // 开始下载的按钮
        mBtnDoDownload = (Button) findViewById(R.id.btn_do_download);
        // 取消下载的按钮
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnDoDownload.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        mBtnReadingAchievement = (Button) findViewById(R.id.btn_reading_achievement);
        mBtnReadingAchievement.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.text_title);

    }

    private void init() {
        // All four values come from the launching intent. category_id and oneCategoryName may be
        // null, and TextUtils.isEmpty guards the name comparison below.
        mProduct = (Product) getIntent().getSerializableExtra("product");
        isExperience = getIntent().getBooleanExtra("is_experience", false);
        mCategoryId = getIntent().getStringExtra("category_id");
        mOneCategoryName = getIntent().getStringExtra("oneCategoryName");

        // The download button is hidden when the one-category name equals the zstk string
        // resource, or in experience mode. Either rule alone is enough to hide it.
        if (!TextUtils.isEmpty(mOneCategoryName) && getResources().getString(R.string.zstk).equals(mOneCategoryName)) {
            btn_download.setVisibility(View.GONE);
        }

        if (isExperience) {
            btn_download.setVisibility(View.GONE);
        }

        // Without a product the grid is made invisible and the failure layout is shown. Its
        // refresh button then does nothing, because onClick also requires a product.
        if (null != mProduct) {
            if (!TextUtils.isEmpty(mProduct.getProductName())) {
                titleView.setText(mProduct.getProductName());
            }
            getKnowledgeList(String.valueOf(mProduct.getId()));
        } else {
            mGridView.setVisibility(View.INVISIBLE);
            mLayoutLoadingFailed.setVisibility(View.VISIBLE);
        }

        // The parse utility is used only from the do-download branch, which needs a non-null
        // adapter, so creating it after the request starts is in time for its first use.
        mFileLibParseUtil = new IxleriaVideoFileLibParseUtil(this);
        mFileLibParseUtil.setIParseVideoFileLinstener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_refresh) {
            if (mProduct != null) {
                getKnowledgeList(String.valueOf(mProduct.getId()));
            }
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_download) {
            showDownloadLayout();
        } else if (id == R.id.btn_cancel) {
            hideDownloadLayout();
        } else if (id == R.id.btn_do_download && mAdapter != null) {
            //开始下载
            IxleriaProductDownloadLibBean productDownloadLib = mAdapter.getDownloadList(mPreferencesCommons);
            if(productDownloadLib.getmKnowledgeDownloadBeans().size()<=0){
                ToastFactory.showToast(mContext,getString(R.string.download_manager_no_selected_hint));
            } else if(NetworkManager.searchNetworkType(mContext)==0){
                ToastFactory.showToast(mContext, mContext.getString(R.string.no_network));
            } else if(mPreferencesCommons.canDownload()) {
                // The selection is parsed by the utility, which reports back through parseEnd. The
                // bar is hidden and the queue-finished toast is shown at once, before parsing
                // ends. The video path gets a trailing slash appended.
                mFileLibParseUtil.DoParseVideo(productDownloadLib, CacheConfig.getVideoPath(mContext)+"/",mPreferencesCommons.getUserId());
                hideDownloadLayout();
                ToastFactory.showToast(mContext, getString(R.string.download_add_queue_finish));
            } else {
                ToastFactory.showToast(mContext, getString(R.string.download_only_wifi));
            }
        } else if (id == R.id.btn_reading_achievement) {
            //查看徽章
            Intent intent = new Intent(mContext, ReadingAchievementUI.class);
            intent.putExtra("reading_achievement_product_obj", mProduct);
            // The button becomes visible only after a non-empty list has loaded, so the list
            // counted here is present.
            intent.putExtra("reading_achievement_total_knowledge_num", getTotalKnowledgeNum());
            startActivity(intent);
        }
    }

    /**
     * 显示下载的动画effect
     */
    private void showDownloadLayout() {
        // Fill-after keeps each view at its animated end position. Real visibility is set only in
        // onAnimationEnd, so layout_top becomes VISIBLE once its slide-in finishes.
        Animation top_in = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_top_in);
        top_in.setFillAfter(true);
        top_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout_top.setVisibility(View.VISIBLE);
            }
        });
        layout_top.startAnimation(top_in);

        Animation bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_bottom_in);
        bottom_in.setFillAfter(true);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Download mode starts only after the bottom bar finishes sliding in, so taps
                // during the animation still open items normally.
                isDownload = true;
                mLayoutDownloadBottomBar.setVisibility(View.VISIBLE);
            }
        });
        mLayoutDownloadBottomBar.startAnimation(bottom_in);

        // Redraws the grid items for the mode change. The adapter is null until the first
        // successful load.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏下载的动画effect
     */
    private void hideDownloadLayout() {

        // Mirrors showDownloadLayout using the out animations. Each view goes GONE only when its
        // animation ends.
        Animation top_out = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_top_out);
        top_out.setFillAfter(true);
        top_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                layout_top.setVisibility(View.GONE);
            }
        });
        layout_top.startAnimation(top_out);

        Animation bottom_out = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_bottom_out);
        bottom_out.setFillAfter(true);
        bottom_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaving download mode clears all adapter selections, so the next show starts
                // with nothing selected. This happens both on cancel and after a download is
                // queued.
                isDownload = false;
                mLayoutDownloadBottomBar.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.deselectAll();
                }
            }
        });
        mLayoutDownloadBottomBar.startAnimation(bottom_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化适配器的数据
     */
    public void initAdapterData() {
        // A new adapter is built on every successful load, refreshes included, so earlier
        // selections are discarded.
        mAdapter = new ProductDetailAdapter(this, mKnowledgeList, mCategoryId, mProduct);
        mAdapter.setCallBack(new OnGridItemControlListener<Knowledge>() {
            @Override
            public void onViewDetail(int position, Knowledge knowledge, boolean isSelected) {

                // In download mode a tap only toggles selection, after a background check of
                // whether the item is already downloaded.
                if (isDownload) {
                    QueryIsAreadyDownloadTask queryIsAlreadyDownloadTask = new QueryIsAreadyDownloadTask(knowledge, isSelected);
                    queryIsAlreadyDownloadTask.execute();
                } else {
                    // 展示详情
                    if (knowledge.getType() == Integer.parseInt("0")) { //视频
                        requestVideoUrl(knowledge);
                    } else if (knowledge.getType() == Integer.parseInt("3")) {  //口语要特殊处理，去录音界面
                        // Exam type 3 opens SpokenUI with request code 8002, which
                        // onActivityResult matches. Exam types 1 and 2 get a rebuilt exam url, and
                        // any other exam type under type 3 does nothing.
                        if (knowledge.getExamType() == Integer.parseInt("3")) { //口语考试进入考试页面
                            Intent intent = new Intent(ProductDetailUI.this, SpokenUI.class);
                            intent.putExtra("knowledge", knowledge);
                            intent.putExtra("productId", String.valueOf(mProduct.getId()));
                            intent.putExtra("categoryId", mCategoryId);
                            ProductDetailUI.this.startActivityForResult(intent, 8002);
                        } else if (knowledge.getExamType() == Integer.parseInt("1") //口语断句进入界面
                                || knowledge.getExamType() == Integer.parseInt("2")) { //词汇进入界面
                            // The exam url is rebuilt from the exam type and exam id and written
                            // back into the knowledge before it is passed on, so the detail screen
                            // loads that url.
                            String newUrl = Knowledge.getKnowledgeUrlOfEXAM(mContext, knowledge.getExamType(), "" + knowledge.getExamId(), 2);
                            knowledge.setUrl(newUrl);
                            toWebView(knowledge, mProduct, false);
                        }
                    } else {
                        //其他一些交互内容详情
                        toWebView(knowledge, mProduct, true);
                    }
                }
            }

            /**
             * 带到webview界面
             */
            public void toWebView(Knowledge knowledge, Product product, boolean isShowDownLoadBtn) {
                // The product id extra comes from mProduct, while the other product extras use the
                // argument. Every caller passes mProduct, so the two agree.
                Intent intent = new Intent(ProductDetailUI.this, ViewDetailUI.class);
                intent.putExtra("knowledeg_detail_obj", knowledge);
                intent.putExtra("knowledeg_detail_product_id", String.valueOf(mProduct.getId()));
                intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                intent.putExtra("subcategory_id", product.getSubCategoryId());
                intent.putExtra("product", product);
                intent.putExtra("isshow_download", isShowDownLoadBtn);
                // REQ_CODE_VIEW_DETAIL sends the result back to onActivityResult, which syncs the
                // collection state and may open the next item.
                ProductDetailUI.this.startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data is ignored entirely, including the super call.
        if (null == data) {
            return;
        }

        if (requestCode == Constants.REQ_CODE_VIEW_DETAIL) {
            if (resultCode == RESULT_OK) {
                // Only the collection id is copied from the returned knowledge onto the matching
                // list entry, and then only that cell is redrawn.
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
                for (int i = 0; i < mKnowledgeList.size(); i++) {
                    if (knowledge.getId().equals(mKnowledgeList.get(i).getId())) {
                        mKnowledgeList.get(i).setCollectionId(knowledge.getCollectionId());
                        mAdapter.refreshRecordView(i);
                        break;
                    }
                }
            } else if (resultCode == ViewDetailUI.RESULT_NEXT_KNOWLEDGE) {
                // next_position stays 0 if the returned id is not in the list, so the first item
                // opens. Example: with 5 items, returning item 2 opens item 3, while returning
                // item 4 makes next_position 5 and shows the last-item toast.
                int next_position = 0;
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
                for (int i = 0; i < mKnowledgeList.size(); i++) {
                    if (knowledge.getId().equals(mKnowledgeList.get(i).getId())) {
                        mKnowledgeList.get(i).setCollectionId(knowledge.getCollectionId());
                        mAdapter.refreshRecordView(i);
                        next_position = i + 1;
                        break;
                    }
                }
                if (next_position < mKnowledgeList.size()) {
                    // 还有下一个
                    Intent intent = new Intent(this, ViewDetailUI.class);
                    // The next item opens with the same request code, so each finished detail
                    // screen can chain on to the following one.
                    intent.putExtra("knowledeg_detail_obj", mKnowledgeList.get(next_position));
                    intent.putExtra("knowledeg_detail_product_id", String.valueOf(mProduct.getId()));
                    intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                    intent.putExtra("subcategory_id", mProduct.getSubCategoryId());
                    intent.putExtra("product", mProduct);
                    startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
                } else {
                    // 没有下一个直接提示
                    ToastFactory.showToast(this, getString(R.string.view_detail_is_last));
                }
            }
        } else if (requestCode == Constants.REQ_CODE_PLAY_VIDEO) {
            // Any result code is accepted here. The progress and the VideoInfo are read from the
            // extras, and the record is sent with the fixed category string "723" rather than
            // mCategoryId.
            Bundle b = data.getExtras();
            int currentPosition = b.getInt("VIDEOLIB_PROGRESS");
            VideoInfo video = (VideoInfo) b.getParcelable("VIDEOLIB_KEEP_FLAG");
            this.addRecord(ProductDetailUI.this, "723", video.getProduct_id(), video.getKnowledge_id(), currentPosition, mHandler, video.getVideoDuration());
        } else if (requestCode == 8002) {
            if (resultCode == RESULT_OK) {
                // Spoken results only sync the collection id; no cell is redrawn.
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
                for (int i = 0; i < mKnowledgeList.size(); i++) {
                    if (knowledge.getId().equals(mKnowledgeList.get(i).getId())) {
                        mKnowledgeList.get(i).setCollectionId(knowledge.getCollectionId());
                        break;
                    }
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加一条新的记录
     *
     * @param consumeTime 学习了的时长
     * @param productId   产品id
     * @param knowledgeId 知识点id
     */
    public void addRecord(Context context, String categoryId, String productId, String knowledgeId, long consumeTime, final Handler handler, final int totalTime) {
        // Nothing is sent when the total time is zero or in experience mode. Otherwise the
        // progress is posted with the library id, sid, product id, knowledge id and both times as
        // decimal strings. The response is only logged. Network errors and a missing network
        // become show-toast messages on the given handler, and an invalid sid goes to mSidInvalid.
        if (totalTime == 0 || isExperience) return;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
        paramMap.put("category_pids", categoryId);
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("lib_product_id", productId);
        paramMap.put("knowledge_id", knowledgeId);
        paramMap.put("consume_time", consumeTime + "");
        paramMap.put("total_time", totalTime + "");
        NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_ADD_RECORD, paramMap,
                null, new JSONInterpret() {
                    @Override
                    public void launchProgress() {
                        LogUtil.d(TAG, "getCollectionList launchProgress!!!");
                    }

                    @Override
                    public void interpret(String json) {
                        LogUtil.d(TAG, "getCollectionList interpret!!! json : " + json);

                    }

                    @Override
                    public void cancelProgress() {
                        LogUtil.d(TAG, "getCollectionList cancelProgress!!!");
                    }

                    @Override
                    public void networkException(NetworkException e) {
                        e.printStackTrace();
                        handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                ProductDetailUI.this.getString(R.string.network_error)).sendToTarget();
                    }

                    @Override
                    public void noNetwork() {
                        handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                ProductDetailUI.this.getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {
                        mSidInvalid();
                    }
                });
    }

    /**
     * 获得知识点列表
     */
    public void getKnowledgeList(final String product_id) {

        // A retry swaps the failure layout for the loading layout. The loading layout is hidden
        // again when cancelProgress posts MSG_ID_HIDE_PROGRESS_LAYOUT.
        if (mLayoutLoadingFailed.getVisibility() == View.VISIBLE) {
            mLayoutLoadingFailed.setVisibility(View.GONE);
            mLayoutLoading.setVisibility(View.VISIBLE);
        }

        Map<String, String> paramMap = new HashMap<String, String>();
        String url;
        // Experience mode calls the visitor list endpoint with only productId. Otherwise the
        // library id and sid accompany lib_product_id.
        if (isExperience) {
            paramMap.put("productId", product_id);
            url = APIProtocol.URL_VISITOR_KNOW_LIST;
        } else {
            paramMap.put("lib_product_id", product_id);
            paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
            paramMap.put("sid", mPreferencesCommons.getSid());
            url = APIProtocol.URL_GET_KNOWLEDGE_LIST;
        }

        NetworkManager.getInstance(this).asyncPostRequest(url, paramMap, null, new JSONInterpret() {

            @Override
            public void launchProgress() {
                LogUtil.d(TAG, "getKnowledgeList launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "getKnowledgeList interpret!!! json : " + json);

                ResponseBean responseBean = JsonUtil.getResponseBean(json);

                // Any non-zero response code counts as a failure.
                if (responseBean.getCode() == 0) {

                    // 获得一个课程对应的所有知识点
                    if (isExperience) {

                        // The visitor response parses straight to a list, and an empty result is
                        // reported as a failure rather than as empty data.
                        mKnowledgeList = Knowledge.fromJsonToArr(json, isExperience);

                        if (mKnowledgeList != null && mKnowledgeList.size() > 0) {
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED);
                        }
                    } else {

                        // The normal response parses to a map keyed by product id string. A
                        // non-empty map counts as success even if this product's key is absent,
                        // which leaves the list null for the handler's empty check.
                        Map<String, ArrayList<Knowledge>> knowledgeMap = Knowledge.fromJsonToMap(json);
                        if (knowledgeMap != null && knowledgeMap.size() > 0) {
                            // 知识点按课程id存放在map中，key = productId
                            mKnowledgeList = knowledgeMap.get(String.valueOf(mProduct.getId()));
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED);
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED);
                }
            }

            @Override
            public void cancelProgress() {
                // The loading layout is hidden only through this callback.
                mHandler.sendEmptyMessage(Constants.MSG_ID_HIDE_PROGRESS_LAYOUT);
                LogUtil.d(TAG, "getKnowledgeList cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                if(ProductDetailUI.this!=null){
                    mHandler.obtainMessage(MSG_ID_GET_KNOWLEDGE_FAILED, ProductDetailUI.this.getString(R.string.network_error)).sendToTarget();
                }
            }

            @Override
            public void noNetwork() {
                if(ProductDetailUI.this!=null){
                    mHandler.obtainMessage(MSG_ID_GET_KNOWLEDGE_FAILED, ProductDetailUI.this.getString(R.string.no_network)).sendToTarget();
                }
            }

            @Override
            public void sidInvalid() {
                mSidInvalid();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Needs a loaded adapter; mAdapter is null until the first successful list load.
     */
    public void deSelectAll() {
        mAdapter.deselectAll();
    }

    public IxleriaProductDownloadLibBean getDownloadList() {
        // Builds the download bean from the adapter's current selection and the stored
        // preferences. It also needs a loaded adapter.
        return mAdapter.getDownloadList(mPreferencesCommons);
    }

    /**
     * 获取总的知识点的数目
     */
    public int getTotalKnowledgeNum() {
        // Throws if called before any list has loaded, since mKnowledgeList starts null.
        return mKnowledgeList.size();
    }

    @Override
    public void parseEnd(List<String> mResultList) {
        // Collects one line for each knowledge point that failed to parse. It then posts
        // MSG_ID_GET_DOWNLOAD_DATA whether or not any failed, so the stored beans are enqueued on
        // the handler's thread.
        StringBuffer sb = new StringBuffer();
        if (mResultList != null) {
            for (int i = 0; i < mResultList.size(); i++) {
                sb.append("知识点:" + mResultList.get(i) + "解析错误 \n");
            }
        }
        mHandler.sendEmptyMessage(MSG_ID_GET_DOWNLOAD_DATA);
    }

    /**
     * 获取视频链接
     */
    private void requestVideoUrl(final Knowledge knowledge) {
        // Experience mode requests the video url with an empty sid.
        String sid = "";
        if (!isExperience) {
            sid = mPreferencesCommons.getSid();
        }
        new GetVideoUrlAsyncTask(getApplicationContext(),sid,"" + knowledge.getUnit_id(), new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onTaskFailure(String msg) {
                // A null failure message falls back to the video_url_error string.
                String s = msg;
                if (s == null) {
                    s = getString(R.string.video_url_error);
                }
                ToastFactory.showToast(ProductDetailUI.this,s);
            }

            @Override
            public void onTaskSuccess(Object object) {
                JSONObject obj = (JSONObject) object;
                String currentVideoUrl = null;
                // The timestamp defaults to the current time in milliseconds. If "url" parses but
                // "timestamp" is missing, the default is kept and the url error toast still
                // appears, yet playback goes on because the url was set.
                String timeStamp = "" + System.currentTimeMillis();
                try {
                    currentVideoUrl = obj.getString("url");
                    timeStamp = obj.getString("timestamp");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastFactory.showToast(ProductDetailUI.this, "url错误");
                }

                if (currentVideoUrl != null) {
                    VideoInfo mVideoInfo = new VideoInfo();
                    mVideoInfo.setDisplayName(knowledge.getName());
                    mVideoInfo.setOnline(false);
                    // The play path is built from the preference sid in both modes, the returned
                    // url and timestamp, and the unit id.
                    String path = SharkJoinPlayUrl.makeUrl(mPreferencesCommons.getSid(),currentVideoUrl,timeStamp,"" +
                            knowledge.getUnit_id(),getApplicationContext());
                    mVideoInfo.setPath(path);
                    mVideoInfo.setKeep(true);
                    mVideoInfo.setCollection_ids(String.valueOf(knowledge.getCollectionId()));
                    mVideoInfo.setCategory_pids(mCategoryId);
                    mVideoInfo.setProduct_id(String.valueOf(mProduct.getId()));
                    mVideoInfo.setKnowledge_id(knowledge.getId());
                    // The library id and sid are attached only outside experience mode.
                    if (!isExperience) {
                        mVideoInfo.setMobile_id(mPreferencesCommons.getLibraryId());
                        mVideoInfo.setmMobileSid(mPreferencesCommons.getSid());
                    }

                    Intent intent = new Intent(ProductDetailUI.this, MyPlayVideoActivity.class);
                    intent.putExtra("play_video_info", mVideoInfo);
                    intent.putExtra("is_experience", isExperience);
                    // The result comes back to onActivityResult as REQ_CODE_PLAY_VIDEO, where the
                    // returned VideoInfo's product and knowledge ids feed addRecord.
                    startActivityForResult(intent, Constants.REQ_CODE_PLAY_VIDEO);

                } else {
                    ToastFactory.showToast(ProductDetailUI.this, "url错误");
                }


            }

            @Override
            public void onTaskCanceled() {
            }

            @Override
            public void onSidInvalid() {
                mSidInvalid();
            }

        });
    }

    /**
     * Runs the download-state lookup off the UI thread and applies the result on it. One instance
     * is created per tap, since an AsyncTask can be executed only once.
     */
    class QueryIsAreadyDownloadTask extends AsyncTask<Void, Void, Boolean> {
        private Knowledge mKnowledge;
        private boolean isSelected;

        public QueryIsAreadyDownloadTask(Knowledge mKnowledge, boolean isSelected) {
            this.mKnowledge = mKnowledge;
            this.isSelected = isSelected;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // An already downloaded item shows a toast and keeps its selection. Otherwise the
            // selection flips from the state the tap reported.
            if (result) {
                ToastFactory.showToast(ProductDetailUI.this, getString(R.string.knowledge_already_download));
            } else {
                mAdapter.refreshDownloadMap(mKnowledge.getId(), !isSelected);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Looked up by knowledge id and the current user id.
            int downloadState = IxleriaDownloadM3u8LibService.getInstance(ProductDetailUI.this).queryKnowledgeDownLoadState(mKnowledge.getId(), mPreferencesCommons.getUserId());
            // 1 表示已下载
            return 1 == downloadState ? true : false;
        }
    }

}

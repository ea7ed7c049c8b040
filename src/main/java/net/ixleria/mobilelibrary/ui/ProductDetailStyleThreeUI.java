/*
 * Shows one product's knowledge points in a list under a header that holds the product image and
 * its introduction. onCreate binds the views, then init reads the intent extras and starts two
 * asynchronous POST requests. Their callbacks post messages to mHandler, so every UI change
 * happens on the main thread. Tapping a row either marks it for download (after a background
 * database check) or opens a video, spoken-practice or detail screen. Results from those screens
 * update collection ids or send a playback record. Download mode passes the selected rows to
 * mFileLibParseUtil, and its parseEnd callback queues the download tasks for this product.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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
import net.ixleria.mobilelibrary.adapter.ProductDetailThreeAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.ProductInfoResponse;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;
import net.ixleria.mobilelibrary.widget.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分课介绍（各个知识点）.
 *
 */
public class ProductDetailStyleThreeUI extends BaseActivity implements View.OnClickListener,
        IxleriaVideoFileLibParseUtil.IParseVideoFileLinstener {

    private static final String TAG = ProductDetailStyleThreeUI.class.getName();

    /**
     * Read from the "is_experience" extra, defaulting to false. It picks the visitor endpoint and
     * the icon getter, hides the download button, sends an empty sid for video URLs and makes
     * addRecord return early.
     */
    private boolean isExperience; // 是否是体验版

    private ListView mListView;

    private Product mProduct;
    /**
     * Assigned only inside getKnowledgeList's interpret callback and read on the main thread by
     * the handler and click paths. It stays null until the first response arrives. In the
     * non-experience branch it is the map entry for this product's id, so it can be null even on
     * code 0.
     */
    private ArrayList<Knowledge> mKnowledgeList;
    /**
     * Taken from the "category_id" extra and passed on unchanged to the adapter, the detail and
     * spoken screens, and the video info.
     */
    public String mCategoryId;
    public String mCategoryType;
    /**
     * Built by initAdapterData after a successful load and replaced on every later one, so it is
     * null before the first load. The do-download and show and hide paths check for that.
     */
    private ProductDetailThreeAdapter mAdapter;
    /**
     * Becomes true only when the bottom-bar slide-in animation ends, and false only when the
     * slide-out ends. A row tapped while an animation runs is handled by the previous mode.
     */
    protected boolean isDownload;// 是否处于下载模式

    private RelativeLayout mLayoutDownloadBottomBar;
    private Button mBtnDoDownload;
    private Button mBtnCancel;
    private TextView titleView;//标题
    private String mOneCategoryName; // 一级分类名称

    private final int MSG_ID_GET_KNOWLEDGE_SUCCESS = 1;// 获取知识点成功
    private final int MSG_ID_GET_KNOWLEDGE_FAILED = 2;// 获取知识点失败
    private final int MSG_ID_GET_DOWNLOAD_DATA = 3;// 获取下载数据
    private final int MSG_ID_GET_PRODUCT_INFO_SUCCESS = 4;// 获取产品介绍内容成功

    /**
     * Created in init with this activity as its parse listener. DoParseVideo runs on it, and
     * parseEnd is the point where downloads actually get queued.
     */
    private IxleriaVideoFileLibParseUtil mFileLibParseUtil = null;
    private ImageView btn_download;
    private TextView product_info;
    private ImageView productImg;
    /**
     * 阅读成就按钮
     */
    private Button mBtnReadingAchievement;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ID_GET_KNOWLEDGE_SUCCESS:
                    // A null or empty list only raises a toast. No adapter is set, so the list
                    // keeps just its header.
                    if (mKnowledgeList == null || mKnowledgeList.size() <= 0) {
                        ToastFactory.showToast(ProductDetailStyleThreeUI.this, "数据为空");
                    } else {
                        initAdapterData();
                        if("722".equals(mCategoryId)){//订阅号处理
                            mBtnReadingAchievement.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_ID_GET_KNOWLEDGE_FAILED:
                    // removeMessages drops any further queued failure messages, so a burst of
                    // failures gives one failed layout and one toast. The toast always uses
                    // load_failed, whatever string the sender put in msg.obj.
                    if (ProductDetailStyleThreeUI.this != null) {
                        mLayoutLoadingFailed.setVisibility(View.VISIBLE);
                    }
                    removeMessages(msg.what);
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.load_failed))
                            .sendToTarget();
                    break;

                case MSG_ID_GET_DOWNLOAD_DATA: {
                    // Runs on the main thread. It finds, among the user's current download
                    // products, the entry whose product_id string equals this product's id, then
                    // queues every one of its knowledge beans as a separate download task.
                    List<IxleriaProductDownloadLibBean> list = IxleriaDownloadM3u8LibService
                            .getInstance(getApplicationContext()).queryCurrentProduct(
                                    mPreferencesCommons.getUserId());
                    if (list != null && list.size() != 0) {
                        for (int j = 0; j < list.size(); j++) {
                            IxleriaProductDownloadLibBean dProduct = list.get(j);
                            if (String.valueOf(mProduct.getId()).equals(dProduct.getProduct_id())) {
                                List<IxleriaKnowledgeUpdateLibBean> beans = dProduct
                                        .getmKnowledgeDownloadBeans();

                                for (int i = 0; i < beans.size(); i++) {
                                    IxleriaDownloadLibTaskManager.getInstance().addDownloadTask(
                                            ProductDetailStyleThreeUI.this.getApplicationContext(), beans.get(i), "");
                                }
                            }
                            Log.i("ProductDetailTwoUI", "begin download");
                        }
                    }
                }

                    break;
                case MSG_ID_GET_PRODUCT_INFO_SUCCESS:
                    // msg.obj carries the introduction text posted by getProductExtInfo.
                    updateProductInfo((String) msg.obj);
                    break;

                case Constants.MSG_ID_SHOW_DIALOG:
                    mDialog.show((String) msg.obj);
                    break;

                case Constants.MSG_ID_DISMISS_DIALOG:
                    mDialog.close();
                    break;
                case Constants.MSG_ID_SHOW_TOAST:
                    ToastFactory.showToast(ProductDetailStyleThreeUI.this, String.valueOf(msg.obj));
                    break;
                // Sent from cancelProgress of the knowledge request to remove the loading layout.
                case Constants.MSG_ID_HIDE_PROGRESS_LAYOUT: {
                    if (ProductDetailStyleThreeUI.this != null) {
                        mLayoutLoading.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run before init, because init writes to btn_download, titleView, mListView
        // and the loading layouts that findView binds.
        setContentView(R.layout.activity_prddetail_three_ui);
        findView();
        init();
    }

    private View top;

    @SuppressLint("InflateParams")
    private void findView() {
        mListView = (ListView) findViewById(R.id.listview_product_two_detail);
        // The header is inflated without a parent and attached in init through addHeaderView. That
        // happens in onCreate, before the handler can call setAdapter, so the header is always
        // added first.
        top = getLayoutInflater().inflate(R.layout.knowledge_three_top, null);
        productImg = (ImageView) top.findViewById(R.id.threeknowledge_product_img);
        product_info = (TextView) top.findViewById(R.id.threeknowledge_product_info);
        // mLayoutLoading, mLayoutLoadingFailed and mBtnRefresh are not declared here, so they
        // belong to BaseActivity, which the handler and getKnowledgeList also rely on.
        mLayoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        mLayoutLoadingFailed = (LinearLayout) findViewById(R.id.layout_loading_failed);
        mBtnRefresh = (Button) mLayoutLoadingFailed.findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(this);
        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mLayoutDownloadBottomBar = (RelativeLayout) findViewById(R.id.layout_download_bottom);
        mBtnDoDownload = (Button) findViewById(R.id.btn_do_download);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnDoDownload.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnReadingAchievement = (Button) findViewById(R.id.btn_reading_achievement);
        mBtnReadingAchievement.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.text_title);
    }

    /**
     * 显示商品图片.
     */
    public void showProductImg() {
        // One placeholder drawable covers loading, empty URI and failure. RGB_565 uses 2 bytes per
        // pixel instead of ARGB_8888's 4, so a 400x300 image takes about 240 KB instead of 480 KB,
        // and memory and disk caching are both on.
        DisplayImageOptions mNormalOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_thumbnail_default_normal)
                .showImageForEmptyUri(R.drawable.bg_thumbnail_default_normal)
                .showImageOnFail(R.drawable.bg_thumbnail_default_normal)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        String iconFile;
        // Experience and regular product data expose the icon through different getters,
        // getIconFile versus getIcon_file.
        if (isExperience) {
            iconFile = mProduct.getIconFile();

        } else {
            iconFile = mProduct.getIcon_file();
        }

        ImageLoader.getInstance().displayImage(iconFile, productImg, mNormalOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.d(TAG, "onLoadingFailed==>imageUri=" + imageUri);
                        // On failure the same URI is requested once more with the same options but
                        // no listener. A second failure just shows the fail placeholder and does
                        // not retry again.
                        ImageLoader.getInstance().displayImage(imageUri, productImg,
                                mNormalOptions);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

    }

    private void init() {
        // 获取从上一个页面传递过来的 mProduct 和 mCategoryId
        mProduct = (Product) getIntent().getSerializableExtra("product");
        // Every value init uses comes from the intent, so a recreated activity rebuilds its state
        // from the same extras without a saved bundle.
        isExperience = getIntent().getBooleanExtra("is_experience", false);
        mCategoryId = getIntent().getStringExtra("category_id");
        mOneCategoryName = getIntent().getStringExtra("oneCategoryName");
        if (!TextUtils.isEmpty(mOneCategoryName)) {
            // The download button is hidden when the first-level category name equals the zstk
            // string resource. Experience mode hides it too, just below.
            if (getResources().getString(R.string.zstk).equals(mOneCategoryName)) {
                btn_download.setVisibility(View.GONE);
            }
        }

        if (isExperience) {
            btn_download.setVisibility(View.GONE);
        }

        // Without a product, both requests are skipped and the failed layout shows. Refresh then
        // does nothing.
        if (mProduct != null) {
            if (!TextUtils.isEmpty(mProduct.getProductName())) {
                titleView.setText(mProduct.getProductName());
            }
            // Both requests start at the same time and finish in any order. Only the knowledge
            // list is requested again by the refresh button; the introduction is fetched just
            // once.
            getProductExtInfo(mProduct.getId());
            getKnowledgeList(String.valueOf(mProduct.getId()));
        } else {
            mListView.setVisibility(View.INVISIBLE);
            mLayoutLoadingFailed.setVisibility(View.VISIBLE);
        }


        mFileLibParseUtil = new IxleriaVideoFileLibParseUtil(this);
        mFileLibParseUtil.setIParseVideoFileLinstener(this);
        showProductImg();
        // The header goes in even when there is no product, so the image and introduction area
        // sits at the top of the list either way.
        mListView.addHeaderView(top);
    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refresh repeats only the knowledge-list request. getKnowledgeList itself swaps the
        // failed layout for the loading layout.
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
        } else if (id == R.id.btn_do_download) {
            // The checks run in a fixed order: an adapter must exist, at least one row must be
            // selected, the network type must not be 0, and the canDownload preference must allow
            // it. An empty selection therefore shows its hint even when offline.
            if (mAdapter == null) {
                return;
            }
            IxleriaProductDownloadLibBean productDownloadLib = mAdapter
                    .getDownloadList(mPreferencesCommons);

            if (productDownloadLib.getmKnowledgeDownloadBeans().size() <= 0) {
                ToastFactory.showToast(mContext, getString(R.string.download_manager_no_selected_hint));
                return;
            }

            if (NetworkManager.searchNetworkType(mContext) == 0) {
                ToastFactory.showToast(mContext, mContext.getString(R.string.no_network));
                return;
            }
            if (mPreferencesCommons.canDownload()) {
                // Parsing is asynchronous. The bar is hidden and the "added to queue" toast shown
                // right away, and the real enqueue happens later when parseEnd posts
                // MSG_ID_GET_DOWNLOAD_DATA. The target folder is the cache video path plus a
                // trailing slash.
                mFileLibParseUtil.DoParseVideo(productDownloadLib,
                        CacheConfig.getVideoPath(mContext) + "/", mPreferencesCommons.getUserId());
                hideDownloadLayout();
                ToastFactory.showToast(mContext, getString(R.string.download_add_queue_finish));
            } else {
                ToastFactory.showToast(mContext, getString(R.string.download_only_wifi));
            }
        } else if (id == R.id.btn_reading_achievement) {//阅读成就
            // The total passed on is mKnowledgeList.size(). This button is only made visible after
            // a successful, non-empty load, so the list is set when it can be clicked.
            Intent intent = new Intent(mContext,ReadingAchievementUI.class);
            intent.putExtra("reading_achievement_product_obj", mProduct);
            intent.putExtra("reading_achievement_total_knowledge_num", getTotalKnowledgeNum());
            startActivity(intent);
        }
    }

    /**
     * 显示下载头部.
     */
    private void showDownloadLayout() {
        Animation top_in = AnimationUtils.loadAnimation(mContext, R.anim.download_layout_top_in);
        // setFillAfter keeps each view at its final animated position after the animation
        // finishes.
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

            }
        });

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
                // Download mode only takes effect once the bar has finished sliding in. The
                // selection markers below are shown immediately, before the animation ends.
                isDownload = true;
                if (mLayoutDownloadBottomBar != null) {
                    mLayoutDownloadBottomBar.setVisibility(View.VISIBLE);
                }
            }
        });

        if (mLayoutDownloadBottomBar != null) {
            mLayoutDownloadBottomBar.startAnimation(bottom_in);
        }

        // Before the first successful load there is no adapter, so only the bar animates.
        if (mAdapter != null) {
            mAdapter.showSelectImg(true);
        }
    }

    /**
     * 隐藏下载头部.
     */
    private void hideDownloadLayout() {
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

            }
        });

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
                // The bar is hidden and every selection cleared only after the slide-out ends. The
                // selection markers were already hidden when the animation started.
                isDownload = false;
                mLayoutDownloadBottomBar.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.deselectAll();
                }
            }
        });
        mLayoutDownloadBottomBar.startAnimation(bottom_out);
        if (mAdapter != null) {
            mAdapter.showSelectImg(false);
        }

    }

    /**
     * 系统挂起后存储变量.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; recreation relies on init re-reading the intent extras and
        // requesting the data again.
        super.onSaveInstanceState(outState);
    }

    /**
     * 更新ui 显示数据.
     */
    public void initAdapterData() {
        // A new adapter is created on each successful load, so selections made before a refresh
        // are lost.
        mAdapter = new ProductDetailThreeAdapter(this, mKnowledgeList, mCategoryId, mProduct);
        mAdapter.setCallBack(new OnGridItemControlListener<Knowledge>() {

            @Override
            public void onViewDetail(int position, Knowledge knowledge, boolean isSelected) {
                // In download mode a tap never opens anything. The task checks the database off
                // the main thread and toggles the row only if it is not already downloaded.
                if (isDownload) {

                    QueryIsAreadyDownloadTask queryIsAlreadyDownloadTask = new QueryIsAreadyDownloadTask(
                            knowledge, isSelected);
                    queryIsAlreadyDownloadTask.execute();
                } else {

                    // Type 0 opens video through requestVideoUrl. Type 3 branches on exam type: 3
                    // opens SpokenUI with request code 8002; 1 and 2 rebuild the URL and open the
                    // detail screen without a download button; any other exam type does nothing.
                    // Every other type opens the detail screen with the download button allowed.
                    if (knowledge.getType() == Integer.parseInt("0")) { // 视频
                        // 请求视频链接
                        requestVideoUrl(knowledge);
                    } else if (knowledge.getType() == Integer.parseInt("3")) { // 口语
                        if (knowledge.getExamType() == Integer.parseInt("3")) {
                            Intent intent = new Intent(ProductDetailStyleThreeUI.this,
                                    SpokenUI.class);
                            intent.putExtra("knowledge", knowledge);
                            intent.putExtra("productId", String.valueOf(mProduct.getId()));
                            intent.putExtra("categoryId", mCategoryId);
                            startActivityForResult(intent, 8002);
                        } else if (knowledge.getExamType() == Integer.parseInt("1")) {// 考试
                            String newUrl = Knowledge.getKnowledgeUrlOfEXAM(mContext,
                                    knowledge.getExamType(), "" + knowledge.getExamId(),
                                    2);
                            knowledge.setUrl(newUrl);
                            toWebView(knowledge, mProduct, false);
                        } else if (knowledge.getExamType() == Integer.parseInt("2")) {// 作业
                            String newUrl = Knowledge.getKnowledgeUrlOfEXAM(mContext,
                                    knowledge.getExamType(), "" + knowledge.getExamId(),
                                    2);
                            knowledge.setUrl(newUrl);
                            toWebView(knowledge, mProduct, false);
                        }
                    } else {
                        // 其他，全部都进详情页，由展现页面控制按钮出现与否
                        toWebView(knowledge, mProduct, true);
                    }
                }
            }

            /**
             * 详情.
             */
            public void toWebView(Knowledge knowledge, Product product, boolean isShowDownLoadBtn) {

                // The product id comes from mProduct while subcategory and the product extra come
                // from the product argument. Every caller here passes mProduct, so they agree.
                Intent intent = new Intent(ProductDetailStyleThreeUI.this, ViewDetailUI.class);
                intent.putExtra("knowledeg_detail_obj", knowledge);
                intent.putExtra("knowledeg_detail_product_id",
                        String.valueOf(mProduct.getId()));
                intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                intent.putExtra("subcategory_id", product.getSubCategoryId());

                intent.putExtra("product", product);
                intent.putExtra("isshow_download", isShowDownLoadBtn);
                // The result comes back to onActivityResult under REQ_CODE_VIEW_DETAIL, where the
                // collection id is copied back into the list.
                startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);

            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * 页面返回/点击事件等.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null data intent skips all handling, including the super call. A screen that returns
        // without data changes nothing here.
        if (data != null) {
            if (requestCode == Constants.REQ_CODE_VIEW_DETAIL) {
                if (resultCode == RESULT_OK) {
                    // Rows are matched by knowledge id. Only the collection id is copied back, and
                    // just that row is redrawn.
                    Knowledge result = (Knowledge) data
                            .getSerializableExtra("knowledeg_detail_obj");
                    for (int i = 0; i < mKnowledgeList.size(); i++) {
                        if (result.getId().equals(mKnowledgeList.get(i).getId())) {
                            mKnowledgeList.get(i).setCollectionId(result.getCollectionId());
                            mAdapter.refreshRecordView(i);
                            break;
                        }
                    }
                } else if (resultCode == ViewDetailUI.RESULT_NEXT_KNOWLEDGE) { // 下一页.
                    Knowledge result = (Knowledge) data
                            .getSerializableExtra("knowledeg_detail_obj");
                    // If the returned id is not found, nextPosition stays 0 and the first item
                    // opens next. With 5 items and a match at index 4, nextPosition is 5, which
                    // equals the size, so the "last item" toast shows instead.
                    int nextPosition = 0;
                    for (int i = 0; i < mKnowledgeList.size(); i++) {
                        if (result.getId().equals(mKnowledgeList.get(i).getId())) {
                            mKnowledgeList.get(i).setCollectionId(result.getCollectionId());
                            mAdapter.refreshRecordView(i);
                            nextPosition = i + 1;
                            break;
                        }
                    }

                    if (nextPosition < mKnowledgeList.size()) {

                        Intent intent = new Intent(this, ViewDetailUI.class);
                        intent.putExtra("knowledeg_detail_obj", mKnowledgeList.get(nextPosition));
                        intent.putExtra("knowledeg_detail_product_id",
                                String.valueOf(mProduct.getId()));
                        intent.putExtra("knowledeg_detail_category_id", mCategoryId);
                        intent.putExtra("subcategory_id", mProduct.getSubCategoryId());

                        intent.putExtra("product", mProduct);
                        // The next detail screen is started with the same request code, so
                        // pressing next again repeats this path down the list.
                        startActivityForResult(intent, Constants.REQ_CODE_VIEW_DETAIL);
                    } else {
                        ToastFactory.showToast(this, getString(R.string.view_detail_is_last));
                    }
                }
            } else if (requestCode == Constants.REQ_CODE_PLAY_VIDEO) {
                Bundle bundle = data.getExtras();
                // The player reports progress under "VIDEOLIB_PROGRESS" and returns the VideoInfo
                // built in requestVideoUrl, which supplies the product and knowledge ids and the
                // duration for the record.
                int time = bundle.getInt("VIDEOLIB_PROGRESS");
                VideoInfo videoInfo = bundle.getParcelable("VIDEOLIB_KEEP_FLAG");
                addRecord(this, "723", videoInfo.getProduct_id(), videoInfo.getKnowledge_id(), time,
                        mHandler, videoInfo.getVideoDuration());
            } else if (requestCode == 8002 && resultCode == RESULT_OK) {
                // The SpokenUI result updates the collection id in the list but does not call
                // refreshRecordView, so the row is not redrawn.
                Knowledge result = (Knowledge) data.getSerializableExtra("knowledeg_detail_obj");
                for (int i = 0; i < mKnowledgeList.size(); i++) {
                    if (result.getId().equals(mKnowledgeList.get(i).getId())) {
                        mKnowledgeList.get(i).setCollectionId(result.getCollectionId());
                        break;
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加记录.
     */
    public void addRecord(Context context, String categoryId, String productId, String knowledgeId,
                          long consumeTime, final Handler handler, int totalTime) {
        // A total time of 0 or experience mode sends nothing. For example, a video that reports no
        // duration is never recorded.
        if (totalTime == 0 || isExperience)
            return;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
        paramMap.put("category_pids", categoryId);
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("lib_product_id", productId);
        paramMap.put("knowledge_id", knowledgeId);
        paramMap.put("consume_time", consumeTime + "");
        paramMap.put("total_time", totalTime + "");
        // The reply is only logged. Network failures and no-network are reported as toasts through
        // the handler passed in by the caller.
        NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_ADD_RECORD, paramMap, null,
                new JSONInterpret() {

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
                                getString(R.string.network_error)).sendToTarget();
                    }

                    @Override
                    public void noNetwork() {
                        handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
                                getString(R.string.no_network)).sendToTarget();
                    }

                    @Override
                    public void sidInvalid() {
                        // sidInvalid is forwarded to mSidInvalid, the same as in the other
                        // requests.
                        mSidInvalid();
                    }
                });
    }

    /**
     * 让弹框消失.
     */
    public void dismissLoadingDialog() {
        // This goes through the handler, so it can be called from network callback threads.
        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
    }

    /**
     * Created fresh for each tap in download mode, since an AsyncTask can run only once. It holds
     * the tapped knowledge and its selection state at the time of the tap.
     */
    class QueryIsAreadyDownloadTask extends AsyncTask<Void, Void, Boolean> {
        private Knowledge mKnowledge;
        private boolean isSelected;

        public QueryIsAreadyDownloadTask(Knowledge knowledge, boolean isSelected) {
            this.mKnowledge = knowledge;
            this.isSelected = isSelected;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the main thread. A downloaded row only gets a toast; otherwise
            // the stored flag is flipped, so a row tapped while unselected is marked selected.
            if (result) {
                ToastFactory.showToast(ProductDetailStyleThreeUI.this,
                        getString(R.string.knowledge_already_download));
            } else {

                mAdapter.refreshDownloadMap(mKnowledge.getId(), !isSelected);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A download state of exactly 1 counts as already downloaded; any other value leaves
            // the row selectable.
            return (1 == IxleriaDownloadM3u8LibService.getInstance(ProductDetailStyleThreeUI.this)
                    .queryKnowledgeDownLoadState(mKnowledge.getId(),
                            mPreferencesCommons.getUserId()));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * 从该页面退出时.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 回到该页面.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 该页面打开时.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 该页面被关闭时.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 返回全部取消.
     */
    public void deSelectAll() {
        // Relies on mAdapter, which exists only after a successful knowledge load.
        mAdapter.deselectAll();
    }

    /**
     * 返回总知识点数.
     *
     * @return
     */
    public int getTotalKnowledgeNum() {
        // Throws if called before the list is loaded. The only caller here is the
        // reading-achievement button, which appears after a load.
        return mKnowledgeList.size();
    }

    @Override
    public void parseEnd(List<String> mResultList) {
        StringBuffer sb = new StringBuffer();
        if (null != mResultList) {
            for (int i = 0; i < mResultList.size(); i++) {
                sb.append("知识点:" + mResultList.get(i) + "解析错误 \n");
            }
        }
        // The download-table query and task enqueue are posted to mHandler, so they run on the
        // main thread whichever thread calls parseEnd.
        mHandler.sendEmptyMessage(MSG_ID_GET_DOWNLOAD_DATA);
    }

    private void requestVideoUrl(final Knowledge knowledge) {
        // Experience users send an empty sid to the URL task. SharkJoinPlayUrl below still reads
        // the stored sid.
        String sid = "";
        if (!isExperience) {
            sid = mPreferencesCommons.getSid();
        }

        new GetVideoUrlAsyncTask(getApplicationContext(), sid, knowledge.getUnit_id() + "",
                new BaseAsyncTask.AsyncTaskCallBack() {

                    @Override
                    public void onTaskFailure(String msg) {
                        if (msg == null) {
                            msg = getString(R.string.video_url_error);
                        }
                        ToastFactory.showToast(ProductDetailStyleThreeUI.this, msg);
                    }

                    @Override
                    public void onTaskSuccess(Object object) {
                        JSONObject obj = (JSONObject) object;
                        String currentVideoUrl = null;
                        String timeStamp = System.currentTimeMillis() + "";
                        try {
                            // If "url" is missing the catch toasts and the null check below toasts
                            // again. If "url" is present but "timestamp" is not, the catch still
                            // toasts, yet playback goes ahead with the current time in
                            // milliseconds as the timestamp.
                            currentVideoUrl = obj.getString("url");
                            timeStamp = obj.getString("timestamp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(ProductDetailStyleThreeUI.this, "url错误");
                        }
                        if (currentVideoUrl != null) {

                            VideoInfo mVideoInfo = new VideoInfo();

                            mVideoInfo.setDisplayName(knowledge.getName());
                            mVideoInfo.setOnline(false);
                            // The playable path is built from the sid, the returned URL and
                            // timestamp, and the unit id.
                            String path = SharkJoinPlayUrl.makeUrl(
                                    mPreferencesCommons.getSid(), currentVideoUrl, timeStamp,
                                    knowledge.getUnit_id() + "",
                                    getApplicationContext());
                            mVideoInfo.setPath(path);

                            // The ids set here come back from the player under
                            // REQ_CODE_PLAY_VIDEO, where onActivityResult uses them for addRecord.
                            // Library id and sid are added only for non-experience users.
                            mVideoInfo.setKeep(true);
                            mVideoInfo.setCollection_ids(String.valueOf(knowledge.getCollectionId()));
                            mVideoInfo.setCategory_pids(mCategoryId);
                            mVideoInfo.setProduct_id(String.valueOf(mProduct.getId()));
                            mVideoInfo.setKnowledge_id(knowledge.getId());
                            if (!isExperience) {
                                mVideoInfo.setMobile_id(mPreferencesCommons.getLibraryId());
                                mVideoInfo.setmMobileSid(mPreferencesCommons.getSid());
                            }
                            Intent intent = new Intent(ProductDetailStyleThreeUI.this,
                                    MyPlayVideoActivity.class);
                            intent.putExtra("play_video_info", mVideoInfo);
                            intent.putExtra("is_experience", isExperience);
                            startActivityForResult(intent, Constants.REQ_CODE_PLAY_VIDEO);

                        } else {
                            ToastFactory.showToast(ProductDetailStyleThreeUI.this, "url错误");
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
     * 获取商品介绍内容.
     *
     * @param productId
     */
    public void getProductExtInfo(int productId) {

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sid", mPreferencesCommons.getSid());
        paramMap.put("productId", productId + "");
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_ETRAIN_PRODUCT_EXT_INFO, paramMap, null, new JSONInterpret() {
            @Override
            public void interpret(String json) {
                Log.d(TAG, "getProductExtInfo==>interpret...json=" + json);
                // Gson maps the reply onto ProductInfoResponse. Only a non-null data object posts
                // the introduction, and network errors here are ignored, so the header text stays
                // as the layout sets it.
                ProductInfoResponse productInfoResponse = new Gson().fromJson(json, ProductInfoResponse.class);
                if (productInfoResponse != null && productInfoResponse.getData() != null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_ID_GET_PRODUCT_INFO_SUCCESS;
                    msg.obj = productInfoResponse.getData().getIntroduction();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void networkException(NetworkException e) {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void launchProgress() {
                LogUtil.d(TAG, "getProductExtInfo launchProgress!!!");

            }

            @Override
            public void cancelProgress() {

            }

            @Override
            public void sidInvalid() {
                mSidInvalid();
            }
        });

    }

    /**
     * 更新商品介绍信息.
     *
     * @param introduction
     */
    private void updateProductInfo(String introduction) {
        if (!TextUtils.isEmpty(introduction)) {
            // Html.fromHtml turns the HTML introduction into styled text, and toString drops the
            // styling, so only plain text with trimmed ends is shown.
            product_info.setText(Html.fromHtml(introduction).toString().trim());
        }
    }

    /**
     * 获取知识点.
     *
     * @param product_id
     */
    public void getKnowledgeList(String product_id) {

        // Only a visible failed layout is swapped for the loading layout, which makes this work
        // both for the first load and for refresh.
        if (mLayoutLoadingFailed.getVisibility() == View.VISIBLE) {
            mLayoutLoadingFailed.setVisibility(View.GONE);
            mLayoutLoading.setVisibility(View.VISIBLE);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        String url = null;
        // Experience mode posts productId to the visitor endpoint. Otherwise lib_product_id,
        // mobile_id and sid go to the regular endpoint, and that reply is grouped by product.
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
                // Any response code other than 0 counts as a failure. Code 0 with an empty parse
                // result also fails, but a non-empty map without this product's key posts success
                // with a null list, which the handler turns into the empty-data toast.
                if (responseBean.getCode() == 0) {

                    if (isExperience) {
                        mKnowledgeList = Knowledge.fromJsonToArr(json, isExperience);
                        if (mKnowledgeList != null && mKnowledgeList.size() > 0) {
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED);
                        }
                    } else {
                        Map<String, ArrayList<Knowledge>> knowledgeMap = Knowledge.fromJsonToMap(json);
                        if (knowledgeMap != null && knowledgeMap.size() > 0) {
                            mKnowledgeList = knowledgeMap.get(String.valueOf(mProduct.getId()));

                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED);
                        }
                    }

                } else {
                    mHandler.sendEmptyMessage(MSG_ID_GET_KNOWLEDGE_FAILED);
                }

                // The loading dialog is dismissed on every outcome except sidInvalid, which hands
                // over to mSidInvalid.
                dismissLoadingDialog();

            }

            @Override
            public void cancelProgress() {
                // Cancelling only hides the loading layout; it shows neither the failed layout nor
                // a toast.
                mHandler.sendEmptyMessage(Constants.MSG_ID_HIDE_PROGRESS_LAYOUT);
                LogUtil.d(TAG, "getKnowledgeList cancelProgress!!!");
                dismissLoadingDialog();
            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                // The network_error and no_network strings passed as msg.obj are not shown,
                // because the failure case always toasts load_failed.
                if (ProductDetailStyleThreeUI.this != null) {
                    mHandler.obtainMessage(MSG_ID_GET_KNOWLEDGE_FAILED,
                            getString(R.string.network_error)).sendToTarget();
                }
                dismissLoadingDialog();
            }

            @Override
            public void noNetwork() {
                if (ProductDetailStyleThreeUI.this != null) {
                    mHandler.obtainMessage(MSG_ID_GET_KNOWLEDGE_FAILED, getString(R.string.no_network)).sendToTarget();
                }
                dismissLoadingDialog();
            }

            @Override
            public void sidInvalid() {
                mSidInvalid();
            }
        });
    }

}

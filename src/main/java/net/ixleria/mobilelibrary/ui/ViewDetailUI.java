/*
 * Shows one knowledge item in a WebView, loaded either from a downloaded local HTML package or
 * from its online URL, and for category "722" it also times the reading. init reads the Intent
 * extras and picks between four cases: offline or online, each either "722" or any other category.
 * The timer starts as a per-second count-down driven by MyThread messages to mHandler; when it
 * ends, a dialog can switch to a count-up CustomTimer run by startTimer, and the page's tabHandle
 * bridge, the pause and end buttons, back and onStop/onResume pause or resume whichever mode is
 * active. The collection button posts to the server and updates its icon through mHandler. The
 * download button checks the download state in QueryIsAreadyDownloadTask, then parses and queues
 * the download, finishing in parseEnd; addRecord reports the consumed time when the user leaves.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.player.StringUtils;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.CustomTimer;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.TimeUtil;
import net.ixleria.mobilelibrary.widget.CustomAlertDialogNoTitle;
import net.ixleria.mobilelibrary.widget.ToastFactory;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

/**
 * 书籍阅读详情
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class ViewDetailUI extends BaseActivity implements View.OnClickListener,
		IxleriaVideoFileLibParseUtil.IParseVideoFileLinstener {
	private static final String TAG = ViewDetailUI.class.getName();

	/**
	 * Message codes handled by mHandler; MSG_ID_TAB_CHANGE is sent from the page's tabHandle
	 * bridge.
	 */
	private final int MSG_ID_ADD_COLLECTION_SUCCESS = 1;
	private final int MSG_ID_CANCEL_COLLECTION_SUCCESS = 2;
	private final int MSG_ID_TAB_CHANGE = 5;

	private ImageView mBtnCollection;
	private ImageView mBtnDownload;

	private WebView mWebViewDetail;

	private Button mBtnPause;
	private RelativeLayout mLayoutTime;
	private TextView mTextTitle;
	private TextView mTextTime;
	private TextView mText_loading;
	private Button mBtnEnd;

	private Knowledge mKnowledge;
	private String mProductId;

	/**
	 * Result code set by the right-hand button of the count-down end dialog; the knowledge is
	 * returned in the "knowledeg_detail_obj" extra, as it is with RESULT_OK.
	 */
	public static final int RESULT_NEXT_KNOWLEDGE = 2000;

	/**
	 * Overwritten in init from the "knowledeg_IS_SHOWCOLLECTION" extra, which defaults to true.
	 */
	public boolean isShowCollectionBtn = true;
	/**
	 * 是否展示下载按钮，默认展示
	 */
	public boolean isShowDownLoadBtn = true;

	/**
	 * True from init until the count-down end dialog is answered; pause, end, quit, tab change and
	 * addRecord all use it to choose between the count-down and the count-up state.
	 */
	private boolean isInCountDown;
	/**
	 * Loop flag of the MyThread count-down. It is volatile because the background loop reads it;
	 * clearing it stops the loop after its current one-second sleep, and mHandler ignores any tick
	 * that arrives after that.
	 */
	private volatile boolean isCountDownTickRun;
	/**
	 * Identity of the only count-down thread allowed to send ticks; replacing or nulling it makes
	 * any older MyThread loop exit.
	 */
	private volatile Thread mCountDownThread;

	/**
	 * Loop flag of the count-up thread started by startTimer; clearing it ends the loop, and the
	 * thread then pauses mTimer.
	 */
	private volatile boolean isTickRun;

	/**
	 * Full count-down length in milliseconds, taken from the sub-category through TimeUtil; it
	 * stays 0 when initYDXL never computes it, and it is also sent as total_time by addRecord.
	 */
	private long mReadingTrainingDivider;
	/**
	 * 毫秒为单位
	 */
	private long mCurrentTime;
	/**
	 * Count-up timer; whenever counting stops, its value is copied into mCurrentTime so that
	 * startTimer can resume from it.
	 */
	private CustomTimer mTimer;

	/**
	 * Makes onResume skip the resume logic on the first display, which directly follows onCreate.
	 */
	private boolean isFirstOpen = true;

	/**
	 * Rebuilt on each init with this activity as its listener, so parsing results come back
	 * through parseEnd.
	 */
	private IxleriaVideoFileLibParseUtil mFileLibParseUtil = null;

	/**
	 * Set by the pause button and by ydxlPause; while it is true, tab changes and the dialogs'
	 * cancel buttons do not restart a timer.
	 */
	private boolean isPause;
	/**
	 * Set only when onStop paused the count-down, so ydxlContinue resumes that pause and never one
	 * the user made.
	 */
	private boolean isStopPaused;
	/**
	 * Comes from the "product" extra when online; the download task loads it from the category
	 * table when it is missing.
	 */
	private Product mProduct;
	/**
	 * Set once the user confirms ending the reading; from then on no path restarts a timer.
	 */
	private boolean isReadEnd;
	private String mCategoryId;
	private String mSubCategoryId;

	private final int MSG_ID_REFRESH_TIME = 3;
	private final int MSG_ID_REFRESH_COUNT_DOWN_TIME = 4;
	private final int MSG_ID_GET_DOWNLOAD_DATA = 9;

	/**
	 * Non-null when the screen was opened from a downloaded item; it selects the local file path
	 * and hides the download and collection buttons.
	 */
	private IxleriaKnowledgeUpdateLibBean mDownloadBean;

	float startX;
	float startY;


	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the activity, the main thread; timer threads, network callbacks and the
	 * JavaScript bridge post here to touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ADD_COLLECTION_SUCCESS:
				mBtnCollection.setImageResource(R.drawable.btn_title_right_collection_pressed);
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;
			case MSG_ID_CANCEL_COLLECTION_SUCCESS:
				mBtnCollection.setImageResource(R.drawable.btn_title_right_collection);
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;
			case MSG_ID_REFRESH_TIME:
				// The count-up loop posts one refresh per elapseTime call, so queued duplicates
				// are dropped and only the latest text is drawn.
				removeMessages(MSG_ID_REFRESH_TIME);
				mTextTime.setText(mTimer.toString());
				break;
			case MSG_ID_REFRESH_COUNT_DOWN_TIME:
				// Each tick takes 1000 ms off. Example: with a 600000 ms divider, 600 ticks bring
				// mCurrentTime to 0 and the next tick enters the end branch.
				if (mCurrentTime > 0) {
					// A tick posted just before the flag was cleared can still arrive; this check
					// keeps it from counting.
					if (isCountDownTickRun) {
						mCurrentTime -= 1000;
						mTextTime.setText(TimeUtil.generateCountDownTime(mCurrentTime));
					}

				} else {
					// Clearing the flag first means the end dialog is shown once even if another
					// tick is queued; mCurrentTime is reset to the full length so a following
					// count-up continues from there.
					if (isCountDownTickRun) {
						isCountDownTickRun = !isCountDownTickRun;

						mCurrentTime = mReadingTrainingDivider;

						showCountDownEndDialog();
					}

				}
				removeMessages(MSG_ID_REFRESH_COUNT_DOWN_TIME);
				break;
			case MSG_ID_TAB_CHANGE:
				// arg1 0 shows the time bar and resumes the active timer unless the user paused or
				// ended; 1 hides it and stops counting, saving the count-up value into
				// mCurrentTime; other values are ignored.
				if (msg.arg1 == 0) {
					mLayoutTime.setVisibility(View.VISIBLE);
					if (!isPause && !isReadEnd) {
						if (isInCountDown) {
							startCountDownTimer();
						} else {
							startTimer();
						}
					}
				} else if (msg.arg1 == 1) {
					mLayoutTime.setVisibility(View.GONE);
					if (isInCountDown) {
						if (isCountDownTickRun) {
							isCountDownTickRun = !isCountDownTickRun;
						}
					} else {
						if (isTickRun) {
							isTickRun = !isTickRun;
							mCurrentTime = mTimer.getCurrentTime();
						}
					}
				}
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				// obj is the dialog text; the collection requests send this code with
				// sendEmptyMessage, so obj is null on that path.
				mDialog.show((String) msg.obj);
				break;

			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;

			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;
			case MSG_ID_GET_DOWNLOAD_DATA:
				// Runs after parseEnd. It reads the current user's products from the download
				// database and queues a download task for every knowledge bean whose id matches
				// the shown knowledge, across all products.
				List<IxleriaProductDownloadLibBean> list = IxleriaDownloadM3u8LibService.getInstance(getApplicationContext()).queryCurrentProduct(mPreferencesCommons.getUserId());
				if (list!= null && list.size()!=0) {
					for (int j = 0; j < list.size(); j++) {
						IxleriaProductDownloadLibBean mProduct = list.get(j);
						List<IxleriaKnowledgeUpdateLibBean> beans = mProduct.getmKnowledgeDownloadBeans();
						// A null list counts as empty.
						int size = beans == null ? 0 : beans.size();
						if (beans != null && size != 0) {
							for (int i = 0; i < size; i++) {
								IxleriaKnowledgeUpdateLibBean knowledgeBean = mProduct.getmKnowledgeDownloadBeans().get(i);
								if (mKnowledge.getId().equals(knowledgeBean.getKnowledge_id())) {
									IxleriaDownloadLibTaskManager.getInstance()
											.addDownloadTask(getApplicationContext(), knowledgeBean, "");
								}
							}
							Log.i("KnowledgeDetailUINew","begin download");
						}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findView must run before init, because init sets texts, images and visibility on the
		// views it finds.
		setContentView(R.layout.activity_view_detail_ui);

		findView();

		init();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only for category "722", and only when coming back to the screen, a count-down paused by
		// onStop is resumed.
		if (!isFirstOpen && !StringUtils.isEmpty(mCategoryId) &&"722".equals(mCategoryId)) {
			ydxlContinue();
		}
		isFirstOpen = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses a running count-down so time spent away from the screen is not counted.
		if (!StringUtils.isEmpty(mCategoryId) && "722".equals(mCategoryId)) {
			ydxlPause();
		}
	}

	private void findView() {

		mWebViewDetail = (WebView) findViewById(R.id.webview_detail);

		mBtnCollection = (ImageView) findViewById(R.id.btn_collection);
		mBtnDownload = (ImageView) findViewById(R.id.btn_download);

		mBtnCollection.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);

		mBtnPause = (Button) findViewById(R.id.btn_pause);
		mBtnEnd = (Button) findViewById(R.id.btn_end);
		mTextTime = (TextView) findViewById(R.id.text_time);
		mBtnPause.setOnClickListener(this);
		mBtnEnd.setOnClickListener(this);
		mLayoutTime = (RelativeLayout) findViewById(R.id.layout_time);

		mTextTitle = (TextView) findViewById(R.id.text_title);
		mText_loading = (TextView) findViewById(R.id.text_loading);

		mLayoutLoadingFailed = (LinearLayout) findViewById(R.id.layout_loading_failed);

		// Refresh reruns the whole of init, which rebuilds the timers and parse util and reloads
		// the page.
		mBtnRefresh = (Button) mLayoutLoadingFailed.findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
	}

	/**
	 * 初始化控件内容
	 */
	private void init() {

		// The parse util reports back to this activity through parseEnd.
		mFileLibParseUtil = new IxleriaVideoFileLibParseUtil(this);
		mFileLibParseUtil.setIParseVideoFileLinstener(this);

		// Resets all timer state: the screen starts in count-down mode with nothing ticking until
		// tabHandle(0) or the pause button starts it.
		mTimer = new CustomTimer();
		isTickRun = false;
		isCountDownTickRun = false;
		isInCountDown = true;
		mDownloadBean = (IxleriaKnowledgeUpdateLibBean) getIntent().getSerializableExtra(
				"knowledeg_detail_downloadbean");
		isShowDownLoadBtn = getIntent().getBooleanExtra("isshow_download", true);
		LogUtil.d("isShowDownLoadBtn == ", isShowDownLoadBtn+"");
		isShowCollectionBtn = getIntent().getBooleanExtra("knowledeg_IS_SHOWCOLLECTION", true);
		if (!isShowCollectionBtn) {
			mBtnCollection.setVisibility(View.GONE);
		}
		// A download bean in the Intent means offline mode; otherwise every value comes from the
		// online extras.
		if (mDownloadBean != null) {
			// The knowledge is rebuilt from the JSON that the download task stored in
			// knowledge_intro.
			mKnowledge = Knowledge.fromJson(mDownloadBean.getKnowledge_intro());
			mProductId = mDownloadBean.getParentId();
			mCategoryId = IxleriaDownloadM3u8LibService.getInstance(getApplicationContext()).getKnowledgeCategoryID(mDownloadBean.getKnowledge_id());
			if ("722".equals(mCategoryId)) {
				// The download task stores the sub-category id in product_intro; when that is
				// empty it is looked up in the category table by product id.
				IxleriaProductDownloadLibBean mHansDownLoadProduct = ( IxleriaProductDownloadLibBean ) getIntent().getSerializableExtra("download_detail_product");
				if( mHansDownLoadProduct != null ){
					mSubCategoryId = mHansDownLoadProduct.getProduct_intro();
					if( TextUtils.isEmpty(mSubCategoryId) ){
						mSubCategoryId = mDatabaseCenter.getCategoryControl().getSubCategoryId(mProductId);
					}
				}
			}
			// Offline items hide the download and collection buttons whatever the extras say.
			mBtnDownload.setVisibility(View.GONE) ;
			mBtnCollection.setVisibility(View.GONE) ;
		} else {
			mKnowledge = (Knowledge) getIntent().getSerializableExtra("knowledeg_detail_obj");
			mProductId = getIntent().getStringExtra("knowledeg_detail_product_id");
			mCategoryId = getIntent().getStringExtra("knowledeg_detail_category_id");
			mSubCategoryId = getIntent().getStringExtra("subcategory_id");
			mProduct = (Product) getIntent().getSerializableExtra("product");
			mBtnDownload.setVisibility(View.VISIBLE) ;
		}
		// Category type "1" shows the loading text, which onPageFinished or onReceivedError hides
		// again.
		if( mCategoryId != null ){
			String mCategoryType = Category.getCategoryType(mCategoryId);
			if( "1".equals(mCategoryType)){
				mText_loading.setVisibility(View.VISIBLE);
			}
		}
		if (!isShowDownLoadBtn) {
			mBtnDownload.setVisibility(View.GONE);
		}
		// mKnowledge must be non-null here; both branches above have to produce it.
		mTextTitle.setText(mKnowledge.getName());
		if (isCollection()) {
			mBtnCollection.setImageResource(R.drawable.btn_title_right_collection_pressed);
		} else {
			mBtnCollection.setImageResource(R.drawable.btn_title_right_collection);
		}
		if (mDownloadBean != null) {
			if ("722".equals(mCategoryId)) {
				initYDXL();
			} else {
                initWebViewSetting();
                // The local URL is the HTML model path plus "/app/<segment>/index.html" plus a
                // path query. Example: parentId "12" and a file name "book.zip" give
                // "?path=12/book".
                String path = "?path=" + mDownloadBean.getParentId() + "/" + FileTools.getFileName(mDownloadBean.getKnowledge_url()).replace(".zip", "");
                String localPath = "file://" + CacheConfig.getHtmlModelPath(mContext) + getKnowledgeMidPathOfHtml(mDownloadBean) + path;
                Log.d(TAG,"localPath="+localPath);
                loadUrl("file://" + CacheConfig.getHtmlModelPath(mContext) + getKnowledgeMidPathOfHtml(mDownloadBean) + path);
            }
		} else {
			if ("722".equals(mCategoryId)) {
				initYDXL();
			} else {
				initWebViewSetting();
				// An empty online URL leaves the WebView blank.
				if (!TextUtil.isEmpty(mKnowledge.getUrl())) {
					loadUrl(mKnowledge.getUrl());
				}
			}
		}

	}


	/**
	 * Category "722" needs the sub-category id to know the count-down length.
	 */
	public void initYDXL() {
		mLayoutTime.setVisibility(View.VISIBLE);
        LogUtil.d("阅读训练产品ID ================", mProductId + "  subCategoryId == " + mSubCategoryId);

        initWebViewSetting();
        // Without it the page is not loaded: the product list is fetched so categories are stored
        // in the local database, and a retry toast follows two seconds later.
        if (!TextUtil.isEmpty(mSubCategoryId)) {
            mReadingTrainingDivider = TimeUtil.getReadingTrainingDivider(mSubCategoryId);
            mCurrentTime = mReadingTrainingDivider;
            if (mDownloadBean != null) {
                String path = "?path=" + mDownloadBean.getParentId() + "/" + FileTools.getFileName(mDownloadBean.getKnowledge_url()).replace(".zip", "");
                LogUtil.d("down path ==", path);
                loadUrl("file://" + CacheConfig.getHtmlModelPath(mContext) + getKnowledgeMidPathOfHtml(mDownloadBean) + path);
            } else {
                // loadUrl does nothing for a null URL.
                loadUrl(mKnowledge.getUrl());
            }
        } else {
            getProductList();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastFactory.showToast(mContext, "数据异常，请稍后重试");
                }
            }, 2000);
        }

    }

	
	public static String getKnowledgeMidPathOfHtml( IxleriaKnowledgeUpdateLibBean bean ){
		String url = bean.getKnowledge_url();
		int appIndex = url.indexOf("app/");
		url = url.substring("app/".length()+appIndex, url.length());
		appIndex = url.indexOf("/");
		if( appIndex != -1 ){
			url = url.substring(0, appIndex);
		}
		LogUtil.d("url = ", url);
		return "/app/"+url+"/index.html";
	}
	/**
	 * Same segment extraction as getKnowledgeMidPathOfHtml, but the result ends in "/kp/" instead
	 * of "/index.html".
	 */
	public static String getKnowledgeMidPathOfKP( IxleriaKnowledgeUpdateLibBean bean ){
		String url = bean.getKnowledge_url();
		int appIndex = url.indexOf("app/");
		url = url.substring("app/".length()+appIndex, url.length());
		appIndex = url.indexOf("/");
		if( appIndex != -1 ){
			url = url.substring(0, appIndex);
		}
		LogUtil.d("url = ", url);
		return "/app/"+url+"/kp/";
	}
	
	/**
	 * 开始计时
	 */
	private void startTimer() {
		// The flag is flipped, not set; the new thread runs while it stays true and stops once
		// pause, tab switch, end, quit or onDestroy clears it.
		isTickRun = !isTickRun;
		long lastTime = mCurrentTime;
		// Resumes from mCurrentTime by splitting it into four parts for mTimer.init; a zero value
		// resets the timer instead.
		int[] laps = mTimer.lapTime(lastTime);
		if (lastTime != 0) {
			mTimer.init(laps[0], laps[1], laps[2], laps[3]);
		} else {
			mTimer.reset();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isTickRun) {
					mTimer.elapseTime();
					mHandler.sendEmptyMessage(MSG_ID_REFRESH_TIME);
				}
				mTimer.pause();

			}
		}).start();
	}

	/**
	 * 开始倒计时
	 */

	private void startCountDownTimer() {
		// Storing the new thread in mCountDownThread makes any older MyThread loop exit at its
		// next identity check, so only the newest one ticks.
		isCountDownTickRun = !isCountDownTickRun;
		mCountDownThread = new Thread(new MyThread());
		mCountDownThread.start();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_collection) {
			if (isCollection()) {
				doCancelCollection();
			} else {
				doAddCollection();
			}
		} else if (id == R.id.btn_download) {

			// A network type of 0 gets the no-network toast; with a network, the download still
			// needs canDownload, otherwise the Wi-Fi-only toast is shown.
			if (NetworkManager.searchNetworkType(mContext) == 0) {
				ToastFactory.showToast(mContext, mContext.getString(R.string.no_network));

			} else if (mPreferencesCommons.canDownload()) {

				QueryIsAreadyDownloadTask queryIsAlreadyDownloadTask = new QueryIsAreadyDownloadTask(mKnowledge);
				queryIsAlreadyDownloadTask.execute();

			} else {
				ToastFactory.showToast(mContext, getString(R.string.download_only_wifi));
			}

		} else if (id == R.id.btn_pause) {
			// In count-down mode the pause toast shows the time used. Example: divider 600000 and
			// mCurrentTime 420000 show 180000 ms.
			if (isInCountDown) {
				if (isCountDownTickRun) {
					isCountDownTickRun = !isCountDownTickRun;
					mBtnPause.setText(getString(R.string.view_detail_resume));
					ToastFactory.showToast(mContext,
							TimeUtil.generateConsumeTimeStr(mContext, mReadingTrainingDivider - mCurrentTime));
					isPause = true;
				} else {
					startCountDownTimer();
					mBtnPause.setText(getString(R.string.view_detail_pause));
					isPause = false;
				}
			} else {
				// In count-up mode, pausing saves the timer value into mCurrentTime so that
				// startTimer resumes from it.
				if (isTickRun) {
					isTickRun = !isTickRun;
					mCurrentTime = mTimer.getCurrentTime();
					ToastFactory.showToast(mContext, TimeUtil.generateConsumeTimeStr(mContext, mTimer.getCurrentTime()));
					mBtnPause.setText(getString(R.string.view_detail_resume));
					isPause = true;
				} else {
					startTimer();
					mBtnPause.setText(getString(R.string.view_detail_pause));
					isPause = false;
				}
			}
		} else if (id == R.id.btn_end) {
			showReadEndDialog();
		}
	}

	private void initWebViewSetting() {
        mWebViewDetail.getSettings().setAllowFileAccess(true);
        mWebViewDetail.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebViewDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebViewDetail.getSettings().setDomStorageEnabled(true);
        // Scale 1 together with overview mode and a wide viewport fits the page to the screen
        // width.
        mWebViewDetail.setInitialScale(1);
        mWebViewDetail.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebViewDetail.getSettings().setLoadWithOverviewMode(true);
        mWebViewDetail.getSettings().setJavaScriptEnabled(true);

        mWebViewDetail.getSettings().setAllowContentAccess(true);
        // On API 16 and later, file pages may read other file URLs but not URLs of any origin.
        if (Build.VERSION.SDK_INT >= 16) {
            mWebViewDetail.getSettings().setAllowFileAccessFromFileURLs(true);
            mWebViewDetail.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        mWebViewDetail.getSettings().setUseWideViewPort(true);
        mWebViewDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }


		});

		// The chrome client only logs alerts and otherwise keeps the default behaviour.
		mWebViewDetail.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Log.i(TAG, "onJsAlert>>>" + url + "   " + message);

				return super.onJsAlert(view, url, message, result);
			}

		});
		mWebViewDetail.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// SSL errors cancel the load and never proceed.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading>>>" + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mText_loading.setVisibility(View.GONE);
				Log.i(TAG, "onPageFinished>>>" + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new load hides the failure layout left by an earlier error.
				mLayoutLoadingFailed.setVisibility(View.INVISIBLE);
				Log.i(TAG, "onPageStarted>>>" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On an error the page is blanked and the failure layout with its refresh button
				// is shown.
				loadEmpty();
				mText_loading.setVisibility(View.GONE);
				mLayoutLoadingFailed.setVisibility(View.VISIBLE);
				Log.i(TAG, "onReceivedError>>>" + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// Only category "722" pages get the "androiddata" bridge; its tabHandle method is called
		// on a thread other than the main thread, so it posts to mHandler.
		if ("722".equals(mCategoryId)) {
			mWebViewDetail.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void tabHandle(int tab) {
					Message msg = new Message();
					msg.what = MSG_ID_TAB_CHANGE;
					msg.arg1 = tab;
					mHandler.sendMessage(msg);
				}
			}, "androiddata");
		}

	}

	/**
	 * 添加收藏
	 */
	private void doAddCollection() {

		// Posts the add request; on response code 0 with a parsed collection, its id is stored in
		// the knowledge so isCollection becomes true.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("lib_product_id", mProductId);
		paramMap.put("knowledge_id", mKnowledge.getId());
		paramMap.put("category_pids", mCategoryId);
		paramMap.put("type", "-1");

		NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_ADD_SINGLE_COLLECTION, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {
						// Sent without text, so obj is null in the show-dialog case.
						mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
						LogUtil.d(TAG, "doAddCollection launchProgress!!!");

					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "doAddCollection interpret!!! json : " + json);
						ResponseBean responseBean = JsonUtil.getResponseBean(json);
						if (responseBean.getCode() == 0) {
							Collection collection = Collection.fromJsonByObj(json);
							if (collection != null) {
								mKnowledge.setCollectionId(collection.getId());
                                mHandler
                                        .obtainMessage(MSG_ID_ADD_COLLECTION_SUCCESS,
                                                getString(R.string.add_collection_success))
                                        .sendToTarget();
                            } else {
                                mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.add_collection_failed))
                                        .sendToTarget();
                            }

                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.add_collection_failed))
                                    .sendToTarget();
                        }
                    }

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "doAddCollection cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException networkException) {
						networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }

					@Override
					public void noNetwork() {

                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                    }

					@Override
					public void sidInvalid() {

					}
				});
	}

	/**
	 * 取消收藏
	 */
	private void doCancelCollection() {

		Map<String, String> paramMap = new HashMap<String, String>();
		// Cancels by the stored collection id; on code 0 the id is reset to 0, which makes
		// isCollection false.
		paramMap.put("collection_ids", String.valueOf(mKnowledge.getCollectionId()));

		NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_CANCEL_COLLECTION, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
						LogUtil.d(TAG, "doCancelCollection launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "doCancelCollection interpret!!! json : " + json);
						ResponseBean responseBean = JsonUtil.getResponseBean(json);
                        if (responseBean.getCode() == 0) {

                            mHandler.obtainMessage(MSG_ID_CANCEL_COLLECTION_SUCCESS,
                                    getString(R.string.cancel_collection_success)).sendToTarget();
                            mKnowledge.setCollectionId(0);
                        } else {
                            mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.cancel_collection_failed))
                                    .sendToTarget();
                        }
                    }

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "doCancelCollection cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException networkException) {
						networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }

					@Override
					public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();

                    }

					@Override
					public void sidInvalid() {

					}
				});
	}

	/**
	 * 添加阅读记录
	 */
	public void addRecord() {

		// Reports the reading record; the callbacks only log, and only network errors produce a
		// toast.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
		paramMap.put("category_pids", mCategoryId);
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("lib_product_id", mProductId);
		paramMap.put("knowledge_id", mKnowledge.getId());
		// Count-down mode sends the used time, divider minus remaining; count-up sends
		// mCurrentTime. Example: after a finished 600000 ms count-down the count-up starts at
		// 600000, so it includes the count-down. Outside "722" both values stay 0 and "0" is sent.
		paramMap.put("consume_time", isInCountDown ? String.valueOf(mReadingTrainingDivider - mCurrentTime) : String
				.valueOf(mCurrentTime));
		paramMap.put("total_time", mReadingTrainingDivider + "");

		NetworkManager.getInstance(mContext).asyncPostRequest(APIProtocol.URL_ADD_RECORD, paramMap, null,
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
					public void networkException(NetworkException networkException) {
						networkException.printStackTrace();
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.network_error)).sendToTarget();
                    }

					@Override
					public void noNetwork() {
                        mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.no_network)).sendToTarget();
                    }

					@Override
					public void sidInvalid() {
					}
				});
	}

	/**
	 * 判断是否收藏
	 * 
	 * @return
	 */
	private boolean isCollection() {
		// Any collection id above 0 counts as collected.
		return mKnowledge.getCollectionId() > 0;
	}

	@Override
	public void onBackPressed() {
		// Category "722" stops the timer and asks first; other categories record and return the
		// knowledge, with any changed collection id, as RESULT_OK.
		if ("722".equals(mCategoryId)) {
			showQuitDialog();
		} else {
			addRecord();
			Intent intent = new Intent();
			intent.putExtra("knowledeg_detail_obj", mKnowledge);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Fetches the product list and stores its categories in the database on a worker thread; the
	 * loading dialog is dismissed after the insert and on every failure path.
	 */
	private void getProductList() {
		if (mPreferencesCommons != null) {

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
			paramMap.put("sid", mPreferencesCommons.getSid());
			paramMap.put("platformType", "1");
			NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.URL_GET_PRODUCT_LIST, paramMap, null,
					new JSONInterpret() {

						@Override
						public void launchProgress() {
							mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, mContext.getString(R.string.loading))
									.sendToTarget();
							LogUtil.d(TAG, "getProductList launchProgress!!!");

						}

						@Override
						public void interpret(String json) {
							LogUtil.d(TAG, "getProductList interpret!!! json : " + json);
							ResponseBean responseBean = JsonUtil.getResponseBean(json);
							if (responseBean.getCode() == 0) {
								final ArrayList<Category> mCateList = Category.getSubscripCatelistFromJson(json);
								if (mCateList != null && mCateList.size() > 0) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											mDatabaseCenter.getCategoryControl().insertCateList(mCateList, true);
											mHandler.obtainMessage(Constants.MSG_ID_DISMISS_DIALOG).sendToTarget();
										}
									}).start();

								} else {
									mHandler.obtainMessage(Constants.MSG_ID_DISMISS_DIALOG).sendToTarget();
								}
							} else {
								mHandler.obtainMessage(Constants.MSG_ID_DISMISS_DIALOG).sendToTarget();
							}
						}

						@Override
						public void cancelProgress() {
							LogUtil.d(TAG, "getProductList cancelProgress!!!");
						}

						@Override
						public void networkException(NetworkException networkException) {
							networkException.printStackTrace();
							mHandler.obtainMessage(Constants.MSG_ID_DISMISS_DIALOG).sendToTarget();
						}

						@Override
						public void noNetwork() {
							mHandler.obtainMessage(Constants.MSG_ID_DISMISS_DIALOG).sendToTarget();
						}

						@Override
						public void sidInvalid() {
							mHandler.obtainMessage(Constants.MSG_ID_DISMISS_DIALOG).sendToTarget();
							mSidInvalid();

						}
					});

		}

	}

	/**
	 * Checks the download state off the main thread, then, on the main thread, either reports an
	 * existing download or builds and parses a new one.
	 */
	class QueryIsAreadyDownloadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The knowledge captured when the button was clicked.
		 */
		private Knowledge mKnowledge;

		public QueryIsAreadyDownloadTask(Knowledge knowledge) {
			this.mKnowledge = knowledge;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				ToastFactory.showToast(ViewDetailUI.this.mContext,
						ViewDetailUI.this.getString(R.string.knowledge_already_download));
				
			} else {
				// The product is loaded from the category table only when the Intent did not
				// supply it; if it is still null, nothing is queued.
				if (mProduct == null) {
					mProduct = mDatabaseCenter.getCategoryControl().querySingle(mProductId);
				}
				if (mProduct != null) {
					ToastFactory.showToast(ViewDetailUI.this.mContext,
							ViewDetailUI.this.getString(R.string.download_add_queue_finish));
					ReportAgent.onEventRaise("E7");
					YoumengCount.addKnowLedgeDownLoadsCount(ViewDetailUI.this.mContext, mPreferencesCommons
							.getLibraryInfo().getName(),mKnowledge.getName());
					
					// Builds a one-knowledge product bean; product_intro carries the sub-category
					// id and knowledge_intro the knowledge JSON, and init reads both back when the
					// item is opened offline.
					IxleriaProductDownloadLibBean kpdb = new IxleriaProductDownloadLibBean();
					kpdb.setProduct_id(mProductId);
					kpdb.setProduct_image_url(mProduct.getIcon_file());
					kpdb.setProduct_name(mProduct.getProductName());
					kpdb.setCategory_id(mCategoryId);
					kpdb.setProduct_intro(mSubCategoryId);
					IxleriaKnowledgeUpdateLibBean mKKUpLibBean = new IxleriaKnowledgeUpdateLibBean();
					mKKUpLibBean.setKnowledge_id(mKnowledge.getId());
					mKKUpLibBean.setKnowledge_name(mKnowledge.getName());
					mKKUpLibBean.setParentId(String.valueOf(mProduct.getId()));
					mKKUpLibBean.setKnowledge_intro(JsonUtil.Object2Json(mKnowledge));
					// Type -1 is stored as ZIP; every other type is stored as M3U8.
					if (Integer.parseInt("-1") == mKnowledge.getType()) {
						mKKUpLibBean.setKnowledge_type(VIDEODOWNLOADLIBTYPE.ZIP.value);
					} else {
						mKKUpLibBean.setKnowledge_type(VIDEODOWNLOADLIBTYPE.M3U8.value);
					}
					mKKUpLibBean.setKnowledge_url(mKnowledge.generateDownloadUrl());
					mKKUpLibBean.setKnowledge_image_url(mKnowledge.generateThumbnailUrl());
					List<IxleriaKnowledgeUpdateLibBean> mDownloadLibBeans = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
					mDownloadLibBeans.add(mKKUpLibBean);
					kpdb.setmKnowledgeDownloadBeans(mDownloadLibBeans);
					// Parsing finishes in parseEnd, which triggers the download-task queuing in
					// mHandler.
					mFileLibParseUtil.DoParseVideo(kpdb, CacheConfig.getVideoPath(mContext) + "/", mPreferencesCommons.getUserId());

				} else {
					LogUtil.d("ViewDetailUI--product", "is null");

				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int downloadState = IxleriaDownloadM3u8LibService.getInstance(getApplicationContext()).queryKnowledgeDownLoadState(mKnowledge.getId(), mPreferencesCommons.getUserId());
			// State 1 yields the already-downloaded toast; any other state starts a new download.
			if (1 == downloadState) {
				return true;

			} else {
				return false;

			}

		}

	}

	private void showCountDownEndDialog() {
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(mContext);
		// The dialog cannot be dismissed, so the user must choose one of its two buttons.
		alertDialog.setCancelable(false);
		alertDialog.show(R.string.view_detail_count_down_end_dlg_msg,
				R.string.view_detail_count_down_end_dlg_btn_left, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
						// Continue switches to count-up mode; startTimer then starts from
						// mCurrentTime, which was reset to the full divider.
						isInCountDown = false;
						startTimer();
					}
				}, R.string.view_detail_count_down_end_dlg_btn_right, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
						// Clearing isInCountDown before addRecord makes consume_time equal
						// mCurrentTime. Example: a 600000 ms divider reports "600000".
						isInCountDown = false;
						addRecord();
						Intent intent = new Intent();
						intent.putExtra("knowledeg_detail_obj", mKnowledge);
						setResult(RESULT_NEXT_KNOWLEDGE, intent);
						finish();

					}
				});
	}

	class MyThread implements Runnable {

		@Override
		public void run() {

			// Sleeps one second, then posts a tick; the identity check after the sleep keeps a
			// thread replaced during its sleep from sending. Exceptions are printed and the loop
			// goes on.
			while (isCountDownTickRun && Thread.currentThread() == mCountDownThread) {
				try {
					Thread.sleep(1000);
					if (Thread.currentThread() != mCountDownThread) {
						break;
					}
					Message message = new Message();
					message.what = MSG_ID_REFRESH_COUNT_DOWN_TIME;
					mHandler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public void loadUrl(String url) {
		if (mWebViewDetail != null && url != null) {
			String s;
			if (url.indexOf("?") > 0) {
				s = url + "&timestamp=" + System.currentTimeMillis();
			} else {
				s = url + "?timestamp=" + System.currentTimeMillis();
			}
			LogUtil.d("url ===", s);
			mWebViewDetail.loadUrl(s);

		}
	}

	private void showReadEndDialog() {
		long time = 0;
		// Stops whichever timer is active and works out the time used the same way as addRecord.
		if (isInCountDown) {
			if (isCountDownTickRun) {
				isCountDownTickRun = !isCountDownTickRun;
			}
			time = mReadingTrainingDivider - mCurrentTime;
		} else {
			if (isTickRun) {
				isTickRun = !isTickRun;
				mCurrentTime = mTimer.getCurrentTime();
			}
			time = mCurrentTime;

		}
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(mContext);
		alertDialog.setCancelable(false);
		alertDialog.show(
				mContext.getString(
						R.string.view_detail_read_end_dlg_msg,
						TimeUtil.generateConsumeTimeStr(mContext, time).replace("用时:",
								"")), mContext.getString(R.string.view_detail_read_end_dlg_btn_left),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming records the time, disables the controls, greys the time text
						// and sets isReadEnd, so no timer can restart.
						alertDialog.close();
						addRecord();
						mBtnEnd.setEnabled(false);
						mBtnPause.setEnabled(false);
						mTextTime.setTextColor(getResources().getColor(R.color.view_detail_time_disable));
						isReadEnd = true;
					}
				}, mContext.getString(R.string.view_detail_read_end_dlg_btn_right), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
						// Cancelling resumes the active timer unless the user paused or already
						// ended.
						if (!isPause && !isReadEnd) {
							if (isInCountDown) {
								startCountDownTimer();
							} else {
								startTimer();
							}
						}

					}
				});
	}

	private void showQuitDialog() {
		long time = 0;
		// Stops the active timer and works out the time used, as showReadEndDialog does.
		if (isInCountDown) {
			if (isCountDownTickRun) {
				isCountDownTickRun = !isCountDownTickRun;
			}
			time = mReadingTrainingDivider - mCurrentTime;
		} else {
			if (isTickRun) {
				isTickRun = !isTickRun;
				mCurrentTime = mTimer.getCurrentTime();
			}
			time = mCurrentTime;

		}
		final CustomAlertDialogNoTitle alertDialog = new CustomAlertDialogNoTitle(mContext);
		alertDialog.setCancelable(false);
		LogUtil.d(TAG, "================="+time);
		alertDialog.show(
				mContext.getString(
						R.string.view_detail_quit_dlg_msg,
						TimeUtil.generateConsumeTimeStr(mContext, time).replace("用时:",
								"")), mContext.getString(R.string.view_detail_quit_dlg_btn_left),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaving records the time and returns the knowledge as RESULT_OK.
						alertDialog.close();
						addRecord();
						Intent intent = new Intent();
						intent.putExtra("knowledeg_detail_obj", mKnowledge);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, mContext.getString(R.string.view_detail_quit_dlg_btn_right), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.close();
						if (!isPause && !isReadEnd) {
							if (isInCountDown) {
								startCountDownTimer();
							} else {
								startTimer();
							}
						}

					}
				});
	}

	@Override
	public void parseEnd(List<String> mResultList) {
        StringBuffer sb = new StringBuffer();
        if (mResultList != null) {
            for (int i = 0; i < mResultList.size(); i++) {
                sb.append("知识点:" + mResultList.get(i) + "解析错误 \n");
            }
        }
        // Posts to mHandler so that the download-database query and the task queuing run on the
        // handler's thread.
        mHandler.sendEmptyMessage(MSG_ID_GET_DOWNLOAD_DATA);
    }
    @Override
    protected void onDestroy() {
    	// Blanks the page and clears both tick flags; nulling mCountDownThread also fails
    	// MyThread's identity check.
    	loadEmpty();
    	clearLocalCache();
    	isTickRun = false;
    	isCountDownTickRun = false;
    	mCountDownThread = null;
        super.onDestroy();
    }
    
    
    /**
     * Used on destroy and after a page load error.
     */
    public void loadEmpty(){
    	if( mWebViewDetail != null ){
    		mWebViewDetail.loadUrl("");
    	}
    }

    private void clearLocalCache(){
    }

	/**
	 * Only a running count-down is paused; isStopPaused marks that onStop did it. Count-up mode
	 * keeps running.
	 */
	private void ydxlPause(){
		if (isInCountDown) {
			if (isCountDownTickRun) {
				isCountDownTickRun = !isCountDownTickRun;
				mBtnPause.setText(getString(R.string.view_detail_resume));
				ToastFactory.showToast(mContext,
						TimeUtil.generateConsumeTimeStr(mContext, mReadingTrainingDivider - mCurrentTime));
				isPause = true;
				isStopPaused = true;
			}
		}
	}

    /**
     * Called from onResume for category "722" after the first display; count-up mode is left as it
     * is, matching ydxlPause.
     */
    private void ydxlContinue() {
        if (isInCountDown) {
            // Resumes only a count-down that ydxlPause stopped and that is not already ticking, so
            // returning to the screen never starts a second ticking thread.
            if (!isCountDownTickRun && isStopPaused) {
                isStopPaused = false;
                startCountDownTimer();
                mBtnPause.setText(getString(R.string.view_detail_pause));
                isPause = false;
            }
        }
    }
}

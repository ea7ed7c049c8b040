/*
 * Drives the home tab: a swipeable banner of daily recommended products with indicator dots, a
 * list of hot recommended products, and category shortcuts that open category or detail screens.
 * Requests started from initData store their results in fields and post messages to mHandler,
 * whose switch then updates the views. The same handler takes courseware version and download
 * results; archives are fetched one at a time on a single-thread executor and unzipped in
 * AsyncTasks. Three receivers, registered in onActivityCreated and unregistered in onDestroy,
 * react to the Home key, connectivity changes and finished downloads. onDestroy also clears
 * pending handler messages, which ends the self-rescheduling banner timer.
 */
package net.ixleria.mobilelibrary.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixleria.koolearndownlodlib.IxleriaVideoFileLibParseUtil;
import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.ui.utils.DisplayUtil;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.AutoBannerAdapter;
import net.ixleria.mobilelibrary.adapter.HotRecommandAdapter;
import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.bean.CourseWareVersion;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.UpdateInfo;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.response.CategoryOneReponse;
import net.ixleria.mobilelibrary.response.RecommandProductReponse;
import net.ixleria.mobilelibrary.ui.CategoryDetailUI;
import net.ixleria.mobilelibrary.ui.CommonCategoryActivity;
import net.ixleria.mobilelibrary.ui.FilmAppreciationActivity;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.MoreResourceActivity;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.ui.ReadingTrainingFirstUI;
import net.ixleria.mobilelibrary.ui.SearchCourseUI;
import net.ixleria.mobilelibrary.ui.SettingsUI;
import net.ixleria.mobilelibrary.ui.SplashUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.CheckCoursewareVersionUtil;
import net.ixleria.mobilelibrary.utils.CheckVersionUtil;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.ZipUtil;
import net.ixleria.mobilelibrary.widget.CardTransformer;
import net.ixleria.mobilelibrary.widget.ToastFactory;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

/**
 * The search icon and every category shortcut share the single onClick below, which dispatches on
 * the view id.
 */
public class TabHomeFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = TabHomeFragment.class.getName();

	private TextView mTextTitle;

	/** HOME键监听广播 */
	private HomeWatcherReceiver mHomeKeyReceiver;
	/** 网络变化广播 */
	private NetChangeReceiver mNetChangeReceiver;
	/** 刷新课程广播 */
	private DowlondRefreshReceiver mRefreshReceiver;


	/**
	 * Message codes for mHandler; the network callbacks and receivers post them and the handler's
	 * switch dispatches on them.
	 */
	public static final int MSG_ID_DOWNLOAD_FINISH = 7;
	private static final int MSG_ID_GET_RECOMMENLSIT_FAULT = 8;
	private static final int MSG_ID_GET_RECOMMENLSIT_SUCCESS = 9;
	private static final int MSG_ID_VERIFY_LIBRARY_SUCCESS = 18;
	// / <summary>
	// / 轮播广告图片控件
	// / </summary>
	private ViewPager mViewPager;
	// / <summary>
	// / 装载小圆点的LinearLayout
	// / </summary>
	private LinearLayout mDots_ll;

	// / <summary>
	// / 轮播广告图片控件父容器
	// / </summary>
	private LinearLayout mPagerLayout;
	//热门课程
	private RecyclerView mRecyclerView;
	
	private SmartRefreshLayout mRefreshLayout;

	/**
	 * One indicator dot per banner item, index-aligned with mBannerProductEntities; initDot
	 * rebuilds it and onPageSelected recolours it.
	 */
	private List<View> mViewList = new ArrayList<View>();

	/**
	 * Created in showRecommentView once banner data arrives; the auto-roll tick leaves the pager
	 * alone while this is null.
	 */
	private AutoBannerAdapter mAutoBannerAdapter;
	
	private HotRecommandAdapter mHotRecommandAdapter;

	/**
	 * Backs the hot list; it is handed to HotRecommandAdapter at creation, later replaced by the
	 * network result, and then pushed to the adapter with setDatas.
	 */
	private List<ProductEntity> mProductEntities = new ArrayList<ProductEntity>();
	
	/**
	 * Banner data, replaced wholesale by the daily recommendation callback before
	 * MSG_ID_GET_RECOMMENLSIT_SUCCESS rebuilds the banner from it.
	 */
	private List<ProductEntity> mBannerProductEntities = new ArrayList<ProductEntity>();

	/** 最后一个点击的view，检查使用期限后重新执行 */
	private View mLastClickView;
	/** 判断推荐广告是否获取成功  **/
	private boolean mIsGetRecommentOK = false;

	/**
	 * Posted once the category and hot-list callbacks have stored their data in fields, so the
	 * handler reads those fields rather than the message.
	 */
	private static final int MEG_GET_CATEGORY_ONE_SUCCESS = 11;
	private static final int MSG_GET_HOT_RECOMMAND_SUCCESS = 10;
	/**
	 * Sent as the num request parameter of the daily recommendation call, so the server is asked
	 * for 4 banner items.
	 */
	private static final int RECOMMEN_SHOW_COUNT = 4;
	
	/**
	 * Self-rescheduling tick that advances the banner; see the handler case.
	 */
	private static final int MSG_AUTO_ROLL_BANNER = 12;
	private static final int delayTime = 4000;//ms

	
	/**
	 * Worker that writes the fetched category list to the database; kept in a field so onDestroy
	 * can interrupt it while it is still running.
	 */
	private Thread productInsertThread;

	/**
	 * Top-level categories from getCategoryOneData; goToCommonCategoryPage searches it by name, so
	 * lookups made before that request returns find nothing.
	 */
	private List<CategoryEntity> mCategoryOneEntities = new ArrayList<CategoryEntity>();

	/**
	 * Banner index shared by the auto-roll tick and the page listener, so a manual swipe also
	 * moves the point from which the next tick continues.
	 */
	private int currentPosition = 0;
	
	/**
	 * Runs courseware downloads one at a time in submission order; shut down in onDestroy.
	 */
	private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * new Handler() with no argument binds to the Looper of the thread that constructs the
	 * fragment, so the cases below run there, whatever thread posted the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Update checks started by checkAppUpdate report a new version here; a null payload is
			// ignored.
			case CheckVersionUtil.MSG_ID_HAS_NEW_VERSION:
				UpdateInfo updateInfo = (UpdateInfo) msg.obj;
				if (updateInfo != null) {
					SettingsUI.showUpdateInfoDialog(updateInfo, getActivity());
				}
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(getActivity(),
						String.valueOf(msg.obj));
				break;

			// Courseware version list from the check started in initData; it is only acted on when
			// it holds at least one entry.
			case Constants.MSG_COURSEWARE_DOWNLOAD_DATA:
				ArrayList<CourseWareVersion> CourVersionList = (ArrayList<CourseWareVersion>) msg.obj;
				if (CourVersionList != null && CourVersionList.size() > 0) {
					upLoadCourseWareVersion(CourVersionList);
				}
				break;
			// A courseware framework archive has been saved at the path in msg.obj; unzipping runs
			// in an AsyncTask so the archive is not expanded on the handler's thread.
			case Constants.MSG_COURSEWARE_DOWNLOAD_SUCCESS:
				String modelDownLoadPath = (String) msg.obj;
				InitHtmlModelTask initHtmlModelTask = new InitHtmlModelTask();
				initHtmlModelTask.execute(new String[] { modelDownLoadPath });
				break;
			// Library info from getLibraryInfo is saved first and then read back from preferences,
			// so the title shows the stored show name and stays as it was when that name is empty.
			case MSG_ID_VERIFY_LIBRARY_SUCCESS: {
				LibraryInfo mLibraryInfo = (LibraryInfo) msg.obj;
				// 写到本地
				if (mLibraryInfo != null) {
					mPreferencesCommons.saveLibraryInfo(mLibraryInfo);
					if(!TextUtils.isEmpty(mPreferencesCommons.getLibraryInfo().getShowName())){
						mTextTitle.setText(mPreferencesCommons.getLibraryInfo().getShowName());
					}
				}
				break;
			}
			// Posted by DowlondRefreshReceiver for finished non-M3U8 downloads: the knowledge's
			// category is looked up, the local file path is rebuilt, and unless the category type
			// is "1" the file is unzipped in the background into the knowledge's mid path plus its
			// parent id.
			case MSG_ID_DOWNLOAD_FINISH: {
				IxleriaKnowledgeUpdateLibBean mBen = (IxleriaKnowledgeUpdateLibBean) msg.obj;
				String mCategoryId = IxleriaDownloadM3u8LibService
						.getInstance(getActivity()).getKnowledgeCategoryID(
								mBen.getKnowledge_id());

				String downLoadPath = IxleriaVideoFileLibParseUtil
						.createLocalPlayUrl(
								CacheConfig.getVideoPath(getActivity()) + "/",
								mBen);
				String mCategoryType = Category.getCategoryType(mCategoryId);
				if (!"1".equals(mCategoryType)) {
					UnZipNormalKnowledgeTask unZipNormalKnowledgeTask = new UnZipNormalKnowledgeTask();
					unZipNormalKnowledgeTask.execute(new String[] { downLoadPath,ViewDetailUI.getKnowledgeMidPathOfKP(mBen)
							+ mBen.getParentId() });
				}
				break;
			}
			case MEG_GET_CATEGORY_ONE_SUCCESS: {
				updateCategoryOneData();
				break;
			}
			case MSG_GET_HOT_RECOMMAND_SUCCESS: {
				updateRecommandProductData();
				break;
			}

			// Advances the banner by one and wraps with the modulo: with 4 items, position 3
			// becomes (3+1)%4 = 0. The tick reposts itself after 5000 ms whether or not an adapter
			// exists, so it keeps running until onDestroy removes pending messages.
			case MSG_AUTO_ROLL_BANNER: {
				if (null != mAutoBannerAdapter) {
					currentPosition = (currentPosition + 1) % mAutoBannerAdapter.getCount();
					Log.d(TAG, "RunnableTask==>currentPosition="+currentPosition);
					if (currentPosition > mAutoBannerAdapter.getCount() - 1) {
						currentPosition = 0;
					}
					mViewPager.setCurrentItem(currentPosition);
				}
				mHandler.sendEmptyMessageDelayed(MSG_AUTO_ROLL_BANNER, 5000);
				break;
			}	
			// The result code is stored app-wide as isLibExpire: 1 shows a toast and finishes the
			// activity 5000 ms later; 3 shows a network error, a value that banner clicks and
			// refreshRecomAdAccount also test; any other value repeats the last recorded click, if
			// one exists, through onClick.
			case 16:
				mDialog.close();
				((MobileLibraryApp) getActivity().getApplication()).isLibExpire = (Integer) msg.obj;
				if (1 == (Integer) msg.obj) {// 过期
					ToastFactory.showToast(getActivity(),
							getString(R.string.exit_app_of_time));
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getActivity().finish();
						}
					}, 5000);
				}else if (3 == (Integer) msg.obj) {//网络连接失败
					ToastFactory.showToast(getActivity(), getString(R.string.net_error));
				} 
				else {// 未过期,执行上次的操作
					if(mLastClickView != null){
						onClick(mLastClickView);
					}
				}
				break;
			case MSG_ID_GET_RECOMMENLSIT_SUCCESS: {
				showRecommentView();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, then wired by initView before being returned.
		View view = inflater.inflate(R.layout.fragment_tab_home, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receivers are registered here because they go on getActivity(), which must exist;
		// onDestroy unregisters them from the same activity.
		registerRefreshBroadcast();
		initData();


		// Starts the banner tick; from then on each tick schedules the next one 5000 ms later.
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_ROLL_BANNER,5000);
	}

	private void initView(View view) {
		mTextTitle = (TextView) view.findViewById(R.id.tv_title);
		ImageView searchIv = (ImageView) view.findViewById(R.id.iv_search);
		searchIv.setOnClickListener(this);
		mRefreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
		// Pull-to-refresh reruns every request in initData; finishRefresh(1000) closes the
		// indicator after 1000 ms without waiting for those requests to finish.
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				initData();
				refreshLayout.finishRefresh(1000);
			}
		});
		mPagerLayout = (LinearLayout) view.findViewById(R.id.layout_pager);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mDots_ll = (LinearLayout) view.findViewById(R.id.dots_ll);

		LinearLayout videoClassRoomLayout = (LinearLayout)view.findViewById(R.id.layout_video_classroom);
		LinearLayout questionBankLayout = (LinearLayout)view.findViewById(R.id.layout_question_bank);
		LinearLayout filmAppreciationLayout = (LinearLayout)view.findViewById(R.id.layout_film_appreciation);
		LinearLayout interestListenLayout = (LinearLayout)view.findViewById(R.id.layout_interest_listen);
		LinearLayout audioClassRoomLayout  = (LinearLayout)view.findViewById(R.id.layout_audio_classroom);
		LinearLayout bilingualReadingLayout = (LinearLayout)view.findViewById(R.id.layout_bilingual_reading);
		LinearLayout readTrainingLayout = (LinearLayout)view.findViewById(R.id.layout_read_training);
		LinearLayout moreResourcesLayout = (LinearLayout)view.findViewById(R.id.layout_more_resources);

		videoClassRoomLayout.setOnClickListener(this);
		questionBankLayout.setOnClickListener(this);
		filmAppreciationLayout.setOnClickListener(this);
		interestListenLayout.setOnClickListener(this);
		audioClassRoomLayout.setOnClickListener(this);
		bilingualReadingLayout.setOnClickListener(this);
		readTrainingLayout.setOnClickListener(this);
		moreResourcesLayout.setOnClickListener(this);


		// The title, hot list and more-course link are only set up when preferences and stored
		// library info exist; otherwise only an init-failure toast is shown. An empty show name
		// triggers one getLibraryInfo request whose result fills the title through the handler.
		if (mPreferencesCommons != null
				&& mPreferencesCommons.getLibraryInfo() != null) {
			if (TextUtils.isEmpty(mPreferencesCommons.getLibraryInfo()
					.getShowName())) {// 如果为空就去网上拿一次
				getLibraryInfo(mPreferencesCommons.getSid());
			} else {
				mTextTitle.setText(mPreferencesCommons.getLibraryInfo().getShowName());
			}
			mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			// The adapter starts on the same list object held in mProductEntities; later results
			// are pushed with setDatas.
			mHotRecommandAdapter = new HotRecommandAdapter<ProductEntity>(getActivity(), mProductEntities);
			mRecyclerView.setAdapter(mHotRecommandAdapter);
			mHotRecommandAdapter.setOnHotRecommandItemClickListener(new HotRecommandAdapter.OnHotRecommandItemClickListener() {
				@Override
				public void onItemClicked(ProductEntity productEntity, int position) {
					goToProductDetailPage(productEntity);
				}
			});

			LinearLayout moreCourseLayout = (LinearLayout)view.findViewById(R.id.layout_more_course);
			moreCourseLayout.setOnClickListener(this);


		} else {
			ToastFactory.showToast(getActivity(), getString(R.string.init_fault));
		}
	}

	private void initData(){
		// Order of requests: daily recommendation, courseware version check 2000 ms later, app
		// update, YoumengCount counts, product list (skipped once stored), top categories and hot
		// list. Each finishes asynchronously and reports through mHandler or a stored flag.
		getRecommenList();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doCourseWareVerUpdata();
			}
		}, 2000);
		checkAppUpdate();
		initYoumengCount();

        postProductListData();

		getCategoryOneData();

		getRecommandProductList();

	}

	/**
	 * 设置每日推荐
	 */
	protected void showRecommentView() {
		// Nothing is built for a null or empty list, so the banner keeps whatever it showed
		// before.
		if (null == mBannerProductEntities
				|| mBannerProductEntities.isEmpty()) {
			return;
		}
		// Dots are rebuilt first so mViewList has one entry per banner item before the page
		// listener indexes into it.
		initDot();
		mAutoBannerAdapter = new AutoBannerAdapter(getActivity(), mBannerProductEntities);
		mAutoBannerAdapter.setOnItemClickListener(new AutoBannerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int index, ProductEntity product) {
				if (3 == ((MobileLibraryApp) getActivity().getApplication())
						.isLibExpire) {// 网络连接失败
					ToastFactory.showToast(getActivity(),
							getString(R.string.net_error));
				} else {
					toProductListUI(product);
				}
			}
		});
		mViewPager.setAdapter(mAutoBannerAdapter);
		// Keeping two off-screen pages on each side built and turning off child clipping lets
		// neighbouring cards be drawn while CardTransformer animates them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(0);
		mViewPager.setClipChildren(false);

        mViewPager.setPageTransformer(true, new CardTransformer());
		// With two or more items the banner opens on index 1, the second item; a single item opens
		// on index 0. currentPosition is kept in step so the next tick continues from here.
		if (mBannerProductEntities.size() > 1) {
			currentPosition = 1;
			mViewPager.setCurrentItem(1);
		}else{
			currentPosition = 0;
			mViewPager.setCurrentItem(0);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG,"onPageSelected==>position="+position);
				// Only the dot at the selected position gets the focus drawable; position stays
				// below mViewList's size because both lists are built from the same
				// mBannerProductEntities.
				for (int i = 0; i < mBannerProductEntities.size(); i++) {
					if (i == position) {
						mViewList.get(position).setBackgroundResource(
								R.drawable.dot_focus);
					} else {
						mViewList.get(i).setBackgroundResource(
								R.drawable.dot_normal);
					}
				}

				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Touches on the surrounding layout are forwarded to the pager, so swipes outside the
		// pager's own bounds also move the banner.
		mPagerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});

	}

	/**
	 * 初始化小圆点
	 */
	private void initDot() {
		// Old dots are removed from both the layout and mViewList so repeated refreshes do not
		// pile up dots.
		mDots_ll.removeAllViews();
		mViewList.clear();
		for (int i = 0; i < mBannerProductEntities.size(); i++) {
			View view = new View(getActivity());
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focus);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}

			// Each dot is 6 dp square with 4 dp on each side, converted to pixels for the current
			// screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(getActivity(), 6),
					DisplayUtil.dip2px(getActivity(), 6));
			params.setMargins(DisplayUtil.dip2px(getActivity(), 4), 0,
					DisplayUtil.dip2px(getActivity(), 4), 0);
			mDots_ll.addView(view, params);
			mViewList.add(view);
		}
	}

	private void toProductListUI(ProductEntity productEntity){
		// listStyle picks the detail screen: "2" gives ProductDetailStyleTwoUI, "3" gives
		// ProductDetailStyleThreeUI, and null, "1" or any other value gives ProductDetailUI.
		Class<?> clazz = ProductDetailUI.class;
		String listStyle = productEntity.getListStyle();
		if(listStyle != null && !listStyle.equals("1")){

			if(listStyle.equals("2")){
				clazz = ProductDetailStyleTwoUI.class;
			}else if(listStyle.equals("3")){
				clazz = ProductDetailStyleThreeUI.class;
			}else{
				clazz = ProductDetailUI.class;
			}

		}

		String mCategoryId = String.valueOf(productEntity.getOneCategoryId());
		LogUtil.d("mCategoryId-----", mCategoryId);

		// Unlike goToProductDetailPage, the type here comes from Category.getCategoryType rather
		// than this class's own getCategoryType.
		String mCategoryType = Category.getCategoryType(mCategoryId);


		Intent intent = new Intent(getActivity(),
				clazz);
		intent.putExtra("category_id", mCategoryId);
		intent.putExtra("category_type", mCategoryType);
		// A Product is assembled from the entity so the detail screen receives it under the
		// "product" extra; the icon is set through both setters.
		Product product = new Product();
		product.setId(productEntity.getProductId());
		product.setSubCategoryId(productEntity.getOneCategoryId()+"");
		product.setProductName(productEntity.getProductName());
		product.setOneCategoryName(productEntity.getOneCategoryName());
		product.setTwoCategoryName(productEntity.getTwoCategoryName());
		product.setIconFile(productEntity.getIconFile());
		product.setIcon_file(productEntity.getIconFile());
		intent.putExtra("product",product);
		getActivity().startActivity(intent);
	}

	/**
	 * @desc: 获取每日推荐
	 */
	private void getRecommenList() {
		// Nothing is requested when preferences are missing; any exception thrown while building
		// or sending the request is only logged.
		if (mPreferencesCommons != null) {
			try {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("sid", mPreferencesCommons.getSid());
				paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
				paramMap.put("num", RECOMMEN_SHOW_COUNT+"");
				LogUtil.d("uid", mPreferencesCommons.getUserId());
				NetworkManager
						.getInstance(getActivity())
						.asyncPostRequest(
								APIProtocol.URL_GET_ETRAIN_RANDOM_PRODUCT,
								paramMap, null, new JSONInterpret() {

									@Override
									public void noNetwork() {
										mHandler.obtainMessage(
												MSG_ID_GET_RECOMMENLSIT_FAULT,
												getString(R.string.no_network))
												.sendToTarget();
									}

									@Override
									public void networkException(
											NetworkException e) {
										mHandler.obtainMessage(
												MSG_ID_GET_RECOMMENLSIT_FAULT,
												getString(R.string.network_error))
												.sendToTarget();
									}

									@Override
									public void launchProgress() {
										LogUtil.d(TAG, "getRecommenList launchProgress!!!");
									}

									@Override
									public void interpret(String json) {
										LogUtil.d(TAG, "getRecommenList interpret!!! json : " + json);
										RecommandProductReponse categoryOneReponse = new Gson().fromJson(json, RecommandProductReponse.class);
										if(categoryOneReponse != null){
											// The banner list is replaced even when it is empty or
											// null; mIsGetRecommentOK turns true only for a
											// non-empty list, and refreshRecomAdAccount refetches
											// while it is false. The success message is sent
											// either way, and showRecommentView ignores an empty
											// list.
											mBannerProductEntities = categoryOneReponse.getData();
											if (null != mBannerProductEntities
													&& !mBannerProductEntities
															.isEmpty()) {
												mIsGetRecommentOK = true;
											}
											mHandler.sendEmptyMessage(MSG_ID_GET_RECOMMENLSIT_SUCCESS);
										}

									}

									@Override
									public void cancelProgress() {
										LogUtil.d(TAG, "getRecommenList cancelProgress!!!");
									}

									@Override
									public void sidInvalid() {
										// Delegates the invalid session only when the host
										// activity is a MainUI.
										if (getActivity() instanceof MainUI) {
											((MainUI) getActivity()).mSidInvalid();
										}
									}
								});
			} catch (Exception e) {
				LogUtil.d(TAG, e.toString());
			}
		}
	}

	/**
	 * 跳转到课程详情
	 * @param productEntity
     */
	private void goToProductDetailPage(ProductEntity productEntity){
		Class<?> clazz = ProductDetailUI.class;
		String listStyle = productEntity.getListStyle();
		if(listStyle != null && !listStyle.equals("1")){

			if(listStyle.equals("2")){
				clazz = ProductDetailStyleTwoUI.class;
			}else if(listStyle.equals("3")){
				clazz = ProductDetailStyleThreeUI.class;
			}else{
				clazz = ProductDetailUI.class;
			}

		}

		Intent intent = new Intent(getActivity(),
				clazz);
		// The category type passed here comes from this class's getCategoryType, and unlike
		// toProductListUI the one-category name is also sent.
		intent.putExtra("category_id", productEntity.getOneCategoryId()+"");
		intent.putExtra("category_type", getCategoryType(productEntity.getOneCategoryId()+""));
		intent.putExtra("oneCategoryName", productEntity.getOneCategoryName());
		Product product = new Product();
		product.setId(productEntity.getProductId());
		product.setProductName(productEntity.getProductName());
		product.setSubCategoryId(productEntity.getOneCategoryId()+"");
		product.setOneCategoryName(productEntity.getOneCategoryName());
		product.setTwoCategoryName(productEntity.getTwoCategoryName());
		product.setIconFile(productEntity.getIconFile());
		product.setIcon_file(productEntity.getIconFile());
		intent.putExtra("product",product);
		getActivity().startActivity(intent);
	}


	/**
	 * Maps a category id to a type string: "1246" gives "1", and any other id, null included,
	 * gives "0", since equals is called on the literal.
	 */
	public static String getCategoryType(String categoryId) {
		String categoryType = "0";
		if ("1246".equals(categoryId)) {
			categoryType = "1";
		}
		return categoryType;
	}



	// ---------- 课件版本更新 ------------------------------

	// / <summary>
	// / 检测课件版本
	// / </summary>
	private void doCourseWareVerUpdata() {
		// The check is given mHandler, whose courseware cases handle the version list and finished
		// archive downloads.
		CheckCoursewareVersionUtil.checkCourseWareVersion(getActivity(),
				mHandler);
	}


	/**
	 * @desc: 检测App版本更新
	 */
	private void checkAppUpdate() {
		// mHandler is passed so a newer version can be shown through its MSG_ID_HAS_NEW_VERSION
		// case.
		CheckVersionUtil.checkVersion(getActivity(), mHandler, false);

	}

	/**
	 * 初始化友盟统计
	 */
	private void initYoumengCount() {
		// Skipped entirely without stored library info; otherwise four group counts are recorded,
		// each keyed by the library id and name.
		if (mPreferencesCommons.getLibraryInfo() != null) {
			YoumengCount.addGroupCount(getActivity(), "adduser",
					mPreferencesCommons.getLibraryInfo().getId(),
					mPreferencesCommons.getLibraryInfo().getName());
			YoumengCount.addGroupCount(getActivity(), "activeuser",
					mPreferencesCommons.getLibraryInfo().getId(),
					mPreferencesCommons.getLibraryInfo().getName());
			YoumengCount.addGroupCount(getActivity(), "using_the_length",
					mPreferencesCommons.getLibraryInfo().getId(),
					mPreferencesCommons.getLibraryInfo().getName());
			YoumengCount.addGroupCount(getActivity(), "number_of_starts",
					mPreferencesCommons.getLibraryInfo().getId(),
					mPreferencesCommons.getLibraryInfo().getName());
		}
	}

	/**
	 * Unzips a downloaded courseware framework archive in the background; nothing is posted back
	 * when it finishes.
	 */
	private class InitHtmlModelTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			zipCourseWareModel(params[0]);
			return null;
		}
	}


	/**
	 * Takes the downloaded file path and the destination relative to the HTML model folder, and
	 * unzips them in the background.
	 */
	private class UnZipNormalKnowledgeTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			unZip(params[0], params[1]);
			return null;
		}
	}

	/**
	 * @desc:解压文件
	 */
	private void unZip(String fromPath, String toPath) {
		try {
			try {
				// Both ends are checked before unzipping: the source must lie in the video cache
				// folder and the destination in the HTML model folder, otherwise the call only
				// logs and returns. Exceptions, including an IOException from path resolution, are
				// printed and swallowed.
				String destPath = CacheConfig.getHtmlModelPath(getActivity())
						+ toPath;
				if (!isInsideDir(new File(CacheConfig.getVideoPath(getActivity())), new File(fromPath))
						|| !isInsideDir(new File(CacheConfig.getHtmlModelPath(getActivity())), new File(destPath))) {
					Log.d(TAG, "unZip==>path outside of cache folder");
					return;
				}
				ZipUtil.unzip(fromPath, destPath);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {

		}

	}

	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved first. A separator is
	 * appended to the base so a sibling sharing a prefix fails: with base /data/model,
	 * /data/model/a passes but /data/modelx does not. The base itself also counts as inside.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * 解压考达网络课件框架
	 *
	 * @param savePath
	 */
	private void zipCourseWareModel(String savePath) {

		try {

			// The archive is deleted in the finally block whether unzipping succeeded or threw, so
			// a failed archive is not kept for a later attempt.
			ZipUtil.unzip(savePath, CacheConfig.getHtmlModelPath(getActivity())
					+ "/app");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileTools.deleteFile(savePath);
		}

	}

	/**
	 * 下载网络课件框架
	 *
	 * @param courVersionList
	 */
	protected void upLoadCourseWareVersion(
			ArrayList<CourseWareVersion> courVersionList) {
		// Each named entry is queued three times on the single-thread executor, so an entry's
		// tasks run in order and a task whose target file already exists only logs. Null entries
		// and entries with an empty name are skipped.
		if (null != courVersionList && courVersionList.size() > 0) {
			for(int j=0;j<3;j++){
				for (int i = 0; i < courVersionList.size(); i++) {
					CourseWareVersion versionBean = courVersionList.get(i);
					if (null != versionBean
							&& !TextUtils.isEmpty(versionBean.getName())) {
						Log.d(TAG, "upLoadCourseWareVersion==>name="+versionBean.getName());
						mSingleThreadExecutor.execute(new DownloadCourseWareModelRunable(versionBean));
					}
				}
			}

		}
	}

	/**
	 * Downloads one courseware framework archive unless its target file already exists.
	 */
	private class DownloadCourseWareModelRunable implements Runnable{
		
		private CourseWareVersion versionBean;
		public DownloadCourseWareModelRunable(CourseWareVersion versionBean) {
			this.versionBean = versionBean;
		}
		@Override
		public void run() {
			if(versionBean != null){
				// The URL is URL_COURSEWARE_DOWN plus the name plus ".zip". The local check path
				// takes the URL part from the first "app" up to the last "/": a URL ending in
				// ".../app/tpl/abc.zip" checks the HTML model folder's app/tpl/abc. The URL must
				// contain "app" before its last slash, or substring throws.
				String downLoadUrl = APIProtocol.URL_COURSEWARE_DOWN
						+ versionBean.getName() + ".zip";
				File file = new File(CacheConfig.getHtmlModelPath(getActivity())+File.separator+downLoadUrl.substring(downLoadUrl.indexOf("app"),downLoadUrl.lastIndexOf("/")), versionBean.getName());
				Log.d(TAG, "downLoadUrl==>"+downLoadUrl+", file path="+file.getAbsolutePath().toString());
				if(file.exists()){
					Log.d(TAG, "downLoadUrl==>file exists");
				}else{
					// The download goes to the HTML model folder and reports to mHandler; the 200
					// ms sleep spaces out the queued tasks that follow.
					CheckCoursewareVersionUtil.downLoadCourseWareModel(downLoadUrl,
							CacheConfig.getHtmlModelPath(getActivity()),
							mHandler);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
	 * @desc: 注册广播
	 */
	private void registerRefreshBroadcast() {
		// All three receivers are registered on the activity: the Home key watcher for
		// ACTION_CLOSE_SYSTEM_DIALOGS, the network watcher for connectivity changes, and the
		// refresh receiver for the download library's task broadcast. Each must be unregistered
		// from the same activity in onDestroy.
		mHomeKeyReceiver = new HomeWatcherReceiver();

		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getActivity().registerReceiver(mHomeKeyReceiver, homeFilter);

		// 注册广播
		mNetChangeReceiver = new NetChangeReceiver();
		// 过滤器
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(mNetChangeReceiver, mIntentFilter);
		// 注册广播：下载完成时刷新
		mRefreshReceiver = new DowlondRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.ixleria.koolearndownloadlib.downloadtask");
		getActivity().registerReceiver(mRefreshReceiver, filter);
	}

	/**
	 * @desc: 网络连接刷新推荐、广告后帐号信息
	 */
	private void refreshRecomAdAccount() {
		// 如果未成功获取每日推荐，重新获取
		if (!mIsGetRecommentOK) {
			// Refetched only while no non-empty banner list has been received.
			getRecommenList();
		}
		// 网络恢复后重新检查使用期限
		if (3 == ((MobileLibraryApp) getActivity().getApplication()).isLibExpire) {
			// A stored network-failure code of 3 triggers a fresh expiry check whose answer
			// arrives as handler case 16; the recorded click is cleared so that answer does not
			// replay an old click.
			SplashUI.isLibExpire(getActivity(),
					mPreferencesCommons.getLibraryId(), mHandler);
			mLastClickView = null;
		}
	}

	/**
	 * 获取知课列表数据
	 */
	private void postProductListData() {
		// The app-wide isGetProductList flag, set after a successful database insert, turns this
		// into a no-op once the list is stored, so connectivity broadcasts do not fetch it again.
		if (!((MobileLibraryApp) getActivity().getApplication()).isGetProductList) {
			getProductList();
		}
	}

	private void getProductList() {
		if (mPreferencesCommons != null) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());
			paramMap.put("sid", mPreferencesCommons.getSid());
			paramMap.put("platformType", "1");
			NetworkManager.getInstance(getActivity()).asyncPostRequest(
					APIProtocol.URL_GET_PRODUCT_LIST, paramMap, null,
					new JSONInterpret() {
						@Override
						public void launchProgress() {
							LogUtil.d(TAG, "getProductList launchProgress!!!");
						}

						@Override
						public void interpret(String json) {
							LogUtil.d(TAG,
									"getProductList interpret!!! json : " + json);
							// The list is stored only when the response code is 0 and it holds at
							// least one category.
							ResponseBean responseBean = JsonUtil.getResponseBean(json);
							if (responseBean.getCode() == 0) {
								final ArrayList<Category> mCateList = Category
										.getSubscripCatelistFromJson(json);
								if (null != mCateList
										&& mCateList.size() > 0) {
									// The insert runs on its own thread, and the flag is set only
									// after the insert ends and only while the fragment still has
									// an activity; otherwise the next call fetches again.
									productInsertThread = new Thread(
											new Runnable() {
												@Override
												public void run() {
													mDatabaseCenter
															.getCategoryControl()
															.insertCateList(
																	mCateList,
																	true);
													if (getActivity() != null) {
														((MobileLibraryApp) getActivity()
																.getApplication()).isGetProductList = true;
													}
												}
											});
									productInsertThread.start();
								}
							}
						}

						@Override
						public void cancelProgress() {
							LogUtil.d(TAG, "getProductList cancelProgress!!!");
						}

						@Override
						public void networkException(NetworkException e) {
							e.printStackTrace();
						}

						@Override
						public void noNetwork() {

						}

						@Override
						public void sidInvalid() {

						}

					});

		}
	}

	private void getCategoryOneData() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid",mPreferencesCommons.getSid());
		paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
		NetworkManager.getInstance(getActivity()).asyncPostRequest(
				APIProtocol.URL_GET_ETRAIN_CATEGORY_ONE, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {

					}

					@Override
					public void interpret(String json) {
						Log.d(TAG, "getCategoryOneData==>interpret...threadname="+Thread.currentThread().getName()+", json="+json);
						// The parsed list replaces mCategoryOneEntities, which the category
						// shortcuts search by name.
						CategoryOneReponse categoryOneReponse = new Gson().fromJson(json, CategoryOneReponse.class);
						if(categoryOneReponse != null){
								mCategoryOneEntities = categoryOneReponse.getData();
							mHandler.sendEmptyMessage(MEG_GET_CATEGORY_ONE_SUCCESS);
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
						((MainUI) getActivity()).mSidInvalid();
					}

				});
	}

	private void updateCategoryOneData() {

	}

	private void getRecommandProductList() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid",mPreferencesCommons.getSid());
		paramMap.put("libraryId", mPreferencesCommons.getLibraryId());
		NetworkManager.getInstance(getActivity()).asyncPostRequest(
				APIProtocol.URL_GET_RECOMMEND_PRODUCT, paramMap, null,
				new JSONInterpret() {

					@Override
					public void launchProgress() {

					}

					@Override
					public void interpret(String json) {
						Log.d(TAG, "getRecommandProductList==>interpret...json="+json);
						RecommandProductReponse recommandProductReponse = new Gson().fromJson(json, RecommandProductReponse.class);

						if(recommandProductReponse != null){
							// The hot list is replaced only when parsing yields a response, but
							// MSG_GET_HOT_RECOMMAND_SUCCESS is sent either way;
							// updateRecommandProductData then skips a null list.
							mProductEntities = recommandProductReponse.getData();
						}
						mHandler.sendEmptyMessage(MSG_GET_HOT_RECOMMAND_SUCCESS);


					}

					@Override
					public void cancelProgress() {

					}

					@Override
					public void networkException(NetworkException e) {
						Log.d(TAG, "getRecommandProductList==>networkException...");
						e.printStackTrace();
					}

					@Override
					public void noNetwork() {

					}

					@Override
					public void sidInvalid() {
						((MainUI) getActivity()).mSidInvalid();
					}

				});
	}

	private void updateRecommandProductData() {
		// Pushes the stored list into the adapter that initView created.
		if(mProductEntities != null){
			mHotRecommandAdapter.setDatas(mProductEntities);
		}
	}

	/**
	 * 获取图书馆信息
	 */
	private void getLibraryInfo(String sid) {

		// The sid is the only parameter; a code-0 response with parseable library info is handed
		// to mHandler, which saves it and updates the title.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sid", sid);
		NetworkManager.getInstance(getActivity()).asyncPostRequest(
				APIProtocol.URL_GETLIBRARY_INFO_BY_SID, paramMap, null,
				new JSONInterpret() {
					@Override
					public void launchProgress() {
						LogUtil.d(TAG, "getLibraryInfo launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "getLibraryInfo interpret!!! json : "
								+ json);
						ResponseBean responseBean = JsonUtil
								.getResponseBean(json);
						if (responseBean.getCode() == 0) {
							LibraryInfo mLibraryInfo = LibraryInfo.fromJsonByObj(json);

							if (mLibraryInfo != null) {
								LogUtil.d(TAG,
										"libraryInfo : " + JsonUtil.Object2Json(mLibraryInfo));

								// 写到本地
								mHandler.obtainMessage(
										MSG_ID_VERIFY_LIBRARY_SUCCESS,
										mLibraryInfo).sendToTarget();

							}
						}

					}

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "getLibraryInfo cancelProgress!!!");

					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();

					}

					@Override
					public void noNetwork() {

					}

					@Override
					public void sidInvalid() {
						((MainUI) getActivity()).mSidInvalid();
					}

				});
	}

	/**
	 * @desc: 跳转到详细列表
	 */
	private void toProductList(String categoryId,String categoryName,String categoryType){
		// 分类友盟统计
		YoumengCount.addCategoryCount(getActivity(),
				mPreferencesCommons.getLibraryInfo().getName(),
				categoryName);
		// Category "722" opens ReadingTrainingFirstUI while preferences report a first entry into
		// reading training; every other case opens CategoryDetailUI, which also receives the
		// category name.
		if (mPreferencesCommons.isFirstIntoReadingTraining() && categoryId.equals("722")) {
			Intent intent = new Intent(getActivity(), ReadingTrainingFirstUI.class);
			intent.putExtra("category_id", categoryId);
			intent.putExtra("category_type", categoryType);
			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), CategoryDetailUI.class);
			intent.putExtra("category_id", categoryId);
			intent.putExtra("category_type", categoryType);
			intent.putExtra("category_name", categoryName);
			getActivity().startActivity(intent);
		}
	}

	private CategoryEntity getCategoryEntityByCategoryName(String categoryName){
		// Returns the first entity whose name equals categoryName, or null when the list is null
		// or empty, the name is empty, or nothing matches.
		if(mCategoryOneEntities != null && !mCategoryOneEntities.isEmpty()){
			for (int i=0;i<mCategoryOneEntities.size();i++){
				CategoryEntity entity = mCategoryOneEntities.get(i);
				if(entity != null && !TextUtils.isEmpty(categoryName) && categoryName.equals(entity.getCategoryName())){
					return entity;
				}
			}
		}

		return null;
	}

	private void goToCommonCategoryPage(String categoryName){
		Intent videoIntent = new Intent(getActivity(), CommonCategoryActivity.class);
		CategoryEntity categoryEntity = getCategoryEntityByCategoryName(categoryName);
		// When no entity matches, for example before getCategoryOneData has returned, a new entity
		// carrying only the name is sent so the target screen still gets a category name.
		if(categoryEntity == null){
			categoryEntity = new CategoryEntity();
			categoryEntity.setCategoryName(categoryName);
		}
		videoIntent.putExtra("categoryEntity", categoryEntity);
		getActivity().startActivity(videoIntent);
	}

	@Override
	public void onClick(View v) {
		// Each shortcut reads its category name from string resources and checks getActivity()
		// first; the film shortcut does the same lookup but opens FilmAppreciationActivity.
		switch (v.getId()){
			case R.id.iv_search:
				startActivity(new Intent(getActivity(), SearchCourseUI.class));
				break;
			case R.id.layout_video_classroom:
				if(getActivity() != null){
					goToCommonCategoryPage(getActivity().getResources().getString(R.string.spkt));
				}
				break;
			case R.id.layout_question_bank:
				if(getActivity() != null){
					goToCommonCategoryPage(getActivity().getResources().getString(R.string.zstk));
				}
				break;
			case R.id.layout_film_appreciation:
				//电影
				if(getActivity() != null){
					Intent videoIntent = new Intent(getActivity(), FilmAppreciationActivity.class);
					CategoryEntity categoryEntity = getCategoryEntityByCategoryName(getActivity().getResources().getString(R.string.yssx));
					if(categoryEntity == null){
						categoryEntity = new CategoryEntity();
						categoryEntity.setCategoryName(getActivity().getResources().getString(R.string.yssx));
					}
					videoIntent.putExtra("categoryEntity", categoryEntity);
					getActivity().startActivity(videoIntent);
				}
				break;
			case R.id.layout_interest_listen:
				if(getActivity() != null){
					goToCommonCategoryPage(getActivity().getResources().getString(R.string.qwtt));
				}
				break;
			case R.id.layout_audio_classroom:
				//语频
				if(getActivity() != null){
					goToCommonCategoryPage(getActivity().getResources().getString(R.string.ypkt));
				}
				break;
			case R.id.layout_bilingual_reading:
				if(getActivity() != null){
					goToCommonCategoryPage(getActivity().getResources().getString(R.string.syyd));
				}
				break;
			case R.id.layout_read_training:
				if(getActivity() != null){
					goToCommonCategoryPage(getActivity().getResources().getString(R.string.ydxl));
				}
				break;
			// Falls through: both "more" links open MoreResourceActivity.
			case R.id.layout_more_resources:
			case R.id.layout_more_course:
				Intent intent = new Intent(getActivity(),MoreResourceActivity.class);
				getActivity().startActivity(intent);
				break;

		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The database insert thread is interrupted if it is still running; shutdown stops new
		// downloads from being queued but lets tasks already queued run.
		if (null != productInsertThread && productInsertThread.isAlive()) {
			productInsertThread.interrupt();
		}
		if (null != mSingleThreadExecutor) {
			mSingleThreadExecutor.shutdown();
		}
		// Clearing all messages ends the banner tick and drops delayed runnables such as the
		// courseware check and the delayed activity finish.
		mHandler.removeCallbacksAndMessages(null);

		// 解注册下载器
		if (mRefreshReceiver != null) {
			// Receivers are unregistered from the same activity they were registered on in
			// registerRefreshBroadcast.
			getActivity().unregisterReceiver(mRefreshReceiver);
		}
		// 解注册网络监听
		if (mNetChangeReceiver != null) {
			getActivity().unregisterReceiver(mNetChangeReceiver);
		}

		if(mHomeKeyReceiver != null){
			getActivity().unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * @desc: 系统HOME键事件监听，获取每日推荐内容
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver {
		/**
		 * Key and values of the reason extra carried by ACTION_CLOSE_SYSTEM_DIALOGS; only the
		 * home-key reason triggers any work.
		 */
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive: action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				LogUtil.d(TAG, "reason: " + reason);

				// A short Home press uploads collected behavior data and fetches the daily
				// recommendation again; the other reasons are only logged.
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					// 短按Home键
					LogUtil.d(TAG, "homekey");
					ReportAgent.tryUploadDataAsync(getActivity());
					// 重新获取每日推荐内容
					getRecommenList();

				} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
					LogUtil.d(TAG, "long press home key or activity switch");

				} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
					LogUtil.d(TAG, "lock");
				} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
					LogUtil.d(TAG, "assist");
				}
			}
		}
	}

	/**
	 * @desc: wifi和移动网络监听
	 */
	public class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Wi-Fi is checked before mobile, so when both are connected only the Wi-Fi toast
			// appears and refreshRecomAdAccount runs once.
			ConnectivityManager connectManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetInfo = connectManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				ToastFactory.showToast(getActivity(), "wifi已连接");
				refreshRecomAdAccount();
			} else if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
				refreshRecomAdAccount();
				ToastFactory.showToast(getActivity(), "移动网络已连接");
			}
            // 获取产品分类列表数据
            postProductListData();
		}

	}

	/**
	 * @desc: 下载器动态更新课程页面数据
	 */
	private class DowlondRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Message msg = Message.obtain();
				IxleriaKnowledgeUpdateLibBean downLoadFinishBean = (IxleriaKnowledgeUpdateLibBean) intent
						.getSerializableExtra("content_flag");

				// The downloaded item arrives under "content_flag" and its state under
				// "state_flag", which defaults to BROADCASTRESULTLIB.DEFAULT; only non-M3U8 items
				// whose state is FINISH are forwarded to mHandler as MSG_ID_DOWNLOAD_FINISH.
				if (!VIDEODOWNLOADLIBTYPE.M3U8.value
						.equals(downLoadFinishBean.getKnowledge_type())) {
					int resultMsg = intent.getIntExtra("state_flag",
							BROADCASTRESULTLIB.DEFAULT.value);
					if (resultMsg == BROADCASTRESULTLIB.FINISH.value) {
						msg.what = MSG_ID_DOWNLOAD_FINISH;
						msg.obj = downLoadFinishBean;
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

}

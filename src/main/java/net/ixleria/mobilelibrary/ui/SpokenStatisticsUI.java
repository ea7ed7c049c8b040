/*
 * Shows how many spoken-practice items of one exam already carry a recording, as a clickable grid
 * and a two-slice pie chart. The item list comes from the local database, or from a network
 * request when the database has none. Loading results, dialog changes and toasts go through
 * mHandler, whose success message builds the grid adapter, then computes the recorded share and
 * then draws the chart from it. Tapping an item opens SpokenUI with request code 8002, and
 * returning from it repeats the whole load.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.SpokenStatisticsGridViewAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ChartProp;
import net.ixleria.mobilelibrary.widget.ChartView;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class SpokenStatisticsUI extends BaseActivity {

	private Knowledge knowledge;
	private String categoryId;
	private String productId;
	/**
	 * Holds the items behind the grid and the statistics; it is replaced on each load and is
	 * non-empty whenever the success message is sent.
	 */
	private ArrayList<SpokenData> spokenDataList;
	private RelativeLayout spoken_statis_top_ll;
	private RelativeLayout spoken_statis_buttom_rl;
	private View divided_view;
	private GridView gridView;
	private TextView titleView;
	/** 图 */
	private ChartView pieview;
	/**
	 * Index 0 holds the recorded share and index 1 the rest, both rounded to two decimals; filled
	 * by initPercent before initPieView reads them.
	 */
	private float[] rates = new float[2];

	private int hasRecord;
	private int noRecord;
	
	private TextView describe_textview;
	private LinearLayout chartview_container;

	/**
	 * Slice colours in the same order as rates: recorded first, then unrecorded.
	 */
	private int[] color = { R.color.spoken_statistics_answered,
			R.color.spoken_statistics_unanswered };
	
	public static final int MSG_ID_GET_SPOKEN_SUCCESS = 1;
	public static final int MSG_ID_GET_SPOKEN_FAILED = 2;

	public void showLoadingDialog() {
		mHandler.sendEmptyMessage(Constants.MSG_ID_SHOW_DIALOG);
	}

	public void dismissLoadingDialog() {
		mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
	}

	/**
	 * Only messages queued here touch the views, so a load, whether from the database or the
	 * network callback, updates the screen through this switch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_ID_SHOW_DIALOG:// 显示加载框
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:// 关闭加载框
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:// 提示消息
				ToastFactory.showToast(SpokenStatisticsUI.this, String.valueOf(msg.obj));
				break;
			case MSG_ID_GET_SPOKEN_SUCCESS:
				spoken_statis_top_ll.setVisibility(View.VISIBLE);
				divided_view.setVisibility(View.VISIBLE);
				spoken_statis_buttom_rl.setVisibility(View.VISIBLE);
				// A new adapter is built on every success, so a reload after SpokenUI returns
				// shows the current list.
				SpokenStatisticsGridViewAdapter adapter = new SpokenStatisticsGridViewAdapter(SpokenStatisticsUI.this, spokenDataList, knowledge);
				adapter.setOnClickListener(new ItemOnclickListener() {
					
					@Override
					public void click(int position, Object obj) {
						Intent intent = new Intent(SpokenStatisticsUI.this,SpokenUI.class);
						intent.putExtra("knowledge", knowledge);
						intent.putExtra("categoryId", categoryId);
						intent.putExtra("productId", productId);
						// The tapped grid position is passed as the starting index inside the same
						// item list that SpokenUI loads for this knowledge.
						intent.putExtra("index", position);
						startActivityForResult(intent, 8002);
					}
				});
				gridView.setAdapter(adapter);
				// initPercent must run first because initPieView and the description text read
				// rates and hasRecord.
				initPercent();
				initPieView();
				dismissLoadingDialog();
				break;
			
			case MSG_ID_GET_SPOKEN_FAILED:
				ToastFactory.showToast(SpokenStatisticsUI.this, "数据获取失败");
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spoken_statistics_ui);
		findView();
		initData();
	}

	public void findView() {
		describe_textview = (TextView) findViewById(R.id.describe_textview);
		spoken_statis_top_ll = (RelativeLayout) findViewById(R.id.spoken_statis_top_ll); 
		spoken_statis_buttom_rl = (RelativeLayout) findViewById(R.id.spoken_statis_buttom_rl);
		divided_view = findViewById(R.id.divided_view);
		titleView = (TextView) findViewById(R.id.title_textview);
		chartview_container = (LinearLayout) findViewById(R.id.chartview_container);
		gridView = (GridView) findViewById(R.id.statistics_gridview);
	}

	public void initData() {
		knowledge = (Knowledge) getIntent().getSerializableExtra("knowledge");
		// The extra keys are spelled as the sending screen writes them; a different spelling would
		// leave the id null.
		categoryId = getIntent().getStringExtra("knowledeg_detail_category_id");
		productId =  getIntent().getStringExtra("knowledeg_detail_product_id");
		titleView.setText(knowledge.getName());
		getData();
	}

	/**
	 * The database copy is preferred; only a null or empty result triggers the network request.
	 */
	public void getData() {
		spokenDataList = mDatabaseCenter.getSpokenControl().getSpokenDataList(String.valueOf(knowledge.getExamId()));
		if (spokenDataList == null || spokenDataList.size() <= 0) {		
			getSpokenData();	
		}else{
			mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_SUCCESS);
		}
		
	}
	private void getSpokenData() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("id", String.valueOf(knowledge.getExamId()));
        NetworkManager.getInstance(this).asyncPostRequest(
        		APIProtocol.URL_GET_SPOKEN_DATA, 
				paramMap, 
				null,
				new JSONInterpret() {
					@Override
					public void launchProgress() {
						LogUtil.d(TAG, "getSpokenData launchProgress!!!");
						showLoadingDialog();
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "getSpokenData interpret!!! json : "+ json);
						ResponseBean responseBean = JsonUtil.getResponseBean(json);
						// A response code of 0 counts as success; any other code posts the failure
						// toast.
						if (responseBean.getCode() == 0) {// 成功
							spokenDataList = SpokenData.fromJson(json);
							// An empty or null parsed list sends no message, so the statistics
							// views keep their hidden state.
							if(spokenDataList != null && spokenDataList.size() > 0){
								mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_SUCCESS);
							}
						} else {
							mHandler.sendEmptyMessage(MSG_ID_GET_SPOKEN_FAILED);
						}
					}

					@Override
					public void cancelProgress() {
						// Closes the loading dialog opened in launchProgress once the request
						// finishes.
						dismissLoadingDialog();
						LogUtil.d(TAG, "getKnowledgeList cancelProgress!!!");
					}

					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						// Puts the network-error text into the loading dialog, then queues a close
						// message right after it.
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG,
								getString(R.string.network_error))
								.sendToTarget();
						dismissLoadingDialog();
					}

					@Override
					public void sidInvalid() {
					}

					@Override
					public void noNetwork() {
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG,
								getString(R.string.no_network)).sendToTarget();
						dismissLoadingDialog();
					}

				});	
		
		}

	/**
	 * Sizes the chart from the screen: with a 1080 by 1920 display the radius is 1080 / 3.5 = 308,
	 * the centre x is 3 * 308 / 2.2 = 420 and the centre y is 1920 / 3.5 = 548 minus 50, giving
	 * 498.
	 */
	public void initPieView() {
		pieview = new ChartView(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int mRadius = (int) (dm.widthPixels / 3.5);
		int mRadiusY = (int) (dm.heightPixels / 3.5);// 原点y坐标
		
		pieview.setAntiAlias(true);
		pieview.setR( mRadius );
		pieview.setStartAngle(60);
		pieview.setDrawType(1);
		
		float roteX = (float) (3*mRadius/2.2);// 原点的x坐标
		pieview.setCenter(new Point( (int)roteX, mRadiusY-50));
		pieview.setWizardLineLength(20);
		// One chart part is asked for per colour, and the index check below keeps any extra parts
		// away from the two-element arrays.
		ArrayList<ChartProp> acps = pieview.createCharts(color.length);
		int size = acps.size();
		for (int i = 0; i < size; i++) {
			if (i < color.length) {
				ChartProp chartProp = acps.get(i);
				chartProp.setColor(getResources().getColor(color[i]));
				chartProp.setPercent(rates[i]);
				// Labels show whole percentages, so a rate of 0.67 reads 67%.
				chartProp.setName( Math.round(rates[i]*100)+"%");
			}
		}
		// Clearing first keeps a reload from stacking a second chart under the first.
		chartview_container.removeAllViews();
		chartview_container.addView(pieview);
		describe_textview.setText(String.format("您已经做了%d道题，占总题数的%d",hasRecord,Math.round(rates[0]*100))+"%");
	}

	/**
	 * Requires a non-empty spokenDataList; only a record_flag of exactly 1 counts as recorded, and
	 * every other value falls into noRecord.
	 */
	protected void initPercent() {

		hasRecord = 0;
		noRecord = 0;
		for (int i = 0; i < spokenDataList.size(); i++) {
			if (spokenDataList.get(i).getRecord_flag() == 1) {
				hasRecord++;
			} else {
				noRecord++;
			}
		}
		// Rounds the recorded share to two places: 2 recorded out of 3 gives 0.6667 * 100 = 66.67,
		// rounded to 67, then 0.67.
		rates[0] = (float) (Math.round((float) hasRecord / spokenDataList.size() * 100)) / 100;
		// The second slice is the remainder, so both slices always sum to 1.
		rates[1] = 1 - rates[0];
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from SpokenUI, whatever its result code, reloads the list so new recordings
		// appear in the grid and chart.
		if(8002 == requestCode){
			this.getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Lets the grid adapter report a tap by position together with an object of its choice.
	 */
	public interface ItemOnclickListener{
		void click(int position,Object obj);
	}
}

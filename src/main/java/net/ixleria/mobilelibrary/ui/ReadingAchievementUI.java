/*
 * Shows a pie chart of how one product's reading records split between reads within a
 * category-dependent time limit, longer reads, and knowledge points not read at all. onCreate
 * finds the views, then init reads the product and total knowledge count from the launching
 * intent, picks the time divider and labels, and starts an asynchronous record request. The
 * network callback keeps only records whose product id matches, then posts a result code to
 * mHandler. On success the handler counts the records against the divider, builds the percentages
 * and fills the chart, buttons and bottom hint. mCurRecords and the two counters are state shared
 * by these steps.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.Record;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.TimeUtil;
import net.ixleria.mobilelibrary.widget.ChartProp;
import net.ixleria.mobilelibrary.widget.ChartView;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 我的阅读成就表
 */
public class ReadingAchievementUI extends BaseActivity{
    private RelativeLayout mLayoutTitle;    // 标题栏
    private RelativeLayout mLayoutContent;  // 内容
    private Button mBtnLessDivider;          // 少于时间
    private Button mBtnMoreDivider;          // 多于时间
    private Button mBtnNoReadDivider;        // 未读内容
    private ChartView mChartView;
    private TextView mTextBottomHint;

    /**
     * Legend labels for the three slices, set in init only when the divider is exactly 3, 5 or 8
     * minutes in milliseconds.
     */
    private String[] names;
    /**
     * Records of the current product added by the network callback in response order, so index 0
     * is the first matching record.
     */
    private ArrayList<Record> mCurRecords = new ArrayList<Record>();
    /**
     * Slice colours by index: within the divider, over the divider, unread; the same order as the
     * percent array.
     */
    private int[] color = new int[]{ R.color.reading_achievement_less_three_min,
                                      R.color.reading_achievement_more_three_min,
                                      R.color.gray_light };

    private Product mProduct;
    private int mTotalKnowledgeNum;     // 总知识点
    /**
     * Both counters are incremented by generatePercent and never reset, so each call adds to
     * earlier counts.
     */
    private int mLessDividerNum = 0;     // 分钟以下 知识点个数
    private int mMoreDividerNum = 0;     // 分钟以上 知识点个数
    /**
     * Boundary in milliseconds between short and long reads, taken from the product's
     * sub-category; the buttons show it divided by 60000 as whole minutes.
     */
    private long mTimeDivider;          // 时间段划分，根据分类划分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_achievement_ui);

        findView();
    }

    /**
     * 查找布局中所有的控件
     */
    private void findView(){
        mTextBottomHint = (TextView) findViewById(R.id.text_bottom_hint);

        mBtnLessDivider = (Button) findViewById(R.id.btn_less_divider);
        mBtnMoreDivider = (Button) findViewById(R.id.btn_more_divider);
        mBtnNoReadDivider = (Button) findViewById(R.id.btn_no_read_divider);

        mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);

        mChartView = (ChartView) findViewById(R.id.chart_view);

        mLayoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        // The pre-draw listener returns true, which lets each draw pass go ahead unchanged.
        ViewTreeObserver vto = mLayoutTitle.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                return true;
            }
        });

        // init runs only after every view is found, because the handler it triggers writes to
        // these views.
        init();
    }

    /**
     * 初始化，获取上一页面传过来的数据
     */
    private void init(){
        // mProduct is dereferenced just below, and a missing count defaults to 0, which makes
        // every percentage 0.
        mProduct = (Product)getIntent().getSerializableExtra("reading_achievement_product_obj");
        mTotalKnowledgeNum = getIntent().getIntExtra("reading_achievement_total_knowledge_num", 0);

        mTimeDivider = TimeUtil.getReadingTrainingDivider(mProduct.getSubCategoryId());
        // Compares against 3, 5 and 8 minutes in milliseconds, e.g. 3 * 60 * 1000 = 180000.
        if(mTimeDivider == 3 * 60 * 1000){
            names = new String[]{"少于3分钟", "多于3分钟", "未读"};
        }else if(mTimeDivider == 5 * 60 * 1000){
            names = new String[]{"少于5分钟", "多于5分钟", "未读"};
        }else if(mTimeDivider == 8 * 60 * 1000){
            names = new String[]{"少于8分钟", "多于8分钟", "未读"};
        }

        // The request starts last, after mProduct and mTimeDivider are set, since the callback and
        // handler read both.
        getRecordList();
    }

    /**
     * 初始化饼图
     * @param percent 各部分所占百分比
     */
    private void initPieChart(float[] percent){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Radius is a quarter of the screen width, so the pie spans half the width; e.g. 1080 px
        // wide gives radius 270.
        int mRadius = dm.widthPixels / 4;

        mChartView.setAntiAlias(true);

        mChartView.setR(mRadius);
        mChartView.setStartAngle(60);       // 设置饼图的开始角度
        mChartView.setDrawType(1);   // 设置饼图的样式
        mChartView.setWizardLineLength(20);   // 设置饼图连接线的长度


        // One chart part per colour; the loop also stops at color.length if more parts come back.
        ArrayList<ChartProp> acps = mChartView.createCharts(color.length);

        int size = acps.size();
        for (int i = 0; i < size; i++) {
            if (i >= color.length){
                break;
            }
            ChartProp chartProp = acps.get(i);
            chartProp.setColor(getResources().getColor(color[i]));
            chartProp.setPercent(percent[i]);
            // The label truncates the share to a whole percent, e.g. 0.25 becomes 25%.
            chartProp.setName((int)(percent[i] * 100) + "%");
        }

        // Button text takes the divider in whole minutes and the count, e.g. 300000 ms gives 5.
        mBtnLessDivider.setText(getString(R.string.reading_achievement_text_less_divider,
                                  (int)mTimeDivider / 60000, mLessDividerNum));
        mBtnMoreDivider.setText(getString(R.string.reading_achievement_text_more_divider,
                                  (int)mTimeDivider / 60000, mMoreDividerNum));
        // Unread count is the total minus both read counts, e.g. 20 total, 6 short and 4 long
        // gives 10.
        mBtnNoReadDivider.setText(getString(R.string.reading_achievement_text_no_read_divider,
                                    mTotalKnowledgeNum - (mLessDividerNum + mMoreDividerNum)));

        // The hint joins the total, average and first-record time strings, all computed from
        // mCurRecords.
        mTextBottomHint.setText(getString(R.string.reading_achievement_bottom_hint, generateTotalUseTime(),
                                            generateAverageUseTime(), generateLastUserTime()));
    }

    protected static final int MSG_ID_GET_RECORD_SUCCESS = 1;//获取记录成功的消息码
    protected static final int MSG_ID_GET_RECORD_FAILED = 2;
    protected static final int MSG_ID_EMPTY = 3;//为空的消息码
    /**
     * Codes 1 to 3 come from getRecordList; the others are shared constants for toast and dialog
     * work posted by the callbacks.
     */
    protected Handler mHandler = new Handler(){


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_ID_GET_RECORD_SUCCESS:
                    // Dismissal is queued as its own message, so it runs after the current message
                    // finishes.
                    if(mDialog.isShowing()){
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);

                    }
                    // Counting and chart setup happen only here, and the content layout becomes
                    // visible only after they are done.
                    initPieChart(generatePercent(mTotalKnowledgeNum));
                    mLayoutContent.setVisibility(View.VISIBLE);
                    break;
                case MSG_ID_GET_RECORD_FAILED:
                    // Removes any further queued failure messages so only one toast is shown for
                    // them.
                    removeMessages(msg.what);
                    // Uses the message text when given, such as the network-error or no-network
                    // string, otherwise the generic load-failed string, as for a nonzero response
                    // code.
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, msg.obj == null ? getString(R.string.load_failed) : (String) msg.obj).sendToTarget();
                    if(mDialog.isShowing()){
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);

                    }
                    break;
                // Sent when the response succeeds but holds no records at all; the content layout
                // stays hidden.
                case MSG_ID_EMPTY:
                    obtainMessage(Constants.MSG_ID_SHOW_TOAST, getString(R.string.readingachievment_nodata))
                            .sendToTarget();
                    if(mDialog.isShowing()){
                        mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);

                    }
                    break;
                case Constants.MSG_ID_SHOW_TOAST:    // 显示提示

                    ToastFactory.showToast(mContext, String.valueOf(msg.obj));

                    break;
                case Constants.MSG_ID_SHOW_DIALOG:    // 显示加载框

                    mDialog.show((String) msg.obj);

                    break;
                case Constants.MSG_ID_DISMISS_DIALOG:    // 关闭加载框

                    mDialog.dismiss();

                    break;



                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };


    /**
     * 获取阅读记录列表
     *
     */
    protected void getRecordList() {

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile_id", mPreferencesCommons.getLibraryId());

        paramMap.put("category_pids","722");
        paramMap.put("sid", mPreferencesCommons.getSid());

        // Every callback reports through mHandler rather than updating views itself.
        NetworkManager.getInstance(mContext).asyncPostRequest(APIProtocol.URL_GET_RECORD, paramMap, null, new JSONInterpret() {

            @Override
            public void launchProgress() {
                mHandler.obtainMessage(Constants.MSG_ID_SHOW_DIALOG, getString(R.string.loading)).sendToTarget();
                LogUtil.d(TAG, "getRecordList launchProgress!!!");
            }

            @Override
            public void interpret(String json) {
                LogUtil.d(TAG, "getRecordList interpret!!! json : " + json);

                ResponseBean responseBean = JsonUtil.getResponseBean(json);
                // Code 0 is success; any other code posts a failure with no text, so the generic
                // load-failed toast appears.
                if(responseBean.getCode() == 0){
                    ArrayList<Record> records = Record.fromJsonByObjToArrayList(json);
                    if(records != null && records.size() > 0){
                        for(Record record : records){
                            // Compares the record's product id string with the current product's
                            // id converted to a string.
                            if(record.getLib_product_id().equals(String.valueOf(mProduct.getId()))){

                                LogUtil.d(TAG, record.getKnowledge().getName());
                                mCurRecords.add(record);
                            }
                        }

                        // Posted even when no record matched the product; counts are then zero and
                        // the time strings fall back to 0秒.
                        mHandler.sendEmptyMessage(MSG_ID_GET_RECORD_SUCCESS);
                    }else{
                        mHandler.sendEmptyMessage(MSG_ID_EMPTY);
                    }
                }else{
                    mHandler.sendEmptyMessage(MSG_ID_GET_RECORD_FAILED);
                }
            }

            @Override
            public void cancelProgress() {
                LogUtil.d(TAG, "getRecordList cancelProgress!!!");
            }

            @Override
            public void networkException(NetworkException e) {
                e.printStackTrace();
                // Carries its own text, so the handler shows the network-error message instead of
                // the generic one.
                mHandler.obtainMessage(MSG_ID_GET_RECORD_FAILED, getString(R.string.network_error)).sendToTarget();
            }

            @Override
            public void noNetwork() {
                mHandler.obtainMessage(MSG_ID_GET_RECORD_FAILED, getString(R.string.no_network)).sendToTarget();
            }

            @Override
            public void sidInvalid() {

            }
        });
    }

    /**
     * 根据所有知识点个数，生成相应百分比
     * @param totalNum 知识点个数
     * @return 百分比数组
     */
    private float[] generatePercent(int totalNum){
        // A consume time at or below the divider counts as short, otherwise long; with a 180000 ms
        // divider, 180000 is short and 180001 is long.
        for(Record record : mCurRecords){
            LogUtil.d(TAG, "time : " + record.getConsume_time() + ", divider : " + mTimeDivider);
            if(record.getConsume_time() <= mTimeDivider) {
                mLessDividerNum++;
            }else{
                mMoreDividerNum++;
            }
        }

        // Each share is rounded to two decimals, and the unread share is 1 minus the two read
        // shares; 20 total, 6 short and 4 long give 0.3, 0.2 and 0.5. A zero total returns all
        // zeros, avoiding a division by zero.
        return totalNum != 0 ? new float[]{ generatePercent((float)mLessDividerNum / (float)totalNum),
                                           generatePercent((float)mMoreDividerNum / (float)totalNum),
                                           generatePercent((float)1 - ((float)mLessDividerNum / (float)totalNum
                                                + (float)mMoreDividerNum / (float)totalNum))}
                             : new float[]{0, 0, 0};
    }

    /**
     * 生成阅读总时长
     */
    private String generateTotalUseTime(){
        long totalTime = 0;
        for(Record record : mCurRecords){
            totalTime += record.getConsume_time();
        }

        // Sums every kept record's consume time and strips the word 用时 from the formatted string.
        return TimeUtil.generateConsumeTimeStr(mContext, totalTime).replace("用时", "");
    }

    /**
     * 生成平均阅读时长
     */
    private String generateAverageUseTime(){
        long totalTime = 0;
        for(Record record : mCurRecords){
            totalTime += record.getConsume_time();
        }

        // Average is integer division of the total by the record count, e.g. 7000 ms over 2
        // records gives 3500; with no records it returns 0秒.
        return mCurRecords.size() > 0 ? TimeUtil.generateConsumeTimeStr(mContext, totalTime / mCurRecords.size()).replace("用时", "")
                : "0秒";
    }

    /**
     * 生成上次阅读时长
     */
    public String generateLastUserTime(){
        String s;
        if(mCurRecords.size() > 0){
            // Uses the first kept record in response order.
            long lastTime = mCurRecords.get(0).getConsume_time();
            s = TimeUtil.generateConsumeTimeStr(mContext, lastTime).replace("用时", "");
        }else{
            s = "0秒";
        }

        return s;
    }

    /**
     * 生成百分比，保留两位小数
     */
    private float generatePercent(float percent){
        // Locale.US gives a dot separator so Float.parseFloat can read the text back; 0.333
        // formats as .33 and parses as 0.33.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return Float.parseFloat(df.format(percent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-showing loading dialog when the activity is destroyed, e.g. while the
        // request is still running.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}

/*
 * Collects app-wide constants: broadcast action strings, analytics event names, type codes held as
 * strings, activity request codes, Handler message IDs, and login and expiry states. Two helpers
 * open BaseWebViewUI. They turn string resource IDs into the title and URL extras, stored under
 * IntentKey names.
 */
package net.ixleria.mobilelibrary.common;

import android.content.Context;
import android.content.Intent;

import net.ixleria.mobilelibrary.ui.BaseWebViewUI;

public class Constants {

	public static final String STR_EMPTY = "";
	/**
	 * Full action strings; a receiver must register for the exact value to get the broadcast.
	 */
	public static final String RESET_PASSWORD_SUCCESS_ACTION = "net.ixleria.mobilelibrary.RESET_PASSWORD_SUCCESS_ACTION";
    
	/**
	 * The string values, not the constant names, are the identifiers that get reported.
	 */
	public static final String YM_CLICK_RATE = "click_rate";//列表点击率 
	public static final String YM_CLICK_RATE_CATE = "click_rate_category";//首页分类点击率 
	public static final String YM_NUMBER_OF_STARTS = "number_of_starts";//启动次数  
	public static final String YM_USING_LENGTH = "using_the_length";//使用时长
	public static final String YM_ADDUSER = "adduser";//新登录用户
	public static final String YM_ACTIVEUSER = "activeuser";//活跃用户数量
	public static final String YM_DOWNLOADS = "downloads";//下载数量
	
	
	
	public static final String ASSET_HTML_MODEL = "app.zip";

	/**
	 * Type codes are strings, so callers must compare them with equals. The knowledge types use
	 * "0" for video, while the category types use "0" for not-exam.
	 */
	public static final String CATEGORY_TYPE_EXAM     = "1"; //考试类型
	public static final String CATEGORY_TYPE_NOT_EXAM = "0";

	public static final String KNOWLEDGE_TYPE_EXAM   = "3";
	public static final String KNOWLEDGE_TYPE_VEDIO  = "0";
	public static final String KNOWLEDGE_TYPE_NORMAL = "-1";


	/**
	 * Activity request codes; 8001 to 8004 form the spoken group, and each code must stay distinct
	 * from the others handled by the same activity.
	 */
	public static final int REQ_CODE_ADD_SUBSCRIPTION = 3001;
	public static final int SPOKEN_PRODUCT_STYLEONE_REQUESTCODE = 8002;
	public static final int SPOKEN_PRODUCT_STYLETWO_REQUESTCODE = 8003;
	public static final int SPOKEN_PRODUCT_STYLETHREE_REQUESTCODE = 8004;
    public static final int SPOKEN_STATISTICS_REQUESTCODE = 8001; //口语能力统计request_code;

	public static final int TIME_EXIT_APP = 5000;

	/**
	 * Shares the value 1000 with REQ_CODE_PLAY_VIDEO, which does not clash because notification
	 * IDs and request codes are separate spaces.
	 */
	public static final int UPDATE_NOTIFICATION_ID = 1000;

	/**
	 * The values start at 1, so 0 matches none of these states.
	 */
	public static final int IS_LIBEXPIRE_TRUE = 1;
	public static final int IS_LIBEXPIRE_FALSE = 2;
	public static final int IS_LIBEXPIRE_FAULT = 3;

	public static final int REQ_CODE_PLAY_VIDEO  = 1000;

	public static final int REQ_CODE_VIEW_DETAIL = 1001;

	public static final String ACTION_TYPE_ADD_COLLECTION = "net.ixleria.mobilelibrary.add.collection";

	public static final String ACTION_TYPE_ADD_COLLECTION_RESULT = "net.ixleria.mobilelibrary.add.collection.result";

	public static final String ACTION_TYPE_CANCEL_COLLECTION = "net.ixleria.mobilelibrary.cancel.collection";

	public static final String ACTION_TYPE_CANCEL_COLLECTION_RESULT = "net.ixleria.mobilelibrary.cancel.collection.result";

	public static final String ACTION_TYPE_DOWNLOAD_NET_CHANGE = "net.ixleria.mobilelibrary.download.state.net.change";





	/**
	 * Handler message IDs run from 2001 to 2012 and from 2020 to 2025. A new ID sent through the
	 * same Handler must not reuse one of them.
	 */
	public static final int    MSG_ID_SHOW_DIALOG             = 2001;
	public static final int    MSG_ID_DISMISS_DIALOG          = 2002;
	public static final int    MSG_ID_SHOW_PROGRESS_LAYOUT    = 2003;
	public static final int    MSG_ID_HIDE_PROGRESS_LAYOUT    = 2004;
	public static final int    MSG_ID_SHOW_TOAST              = 2005;
	public static final int    MSG_ID_GET_DATA_SUCCESS        = 2006;
	public static final int    MSG_ID_GET_DATA_FAILED         = 2007;
	public static final int    MSG_ID_DEL_DATA_SUCCESS        = 2008;
	public static final int    MSG_ID_DEL_DATA_FAILED         = 2009;
	public static final int    MSG_ID_DATA_EMPTY              = 2010; //数据为空
	public static final int    MSG_ID_MOBILE_SID_INVALID      = 2011; //  getMobileSid 返回 异常 errorCode
	public static final int    MSG_ID_SHOW_REGISTER_DIALOG    = 2012; //显示已经注册过,并引导登录的dialog;
	public static final int    MSG_COURSEWARE_DOWNLOAD_DATA        = 2020;//获取课件下载数据
	public static final int    MSG_COURSEWARE_DOWNLOAD_SUCCESS        = 2021;//课件下载完成
    public static final int    MSG_COURSEWARE_DOWNLOAD_FAILED        = 2022;//课件下载失败
    public static final int    MSG_COURSEWARE_DOWNLOAD_PROGRESS        = 2023;//课件下载进度
    public static final int MSG_GET_SMS_CODE = 2024;
    public static final int MSG_GET_SMS_CODE_CLOCK = 2025;
    
    public static final String PERMISSION_NOTICE = "permission_notice";//授权提示
    
    
	public static final int TPYE_BORROW_LOGIN_DEFAULT = 0;
	public static final int TPYE_BORROW_LOGIN_JOIN    = 1;
	public static final int TPYE_BORROW_LOGIN_LEAD    = 2;


	public static final  String  TIME_REFRESH_REC  = "TIME_REFRESH_REC";

    /**
     * Exam type codes "1" to "3" overlap in value with the other type codes, so the field they
     * came from decides their meaning.
     */
    public static final String EXAM_TYPE_LISTEN = "1";
    public static final String EXAM_TYPE_GRAM = "2";
    public static final String EXAM_TYPE_SPOKEN = "3";


	/**
	 * Resolves both string resources at call time, so a bad ID throws Resources.NotFoundException
	 * before any activity starts. No flag extra is added, so the receiver sees whatever default it
	 * reads.
	 */
	public static void startWebView(Context context, int title, int url){
		Intent intent = new Intent(context, BaseWebViewUI.class);
		intent.putExtra(IntentKey.BASE_WEBVIEW_TITLE, context.getResources().getString(title));
		intent.putExtra(IntentKey.BASE_WEBVIEW_URL, context.getResources().getString(url));
		context.startActivity(intent);
	}


	/**
	 * Same launch, but it also stores isNeedFix as a boolean extra. The Context must be able to
	 * start activities directly, because neither helper adds FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void startWebView(Context context, int title, int url, boolean isNeedFix){
		Intent intent = new Intent(context, BaseWebViewUI.class);
		intent.putExtra(IntentKey.BASE_WEBVIEW_TITLE, context.getResources().getString(title));
		intent.putExtra(IntentKey.BASE_WEBVIEW_URL, context.getResources().getString(url));
		intent.putExtra(IntentKey.BASE_WEBVIEW_FIX_FLAG, isNeedFix);
		context.startActivity(intent);
	}




}

/*
 * Shows one web page in a titled screen, with the title, URL and a zoom flag taken from the
 * launching Intent. init reads the extras and uses the title text to pick which header controls
 * appear, configures the WebView, then loads the URL, so the title also decides later what onClick
 * does. The WebViewClient shows the inherited loading dialog on each page start and closes it on
 * each page finish. findView must run before init, because init writes to the views it looks up.
 */
package net.ixleria.mobilelibrary.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.common.Constants;

public class BaseWebViewUI extends BaseActivity implements View.OnClickListener {
	
	private TextView mTextTitle;
	private ImageView mScanCodeIv;
	private Button mBtnTitleRight;
	private String mTitle;
	private WebView mWebView;
	private String mUrl;
	
	/**
	 * 为true时跳过按屏幕密度的缩放适配
	 */
	private boolean mWebViewFixFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview_ui);
		// The views must be looked up before init, which sets their text and visibility.
		findView();
		init();
	}
	
	private void findView(){
		mWebView = (WebView) findViewById(R.id.webview);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
		mBtnTitleRight.setOnClickListener(this);
		mScanCodeIv = (ImageView) findViewById(R.id.iv_scan_code);
		mScanCodeIv.setOnClickListener(this);
	}
	
	private void init(){
		// The title is matched below by exact string equality against localized resource strings,
		// so the screen's mode depends on the displayed title text, not on a separate key.
		mTitle = getIntent().getStringExtra("base_webview_title");
		mUrl = getIntent().getStringExtra("base_webview_url");
		mWebViewFixFlag = getIntent().getBooleanExtra("base_webview_fix_flag", false);
		LogUtil.d(TAG, "title : " + mTitle);
		LogUtil.d(TAG, "url : " + mUrl);
		// Borrow-info mode shows the right button labelled for the library query page. Scan mode
		// shows it labelled for manual entry. Query-library mode hides the button and shows the
		// scan icon instead. Any other title leaves both controls as the layout defines them.
		if(mTitle.equals(getString(R.string.title_activity_borrow_info))){
			mBtnTitleRight.setText(getString(R.string.title_activity_mobile_query_library));
			mBtnTitleRight.setVisibility(View.VISIBLE);
		}else if(mTitle.equals(getString(R.string.title_activity_scan_code))){
			mBtnTitleRight.setText(getString(R.string.scan_code_manual));
			mBtnTitleRight.setVisibility(View.VISIBLE);
		}else if(mTitle.equals(getString(R.string.title_activity_mobile_query_library))){
			mBtnTitleRight.setText(getString(R.string.title_activity_scan_code));
			mBtnTitleRight.setVisibility(View.GONE);
			mScanCodeIv.setVisibility(View.VISIBLE);
		}
		mTextTitle.setText(mTitle);
		
		// Settings and clients are applied before loadUrl so that the first page load already uses
		// them.
		initWebViewSetting();
		mWebView.loadUrl(mUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting(){
		mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        
        // The density-based zoom is skipped only when the Intent passed base_webview_fix_flag as
        // true.
        if(!mWebViewFixFlag)
        	webViewFix();
        
        mWebView.setWebChromeClient(new WebChromeClient(){
        		public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			};
        });
        
        mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closing here and showing in onPageStarted means every navigation inside the
				// WebView toggles the dialog, not only the first load.
				mDialog.close();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mDialog.show(getString(R.string.loading));
			}
        	
        });
        
        // JavaScript is enabled here, which is still before init calls loadUrl, so scripts run on
        // the first page.
        mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * Maps the screen's densityDpi bucket to a zoom setting. 240 gives ZoomDensity FAR, and 120
	 * gives CLOSE. 160 keeps MEDIUM and sets the initial scale to 170 percent. 320 and every other
	 * value keep MEDIUM with a 150 percent scale. For example, densityDpi 480 falls to the default
	 * branch: scale 150 with MEDIUM zoom.
	 */
	private void webViewFix(){
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch(mDensity){
        case 240:
        	zoomDensity = WebSettings.ZoomDensity.FAR;
        	break;
        case 160:
        	mWebView.setInitialScale(170);
        	break;
        case 120:
        	zoomDensity = WebSettings.ZoomDensity.CLOSE;
        	break;
        case 320:
        	mWebView.setInitialScale(150);
        	break;
        default:
        	mWebView.setInitialScale(150);
        }
        // The zoom is applied in every case, so the buckets that only set a scale still pass
        // MEDIUM here.
        mWebView.getSettings().setDefaultZoom(zoomDensity);
        mWebView.getSettings().setLoadWithOverviewMode(true);//设置自适应屏幕大小
        
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right button's action depends on the current title. On the profile-edit screen it
		// closes the screen. In borrow-info mode it loads the query page in this same WebView. In
		// query-library mode it opens a new scan screen.
		if(id == R.id.btn_title_right){
			if(mTitle.equals(getString(R.string.title_activity_profile_edit))){
				finish();
			}else if(mTitle.equals(getString(R.string.title_activity_borrow_info))){
				mWebView.loadUrl(getString(R.string.webview_url_mobile_query_library));
			}else if(mTitle.equals(getString(R.string.title_activity_mobile_query_library))){
				Constants.startWebView(BaseWebViewUI.this, 
								   R.string.title_activity_scan_code, 
								   R.string.webview_url_scan_code);
			}else if(mTitle.equals(getString(R.string.title_activity_scan_code))){
				// The button's tag holds the manual-mode state, and a null tag counts as false.
				// The first click loads the manual page and sets the tag to true. The next click
				// goes back in WebView history to the previous page and resets the label and the
				// tag.
				if (mBtnTitleRight.getTag() != null && (Boolean)mBtnTitleRight.getTag()) {
					mBtnTitleRight.setText(getString(R.string.scan_code_manual));
					mWebView.goBack();
					mBtnTitleRight.setTag(false);
				}else {
					mBtnTitleRight.setText("自动扫码");
					mWebView.loadUrl(getString(R.string.webview_url_scan_code_manual));
					mBtnTitleRight.setTag(true);
				}
			}
		}else if(id == R.id.iv_scan_code){
			// The scan icon opens a separate instance of this screen with the scan title and URL
			// resource ids, rather than loading the scan page in place.
			Constants.startWebView(BaseWebViewUI.this, 
					R.string.title_activity_scan_code, 
					R.string.webview_url_scan_code);
		}
	}

}

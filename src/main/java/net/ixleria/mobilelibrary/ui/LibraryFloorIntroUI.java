/*
 * Shows the introduction for one library floor. The id and name come from the launching intent,
 * and the id is posted to the floor-info URL. A successful reply fills a text block and a large
 * image. Callbacks store the reply in fields and post messages to mHandler, which does the view
 * work on the thread that built the activity. The loading dialog opens in launchProgress and is
 * closed both by cancelProgress and at the end of initView.
 */
package net.ixleria.mobilelibrary.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class LibraryFloorIntroUI extends BaseActivity {
	private ImageView mIv_lib_intro;
	private TextView mTv_lib_content;
	/**
	 * Null when the intent has no "floor_id" extra; it is still put into the request map as is.
	 */
	private String floor_id;
	private String picBigUrl;
	/**
	 * Sent only after content and picBigUrl have been stored by the callback.
	 */
	protected static final int MSG_ID_GET_FLOOR_INFO_SUCCESS = 0;// 获取图书馆楼层介绍成功
	private String content;
	private TextView mTitle;
	private String floor_name;
	private TextView mTvIntrodu;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_GET_FLOOR_INFO_SUCCESS:
				initView();
				break;
			case Constants.MSG_ID_SHOW_DIALOG:
				mDialog.show((String) msg.obj);
				break;
			case Constants.MSG_ID_DISMISS_DIALOG:
				mDialog.close();
				break;
			case Constants.MSG_ID_SHOW_TOAST:
				ToastFactory.showToast(mContext, String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_intro_floor_more);
		mIv_lib_intro = (ImageView) findViewById(R.id.iv_libray_floor_more_intro);
		mTv_lib_content = (TextView) findViewById(R.id.library_floor_more_content);
		mTitle = (TextView) findViewById(R.id.title);
		mTvIntrodu = (TextView) findViewById(R.id.tv_introdu);
		// Extras are read with no default, so a missing one comes back as null.
		floor_id = getIntent().getStringExtra("floor_id");
		floor_name = getIntent().getStringExtra("floor_name");
		mTitle.setText(floor_name);
		getFloorInfo();
	}

	protected void initView() {

		// The introduction label is made visible only once data has arrived, so a failed request
		// does not show it.
		mTvIntrodu.setVisibility(View.VISIBLE);
		mTv_lib_content.setText(content);
		// Shows the normal thumbnail while loading and the video thumbnail for an empty URL or a
		// failed load. Images are cached in memory and on disk and decoded as RGB_565, two bytes
		// per pixel instead of four.
		DisplayImageOptions mNormalOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_thumbnail_default_normal)
				.showImageForEmptyUri(R.drawable.bg_thumbnail_default_vedio)
				.showImageOnFail(R.drawable.bg_thumbnail_default_vedio)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(picBigUrl, mIv_lib_intro,
				mNormalOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
		// Closes the dialog through the handler once the views are filled, as well as through
		// cancelProgress.
		mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
	}

	private void getFloorInfo() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("floor_id", floor_id);
		NetworkManager.getInstance(this).asyncPostRequest(
				APIProtocol.URL_GET_FLOOR_INFO, paramMap, null,
				new JSONInterpret() {
					@Override
					public void launchProgress() {
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_DIALOG,
								mContext.getString(R.string.loading))
								.sendToTarget();
						LogUtil.d(TAG, "getFloorInfo launchProgress!!!");
					}

					@Override
					public void interpret(String json) {
						LogUtil.d(TAG, "getFloorInfo interpret!!! json : "
								+ json);
						ResponseBean responseBean = JsonUtil
								.getResponseBean(json);
						// On code 0 both fields are read from the same JSON before the success
						// message, so initView sees them. Any other code toasts load_failed and
						// leaves the page unfilled, with no retry.
						if (responseBean.getCode() == 0) {
							content = JsonUtil.getValue(json, "content");
							picBigUrl = JsonUtil.getValue(json, "picBigUrl");
							LogUtil.d(TAG, "picBigUrl...." + picBigUrl);
							mHandler.sendEmptyMessage(MSG_ID_GET_FLOOR_INFO_SUCCESS);
						} else {
							mHandler.obtainMessage(
									Constants.MSG_ID_SHOW_TOAST,
									getString(R.string.load_failed))
									.sendToTarget();
						}
					}

					@Override
					public void cancelProgress() {
						mHandler.sendEmptyMessage(Constants.MSG_ID_DISMISS_DIALOG);
						LogUtil.d(TAG, "getFloorInfo cancelProgress!!!");
					}

					// A network error, like no network below, only shows a toast, and the page
					// stays empty.
					@Override
					public void networkException(NetworkException e) {
						e.printStackTrace();
						mHandler.obtainMessage(
								Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.network_error))
								.sendToTarget();
					}

					@Override
					public void noNetwork() {
						LogUtil.d(TAG, "getFloorInfo noNetwork!!!");
						mHandler.obtainMessage(Constants.MSG_ID_SHOW_TOAST,
								getString(R.string.no_network)).sendToTarget();
					}

					@Override
					public void sidInvalid() {
						mSidInvalid();
					}
				});
	}
}

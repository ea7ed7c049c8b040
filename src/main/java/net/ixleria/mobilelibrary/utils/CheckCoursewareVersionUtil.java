/*
 * Checks the server for courseware package updates and downloads packages to local storage,
 * reporting outcomes as messages on a Handler the caller supplies. checkCourseWareVersion posts
 * its request asynchronously. When the server lists versions, it sends a dialog message and then
 * the version list. downLoadCourseWareModel fetches one package synchronously and sends progress,
 * success or failure. getDownSavePath builds the .zip target path from CacheConfig's model
 * directory and the version name.
 */
package net.ixleria.mobilelibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.koolearndownlodlib.IxleriaHttpClient;
import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.CourseWareVersion;
import net.ixleria.mobilelibrary.bean.ResponseBean;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.Constants;
import net.ixleria.mobilelibrary.protocol.APIProtocol;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * @Description: 课件版本更新相关
 */
public class CheckCoursewareVersionUtil {
	static final String TAG = CheckCoursewareVersionUtil.class.getSimpleName();
	public static final int REQUEST_SUCCESS = 0;
	public static final int MSG_ID_NO_NEW_VERSION 		= 1000;
	public static final int MSG_ID_IS_NEWEST_VERSION 	= 1001;
	public static final int MSG_ID_HAS_NEW_VERSION 		= 1002;
	public static final int MSG_ID_FORCED_TO_UPDATE 	= 1003;



	public static void checkCourseWareVersion(final Context context, final Handler handler) {

		// No parameters are sent; the map is empty but not null.
		Map<String, String> paramMap = new HashMap<String, String>();
		NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_COURSEWARE_UPDATE, paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				
				LogUtil.d(TAG, "URL_COURSEWARE_UPDATE launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "URL_COURSEWARE_UPDATE interpret!!! json : " + json);
				ResponseBean responseBean = JsonUtil.getResponseBean(json);
				ArrayList<CourseWareVersion> CourVersionList = new ArrayList<CourseWareVersion>();
				// Only code 0 with a non-null, non-empty parsed list produces messages. Any other
				// code, or an empty or null list, sends nothing to the handler.
				if (responseBean.getCode() == REQUEST_SUCCESS) {
					CourVersionList =  CourseWareVersion.fromJsonByObjToArrayList(json);
					if (CourVersionList!=null && CourVersionList.size() > 0) {
						// The dialog message is sent before the list on the same handler, so it is
						// delivered first and the update text shows before the download data is
						// handled.
						Message msg = Message.obtain();
						msg.what = Constants.MSG_ID_SHOW_DIALOG;//开始更新H5模型
						msg.obj = context.getString(R.string.courseware_update);
						handler.sendMessage(msg);

						Message msg2 = Message.obtain();
						msg2.what = Constants.MSG_COURSEWARE_DOWNLOAD_DATA;
						msg2.obj = CourVersionList;
						handler.sendMessage(msg2);
					}

				}

			}

			@Override
			public void cancelProgress() {

				LogUtil.d(TAG, "URL_COURSEWARE_UPDATE cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				canShowToat(handler, context, R.string.network_error);
			}

			@Override
			public void noNetwork() {
				canShowToat(handler,context,R.string.no_network);
			}

			@Override
			public void sidInvalid() {
				
				
			}
		});
	}
	/**
	 * Resolves the string resource id and posts the text as the obj of a MSG_ID_SHOW_TOAST
	 * message.
	 */
	public static void canShowToat(Handler handler, Context context,int msg){
		handler.obtainMessage(Constants.MSG_ID_SHOW_TOAST, context.getString(msg)).sendToTarget();

	}

	/**
	 * 下载对应的html5model包
	 */
	public static void downLoadCourseWareModel(String urlPath,String savePath,Handler handler){

		// Runs synchronously, so it must be called off the main thread. Only an HTTP 200 response
		// writes a file; any other ends in the failure message 2022.
		HttpClient httpClient = IxleriaHttpClient.getHttpClient();
		InputStream is =null;
		FileOutputStream fos =null;
		File file = null;
		try {
			HttpGet httpGet = new HttpGet(urlPath);
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == statusCode){
				HttpEntity entity = response.getEntity();
				// getContentLength gives a negative value when the server sends no length; that
				// case is finished after the loop.
				long length = entity.getContentLength();
				is = entity.getContent();
				// The save directory is created with any missing parents before the target file is
				// resolved inside it.
				File files = new File(savePath);
				if(!files.exists()){
					files.mkdirs();
				}
				file = new File(savePath, FileTools.getFileName(urlPath));
				// The file name comes from the URL, so the target's canonical path must start with
				// the canonical save directory plus a separator. For example, with /data/m and a
				// name "../x.zip" the target resolves to /data/x.zip, which fails the check and
				// throws IOException, ending in the failure message. The added separator also
				// keeps /data/mx from matching /data/m.
				String basePath = files.getCanonicalPath();
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				if (!file.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Invalid file name: " + FileTools.getFileName(urlPath));
				}
				Log.d(TAG, "downLoadCourseWareModel==>savePath="+savePath+", getFileName="+FileTools.getFileName(urlPath));
				if(!file.exists()){
					file.createNewFile();
				}
				fos = new FileOutputStream(file);

				byte[] buffer = new byte[1024*4];
				int len;
				long process = 0;//已下载字节数
				int percent = 0;//实际下载百分比
				while((len = is.read(buffer)) != -1){
					fos.write(buffer, 0, len);
					process += len;
					// If the content length is unknown (-1) the percentage is meaningless, so no
					// progress is sent and the completion message 2021 is sent after the last read.
					percent = Math.round((float) process / length * 100);
					// Progress is checked after each read, not at each percent, so a multiple of 5
					// can be skipped or sent more than once. For example, full 4,096-byte reads of
					// a 100,000-byte body give 4, 8, 12, 16, 20, so 20 is the first percent sent.
					if (length > 0 && percent % 5 == 0) {//百分比为5的倍数时发消息提示进度

						handler.obtainMessage(Constants.MSG_COURSEWARE_DOWNLOAD_PROGRESS,percent).sendToTarget();
					}
					
					// Success is sent when the byte count equals the declared length exactly; the
					// loop then continues until read returns -1.
					if (process == length) {//下载完成
						Message msg = new Message();
						msg.what = Constants.MSG_COURSEWARE_DOWNLOAD_SUCCESS;
						msg.obj = file.getAbsolutePath();
						handler.sendMessage(msg);
						
					
					}
				}
				if (length <= 0) {//长度未知时读完即完成
					handler.obtainMessage(Constants.MSG_COURSEWARE_DOWNLOAD_SUCCESS, file.getAbsolutePath()).sendToTarget();
				}
			} else {
				handler.sendEmptyMessage(Constants.MSG_COURSEWARE_DOWNLOAD_FAILED);
			}

		} catch (Exception e) {
			// A partly written file is deleted and the handler gets the failure message.
			e.printStackTrace();		
			// file is deleted only once the output stream has opened. A failure before that, such
			// as the path check, leaves no file to remove.
			if (fos != null) {
				file.delete();
			}
			handler.sendEmptyMessage(Constants.MSG_COURSEWARE_DOWNLOAD_FAILED);
		}finally {
			// Both streams are closed whether or not the download succeeded. A failure while
			// closing is only printed and does not change the message already sent.
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 获取课件下载到本地的保存路径
	 * @param context
	 * @param versionBean
	 * @return
	 */
	public static String getDownSavePath(Context context , CourseWareVersion versionBean){

		// The version name is appended to CacheConfig.getHtmlModelPath with no separator added, so
		// that path must already end in one for the .zip to land inside the directory.
		return CacheConfig.getHtmlModelPath(context) + versionBean.getName() + ".zip";
	}

}

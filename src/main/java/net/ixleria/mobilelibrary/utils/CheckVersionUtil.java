package net.ixleria.mobilelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.EnvironmentUtil;
import net.ixleria.lib.net.Utils.FileTools;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.UpdateInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.services.UpdateService;

import org.json.JSONObject;

/**
 * @Description: 应用版本更新相关
 */
public class CheckVersionUtil {
	static final String TAG = CheckVersionUtil.class.getSimpleName();
	public static final int REQUEST_SUCCESS = 0;
	/** obj = UpdateInfo of the newer version */
	public static final int MSG_ID_HAS_NEW_VERSION = 1002;
	/** obj = text of the progress dialog */
	public static final int MSG_ID_SHOW_PROGRESS = 2001;
	public static final int MSG_ID_CLOSE_PROGRESS = 2002;
	/** obj = text of a toast */
	public static final int MSG_ID_TOAST = 2005;

	/**
	 * 检查新版本
	 * Posts the installed version name ("version") to APIProtocol.URL_UPDATE. A reply with code 0
	 * and an "obj" object means a newer version: that object, read as UpdateInfo, goes to the
	 * handler as 1002. A reply without "obj" means this is the newest version.
	 *
	 * @param manual true when the user asked: then 2001/2002 open and close a progress dialog, and
	 *               "newest", failures and no network are told by 2005; a check at start reports
	 *               only 1002
	 */
	public static void checkVersion(final Context context, final Handler handler, final boolean manual) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("version", CommonUtil.getCurVersion(context));
		if (manual) {
			handler.obtainMessage(MSG_ID_SHOW_PROGRESS,
					context.getString(R.string.check_version_checking)).sendToTarget();
		}
		NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_UPDATE, paramMap, null, new JSONInterpret() {
			@Override
			public void launchProgress() {
				LogUtil.d(TAG, "URL_UPDATE launchProgress!!!");
			}

			@Override
			public void interpret(String json) {
				LogUtil.d(TAG, "URL_UPDATE interpret!!! json : " + json);
				// interpret, networkException, noNetwork and sidInvalid each close the dialog
				// first, so a manual check does not leave it open.
				closeProgress(handler, manual);
				UpdateInfo updateInfo = null;
				String message = null;
				try {
					JSONObject data = new JSONObject(json);
					// A missing code counts as -1, which is a failure.
					if (data.optInt("code", -1) == REQUEST_SUCCESS) {
						JSONObject obj = data.optJSONObject("obj");
						if (obj != null) {
							updateInfo = new Gson().fromJson(obj.toString(), UpdateInfo.class);
						} else {
							message = context.getString(R.string.check_version_newest);
						}
					} else {
						// An empty server message is replaced below by the generic failure text.
						message = data.optString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (updateInfo != null) {
					handler.obtainMessage(MSG_ID_HAS_NEW_VERSION, updateInfo).sendToTarget();
				} else if (manual) {
					if (message == null || message.length() == 0) {
						message = context.getString(R.string.check_version_failed);
					}
					handler.obtainMessage(MSG_ID_TOAST, message).sendToTarget();
				}
			}

			@Override
			public void cancelProgress() {
				LogUtil.d(TAG, "URL_UPDATE cancelProgress!!!");
			}

			@Override
			public void networkException(NetworkException e) {
				e.printStackTrace();
				closeProgress(handler, manual);
				if (manual) {
					handler.obtainMessage(MSG_ID_TOAST,
							context.getString(R.string.check_version_failed)).sendToTarget();
				}
			}

			@Override
			public void noNetwork() {
				closeProgress(handler, manual);
				if (manual) {
					handler.obtainMessage(MSG_ID_TOAST,
							context.getString(R.string.check_version_no_network)).sendToTarget();
				}
			}

			@Override
			public void sidInvalid() {
				// Closes the dialog only; there is no toast, not even for a manual check.
				closeProgress(handler, manual);
			}
		});
	}

	private static void closeProgress(Handler handler, boolean manual) {
		if (manual) {
			handler.sendEmptyMessage(MSG_ID_CLOSE_PROGRESS);
		}
	}

	/**
	 * 下载新版本安装包
	 * Downloads url synchronously (call it off the main thread) into saveDir, under the name
	 * FileTools.getFileName(url). Sends UpdateService.MSG_ID_REFRESH_UPDATE_PROGRESS (obj Integer
	 * percent) whenever the percentage changes and UpdateService.MSG_ID_DOWNLOAD_FINISH (obj
	 * saveDir) at the end. Without mounted external storage it sends
	 * UpdateService.MSG_ID_SDCARD_DISABLE and throws; any other failure throws too.
	 */
	public static void getFileFromServer(String url, String saveDir, Handler handler) throws Exception {
		if (!EnvironmentUtil.isSDCardExist()) {
			handler.sendEmptyMessage(UpdateService.MSG_ID_SDCARD_DISABLE);
			throw new IOException("external storage not mounted");
		}
		File dir = new File(saveDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + saveDir);
		}
		File file = new File(dir, FileTools.getFileName(url));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// 15 s to connect and 30 s per read; both are set before getResponseCode opens the
			// connection.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + statusCode + " for " + url);
			}
			// -1 when the server sends no length. Then no progress messages are sent, only the
			// finish message.
			long length = conn.getContentLength();
			is = conn.getInputStream();
			// An existing file with that name is overwritten.
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 4];
			int len;
			long process = 0;
			int lastPercent = -1;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				process += len;
				if (length > 0) {
					// Long arithmetic: 2,048,000 of 4,096,000 bytes gives 50. In int, process *
					// 100 would overflow past about 21 MB.
					int percent = (int) (process * 100 / length);
					// Sent only on change, so there are at most 101 progress messages whatever the
					// size.
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.obtainMessage(UpdateService.MSG_ID_REFRESH_UPDATE_PROGRESS, percent).sendToTarget();
					}
				}
			}
			fos.flush();
		} finally {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
			conn.disconnect();
		}
		// obj is saveDir, not the file; the file is saveDir/FileTools.getFileName(url).
		handler.obtainMessage(UpdateService.MSG_ID_DOWNLOAD_FINISH, saveDir).sendToTarget();
	}

	/**
	 * 安装apk
	 * Hands the file to the package installer. From Android 7 on the file goes through the
	 * FileProvider with the authority "<package>.fileprovider".
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority must match a provider declared in the manifest and the file must lie
			// under one of its paths, or getUriForFile throws IllegalArgumentException.
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			// Grants the installer read access to the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}

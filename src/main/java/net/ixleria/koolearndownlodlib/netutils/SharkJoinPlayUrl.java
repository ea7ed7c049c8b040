/*
 * Builds the signed query URL for fetching a video's HLS playlist. getParams collects the request
 * fields, signs them through ZxNetworkManager and adds the signature; makeUrl then joins every
 * field onto the DownloadConfig endpoint.
 */
package net.ixleria.koolearndownlodlib.netutils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ixleria.koolearndownlodlib.DownloadConfig;
import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.ZxNetworkManager;

public class SharkJoinPlayUrl {
	/**
	 * Parameter order follows HashMap iteration and is unspecified; values are URL encoded
	 * as UTF-8.
	 */
	public  static String makeUrl(String sid,String url,String unitId,Context context) {

		HashMap<String, String> values = getParams(sid,url,
				unitId, context);
		Iterator<Map.Entry<String, String>> iterator = values.entrySet().iterator();
		StringBuilder builder = new StringBuilder();
		Map.Entry<String, String> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			// Each pair is prefixed with "&", so fields a=1 and b=2 give "&a=1&b=2" before the
			// first character is swapped out.
			builder.append("&");
			builder.append(entry.getKey());
			builder.append("=");
			builder.append(ZxNetworkManager.encodeValue(entry.getValue()));
		}

		// 把开头的"&"替换成接口地址和"?"
		builder.replace(0, 1, DownloadConfig.GET_M3U8_VIDEO_FILES + "?");
		LogUtil.d("SharkJoinPlayUrl", "path : " + builder.toString());

		return builder.toString();

	}

	private static HashMap<String, String> getParams(String sid, String url, String unitId,Context context) {

		long time = System.currentTimeMillis();

		HashMap<String, String> values = new HashMap<String, String>();

		String consumerType = "1003003";

		values.put("url", url);

		values.put("app_id", DownloadConfig.APPID);

		values.put("consumerType", consumerType);

		values.put("time", time + "");

		values.put("online", "true");

		// A null or empty sid marks a trial request with isTry instead of sending a session id.
		if (sid != null && sid.length() > 0) {
			values.put("sid", sid);
		} else {
			values.put("isTry", "true");// 试听
		}

		values.put("unitId", unitId);
		values.put("videoType", "3");// hls

		values.put("playerVersion", "2.3");
		values.put("hlsOptionsKey", "playerVersion,videoType");

		values.put("version", CommonUtil.getCurVersion(context));
		values.put("platform", "android");
		values.put("bizKeys", "unitId,app_id,sign");

		// 获取签名
		Map<String, String> treeMap = ZxNetworkManager.getInstance(context).sortKeyMap(values);

		String sign = ZxNetworkManager.getInstance(context).generateSignKey(treeMap);
		values.put("sign", sign);

		return values;
	}

}

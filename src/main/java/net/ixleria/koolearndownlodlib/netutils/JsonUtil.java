/*
 * Converts objects to JSON with Gson and reads server replies. getResponseBean always builds a
 * ResponseBean from the reply text, and getValue pulls one field out of the reply's "obj" member.
 */
package net.ixleria.koolearndownlodlib.netutils;

import com.google.gson.Gson;

import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.bean.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	final static String TAG = "JsonUtil";

	/**
	 * 将对象转成json数据
	 * @return String
	 */
	public static String Object2Json(Object obj) {

		Gson gson = new Gson();

		return gson.toJson(obj);
	}

	public static ResponseBean getResponseBean(String responseJson) {

		ResponseBean responseBean = null;
		// An empty reply and one that Gson cannot parse both give a bean with code -1 and the same
		// fixed message.
		if (!TextUtil.isEmpty(responseJson)) {
			try {
				Gson gson = new Gson();
				responseBean = gson.fromJson(responseJson, ResponseBean.class);
			} catch(Exception e) {
				responseBean = new ResponseBean();
				responseBean.setCode(-1);
				responseBean.setMessage("好像遇到点问题，请稍后再试");
			}
		} else {
			responseBean = new ResponseBean();
			responseBean.setCode(-1);
			responseBean.setMessage("好像遇到点问题，请稍后再试");
		}

		return responseBean;
	}

	/*from json data,return value by  key  in api response json data */
	public static String getValue(String data, String key) {
		// Stays null when the reply has no "obj" object, "obj" lacks the key, or parsing throws;
		// the exception is only printed.
		String value = null;

		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("obj")) {
				jsonObject = jsonObject.getJSONObject("obj");
				if (jsonObject.has(key)) {
					value = jsonObject.getString(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

}

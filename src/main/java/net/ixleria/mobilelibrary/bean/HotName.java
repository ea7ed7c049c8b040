package net.ixleria.mobilelibrary.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hot search word. The reply holds the list under obj.hotWordList (items with key "name") and its
 * count under obj.sum.
 */
public class HotName {

	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Reads obj.hotWordList. Returns an empty list, never null, when a key is absent or the JSON
	 * is invalid.
	 */
	public static ArrayList<HotName> getHotNamelistFromJson(String json) {
		ArrayList<HotName> list = null;
		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("obj")) {
				// A non-object "obj" makes getJSONObject throw, which also ends in the empty list.
				jobj = jobj.getJSONObject("obj");
				if (jobj.has("hotWordList")) {
					Gson gson = new Gson();
					// Gson parse errors are JsonSyntaxException and are not caught here.
					list = gson.fromJson(jobj.getString("hotWordList"), new TypeToken<ArrayList<HotName>>(){}.getType());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<HotName>();
		}
		return list;
	}

	/**
	 * Reads obj.sum; 0 when it is missing or the JSON is invalid.
	 */
	public static int getHotSum(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("obj")) {
				jobj = jobj.getJSONObject("obj");
				if (jobj.has("sum")) {
					// getInt accepts numeric strings such as "12"; other values throw and give 0.
					return jobj.getInt("sum");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}

package net.ixleria.mobilelibrary.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First level of the filter screen, filled by Gson from the array under "obj"
 * (keys "name" and "taglist").
 */
public class FilterFirstCategory {

	private String name;
	/** 二级筛选标签 */
	private ArrayList<FilterSecondCategory> taglist;

	public String getName() {
		return name;
	}

	/**
	 * Null when the item lacks "taglist".
	 */
	public ArrayList<FilterSecondCategory> getTaglist() {
		return taglist;
	}

	/**
	 * Reads the array under "obj". Returns null when "obj" is absent or the JSON is invalid.
	 */
	public static ArrayList<FilterFirstCategory> fromJsonToListByObj(String json) {
		ArrayList<FilterFirstCategory> list = null;
		try {
			JSONObject jobj = new JSONObject(json);
			Gson gson = new Gson();
			// getString throws JSONException when "obj" is absent, and a JSON null there yields
			// null. A Gson parse error is a JsonSyntaxException and is not caught here.
			list = gson.fromJson(jobj.getString("obj"), new TypeToken<ArrayList<FilterFirstCategory>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

/*
 * Pairs a courseware name with a version string, for either a server copy or a local one. The type
 * parses a list of these from the "obj" array of a server response and converts one into a row for
 * the courseware_version table.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络或本地课件的版本
 */
public class CourseWareVersion implements Serializable {
	
	public static final String TABLE_NAME = "courseware_version";
	
	public static final String COLUMN_NAME = "name";
	
	public static final String COLUMN_VERSION = "version";

	private String name;

	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public static ArrayList<CourseWareVersion> fromJsonByObjToArrayList(String json) {
		ArrayList<CourseWareVersion> verList = null;
		try {
			JSONObject jobj = new JSONObject(json);
			Gson g = new Gson();

			// Returns null if "obj" is missing or the JSON is malformed. Only JSONException is
			// caught, so a Gson error reaches the caller.
			verList = g.fromJson(jobj.getString("obj"), new TypeToken<ArrayList<CourseWareVersion>>() {}.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return verList;
	}
	
	/**
	 * verBean must be non-null. Only the name and version columns are filled.
	 */
	public static ContentValues getContentValues(CourseWareVersion verBean)
	{
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME, verBean.getName());
		cv.put(COLUMN_VERSION, verBean.getVersion());
		
		return cv;
	}
}

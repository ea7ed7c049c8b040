package net.ixleria.mobilelibrary.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logged-in or registering user. Parsed by Gson from the "obj" of the login replies, so the field
 * names are the JSON keys: sid, userId, userName, mobile, mobileLibraryId, password. Passed
 * between screens as an Intent extra.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Field names must stay equal to the JSON keys; Gson fills them by name.
	 */
	private String sid;
	private String userId;
	private String userName;
	private String mobile;
	/** 用户已绑定的图书馆id，为空时登录后先获取图书馆信息 */
	private String mobileLibraryId;
	private String password;

	public User() {
		super();
	}

	public String getSid() {
		return sid;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobileLibraryId() {
		return mobileLibraryId;
	}

	public void setMobileLibraryId(String mobileLibraryId) {
		this.mobileLibraryId = mobileLibraryId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Reads the user under "obj". Returns null when "obj" is absent or the JSON is invalid.
	 */
	public static User fromJsonByObj(String json) {
		User user = null;
		try {
			JSONObject jobj = new JSONObject(json);
			Gson gson = new Gson();
			// getString throws when "obj" is absent; a JSON null there becomes "null", which Gson
			// parses to null. Gson's JsonSyntaxException is not caught.
			user = gson.fromJson(jobj.getString("obj"), User.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}

/*
 * Models one collected item tied to a user, a category and a knowledge point, along with timing
 * values and a nested Knowledge object. Gson fills every field by name from the server's "obj"
 * member. Two static parsers read that member either as an array or as a single object, and each
 * returns null when the JSON is malformed or "obj" is missing.
 */
package net.ixleria.mobilelibrary.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Collection implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int id;
	/**开始时间 */
	private long begin_time;
	private String mobile_id;
	/** 用户id */
	private String user_id;
	private int category_id;
	private int type;
	private String category_pid;
	private String category_pname;
	private String product_name;
	/**消耗时间*/
	private long consume_time;
	/** 知识点id*/
	private String knowledge_id;
	private String lib_product_id;
	/**
	 * Gson fills this nested object from a "knowledge" key when the response has one, alongside
	 * knowledge_id.
	 */
	private Knowledge knowledge;
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public long getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}
	public String getCategory_pid() {
		return category_pid;
	}
	public void setCategory_pid(String category_pid) {
		this.category_pid = category_pid;
	}
	public String getCategory_pname() {
		return category_pname;
	}
	public void setCategory_pname(String category_pname) {
		this.category_pname = category_pname;
	}
	public long getConsume_time() {
		return consume_time;
	}
	public void setConsume_time(long consume_time) {
		this.consume_time = consume_time;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Knowledge getKnowledge() {
		return knowledge;
	}
	public void setKnowledge(Knowledge knowledge) {
		this.knowledge = knowledge;
	}
	public String getKnowledge_id() {
		return knowledge_id;
	}
	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}
	public String getLib_product_id() {
		return lib_product_id;
	}
	public void setLib_product_id(String lib_product_id) {
		this.lib_product_id = lib_product_id;
	}
	public String getMobile_id() {
		return mobile_id;
	}
	public void setMobile_id(String mobile_id) {
		this.mobile_id = mobile_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	
	public static ArrayList<Collection> fromJsonByObjToArrayList(String json) {
		
		ArrayList<Collection> collectionList = null;
		
		try {
			JSONObject jobj = new JSONObject(json);
			Gson gson = new Gson();
			
			// getString throws JSONException when "obj" is absent, so the result is null in that
			// case. A Gson parse error is not caught here and reaches the caller.
			collectionList = gson.fromJson(jobj.getString("obj"), new TypeToken<ArrayList<Collection>>(){}.getType());
			
		} catch (JSONException e) {
			// After logging, collectionList is still null, and that null is what the caller
			// receives.
			e.printStackTrace();
		}
		
		return collectionList;
	}
	
	public static Collection fromJsonByObj(String json) {
		
		Collection collect = null;
		
		try {
			JSONObject jobj = new JSONObject(json);
			Gson gson = new Gson();
			
			// Expects "obj" to be a single JSON object. An array under "obj" makes Gson throw
			// instead of returning null.
			collect = gson.fromJson(jobj.getString("obj"), Collection.class);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return collect;
	}
	
	
}

/*
 * Converts objects to JSON with Gson and reads server responses, either as a whole ResponseBean or
 * as one string field under the nested "obj" object.
 */
package net.ixleria.mobilelibrary.utils;

import com.google.gson.Gson;

import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.bean.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**网络数据解析
 */
public class JsonUtil {

	static final String TAG = "JsonUtil";

	public static String Object2Json(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	
	 public static ResponseBean getResponseBean(String data){
	    	ResponseBean responseBean;
	    	if(!TextUtil.isEmpty(data)){
	    		try {
	    			Gson gson=new Gson();
	    			responseBean=gson.fromJson(data, ResponseBean.class);
	    			
	    		}catch (Exception e){
	    			// Malformed JSON and empty input both produce a bean with code -1 and a
	    			// generic retry message, so callers can branch on the code instead of
	    			// catching.
	    			responseBean=new ResponseBean();
	    			responseBean.setCode(-1);
	    			responseBean.setMessage("好像遇到点问题，请稍后再试");
	    		}
	    	}else{
	    		responseBean=new ResponseBean();
    			responseBean.setCode(-1);
    			responseBean.setMessage("好像遇到点问题，请稍后再试");
	    	}
	    	return responseBean;
	        }


	public static  String getValue(String data,String key){
		String str=null;
		try{
			// Returns null when data is not valid JSON, when "obj" is missing or not an object, or
			// when the key is absent.
			JSONObject object=new JSONObject(data);
			if(object.has("obj")){
				object = object.getJSONObject("obj");
				if(object.has(key)){
					str = object.getString(key);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return str;
	}
}

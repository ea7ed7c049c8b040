/*
 * Message with id 1 that carries the device id, user id and app version as a JSON object with the
 * keys dev_id, user_id and app_ver. UseageDataWriter wraps it in ReportContentWrapper and writes
 * it as the second line of each newly created day file.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

import net.ixleria.mobilelibrary.utils.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceMetaMsg extends UseageMsgBase {
	private String devId;
	private String user_id;
	/**
	 * This default is kept only if setApp_Ver is never called. Util.getDeviceMeta always calls it,
	 * even with null.
	 */
	private String app_Ver = "2.3";
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getApp_Ver() {
		return app_Ver;
	}
	public void setApp_Ver(String app_Ver) {
		this.app_Ver = app_Ver;
	}
	
	@Override
	public byte[] toBytes() 
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("dev_id", devId);
			jsonObj.put("user_id", user_id);
			jsonObj.put("app_ver", app_Ver);
		} catch (JSONException ex) {
			// When put fails, the error is logged and the keys added before the failure are still
			// returned.
			LogRoot.getDebugLogger().error(ex);
		}
		// The bytes use the platform's default charset.
		return jsonObj.toString().getBytes();
	}

	@Override
	public int getMsgId() {
		return 1;
	}

}

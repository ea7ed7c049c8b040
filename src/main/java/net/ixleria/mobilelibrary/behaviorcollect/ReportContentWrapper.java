/*
 * Envelope around every message the writer queues: {"msgid": "<id>", "bodydata": <inner JSON>}.
 * For example, an event becomes {"msgid":"2","bodydata":{"event_id":...}}.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

import net.ixleria.mobilelibrary.utils.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportContentWrapper extends UseageMsgBase
{
	private UseageMsgBase innerMsg;
	public ReportContentWrapper(UseageMsgBase msg)
	{
		innerMsg = msg;
	}
	
	public UseageMsgBase getInnerMsg() {
		return innerMsg;
	}

	public void setInnerMsg(UseageMsgBase innerMsg) {
		this.innerMsg = innerMsg;
	}

	@Override
	public int getMsgId() {
		// This delegates to the inner message, so the wrapper reports the id of what it carries.
		return innerMsg.getMsgId();
	}

	@Override
	public byte[] toBytes() 
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
		
		// The inner bytes are parsed again so that bodydata is nested as an object and not as a
		// quoted string. If parsing fails, the result is the empty object "{}".
		JSONObject innerJson = new JSONObject(new String(innerMsg.toBytes()));
		jsonObj.put("msgid", String.valueOf(innerMsg.getMsgId()));
		jsonObj.put("bodydata", innerJson);
		}
		catch(JSONException ex)
		{
			LogRoot.getDebugLogger().error(ex);
		}
		
		return jsonObj.toString().getBytes();
	}

}

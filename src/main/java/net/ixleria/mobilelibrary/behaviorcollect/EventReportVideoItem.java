/*
 * A video-viewing span with id 3: a view_id and the enter and exit times in milliseconds. It has
 * the same wire shape as a page visit but no value. ReportAgent always gives it the code "VB4",
 * the same code as ViewDetailUI.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

import net.ixleria.mobilelibrary.utils.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReportVideoItem extends UseageMsgBase
{
	private String eventId;
	private long enterTime;
	private long exitTime;

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public long getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}

	public long getExitTime() {
		return exitTime;
	}

	public void setExitTime(long exitTime) {
		this.exitTime = exitTime;
	}

	public String getEventId() {
		return eventId;
	}

	@Override
	public int getMsgId() {
		// This shares id 3 with EventReportPageItem.
		return 3;
	}

	@Override
	public byte[] toBytes() 
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("view_id", eventId);
			// Zero counts as unset. Non-zero times are written as decimal strings.
			if(enterTime != 0)
				jsonObj.put("enter_time", String.valueOf(enterTime));
			if(exitTime != 0)
				jsonObj.put("exit_time", String.valueOf(exitTime));

		} catch (JSONException ex) {
			LogRoot.getDebugLogger().error(ex);
		}
		return jsonObj.toString().getBytes();
	}


}

/*
 * A page visit with id 3, serialized as JSON with the keys view_id, value, enter_time and
 * exit_time. ReportAgent creates one when a tracked screen resumes and fills in the exit time when
 * it pauses.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

import net.ixleria.mobilelibrary.utils.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReportPageItem extends UseageMsgBase
{
	private String eventId;
	private String valueArg;
	private long enterTime;
	private long exitTime;
	

    public String getValueArg() {
        return valueArg;
    }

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

    public void setValueArg(String valueArg) {
        this.valueArg = valueArg;
    }

    @Override
	public int getMsgId() {
		// EventReportVideoItem also uses id 3, so both kinds of record reach the server with the
		// same message id.
		return 3;
	}

	@Override
	public byte[] toBytes() 
	{
		JSONObject jsonObj = new JSONObject();
		try {
			// The event id goes out under the key "view_id", not "event_id".
			jsonObj.put("view_id", eventId);
			jsonObj.put("value", valueArg);
			// Times of zero are left out. ReportAgent always sets both times before the record is
			// queued, so both keys are normally present, as strings.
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

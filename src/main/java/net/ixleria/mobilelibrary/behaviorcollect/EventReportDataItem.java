/*
 * A single event with id 2: an event id, an optional value and the time the event was raised.
 * These are serialized as JSON with the keys event_id, value and raised_time.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

import net.ixleria.mobilelibrary.utils.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReportDataItem extends UseageMsgBase {
	private String eventId;
	private String valueArg;
	private long time;


    public String getValueArg() {
        return valueArg;
    }

    public void setEventId(String eventId)
	{
		 this.eventId = eventId;
	}
	
	/**
	 * This writes the same field as setTime. ReportAgent uses this setter.
	 */
	public void setRaisedTime(long time)
	{
		this.time = time;
	}
	


	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getEventId() {
		return eventId;
	}

	public void setValueArg(String valueArg) {
		this.valueArg = valueArg;
	}

	@Override
	public byte[] toBytes() 
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("event_id", eventId);
			// org.json's put with a null value removes the key, so the one-argument
			// ReportAgent.onEventRaise produces no "value" key.
			jsonObj.put("value", valueArg);
			// A zero time counts as unset and is left out. Any other time is written as a string,
			// so 12345 becomes "12345".
			if(time != 0)
				jsonObj.put("raised_time", String.valueOf(time));
		} catch (JSONException ex) {
			LogRoot.getDebugLogger().error(ex);
		}
		return jsonObj.toString().getBytes();
	}

	@Override
	public int getMsgId() {
		return 2;
	}

}

package net.ixleria.mobilelibrary.behaviorcollect;

import net.ixleria.mobilelibrary.utils.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First line of each new day file, written without the msgid wrapper: the serialisation version
 * and the file's creation time in ms.
 */
class FileHeaderMsg extends UseageMsgBase {
	private int ver;
	private long date;

	public void setVer(int ver) {
		this.ver = ver;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public byte[] toBytes()
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ver", ver);
			jsonObj.put("date", date);
		} catch (JSONException ex) {
			// A failed put is only logged; the header is still written, without that key.
			LogRoot.getDebugLogger().error(ex);
		}
		// getBytes() uses the platform default charset; this JSON holds only ASCII keys and
		// digits.
		return jsonObj.toString().getBytes();
	}

	@Override
	public int getMsgId() {
		return 0;
	}

}

/*
 * Builds request parameters in two separate collections. The constructor fills a signed list from
 * NetworkManager and adds a sign entry computed over it. The append methods add to the arrays map,
 * which only toString renders, unencoded. encodeUrl renders only the signed list, so appended
 * values never reach it.
 */
package net.ixleria.lib.net.google.net;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.ZxNetworkManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Params {

	private ArrayMap<String, String> arrays;
	private ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

	public Params(Context ctx, Map<String, String> map, String appid,String security_key) {
        this.arrays = new ArrayMap<String, String>();

        NetworkManager.getInstance(ctx);
        list = NetworkManager.getParams(ctx, map, appid);
        // The sign is computed before it is added, so it covers every other entry but not itself,
        // and it is always the last entry.
        list.add(new BasicNameValuePair("sign", NetworkManager.generateSign(ctx, list,security_key)));
	}

	public Params append(String key, String value) {
		this.arrays.put(key, value);
		return this;
	}

	public Params append(String key, byte value) {
		// Numeric and boolean overloads store the value's string form, e.g. (byte) -3 becomes "-3"
		// and true becomes "true".
		this.append(key, "" + value);
		return this;
	}

	public Params append(String key, int value) {
		this.append(key, "" + value);
		return this;
	}

	public Params append(String key, short value) {
		this.append(key, "" + value);
		return this;
	}

	public Params append(String key, boolean value) {
		this.append(key, "" + value);
		return this;
	}

	/** 当前不添加任何参数 */
	public Params appendUid() {
		return this;
	}

	/**
	 * 请求数据添加debug字段
	 * */
	public Params appendDebug() {
		return this.append("de", "debug");
	}

	@Override
	public String toString() {
		// Entries come out in the ArrayMap's index order, which need not be insertion order.
		// Values are not encoded: "a"="1" and "b"="x y" give a=1&b=x y.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrays.size(); i++) {
			if (i > 0) {
				sb.append("&");
			}
			sb.append(arrays.keyAt(i)).append("=").append(arrays.valueAt(i));
		}
		return sb.toString();
	}

	/**
	 * Renders the signed list, not arrays. Returns "" when list is null or empty. Names and values
	 * are form-encoded as UTF-8 and joined, for example a=1&b=2&sign=....
	 */
	public String encodeUrl() {
		String params = "";
		if(list != null && list.size() != 0){
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (int loc = 0; loc < list.size(); loc++) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				NameValuePair parameter = list.get(loc);
				sb.append(ZxNetworkManager.encodeValue(parameter.getName()) + "=" + ZxNetworkManager.encodeValue(parameter.getValue()));
	        }
			params = sb.toString();
		}
		return params;
	}
}

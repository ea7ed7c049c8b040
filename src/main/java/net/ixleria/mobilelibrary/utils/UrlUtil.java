package net.ixleria.mobilelibrary.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * URL 处理
 */
public class UrlUtil {

	/**
	 * Query parameters of a URL as name -> value, taken as they stand (not decoded).
	 * Example: "http://h/a/index.html?path=x1&thumbnail=t.jpg" gives {path=x1, thumbnail=t.jpg}.
	 * A URL without "?" gives an empty map.
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		int start = url.indexOf('?');
		if (start == -1) {
			return params;
		}
		String query = url.substring(start + 1);
		// The fragment is dropped, so "?a=1#top" gives a=1.
		int hash = query.indexOf('#');
		if (hash != -1) {
			query = query.substring(0, hash);
		}
		// String.split drops trailing empty pieces; empty pieces in the middle, as in "a=1&&b=2",
		// are skipped below.
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Splits at the first "=", so "a=b=c" gives a -> "b=c". A repeated name keeps its last
			// value.
			int eq = pair.indexOf('=');
			if (eq == -1) {
				params.put(pair, "");
			} else {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}

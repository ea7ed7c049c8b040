package net.ixleria.koolearndownlodlib.netutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form body and reply helpers for requests made with HttpURLConnection.
 */
public class HttpUtils {

	/**
	 * Builds a form body "k1=v1&k2=v2" with every value url-encoded in the given charset.
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair but the first. Pairs follow the map's
				// iteration order, and keys are not encoded.
				if (stringBuffer.length() > 0) {
					stringBuffer.append("&");
				}
				// A null value is sent as "null", the text the sign was computed over.
				stringBuffer.append(entry.getKey())
						.append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), encode));
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name ends the loop, and the pairs built so far are returned.
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String dealResponseResult(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} finally {
			inputStream.close();
		}
		// Decoding after every byte is read keeps a UTF-8 character that is split across two
		// 1024-byte reads intact.
		return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
	}
}

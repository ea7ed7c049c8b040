package net.ixleria.mobilelibrary.bean;

/**
 * Common head of every server reply, filled by Gson from the keys "code" and "message".
 * A code of 0 means success.
 */
public class ResponseBean {

	private int code;
	private String message;

	public ResponseBean() {
		super();
	}

	/**
	 * A reply without "code" also reads as 0, the success value.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the server message when it holds Chinese text that can be shown to the user as it
	 * is; otherwise (null, empty, or no Chinese character) returns "", so the caller falls back to
	 * its own text.
	 */
	public static String getChineseMsg(String message) {
		if (message == null) {
			return "";
		}
		for (int i = 0; i < message.length(); i++) {
			// Checks each char: one ideograph returns the whole message. Surrogates of ideographs
			// outside the BMP and CJK punctuation do not count.
			Character.UnicodeBlock block = Character.UnicodeBlock.of(message.charAt(i));
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
				return message;
			}
		}
		return "";
	}
}

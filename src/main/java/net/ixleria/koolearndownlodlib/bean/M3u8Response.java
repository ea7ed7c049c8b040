package net.ixleria.koolearndownlodlib.bean;

import java.io.Serializable;

/**
 * Result of parsing or downloading a playlist: code 0 means success, any other code is an error
 * (the codes of Constants, or the code the server replied with) and message describes it. Sent
 * as the broadcast extra "m3u8Response".
 */
public class M3u8Response implements Serializable {
	private static final long serialVersionUID = -2650177514208837461L;

	private int code;
	private String message;

	/**
	 * Code and message are fixed here; there are no setters.
	 */
	public M3u8Response(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}
}

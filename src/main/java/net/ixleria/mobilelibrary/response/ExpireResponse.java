package net.ixleria.mobilelibrary.response;

import net.ixleria.mobilelibrary.bean.ResponseBean;

/**
 * Reply of the library expiry check: {"code":0,"data":true}. data false means expired.
 */
public class ExpireResponse extends ResponseBean {

	/**
	 * A missing "data" key leaves false, which reads as expired.
	 */
	private boolean data;

	public boolean isData() {
		return data;
	}
}

/*
 * Status codes and the intent keys used to report download results by broadcast; each constant's
 * int value is what travels in the state extra.
 */
package net.ixleria.koolearndownlodlib.bean;

public  enum BROADCASTRESULTLIB {
	DEFAULT(-1),
	UPDATE(0),
	ERROR(1),
	KEYNOTFOND(2),
	FINISH(3),
	DOWNLOADKEY_SUSS(4);
	
	public  int value;
	
	public static final String BROADCASTCONTENT = "content_flag";
	public static final String BROADCASTSTATE = "state_flag";
	public static final String BROADCASTACTION = "net.ixleria.koolearndownloadlib.downloadtask";
	
	
	BROADCASTRESULTLIB(int state) {
		this.value = state;
	}
}

/*
 * Media types, stored as the strings written into knowledge_type.
 */
package net.ixleria.koolearndownlodlib.bean;

public enum VIDEODOWNLOADLIBTYPE {
	M3U8("0"),ZIP("zip"), MP4("mp4"), KEY("3"),ORIGIN("4");
	
	public String value;

	VIDEODOWNLOADLIBTYPE(String type) {
		this.value = type;
	}

}

package net.ixleria.mobilelibrary.bean;

import java.io.Serializable;

/**
 * One floor of the library, an element of LibInfo's floorList (Gson keys "id" and "floorName").
 * The list is passed as the Intent extra "library_floor", hence Serializable.
 */
public class LibFloor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 楼层id，作为 floor_id 请求楼层介绍 */
	private String id;
	private String floorName;

	/**
	 * A String id, so the "floor_id" extra must be read with getStringExtra.
	 */
	public String getId() {
		return id;
	}

	public String getFloorName() {
		return floorName;
	}
}

/*
 * Download states, whose int values are what downloadState stores.
 */
package net.ixleria.koolearndownlodlib.bean;

public enum VIDEODOWNLOADSTATELIBTYPE {
	NORMAL(0), WAIT(1), LOADING(2), ERROR(3), FINISH(4), PAUSE(5), PARSE_ERROR(
			6), DOWNLOAD_ROOT_ERROR(7),START(8);
	public int value;

	VIDEODOWNLOADSTATELIBTYPE(int state) {
		this.value = state;
	}

}

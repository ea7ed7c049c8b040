/*
 * One video URL within a knowledge item, plus a flag marking whether it has been downloaded; the
 * flag starts false.
 */
package net.ixleria.koolearndownlodlib.bean;

import java.io.Serializable;

public class IxleriaVideoDownloadLibBean implements Serializable {
	private static final long serialVersionUID = 8572560456835477793L;

    private String video_url;
	
	private boolean isdownload = false;


	public IxleriaVideoDownloadLibBean() {
		super();
	}

	/**
	 * Leaves isdownload false, so a newly built entry always counts as not yet downloaded.
	 */
	public IxleriaVideoDownloadLibBean(String video_url) {
		super();
		this.video_url = video_url;
	}

	public boolean isIsdownload() {
		return isdownload;
	}

	public void setIsdownload(boolean isdownload) {
		this.isdownload = isdownload;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}

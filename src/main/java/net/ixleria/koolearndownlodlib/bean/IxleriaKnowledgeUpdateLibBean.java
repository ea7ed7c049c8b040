/*
 * Extends the download description with progress counters, a download state code and a parent id,
 * keeping all the inherited fields.
 */
package net.ixleria.koolearndownlodlib.bean;

import java.io.Serializable;

public class IxleriaKnowledgeUpdateLibBean extends
		IxleriaKnowledgeDownloadLibBean implements Serializable {
	private static final long serialVersionUID = 3478884570669161740L;
	
	


	public IxleriaKnowledgeUpdateLibBean() {
		super();
	}

	/**
	 * Bytes or pieces done so far, read together with allprogressNums; both start at zero.
	 */
	private long progressCurrent = 0;
	private long allprogressNums = 0;
	/**
	 * Holds a VIDEODOWNLOADSTATELIBTYPE int value; the default 0 equals NORMAL.
	 */
	private int downloadState = 0;
	private String parentId = "";
	
	
	public long getProgressCurrent() {
		return progressCurrent;
	}
	public void setProgressCurrent(long progressCurrent) {
		this.progressCurrent = progressCurrent;
	}
	public long getAllprogressNums() {
		return allprogressNums;
	}
	public void setAllprogressNums(long allprogressNums) {
		this.allprogressNums = allprogressNums;
	}
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}

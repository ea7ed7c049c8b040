/*
 * Serializable state for one knowledge item in a download list: its id and name, two progress
 * counters and two display settings, all of which callers read and set freely.
 */
package net.ixleria.mobilelibrary.download.ts;

import java.io.Serializable;

public class KnowledgeForVideo  implements Serializable {

	/**
	 * Pinned so that Java serialization compares this value, instead of a computed one, when
	 * reading stored instances back.
	 */
	private static final long serialVersionUID = 1L;
	/**课程id*/
	private String knowledge_id;
	/**课程名称*/
	private String knowledge_name;
	/**当前下载课程进度条*/
	private int progressCurrent=0;
	/**当前视频总ts数*/
	private int tsAllCount=0;
	/**控制主界面不显示 视频多余的已下载完成的内容*/
	private boolean isShow=true;
	/**显示操作状态图片 ，是否暂停或者下载或者完成*/
	private  int mBtnState=0;
	
	public KnowledgeForVideo() {
		super();
	}

	/**
	 * Sets only the id and name; the progress and count start at 0, isShow at true and mBtnState
	 * at 0, as declared above.
	 */
	public KnowledgeForVideo(String knowledge_id, String knowledge_name) {
		super();
		this.knowledge_id = knowledge_id;
		this.knowledge_name = knowledge_name;
	}

	public String getKnowledge_id() {
		return knowledge_id;
	}

	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}

	public String getKnowledge_name() {
		return knowledge_name;
	}

	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
	}

	public int getProgressCurrent() {
		return progressCurrent;
	}

	public void setProgressCurrent(int progressCurrent) {
		this.progressCurrent = progressCurrent;
	}

	public int getTsAllCount() {
		return tsAllCount;
	}

	public void setTsAllCount(int tsAllCount) {
		this.tsAllCount = tsAllCount;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getmBtnState() {
		return mBtnState;
	}

	public void setmBtnState(int mBtnState) {
		this.mBtnState = mBtnState;
	}
	
}

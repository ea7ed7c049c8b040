/*
 * Holds the two int ids for one guide step, a text tip and an image tip, set at construction and
 * changeable later through setters.
 */
package net.ixleria.mobilelibrary.bean;

public class GuideEntity {
	private int textTipId;
	
	private int imgTipId;

	
	/**
	 * @param textTipId 文字提示
	 * @param imgTipId 图片提示
	 */
	public GuideEntity(int textTipId, int imgTipId) {
		super();
		this.textTipId = textTipId;
		this.imgTipId = imgTipId;
	}

	public int getTextTipId() {
		return textTipId;
	}

	public void setTextTipId(int textTipId) {
		this.textTipId = textTipId;
	}

	public int getImgTipId() {
		return imgTipId;
	}

	public void setImgTipId(int imgTipId) {
		this.imgTipId = imgTipId;
	}
}

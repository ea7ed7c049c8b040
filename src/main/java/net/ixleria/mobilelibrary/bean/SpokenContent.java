package net.ixleria.mobilelibrary.bean;

/**
 * One line of a spoken dialogue.
 */
public class SpokenContent {

	/** 角色：1 = A, 2 = B, 3 = C, 0 = 无 */
	private int contentType;
	private String content;

	/**
	 * A new instance has 0, which the roles above read as no role.
	 */
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

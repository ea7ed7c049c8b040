/*
 * A mutable record that ties a numeric id and a URL to one product and one knowledge item. It also
 * holds names for both and a flag telling whether the record has been downloaded. It has no logic
 * beyond getters and setters, so keeping the ids, names and flag consistent is up to the code that
 * fills and reads it.
 */
package net.ixleria.mobilelibrary.download.ts;

public class DowloadM3u8Bean {

	private int ts_id;
	private String product_id;

	private String product_name;

	private String product_url;
	private String knowledge_id;
	/** 是否已下载 */
	private boolean isdownload = false;

	private String ts_url;
	
	private String knowledge_name;

	/**
	 * Leaves every String null, ts_id at 0 and isdownload false.
	 */
	public DowloadM3u8Bean() {
	}

	/**
	 * The parameter order differs from the field order: knowledge_name comes after knowledge_id
	 * and before isdownload, so positional callers must match this list, not the fields.
	 */
	public DowloadM3u8Bean(int ts_id, String product_id, String product_name,
			String product_url, String knowledge_id, String knowledge_name, boolean isdownload,
			String ts_url) {
		this.ts_id = ts_id;
		this.product_id = product_id;
		this.product_name = product_name;
		this.product_url = product_url;
		this.knowledge_id = knowledge_id;
		this.knowledge_name=knowledge_name;
		this.isdownload = isdownload;
		this.ts_url = ts_url;
	}
	
	public String getKnowledge_name() {
		return knowledge_name;
	}

	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
	}

	public int getTs_id() {
		return ts_id;
	}

	public void setTs_id(int ts_id) {
		this.ts_id = ts_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public String getKnowledge_id() {
		return knowledge_id;
	}

	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}

	public boolean isIsdownload() {
		return isdownload;
	}

	public void setIsdownload(boolean isdownload) {
		this.isdownload = isdownload;
	}

	public String getTs_url() {
		return ts_url;
	}

	public void setTs_url(String ts_url) {
		this.ts_url = ts_url;
	}

}

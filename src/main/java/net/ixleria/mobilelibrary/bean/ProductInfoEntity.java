package net.ixleria.mobilelibrary.bean;

/**
 * Product details of the "data" of ProductInfoResponse, filled by Gson (key "introduction").
 */
public class ProductInfoEntity {

	/** 产品介绍（html） */
	private String introduction;

	/**
	 * Null when the reply has no "introduction"; otherwise HTML text.
	 */
	public String getIntroduction() {
		return introduction;
	}
}

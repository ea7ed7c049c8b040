package net.ixleria.mobilelibrary.bean;

/**
 * Product of the "zx" replies, filled by Gson; the field names are the JSON keys.
 */
public class ProductEntity {

	/**
	 * Renaming a field breaks the Gson mapping; absent int keys read as 0.
	 */
	private int productId;
	private String productName;
	private int oneCategoryId;
	private String oneCategoryName;
	private String twoCategoryName;
	private String iconFile;
	/** 显示风格（1:默认风格, 2, 3） */
	private String listStyle;

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getOneCategoryId() {
		return oneCategoryId;
	}

	public String getOneCategoryName() {
		return oneCategoryName;
	}

	public String getTwoCategoryName() {
		return twoCategoryName;
	}

	public String getIconFile() {
		return iconFile;
	}

	/**
	 * A String, so compare with "1", not the number 1.
	 */
	public String getListStyle() {
		return listStyle;
	}
}

package net.ixleria.mobilelibrary.bean;

import java.util.ArrayList;

/**
 * Tag under a FilterFirstCategory, filled by Gson (keys "name" and "productList"). Its products
 * are what the third filter level shows.
 */
public class FilterSecondCategory {

	private String name;
	private ArrayList<Product> productList;

	public String getName() {
		return name;
	}

	/**
	 * Null when the tag has no "productList"; CategorySecondFilterAdapter passes it on unchanged.
	 */
	public ArrayList<Product> getProductList() {
		return productList;
	}
}

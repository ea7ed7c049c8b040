/*
 * Holds a product list read from a reply; getData returns null whenever the data field was never
 * set.
 */
package net.ixleria.mobilelibrary.response;

import java.util.List;

import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.bean.ResponseBean;

/**
 * Reply holding a product list: {"code":0,"data":[ProductEntity...]}.
 */
public class RecommandProductReponse extends ResponseBean {

	/**
	 * Stays null when the reply carries no data.
	 */
	private List<ProductEntity> data;

	public List<ProductEntity> getData() {
		return data;
	}
}

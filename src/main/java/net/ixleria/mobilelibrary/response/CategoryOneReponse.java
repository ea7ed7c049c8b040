/*
 * Holds a category list read from a reply; getData returns null whenever the data field was never
 * set.
 */
package net.ixleria.mobilelibrary.response;

import java.util.List;

import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.bean.ResponseBean;

/**
 * Reply holding a category list: {"code":0,"data":[CategoryEntity...]}.
 */
public class CategoryOneReponse extends ResponseBean {

	/**
	 * Stays null when the reply carries no data.
	 */
	private List<CategoryEntity> data;

	public List<CategoryEntity> getData() {
		return data;
	}
}

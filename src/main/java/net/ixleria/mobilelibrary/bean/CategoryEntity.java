package net.ixleria.mobilelibrary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Category of the "zx" replies, filled by Gson from the keys categoryId, categoryName and
 * subCategoryList. Passed as the Intent extra "categoryEntity".
 */
public class CategoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int categoryId;
	private String categoryName;
	/** 下级目录 */
	private List<CategoryEntity> subCategoryList;
	/** 界面选中状态，服务器不返回 */
	private boolean select;

	public CategoryEntity() {
		super();
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Null when the reply lacks subCategoryList; the list serializes recursively with its
	 * children.
	 */
	public List<CategoryEntity> getSubCategoryList() {
		return subCategoryList;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * select is not transient, so it travels in the extra too.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}
}

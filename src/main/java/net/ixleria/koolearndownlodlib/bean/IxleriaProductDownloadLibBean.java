package net.ixleria.koolearndownlodlib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One product (course package) of the download list with the knowledge items to download. The
 * product fields are the product-level columns of table downloadlist; the image url is stored in
 * the column product_url. Passed between screens as a Serializable extra.
 */
public class IxleriaProductDownloadLibBean implements Serializable {
	/**
	 * Keep this value while fields change compatibly. A different value makes older serialized
	 * forms fail to read with InvalidClassException.
	 */
	private static final long serialVersionUID = 3194271856602375118L;

	/**
	 * Every text field starts as "" rather than null, so the getters return "" until a setter is
	 * called.
	 */
	private String product_id = "";
	private String product_name = "";
	private String product_image_url = "";
	private String product_teacher = "";
	private String product_duration = "";
	private String product_intro = "";
	private String category_id = "";
	private String oneCategoryName = "";
	private String twoCategoryName = "";
	/**
	 * Set only for the ChuGuo product types.
	 */
	private String course_id = "";
	/**
	 * Starts as an empty list, so callers may ask its size without a null check.
	 */
	private List<IxleriaKnowledgeUpdateLibBean> mKnowledgeDownloadBeans = new ArrayList<IxleriaKnowledgeUpdateLibBean>();

	public IxleriaProductDownloadLibBean() {
		super();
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

	public String getProduct_image_url() {
		return product_image_url;
	}

	public void setProduct_image_url(String product_image_url) {
		this.product_image_url = product_image_url;
	}

	public String getProduct_teacher() {
		return product_teacher;
	}

	public void setProduct_teacher(String product_teacher) {
		this.product_teacher = product_teacher;
	}

	public String getProduct_duration() {
		return product_duration;
	}

	public void setProduct_duration(String product_duration) {
		this.product_duration = product_duration;
	}

	public String getProduct_intro() {
		return product_intro;
	}

	public void setProduct_intro(String product_intro) {
		this.product_intro = product_intro;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getOneCategoryName() {
		return oneCategoryName;
	}

	public void setOneCategoryName(String oneCategoryName) {
		this.oneCategoryName = oneCategoryName;
	}

	public String getTwoCategoryName() {
		return twoCategoryName;
	}

	public void setTwoCategoryName(String twoCategoryName) {
		this.twoCategoryName = twoCategoryName;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	/**
	 * Returns the list itself, not a copy, so changes made by the caller change this bean.
	 */
	public List<IxleriaKnowledgeUpdateLibBean> getmKnowledgeDownloadBeans() {
		return mKnowledgeDownloadBeans;
	}

	/**
	 * Stores the given list as it is. Passing null undoes the empty-list default.
	 */
	public void setmKnowledgeDownloadBeans(List<IxleriaKnowledgeUpdateLibBean> mKnowledgeDownloadBeans) {
		this.mKnowledgeDownloadBeans = mKnowledgeDownloadBeans;
	}
}

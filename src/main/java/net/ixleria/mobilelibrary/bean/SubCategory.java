/*
 * Models a category node that can hold child categories and products, and maps its own scalar
 * fields onto a row of the subcategory table. Because it is Serializable, the whole object graph,
 * both lists included, can be written as one serialized value. getContentValuesForInsert flattens
 * only this node. Children and products are not part of the row it returns.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类
 */
public class SubCategory implements Serializable {

	/**
	 * Fixed at 1. If a field changes type while this number stays the same, copies serialized
	 * earlier can fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "subcategory";
	/**
	 * Some column keys differ from the field names, such as subcategory_id for id and
	 * subcategory_name for name. Rows must therefore be read back through these constants, not
	 * through field names.
	 */
	public static final String COLUMN_SUBCATEGORY_ID = "subcategory_id";
	public static final String COLUMN_SUBCATEGORY_NAME = "subcategory_name";
	public static final String COLUMN_CLIENT_TYPE = "client_type";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_CREATE_TIME_STR = "createtimeString";
	public static final String COLUMN_HAVE_BUY = "havebuy";
	public static final String COLUMN_HAVE_CHILD = "haveChild";
	public static final String COLUMN_LAST_ROW = "lastRow";
	public static final String COLUMN_LIB_TYPE = "lib_type";
	public static final String COLUMN_PAGE_NO = "pageNo";
	public static final String COLUMN_PARENT_ID = "parentid";
	public static final String COLUMN_ROWS_PERPAGE = "rowsPerPage";
	public static final String COLUMN_SERVICE_COUNT = "serviceCount";
	public static final String COLUMN_SHOW_ORDER = "showorder";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_FIRST_ROW = "firstRow";

	private String id;// 分类ID
	private String name;// 名称
	private boolean haveChild;
	private int client_type;// 客户端类型
	/**
	 * createtime holds the time as a long and createtimeString holds it as text; both are stored,
	 * and nothing in this class keeps the two in step.
	 */
	private long createtime;// 创建时间-long
	private String createtimeString;// 创建时间-string
	private String havebuy;
	private String lastRow;
	private String lib_type;
	private String pageNo;
	private String parentid;
	private String rowsPerPage;
	private String serviceCount;
	private String showorder;
	private String status;
	/**
	 * totalPage, totalRows, type and firstRow live only on the object; getContentValuesForInsert
	 * does not put them.
	 */
	private String totalPage;
	private String totalRows;
	private String type;
	private String firstRow;

	/**
	 * Both lists are serialized with the object, so every element, Product included, must itself
	 * be Serializable or writing throws NotSerializableException; a null list is written as null.
	 */
	private ArrayList<SubCategory> subCategoryList;
	private ArrayList<Product> productList;

	/**
	 * Copies fifteen scalar fields into a row for the subcategory table and leaves out the two
	 * lists, totalPage, totalRows, type and firstRow. Null string fields are put as null values
	 * rather than skipped, and haveChild goes in as a Boolean.
	 */
	public static ContentValues getContentValuesForInsert(SubCategory category) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_SUBCATEGORY_ID, category.getId());
		values.put(COLUMN_SUBCATEGORY_NAME, category.getName());
		values.put(COLUMN_CLIENT_TYPE, category.getClient_type());
		values.put(COLUMN_CREATE_TIME, category.getCreatetime());
		values.put(COLUMN_CREATE_TIME_STR, category.getCreatetimeString());
		values.put(COLUMN_HAVE_BUY, category.getHavebuy());
		values.put(COLUMN_HAVE_CHILD, category.isHaveChild());
		values.put(COLUMN_LAST_ROW, category.getLastRow());
		values.put(COLUMN_LIB_TYPE, category.getLib_type());
		values.put(COLUMN_PAGE_NO, category.getPageNo());
		values.put(COLUMN_PARENT_ID, category.getParentid());
		values.put(COLUMN_ROWS_PERPAGE, category.getRowsPerPage());
		values.put(COLUMN_SERVICE_COUNT, category.getServiceCount());
		values.put(COLUMN_SHOW_ORDER, category.getShoworder());
		values.put(COLUMN_STATUS, category.getStatus());

		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClient_type() {
		return client_type;
	}

	public void setClient_type(int client_type) {
		this.client_type = client_type;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getCreatetimeString() {
		return createtimeString;
	}

	public void setCreatetimeString(String createtimeString) {
		this.createtimeString = createtimeString;
	}

	public String getFirstRow() {
		return firstRow;
	}

	public void setFirstRow(String firstRow) {
		this.firstRow = firstRow;
	}

	/**
	 * Returns the same field as isHaveChild(); the two accessors can never disagree.
	 */
	public boolean haveChild() {
		return haveChild;
	}

	public void setHaveChild(boolean haveChild) {
		this.haveChild = haveChild;
	}

	public String getHavebuy() {
		return havebuy;
	}

	public void setHavebuy(String havebuy) {
		this.havebuy = havebuy;
	}

	public String getLastRow() {
		return lastRow;
	}

	public void setLastRow(String lastRow) {
		this.lastRow = lastRow;
	}

	public String getLib_type() {
		return lib_type;
	}

	public void setLib_type(String lib_type) {
		this.lib_type = lib_type;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}

	public String getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(String rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public String getServiceCount() {
		return serviceCount;
	}

	public void setServiceCount(String serviceCount) {
		this.serviceCount = serviceCount;
	}

	public String getShoworder() {
		return showorder;
	}

	public void setShoworder(String showorder) {
		this.showorder = showorder;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<SubCategory> getSubCategoryList() {
		return subCategoryList;
	}

	public void setSubCategoryList(ArrayList<SubCategory> subCategoryList) {
		this.subCategoryList = subCategoryList;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(String totalRows) {
		this.totalRows = totalRows;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * getContentValuesForInsert reads the flag through this accessor rather than through
	 * haveChild().
	 */
	public boolean isHaveChild() {
		return haveChild;
	}
}

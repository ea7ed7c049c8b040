/*
 * Product is a course bean that Gson fills from the server's JSON by matching keys to field names.
 * It is also stored in the product table, where the json column holds the whole object and a few
 * values are copied into their own columns. The static helpers read one product, a list under
 * "obj", a list under obj.productList or the count under obj.sum. The two ContentValues builders
 * write the same set of columns. They differ from each other only in the parameters they accept.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import net.ixleria.mobilelibrary.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 课程类
 * 
 */
public class Product implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization compatible when fields are added or
	 * removed; a computed one would change with each edit of the class.
	 */
	private static final long serialVersionUID = 5293386109083411286L;
	
	/**
	 * These are the table and column names used by the ContentValues builders below, so each must
	 * match the schema of the product table.
	 */
	public static String TABLE_NAME = "product";
	public static String COLUMN_FOR_JSON = "json";
	public static String COLUMN_PRODUCT_ID = "product_id";
	public static String COLUMN_SUBCATEGORY_ID = "subcategory_id";
	public static String COLUMN_CATEGORY_ID = "category_id";
	public static String COLUMN_SUBSCRIBED= "is_subscribed";
	public static String COLUMN_SORT_POSITION= "sort_position";
	public static String COLUMN_IS_NEW= "is_new";
	public static String COLUMN_LISTTYPE= "listStyle";

	/**
	 * This id, not productId, is what both builders write into the product_id column.
	 */
	private int id;
	
	public int categoryid;
	
	/**
	 * The builders store any flag above zero as is_subscribed 1; zero or a negative value is
	 * stored as 0.
	 */
	private int flag;

	private String content;
	
	private boolean courseProduct;
	
	/**
	 * Gson maps JSON keys to field names as written, so icon_file and iconFile each receive a
	 * differently spelled key; they are separate values, and neither is copied to the other.
	 */
	private String icon_file;
	
	/**
	 * createtime and createtimeString are filled independently from their own JSON keys; nothing
	 * here derives one from the other.
	 */
	private long createtime;
	private String createtimeString;
	private String creator;
	private boolean examProduct;
	private int  firstRow;
	private int lastRow;
	private int libServiceInfoId;
	private String packageProduct;
	private int pageNo;
	private int productFlag;
	private int productId;
	private String productName;
	private int productType;
	private int property;
	private int rowsPerPage;
	private String service;
	private int serviceCount;
	private String serviceType;
	private int showorder;
	private int status;
	private int testproduct_id;
	private int testversion_id;
	private int totalPage;
	private int totalRows;
	private int type;
	private int versionId;
	private String iconFile;
	
	public String subCategoryId;
	/**
	 * This starts as an empty list for a Product built with new, so getKnowledgeList does not
	 * return null unless setKnowledgeList is given null.
	 */
	public ArrayList<Knowledge> knowledgeList= new ArrayList<Knowledge>();
	/** 是否为新增数据 */
	public boolean isNew;
	/**
	 * listStyle has a matching column name, COLUMN_LISTTYPE, but neither builder below writes it.
	 */
	public String listStyle;
	
	private String oneCategoryName;
	private String twoCategoryName;
	
	
	
	public int getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}
	public ArrayList<Knowledge> getKnowledgeList() {
		return knowledgeList;
	}
	public void setKnowledgeList(ArrayList<Knowledge> knowledgeList) {
		this.knowledgeList = knowledgeList;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getListStyle() {
		return listStyle;
	}
	public void setListStyle(String listStyle) {
		this.listStyle = listStyle;
	}
	
	public String getSubCategoryId() {
		return subCategoryId;
	}
	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}
	public String getIcon_file() {
		return icon_file;
	}
	public void setIcon_file(String icon_file) {
		this.icon_file = icon_file;
	}
	
	public String getIconFile() {
		return iconFile;
	}
	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}

	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public boolean isCourseProduct() {
		return courseProduct;
	}
	public void setCourseProduct(boolean courseProduct) {
		this.courseProduct = courseProduct;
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
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public boolean isExamProduct() {
		return examProduct;
	}
	public void setExamProduct(boolean examProduct) {
		this.examProduct = examProduct;
	}
	public int getFirstRow() {
		return firstRow;
	}
	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLastRow() {
		return lastRow;
	}
	public void setLastRow(int lastRow) {
		this.lastRow = lastRow;
	}
	public int getLibServiceInfoId() {
		return libServiceInfoId;
	}
	public void setLibServiceInfoId(int libServiceInfoId) {
		this.libServiceInfoId = libServiceInfoId;
	}
	public String getPackageProduct() {
		return packageProduct;
	}
	public void setPackageProduct(String packageProduct) {
		this.packageProduct = packageProduct;
	}
	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public int getProductFlag() {
		return productFlag;
	}
	public void setProductFlag(int productFlag) {
		this.productFlag = productFlag;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	public int getProperty() {
		return property;
	}
	public void setProperty(int property) {
		this.property = property;
	}
	public int getRowsPerPage() {
		return rowsPerPage;
	}
	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public int getServiceCount() {
		return serviceCount;
	}
	public void setServiceCount(int serviceCount) {
		this.serviceCount = serviceCount;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public int getShoworder() {
		return showorder;
	}
	public void setShoworder(int showorder) {
		this.showorder = showorder;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getTestproduct_id() {
		return testproduct_id;
	}
	public void setTestproduct_id(int testproduct_id) {
		this.testproduct_id = testproduct_id;
	}
	public int getTestversion_id() {
		return testversion_id;
	}
	public void setTestversion_id(int testversion_id) {
		this.testversion_id = testversion_id;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public int getTotalRows() {
		return totalRows;
	}
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getVersionId() {
		return versionId;
	}
	public void setVersionId(int versionId) {
		this.versionId = versionId;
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
	/**
	 * Any parse failure is printed and swallowed, so the result is null both for bad input and for
	 * a null string; callers must check for null before use.
	 */
	public static Product fromJson(String jsonString){
		Product pro = null;
		try{
			Gson gson = new Gson();
			pro = gson.fromJson(jsonString, Product.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return pro;
	}
	/**
	 * The outer text is parsed with org.json, and the "obj" value is handed back to Gson as a
	 * string and read as an array. For {"obj":[{"id":3}]} the result is a one-element list whose
	 * getId() is 3. A missing "obj" or malformed JSON gives null.
	 */
	public static ArrayList<Product> fromJsonToList(String jsonString){
		ArrayList<Product> userList = null;
		try{
			JSONObject json = new JSONObject(jsonString);
			Gson gson = new Gson();
			userList = gson.fromJson(json.getString("obj"),new TypeToken<ArrayList<Product>>(){}.getType());
		}catch(Exception e){
			e.printStackTrace();
		}
		return userList;
	}
	/**
	 * The json column receives the full object through JsonUtil.Object2Json, and the other columns
	 * duplicate values for querying. is_new is put as 0 only when subscribed is true. Otherwise
	 * the key is absent and the insert takes the column's default. For example, flag 2 with
	 * subscribed true gives is_subscribed 1 and is_new 0.
	 */
	public static ContentValues getContentValuesForInsert(Product ml,int pid, int categoryId, boolean subscribed) {		
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_FOR_JSON, JsonUtil.Object2Json(ml));
		contentValues.put(COLUMN_PRODUCT_ID, ml.getId());
		contentValues.put(COLUMN_SUBCATEGORY_ID, pid);
		contentValues.put(COLUMN_CATEGORY_ID, categoryId);
		contentValues.put(COLUMN_SUBSCRIBED, (ml.getFlag() > 0) ?1 :0);
		if(subscribed){
			contentValues.put(COLUMN_IS_NEW,0);
		}
		
		return contentValues;
	}
	
	/**
	 * This writes exactly the columns the insert builder writes. When subscribed is false, is_new
	 * is left out of the values, so an update keeps whatever is_new the row already had.
	 */
	public static ContentValues getContentValuesForUpdate(Product ml,int pid, int categoryId,int showOrder, boolean subscribed) {		
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_FOR_JSON, JsonUtil.Object2Json(ml));
		contentValues.put(COLUMN_PRODUCT_ID, ml.getId());
		contentValues.put(COLUMN_SUBCATEGORY_ID, pid);
		contentValues.put(COLUMN_CATEGORY_ID, categoryId);
		contentValues.put(COLUMN_SUBSCRIBED, (ml.getFlag() > 0) ?1 :0);
		if(subscribed){
			contentValues.put(COLUMN_IS_NEW,0);
		}
		
		return contentValues;
	}
	
	/**
	 * The method walks obj then productList and returns null when either key is missing or the
	 * outer JSON is malformed. Only JSONException is caught. A productList that Gson cannot read
	 * as an array of products therefore throws Gson's exception to the caller.
	 */
	public static ArrayList<Product> getProListForKeyFromJson(String jsonString){
		try{
			JSONObject json = new JSONObject(jsonString);
			if(json.has("obj")){
				json = json.getJSONObject("obj");
				if(json.has("productList")){
					Gson gson = new Gson();
					ArrayList<Product> userList = gson.fromJson(json.getString("productList"),new TypeToken<ArrayList<Product>>(){}.getType());
					return userList;
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	
		return null;
	}
	
	/**
	 * For {"obj":{"sum":12}} the result is 12. A missing obj or sum, or unparsable text, also
	 * yields 0, so a real total of zero cannot be told apart from a failure.
	 */
	public static int getProSum(String jsonString){
		try{
			JSONObject json = new JSONObject(jsonString);
			if(json.has("obj")){
				json = json.getJSONObject("obj");
				if(json.has("sum")){
					return json.getInt("sum");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return 0;
	}
	
}

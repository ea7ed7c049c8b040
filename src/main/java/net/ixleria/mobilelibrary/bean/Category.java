/*
 * Models one catalogue category, with optional sub-categories, paging fields and subscription
 * state. Gson fills instances from server JSON by matching JSON keys to the field names. The
 * static parsers each accept the same response shape, a top-level "obj" member, and return null or
 * false when that member or the key under it is absent. getContentValuesForInsert turns an
 * instance into a row for the category table, whose column names are the constants below. The
 * remaining helpers either check a flag in a response or fill a list with a fixed set of id/name
 * pairs taken from string resources.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录实体类，包含下级目录列表
 */

public class Category implements Serializable {

	private static final long serialVersionUID = 325325432432L;

	private String name;
	/**
	 * Gson fills this field from the JSON key "imgUrl". The getIcon/setIcon accessors and the
	 * "icon" column all refer to this same value.
	 */
	private String imgUrl;
	private String description;
	private String id;

	/**
	 * 服务数量
	 */
	private String serviceCount;

	/**
	 * parent id
	 */
	private String parentid;
	private String type;
	private int client_type;
	private String lib_type;

	/**
	 * 订阅状态
	 */
	private String havebuy;
	/**
	 * 是否有下级
	 */
	private boolean haveChild;

	/**
	 * create time
	 */
	private long createtime;

	private String createtimeString;
	
	private String status;
	
	
	/**
	 * 显示顺序
	 */
	private String showorder;

	/**
	 * These paging values are kept as strings exactly as Gson reads them. None of them is parsed
	 * to a number inside this class.
	 */
	private String pageNo;
	private String firstRow;
	private String lastRow;
	private String rowsPerPage;
	private String totalPage;
	private String totalRows;

	/**
	 * sub categories
	 */
	private ArrayList<SubCategory> subCategoryList;
	
	/*************************************data base info **************************/

	public static final String TABLE_NAME = "category";

	/**
	 * Only the columns listed here are written by getContentValuesForInsert. The id field is
	 * stored under category_id rather than under a column named id.
	 */
	public static final String COLUMN_CATEGORY_ID = "category_id";

	public static final String COLUMN_CATEGORY_NAME = "name";

	public static final String COLUMN_CATEGORY_ICON = "icon";

	public static final String COLUMN_CATEGORY_TYPE = "type";

	public static final String COLUMN_CLIENT_TYPE = "client_type";
	
	public static final String COLUMN_LIB_TYPE = "lib_type";

	public static final String COLUMN_CREATE_TIME = "createtime";

	public static final String COLUMN_CREATE_TIME_STR = "createtimeString";

	public static final String COLUMN_STATUS = "status";

	public static final String COLUMN_SHOW_ORDER = "showorder";
	
	public static final String COLUMN_PAGE_NO = "pageNo";
	
	public static final String COLUMN_LAST_ROW = "lastRow";
	
	public static final String COLUMN_ROWS_PERPAGE = "rowsPerPage";
	
	public static final String COLUMN_SERVICE_COUNT = "serviceCount";
	
	public static final String COLUMN_HAVE_BUY = "havebuy";
	
	public static final String COLUMN_HAVE_CHILD = "haveChild";
	
	public static final String COLUMN_PARENT_ID = "parentid";
	
	
	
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFirstRow() {
		return firstRow;
	}

	/**
	 * Returns imgUrl, so a category parsed from JSON carries its icon URL here without any setter
	 * call.
	 */
	public String getIcon() {
		return imgUrl;
	}

	public void setIcon(String icon) {
		this.imgUrl = icon;
	}

	public void setFirstRow(String firstRow) {
		this.firstRow = firstRow;
	}

	/**
	 * haveChild() and isHaveChild() read the same field. getContentValuesForInsert uses
	 * isHaveChild.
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	@Override
	public String toString() {
		// Prints every field, including subCategoryList through the list's own toString, so output
		// grows with the number of sub-categories.
		return "Category [client_type=" + client_type + ", createtime="
				+ createtime + ", createtimeString=" + createtimeString
				+ ", description=" + description + ", firstRow=" + firstRow
				+ ", haveChild=" + haveChild + ", havebuy=" + havebuy + ", id="
				+ id + ", lastRow=" + lastRow + ", lib_type=" + lib_type
				+ ", name=" + name + ", imgUrl=" + imgUrl + ", pageNo="
				+ pageNo + ", parentid=" + parentid + ", rowsPerPage="
				+ rowsPerPage + ", serviceCount=" + serviceCount
				+ ", showorder=" + showorder + ", status=" + status
				+ ", subCategoryList=" + subCategoryList + ", totalPage="
				+ totalPage + ", totalRows=" + totalRows + ", type=" + type
				+ "]";
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isHaveChild() {
		return haveChild;
	}

	/**
	 * 根据Category对象获取ContentValues
	 * 
	 * @param category
	 * @return
	 */
	public static ContentValues getContentValuesForInsert(Category category) {

		// category must be non-null, because every put below dereferences it. Null field values
		// are stored as SQL NULL.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CATEGORY_ID, category.getId());
		cv.put(COLUMN_CATEGORY_NAME, category.getName());
		cv.put(COLUMN_CATEGORY_TYPE, category.getType());
		cv.put(COLUMN_CLIENT_TYPE, category.getClient_type());
		cv.put(COLUMN_CREATE_TIME, category.getCreatetime());
		cv.put(COLUMN_CREATE_TIME_STR, category.getCreatetimeString());
		
		cv.put(COLUMN_CATEGORY_ICON, category.getIcon());
		cv.put(COLUMN_HAVE_BUY, category.getHavebuy());
		// The boolean goes in as a Boolean value, which SQLite stores as 1 or 0.
		cv.put(COLUMN_HAVE_CHILD, category.isHaveChild());
		cv.put(COLUMN_LAST_ROW, category.getLastRow());
		cv.put(COLUMN_LIB_TYPE, category.getLib_type());
		cv.put(COLUMN_PAGE_NO, category.getPageNo());
		cv.put(COLUMN_PARENT_ID, category.getParentid());
		cv.put(COLUMN_ROWS_PERPAGE, category.getRowsPerPage());
		cv.put(COLUMN_SERVICE_COUNT, category.getServiceCount());
		cv.put(COLUMN_SHOW_ORDER, category.getShoworder());
		cv.put(COLUMN_STATUS, category.getStatus());
		
		// description, firstRow, totalPage, totalRows and subCategoryList are not written, so a
		// row read back later lacks them.
		return cv;
	}



	/****************************************************************************/
	
	/**
	 * 获取首页的目录json数组
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<Category> getHomeCatelistFromJson(String json) {

		// Stays null unless both "obj" and "obj.categoryList" exist, so callers must handle a null
		// result as well as an empty list.
		ArrayList<Category> list = null;

		try {
			JSONObject jobj = new JSONObject(json);
			// If "obj" is present but is not a JSON object, getJSONObject throws JSONException and
			// the method returns null.
			if (jobj.has("obj"))
			{
				jobj = jobj.getJSONObject("obj");
				if (jobj.has("categoryList"))
				{
					Gson gson = new Gson();
					// getString returns the array's JSON text, which Gson then parses again into
					// Category objects, each with its nested subCategoryList. Only JSONException
					// is caught here, so a Gson parse error reaches the caller.
					list = gson.fromJson(jobj.getString("categoryList"), new TypeToken<ArrayList<Category>>(){}.getType());
				}
				
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged. The method then returns whatever list holds, which is
			// null at this point.
			e.printStackTrace();
		}

		return list;

	}
	
	/**
	 * 获取用户所有订阅产品中所属目录列表
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<Category> getSubscripCatelistFromJson(String json) {

		// Unlike getHomeCatelistFromJson, this expects "obj" itself to be the category array, with
		// no categoryList wrapper.
		ArrayList<Category> list = null;

		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("obj"))
			{
				
				// An empty object under "obj" becomes the text "{}" and is treated as no
				// subscriptions, giving null rather than an empty list. Any other non-array value
				// reaches Gson.
				if (!jobj.getString("obj").equals("{}"))
				{
					Gson gson = new Gson();
					list =  gson.fromJson(jobj.getString("obj"), new TypeToken<ArrayList<Category>>(){}.getType());
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return list;

	}

	/**
	 * 判断用户产品是否已经过期
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isOverDue(String json) {

		// Defaults to false. A missing "obj", a missing "isOverdue" or malformed JSON therefore
		// all report the product as not overdue.
		boolean flag = false;

		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("obj")) {
				jobj = jobj.getJSONObject("obj");
				if (jobj.has("isOverdue")) {
					// getBoolean also accepts the strings "true" and "false". Any other value
					// throws and leaves flag false.
					flag = jobj.getBoolean("isOverdue");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flag;

	}
	
	/**
	 * 获取目录类型
	 * 
	 * @param categoryId
	 * @return "1" for category 1246, "0" otherwise
	 */
	public static String getCategoryType(String categoryId)
	{
		// The constant is placed first so a null categoryId yields "0" instead of throwing. For
		// example, "1246" gives "1", while "721" or null gives "0".
		return "1246".equals(categoryId) ? "1" : "0";
	}
	
	/**
	 * 初始化目录id与name
	 * 
	 * @param list
	 * @return
	 */
	public static ArrayList<Category> initCategoryListOfIdAndName(Context context, ArrayList<Category> list)
	{
		// Appends six id/name pairs to the caller's list. The list must be non-null and is changed
		// in place, and calling this twice adds duplicates.
		Category cateQ = new Category();
		cateQ.setId("1244");
		cateQ.setName(context.getString(R.string.qwtt));
		
		Category cateS = new Category();
		cateS.setId("723");
		cateS.setName(context.getString(R.string.spkt));
		
		
		Category cateYP = new Category();
		cateYP.setId("1245");
		cateYP.setName(context.getString(R.string.ypkt));
		
		Category cateSY = new Category();
		cateSY.setId("721");
		cateSY.setName(context.getString(R.string.syyd));
		
		Category cateZS = new Category();
		cateZS.setId("1246");
		cateZS.setName(context.getString(R.string.zstk));
		
		Category cateYD = new Category();
		cateYD.setId("722");
		cateYD.setName(context.getString(R.string.ydxl));
		
		// Items are appended in this order, which differs from the order they were built in. A
		// list that started empty ends up with ids 722, 1244, 723, 721, 1245, 1246.
		list.add(cateYD);
		list.add(cateQ);
		list.add(cateS);
		list.add(cateSY);
		list.add(cateYP);
		list.add(cateZS);
		
		// Returns the same list object that was passed in, not a copy.
		return list;
	}
	
	
	/**
	 * 从一个json判断产品有没有被订阅
	 * @param json
	 * @return
	 */
	public static boolean isProductSubscrib(String json)
	{
		// Stays false when "obj" or "obj.flag" is missing or the JSON cannot be parsed.
		boolean subscrib = false;
		
		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("obj")) {
				jobj = jobj.getJSONObject("obj");
				if (jobj.has("flag")) {
					// Any positive flag counts as subscribed. For example, a flag of 1 or 3 gives
					// true, while 0 or -1 gives false, and a flag that is not numeric throws and
					// leaves false.
					subscrib = jobj.getInt("flag")>0?true:false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return subscrib;
	}
	
}

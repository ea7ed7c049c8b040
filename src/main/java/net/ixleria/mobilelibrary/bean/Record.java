/*
 * Record is a study-time entry that moves between three forms. It arrives as server JSON, read by
 * Gson as a list under "obj". It lives as a record-table row, written by getContentValues and read
 * back by fillData. It is shown as a year and month taken from begin_time. The nested Knowledge is
 * kept in the knowledge column as JSON text and rebuilt with Knowledge.fromJson on reading. The
 * getters and setters are the only link between these paths.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Record extends ItemBean {

	public static final String TABLE_NAME = "record";// 学习记录的表名

	public static final String COLUMN_RECORD_ID = "record_id";// 服务器返回的ID

	public static final String COLUMN_SID = "sid";// SID

	public static final String COLUMN_BEGIN_TIME = "begin_time";// 开始学习时间

	public static final String COLUMN_CONSUME_TIME = "consume_time";// 学习时间

	public static final String COLUMN_CATEGORYID = "category_id";// 服务器返回的目录ID

	public static final String COLUMN_CATEGORY_PNAME = "category_pname";// 服务器返回的目录名称

	public static final String COLUMN_MOBILE_ID = "mobile_id";

	public static final String COLUMN_LIB_PRODUCT_ID = "lib_product_id";

	public static final String COLUMN_KNOWLEDGE = "knowledge";

	public static final String COLUMN_TYPE = "type";

	public static final String COLUMN_USER_ID = "user_id";// 用户id

	public static final String COLUMN_TOTAL_TIME = "total_time";// 课程总时长

	public static final String COLUMN_KNOWLEDGE_ID = "knowledge_id";// 知识点ID

	public static final String YEAR = "year";// 年，统计

	public static final String MONTH = "month";// 月，统计

	/**
	 * This is in epoch milliseconds, since getDisplayTime passes it straight to new Date(long).
	 */
	private long begin_time;// 开始学习时间

	private long consume_time;// 学习时间

	/**
	 * category_pid, not the int category_id field, is what fillData and getContentValues map to
	 * the category_id column.
	 */
	private String category_pid;// 服务器返回的目录ID

	private String category_pname;// 服务器返回的目录名称

	/**
	 * This server id is stored in the record_id column.
	 */
	private String id;// 服务器返回的ID

	private String mobile_id;

	private String lib_product_id;

	private Knowledge knowledge;// 当前知识点

	private int type;

	private String user_id;// 用户id

	private String sid;// SID

	private long total_time;// 课程总时长

	private String knowledge_id;// 知识点ID

	private int category_id;// 分类ID

	/**
	 * The time is formatted in the device's default time zone as four year digits, 年, a two-digit
	 * month and 月. A record begun in March therefore reads as the year followed by 年03月.
	 * getFormatDisplayTime depends on this exact shape.
	 */
	@Override
	public String getDisplayTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
		Date date = new Date(begin_time);
		return formatter.format(date);
	}

	/**
	 * 获得统计界面使用的String格式的时间
	 * 
	 * @return HashMap<String, String> map.get("year"),//年份
	 *         map.get("month"),//月份
	 */
	public HashMap<String, String> getFormatDisplayTime() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Splitting on 年 yields two parts, the year digits and "03月". So MONTH keeps the leading
		// zero and the trailing 月, and YEAR holds only the digits.
		String[] temp = getDisplayTime().split("年");
		map.put(YEAR, temp[0]);
		map.put(MONTH, temp[1]);
		return map;
	}

	/**
	 * 新的条目需要插入record表时，调用该函数
	 */
	public static ContentValues getContentValues(Record record,
			Context context) {
		ContentValues contentValues = new ContentValues();
		// The sid comes from the current preferences, not from record.getSid(), so a sid set on
		// the record is ignored when the row is written.
		contentValues.put(COLUMN_SID,
				PreferencesCommons.getInstance(context).getSid());
		contentValues.put(COLUMN_RECORD_ID, record.getId());
		contentValues.put(COLUMN_BEGIN_TIME, record.getBegin_time());
		contentValues.put(COLUMN_CATEGORYID, record.getCategory_pid());
		contentValues.put(COLUMN_CATEGORY_PNAME, record.getCategory_pname());
		// The Knowledge object is flattened to JSON text here. fillData rebuilds it with
		// Knowledge.fromJson, so the two must agree on the format.
		contentValues.put(COLUMN_KNOWLEDGE,
				JsonUtil.Object2Json(record.getKnowledge()));
		contentValues.put(COLUMN_CONSUME_TIME, record.getConsume_time());
		contentValues.put(COLUMN_KNOWLEDGE_ID, record.getKnowledge_id());
		contentValues.put(COLUMN_LIB_PRODUCT_ID, record.getLib_product_id());
		contentValues.put(COLUMN_MOBILE_ID, record.getMobile_id());
		contentValues.put(COLUMN_TYPE, record.getType());
		contentValues.put(COLUMN_USER_ID, record.getUser_id());
		contentValues.put(COLUMN_TOTAL_TIME, record.getTotal_time());
		return contentValues;
	}

	/**
	 * 从数据库表中获得该条目的信息后通过该函数填充数据。
	 */
	public static Record fillData(Cursor cursor) {

		// The cursor must already be positioned on a row, and its projection must include every
		// column read below. A missing column makes getColumnIndex return -1, and the read then
		// fails. The int category_id field is not filled here.
		Record record = new Record();
		record.setSid(cursor.getString(cursor.getColumnIndex(COLUMN_SID)));
		record.setId(cursor.getString(cursor.getColumnIndex(COLUMN_RECORD_ID)));
		record.setBegin_time(cursor.getLong(cursor
				.getColumnIndex(COLUMN_BEGIN_TIME)));
		record.setCategory_pid(cursor.getString(cursor
				.getColumnIndex(COLUMN_CATEGORYID)));
		record.setCategory_pname(cursor.getString(cursor
				.getColumnIndex(COLUMN_CATEGORY_PNAME)));
		record.setKnowledge(Knowledge.fromJson(cursor.getString(cursor
				.getColumnIndex(COLUMN_KNOWLEDGE))));
		record.setKnowledge_id(cursor.getString(cursor
				.getColumnIndex(COLUMN_KNOWLEDGE_ID)));
		record.setLib_product_id(cursor.getString(cursor
				.getColumnIndex(COLUMN_LIB_PRODUCT_ID)));
		record.setConsume_time(cursor.getLong(cursor
				.getColumnIndex(COLUMN_CONSUME_TIME)));
		record.setMobile_id(cursor.getString(cursor
				.getColumnIndex(COLUMN_MOBILE_ID)));
		record.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
		record.setUser_id(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		record.setTotal_time(cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_TIME)));
		return record;
	}

	public long getTotal_time() {
		return total_time;
	}

	public void setTotal_time(long total_time) {
		this.total_time = total_time;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_pid() {
		return category_pid;
	}

	public void setCategory_pid(String category_pid) {
		this.category_pid = category_pid;
	}

	public String getCategory_pname() {
		return category_pname;
	}

	public void setCategory_pname(String category_pname) {
		this.category_pname = category_pname;
	}

	public long getConsume_time() {
		return consume_time;
	}

	public void setConsume_time(long consume_time) {
		this.consume_time = consume_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Knowledge getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(Knowledge knowledge) {
		this.knowledge = knowledge;
	}

	public String getKnowledge_id() {
		return knowledge_id;
	}

	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}

	public String getLib_product_id() {
		return lib_product_id;
	}

	public void setLib_product_id(String lib_product_id) {
		this.lib_product_id = lib_product_id;
	}

	public String getMobile_id() {
		return mobile_id;
	}

	public void setMobile_id(String mobile_id) {
		this.mobile_id = mobile_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * This parses the same way as Product.fromJsonToList: the "obj" string is read by Gson as an
	 * array. Only JSONException is caught, so a missing or malformed "obj" gives null, while bad
	 * array content throws Gson's exception.
	 */
	public static ArrayList<Record> fromJsonByObjToArrayList(String jsonString) {
		ArrayList<Record> records = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			Gson gson = new Gson();
			records = gson.fromJson(json.getString("obj"),
					new TypeToken<ArrayList<Record>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return records;
	}
}

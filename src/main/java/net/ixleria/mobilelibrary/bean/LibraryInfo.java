/*
 * Holds the details of a library account or client as returned by the server, with almost every
 * value kept as text and only createTime as a number. fromJsonByObj accepts three response shapes
 * and uses Gson for each. fromJson parses the whole text directly, and both methods turn failures
 * into null. Gson fills the fields by matching JSON keys to field names, so each field name here
 * doubles as the key it reads.
 */
package net.ixleria.mobilelibrary.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class LibraryInfo implements Serializable {
	/**
	 * Fixed so that serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String area;
	private String ban;
	private String showName;
	private String clientId;
	private String client_type;
	private String cname;
	private String code;
	/**
	 * The only numeric field, so a JSON value for createTime must be a number that Gson can read
	 * as a long.
	 */
	private long createTime;
	private String createTimeString;
	private String creator;
	private String description;
	private String display_name;
	private String doregister;
	private String firstRow;
	private String id;
	private String lastRow;
	private String lib_type;
	private String libaccountgroupNum;
	private String linetype;
	private String logo;
	private String modifyNum;
	private String name;
	private String numberOfAccount;
	private String packageid;
	private String packageitemStatus;
	private String pageNo;
	private String password;
	private String rowsPerPage;
	private String staticKey;
	private String totalPage;
	private String totalRows;
	private String type;
	
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getBan() {
		return ban;
	}
	public void setBan(String ban) {
		this.ban = ban;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getClient_type() {
		return client_type;
	}
	public void setClient_type(String client_type) {
		this.client_type = client_type;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getCreateTimeString() {
		return createTimeString;
	}
	public void setCreateTimeString(String createTimeString) {
		this.createTimeString = createTimeString;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDoregister() {
		return doregister;
	}
	public void setDoregister(String doregister) {
		this.doregister = doregister;
	}
	public String getFirstRow() {
		return firstRow;
	}
	public void setFirstRow(String firstRow) {
		this.firstRow = firstRow;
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
	public String getLibaccountgroupNum() {
		return libaccountgroupNum;
	}
	public void setLibaccountgroupNum(String libaccountgroupNum) {
		this.libaccountgroupNum = libaccountgroupNum;
	}
	public String getLinetype() {
		return linetype;
	}
	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getModifyNum() {
		return modifyNum;
	}
	public void setModifyNum(String modifyNum) {
		this.modifyNum = modifyNum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumberOfAccount() {
		return numberOfAccount;
	}
	public void setNumberOfAccount(String numberOfAccount) {
		this.numberOfAccount = numberOfAccount;
	}
	public String getPackageid() {
		return packageid;
	}
	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}
	public String getPackageitemStatus() {
		return packageitemStatus;
	}
	public void setPackageitemStatus(String packageitemStatus) {
		this.packageitemStatus = packageitemStatus;
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getRowsPerPage() {
		return rowsPerPage;
	}
	public void setRowsPerPage(String rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}
	public String getStaticKey() {
		return staticKey;
	}
	public void setStaticKey(String staticKey) {
		this.staticKey = staticKey;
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
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	/**
	 * Tries three shapes in order. With {"obj":{"mobile":{...}}}, the "mobile" object is parsed.
	 * With {"obj":{...}} and no "mobile", the "obj" object itself is parsed. With no "obj", the
	 * whole text goes to fromJson.
	 */
	public static LibraryInfo fromJsonByObj(String json) {
		try{
			JSONObject o = new JSONObject(json);
			Gson gson = new Gson();
			if(o.has("obj")){
				// getJSONObject throws when "obj" is not an object, and the catch below then
				// returns null.
				if(o.getJSONObject("obj").has("mobile")){
					return gson.fromJson(o.getJSONObject("obj").getString("mobile"), LibraryInfo.class);
				}else {
					return gson.fromJson(o.getString("obj"), LibraryInfo.class);
				}
			}else {
				// Keys that match no field are ignored by Gson, so a response without "obj" still
				// yields an instance with only the matching fields set.
				return fromJson(json);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses the whole text as a single LibraryInfo and returns null after printing any exception.
	 */
	public static LibraryInfo fromJson(String json){
		LibraryInfo li = null;
		try{
			Gson gson = new Gson();
			li = gson.fromJson(json, LibraryInfo.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return li;
	}
}

/*
 * Models one knowledge item that the app moves between server JSON, a local SQLite table and
 * request URLs. Gson fills instances from JSON, either one object or the "obj" member of a
 * response as a list or a map of lists. getContentValues writes an item into the "knowledge" table
 * under a product id, and fillData reads a row back, using the same column constants. The generate
 * methods build thumbnail and zip addresses from the item's url, and getKnowledgeUrlOfEXAM builds
 * a request URL from the TYPE_ constants and the stored user id.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.Utils.TextUtil;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Knowledge implements Serializable {

    /**
     * Values for the type argument of getKnowledgeUrlOfEXAM, where each picks an endpoint; any
     * value other than TYPE_WRONG or TYPE_EXAM falls through to the record endpoint.
     */
    public static final int TYPE_WRONG = 1;
    public static final int TYPE_EXAM = 2;
    public static final int TYPE_RECORD = 3;

    private static final long serialVersionUID = 1L;

    /**
     * Gson matches JSON keys to these field names, so renaming a field changes which JSON key
     * fills it.
     */
    private String id;
    private String name;
    private String url;
    private String oneCategoryName;
    private String twoCategoryName;

    private int type;
    private int recordFlag;
    private boolean video;
    private int content_type;
    private int contentMediaType;
    private int collectionId;
    private int flag;
    /**
     * The table stores only unit_id; fromJsonToArr copies unitId into unit_id when isExperience is
     * true.
     */
    private int unit_id;
    private int unitId;
    private int errNum;
    private int examType;
    private int examId;

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    /**
     * Builds one table row for insert or update; product_id is not a field and comes from the
     * caller. The category names and unitId are not written, so they are lost after a round trip
     * through the table.
     */
    public static ContentValues getContentValues(Knowledge knowledge, String product_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_KNOWLEDGE_ID, knowledge.getId());
        contentValues.put(COLUMN_NAME, knowledge.getName());
        contentValues.put(COLUMN_URL, knowledge.getUrl());
        contentValues.put(COLUMN_TYPE, knowledge.getType());
        // The boolean is stored as 1 or 0; fillData reads only the value 1 back as true.
        contentValues.put(COLUMN_VEDIO, knowledge.isVideo() ? 1 : 0);
        contentValues.put(COLUMN_RECORDFLAG, knowledge.getRecordFlag());
        contentValues.put(COLUMN_CONTENT_TYPE, knowledge.getContent_type());
        contentValues.put(COLUMN_CONTENT_MEDIA_TYPE, knowledge.getContentMediaType());
        contentValues.put(COLUMN_COLLECTION_ID, knowledge.getCollectionId());
        contentValues.put(COLUMN_FLAG, knowledge.getFlag());
        contentValues.put(COLUMN_UNIT_ID, knowledge.getUnit_id());
        contentValues.put(COLUMN_ERRNUM, knowledge.getErrNum());
        contentValues.put(COLUMN_EXAM_TYPE, knowledge.getExamType());
        contentValues.put(COLUMN_EXAM_ID, knowledge.getExamId());
        contentValues.put(COLUMN_PRODUCT_ID, product_id);
        return contentValues;
    }

    /**
     * The cursor must already be on a row and must include every column read here; product_id is
     * written by getContentValues but not read back.
     */
    public static Knowledge fillData(Cursor cursor) {
        Knowledge knowledge =  new Knowledge();
        knowledge.setId(cursor.getString(cursor.getColumnIndex(COLUMN_KNOWLEDGE_ID)));
        knowledge.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        knowledge.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        knowledge.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        knowledge.setVideo(cursor.getInt(cursor.getColumnIndex(COLUMN_VEDIO))==1?true:false);
        knowledge.setRecordFlag(cursor.getInt(cursor.getColumnIndex(COLUMN_RECORDFLAG)));
        knowledge.setContent_type(cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_TYPE)));
        knowledge.setContentMediaType(cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_MEDIA_TYPE)));
        knowledge.setCollectionId(cursor.getInt(cursor.getColumnIndex(COLUMN_COLLECTION_ID)));
        knowledge.setFlag(cursor.getInt(cursor.getColumnIndex(COLUMN_FLAG)));
        knowledge.setUnit_id(cursor.getInt(cursor.getColumnIndex(COLUMN_UNIT_ID)));
        knowledge.setErrNum(cursor.getInt(cursor.getColumnIndex(COLUMN_ERRNUM)));
        knowledge.setExamType(cursor.getInt(cursor.getColumnIndex(COLUMN_EXAM_TYPE)));
        knowledge.setExamId(cursor.getInt(cursor.getColumnIndex(COLUMN_EXAM_ID)));
        return knowledge;
    }

    /**
     * getContentValues and fillData share these names, so a change here changes both the write and
     * the read of the same column.
     */
    public static final String TABLE_NAME = "knowledge";
    public static final String COLUMN_KNOWLEDGE_ID = "knowledge_id";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_VEDIO = "category_pname";
    public static final String COLUMN_RECORDFLAG = "record_flag";
    public static final String COLUMN_CONTENT_TYPE = "content_type";
    public static final String COLUMN_CONTENT_MEDIA_TYPE = "content_media_type";
    public static final String COLUMN_COLLECTION_ID = "collection_id";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_UNIT_ID = "unit_id";
    public static final String COLUMN_ERRNUM = "errNum";
    public static final String COLUMN_EXAM_TYPE = "examType";
    public static final String COLUMN_EXAM_ID = "examId";



    public int getRecordFlag() {
        return recordFlag;
    }

    public void setRecordFlag(int recordFlag) {
        this.recordFlag = recordFlag;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getContentMediaType() {
        return contentMediaType;
    }

    public void setContentMediaType(int contentMediaType) {
        this.contentMediaType = contentMediaType;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOneCategoryName() {
        return oneCategoryName;
    }

    public void setOneCategoryName(String oneCategoryname) {
        this.oneCategoryName = oneCategoryname;
    }

    public String getTwoCategoryName() {
        return twoCategoryName;
    }

    public void setTwoCategoryName(String twoCategoryName) {
        this.twoCategoryName = twoCategoryName;
    }

    /**
     * 获取缩略图地址
     */
    public String generateThumbnailUrl() {
        // Returns null unless the url is non-empty, contains "index.html" and UrlUtil.URLRequest
        // gives a non-empty map; a missing "thumbnail" or "path" entry puts the text "null" into
        // the result.
        String thumUrl = null;
        if (!TextUtil.isEmpty(getUrl())) {
            if (url.indexOf("index.html") != -1) {
                Map<String, String> dataMap = UrlUtil
                        .URLRequest(getUrl());
                if (dataMap != null && dataMap.size() > 0) {
                    String thumName = dataMap.get("thumbnail");
                    String filePathTmp = dataMap.get("path");
                    // Keeps the url up to "index.html" and appends "kp/<path>/images/<thumbnail>";
                    // for example "base/index.html?..." with path p and thumbnail t.png gives
                    // "base/kp/p/images/t.png".
                    thumUrl = url.substring(0, url.indexOf("index.html"))
                            + "kp/" + filePathTmp + "/images/" + thumName;
                    LogUtil.d("xxx", thumUrl);
                }
            }
        }
        return thumUrl;
    }

    /**
     * 获取下载地址
     */
    public String generateDownloadUrl() {
        String downloadUrl = null;
        // Unlike generateThumbnailUrl, this does not require "index.html" in the url; only a
        // non-empty url and a non-empty map are needed.
        if (!TextUtil.isEmpty(getUrl())) {

            Map<String, String> dataMap = UrlUtil
                    .URLRequest(getUrl());
            if (dataMap != null && dataMap.size() > 0) {
                String filePathTmp = dataMap.get("path");
                // The prefix is the url up to "index.html", or empty when it is absent. For
                // example, "base/index.html?..." with path p gives "base/kp/p.zip", while a url
                // without "index.html" gives just "kp/p.zip".
                downloadUrl = url.substring(0, url.indexOf("index.html") != -1 ? url.indexOf("index.html")
                        : 0)
                        + "kp/"
                        + filePathTmp + ".zip";
                LogUtil.d("xxx", downloadUrl);
            }
        }
        return downloadUrl;
    }

    public static Knowledge fromJson(String json) {
        // Any parse failure is printed and turns into a null return.
        Knowledge k = null;
        try {
            Gson gson = new Gson();
            k = gson.fromJson(json, Knowledge.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return k;
    }

    /**
     * 将JSON对象转化为map对象
     */
    public static Map<String, ArrayList<Knowledge>> fromJsonToMap(String json) {
        // Parses the "obj" member as a map from key to list; a missing "obj" or malformed outer
        // JSON raises JSONException, which is printed and gives null. getString on an object
        // member yields its JSON text for Gson.
        Map<String, ArrayList<Knowledge>> lKnowledge = null;
        try {
            JSONObject	jsonObject = new JSONObject(json);
            Gson gson = new Gson();
            lKnowledge = gson.fromJson(jsonObject.getString("obj"), new TypeToken<Map<String, ArrayList<Knowledge>>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lKnowledge;
    }

    /**
     * 将JSON对象转化为集合对象
     *
     * @param isExperience 为true时用unitId填充unit_id
     */
    public static ArrayList<Knowledge> fromJsonToArr(String json, boolean isExperience) {
        ArrayList<Knowledge> lKnowledge = null;
        try {
            JSONObject	jsonObject = new JSONObject(json);
            // The test compares text with "{}", so only that exact empty object is skipped; an
            // empty array still goes to Gson.
            if(jsonObject.has("obj") && !jsonObject.getString("obj").equals("{}")){//判断返回字符串是否为空
                Gson gson = new Gson();
                lKnowledge = gson.fromJson(jsonObject.getString("obj"), new TypeToken<ArrayList<Knowledge>>() {
                }.getType());
                // When isExperience is true, unitId is copied into unit_id for each item, because
                // unit_id is the value that getContentValues stores.
                if (isExperience) {
                    for (int n = 0; n < lKnowledge.size(); n++) {
                        lKnowledge.get(n).setUnit_id(lKnowledge.get(n).getUnitId());
                    }
                }
                return lKnowledge;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when "obj" is absent, equals "{}", or parsing throws JSONException; callers must
        // handle null as well as a list.
        return null;
    }

    /**
     * @param type    1：错题 2：试卷 其他：记录
     */
    public static String getKnowledgeUrlOfEXAM(Context context, int ExamType, String examId,int type) {
        // Builds "<endpoint>?uid=<uid>&id=<examId>&sheBei=ME&purp=<purp>", with each value
        // appended as it is, without encoding.
        StringBuffer sb = new StringBuffer();
        String url = "";
        if (TYPE_WRONG==type){
            url=APIProtocol.URL_WRONG_KNOLEDGE;
        }else if (TYPE_EXAM==type){
            url=APIProtocol.URL_EXAM_KNOLEDGE;
        }else {
            url=APIProtocol.URL_RECORD_KNOLEDGE;
        }
        sb.append(url + "?");
        String purp = "yf";
        // purp is "tl" only when ExamType is 1, otherwise "yf"; for example ExamType 1 with type
        // TYPE_EXAM gives the exam endpoint followed by "&purp=tl".
        if (ExamType == Integer.parseInt("1")) {
            purp = "tl";
        }
        // The user id comes from the preferences reached through context, so it reflects whatever
        // user is stored when this is called.
        String uid = PreferencesCommons.getInstance(context).getUserId();
        sb.append("uid=").append(uid).
                append("&id=").append(examId).
                append("&sheBei=ME&purp=").append(purp);
        return sb.toString();
    }
}

/*
 * Carries one record parsed from a server JSON reply and turns it into ContentValues for the
 * spoken_data table. fromJson reads the list found under obj.data. getContentValues builds a full
 * row for insertion, with the record flag reset to 0. getContentValuesOfSetFlag builds a narrow
 * set holding only the flag and the two time columns. Both builders use the same column constants,
 * so their keys always agree, and the nested SpokenQuest list travels with the object but is
 * written by neither builder.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpokenData {
	/**
	 * Column keys shared by both ContentValues builders below; each value equals the matching
	 * field name, and they must agree with the column names of spoken_data.
	 */
	public static final String TABLE_COLUMN_NAME = "name";
	public static final String TABLE_COLUMN_CHINESECONTENT = "chineseContent";
	public static final String TABLE_COLUMN_SEQUENCE_ID = "sequenceId";
	public static final String TABLE_COLUMN_ID = "id";
	public static final String TABLE_COLUMN_RADIOSORT = "radioSort";
	public static final String TABLE_COLUMN_QUESTION_TIP = "questionTip";
	public static final String TABLE_COLUMN_QUESTION_TYPEID = "questionTypeId";
	public static final String TABLE_COLUMN_TOPICEXT = "topicExt";
	public static final String TABLE_COLUMN_TOPIC = "topic";
	public static final String TABLE_COLUMN_spokenDataTIME = "spokenDatatime";
	public static final String TABLE_COLUMN_spokenDataTIME_SECOND = "spokenDatatimeSecond";
	public static final String TABLE_COLUMN_QUESTION_ID = "questionId";
	public static final String TABLE_COLUMN_KNOWLEDGE_EXAMID = "knowledgeExamId";
	public static final String TABLE_COLUMN_RECORD_FLAG = "record_flag";
	
	public static final String TABLE_NAME = "spoken_data";
	private String topic;
	private String chineseContent;
	private String explan;
	private String answerreference;
	private String newVersion;
	private String remark;
	private String name;
	private String code;
	private String questionTip;
	private String radioSort;
	private String spokenDatatime;
	private String spokenDatatimeSecond;
	private String version;
	private int questionId;
	private String answer;
	private int id;
	private int teId;
	private int sequenceId;
	private int knowledgeExamId;
	private String topicExt;
	private int questionTypeId;
	private int record_flag;
	/**
	 * Gson fills this from a nested array under the same key in each item, because it matches JSON
	 * keys to field names; neither builder in this class writes it to spoken_data.
	 */
	private ArrayList<SpokenQuest> questionAttachs;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getTeId() {
		return teId;
	}

	public void setTeId(int teId) {
		this.teId = teId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getQuestionTypeId() {
		return questionTypeId;
	}

	public void setQuestionTypeId(int questionTypeId) {
		this.questionTypeId = questionTypeId;
	}

	public String getAnswerreference() {
		return answerreference;
	}

	public void setAnswerreference(String answerreference) {
		this.answerreference = answerreference;
	}

	public String getChineseContent() {
		return chineseContent;
	}

	public void setChineseContent(String chineseContent) {
		this.chineseContent = chineseContent;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getExplan() {
		return explan;
	}

	public void setExplan(String explan) {
		this.explan = explan;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getQuestionTip() {
		return questionTip;
	}

	public void setQuestionTip(String questionTip) {
		this.questionTip = questionTip;
	}

	public String getRadioSort() {
		return radioSort;
	}

	public void setRadioSort(String radioSort) {
		this.radioSort = radioSort;
	}

	public String getspokenDatatime() {
		return spokenDatatime;
	}

	public void setspokenDatatime(String spokenDatatime) {
		this.spokenDatatime = spokenDatatime;
	}

	public String getspokenDatatimeSecond() {
		return spokenDatatimeSecond;
	}

	public void setspokenDatatimeSecond(String spokenDatatimeSecond) {
		this.spokenDatatimeSecond = spokenDatatimeSecond;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTopicExt() {
		return topicExt;
	}

	public void setTopicExt(String topicExt) {
		this.topicExt = topicExt;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<SpokenQuest> getQuestionAttachs() {
		return questionAttachs;
	}

	public void setQuestionAttachs(ArrayList<SpokenQuest> questionAttachs) {
		this.questionAttachs = questionAttachs;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getKnowledgeExamId() {
		return knowledgeExamId;
	}

	public void setKnowledgeExamId(int knowledgeExamId) {
		this.knowledgeExamId = knowledgeExamId;
	}

	public int getRecord_flag() {
		return record_flag;
	}

	public void setRecord_flag(int record_flag) {
		this.record_flag = record_flag;
	}

	/**
	 * Expects text shaped like {"obj":{"data":[...]}} and maps each array element onto a
	 * SpokenData by field name. Every exception is caught here, so invalid JSON, a missing or
	 * wrongly typed obj or data key, or a Gson mapping failure all return null rather than an
	 * empty list. An empty data array gives an empty list, so callers must tell null apart from
	 * empty.
	 */
	public static ArrayList<SpokenData> fromJson(String jsonSting) {
		ArrayList<SpokenData> arrayList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonSting);
			JSONObject data = jsonObject.getJSONObject("obj");
			JSONArray chapters = data.getJSONArray("data");
			arrayList = new ArrayList<SpokenData>();
			Gson gson = new Gson();
			// The array is turned back into text so Gson can parse it, and the anonymous TypeToken
			// keeps the element type SpokenData, which a raw ArrayList type would lose, leaving
			// the elements as generic maps.
			arrayList = gson.fromJson(chapters.toString(),
						new TypeToken<ArrayList<SpokenData>>() {
						}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			arrayList = null;
		}

		return arrayList;
	}

	/**
	 * Builds a complete spoken_data row from the object's id, question, text, time and topic
	 * fields. The exam id comes from the argument, not from the object's own knowledgeExamId, so
	 * the caller decides it. explan, answerreference, newVersion, remark, code, version, answer,
	 * teId and questionAttachs are not written.
	 */
	public static ContentValues getContentValues(SpokenData spokenData,
			int knowledgeExamId) {
		ContentValues cv = new ContentValues();
		cv.put(SpokenData.TABLE_COLUMN_ID, spokenData.getId());
		cv.put(SpokenData.TABLE_COLUMN_QUESTION_ID, spokenData.getQuestionId());
		cv.put(SpokenData.TABLE_COLUMN_QUESTION_TYPEID, spokenData.getQuestionTypeId());
		cv.put(SpokenData.TABLE_COLUMN_CHINESECONTENT, spokenData.getChineseContent());
		cv.put(SpokenData.TABLE_COLUMN_NAME, spokenData.getName());
		cv.put(SpokenData.TABLE_COLUMN_RADIOSORT, spokenData.getRadioSort());
		cv.put(SpokenData.TABLE_COLUMN_QUESTION_TIP, spokenData.getQuestionTip());
		cv.put(SpokenData.TABLE_COLUMN_spokenDataTIME, spokenData.getspokenDatatime());
		cv.put(SpokenData.TABLE_COLUMN_spokenDataTIME_SECOND, spokenData.getspokenDatatimeSecond());
		cv.put(SpokenData.TABLE_COLUMN_TOPICEXT, spokenData.getTopicExt());
		cv.put(SpokenData.TABLE_COLUMN_TOPIC, spokenData.getTopic());
		cv.put(SpokenData.TABLE_COLUMN_SEQUENCE_ID, spokenData.getSequenceId());
		cv.put(SpokenData.TABLE_COLUMN_KNOWLEDGE_EXAMID, knowledgeExamId);
		// A new row always starts with flag 0; getContentValuesOfSetFlag is the only method here
		// that writes another value.
		cv.put(SpokenData.TABLE_COLUMN_RECORD_FLAG, 0);
		return cv;
	}
	
	/**
	 * Holds only record_flag and the two time strings, so when these values are used for an update
	 * the other columns of the row keep what they had. Any int is accepted as the flag with no
	 * range check. Nothing here picks which row changes; the caller's where clause must do that.
	 */
	public static ContentValues getContentValuesOfSetFlag(SpokenData spokenData,int flag) {
		ContentValues cv = new ContentValues();
		cv.put(SpokenData.TABLE_COLUMN_RECORD_FLAG, flag);
		cv.put(SpokenData.TABLE_COLUMN_spokenDataTIME, spokenData.getspokenDatatime());
		cv.put(SpokenData.TABLE_COLUMN_spokenDataTIME_SECOND, spokenData.getspokenDatatimeSecond());
		return cv;
	}

}

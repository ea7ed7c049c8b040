/*
 * Holds one attachment entry, which is filled by Gson as part of SpokenData, and copies all five
 * of its fields into ContentValues keyed by the spoken_quest column constants.
 */
package net.ixleria.mobilelibrary.bean;

import android.content.ContentValues;

public class SpokenQuest {
	public static final String TABLE_NAME = "spoken_quest";
	public static final String TABLE_COLUMN_ID = "id";
	public static final String TABLE_COLUMN_CONTENT = "content";
	public static final String TABLE_COLUMN_ATTACH_TYPE = "attachType";
	public static final String TABLE_COLUMN_SEQUENCEID = "sequenceId";
	public static final String TABLE_COLUMN_QUESTIONID = "questionId";
	private int id;
	private String content;
	private int attachType;
	private int sequenceId;
	/**
	 * questionId is copied as is and is not checked against any spoken_data row.
	 */
	private int questionId;

	/**
	 * Writes every field, id and questionId included, so the row mirrors the object field for
	 * field. A null content is put as a null value, not skipped.
	 */
	public static ContentValues getContentValues(SpokenQuest spokenQuest) {
		ContentValues cv = new ContentValues();
		cv.put(SpokenQuest.TABLE_COLUMN_ID, spokenQuest.getId());
		cv.put(SpokenQuest.TABLE_COLUMN_CONTENT, spokenQuest.getContent());
		cv.put(SpokenQuest.TABLE_COLUMN_ATTACH_TYPE, spokenQuest.getAttachType());
		cv.put(SpokenQuest.TABLE_COLUMN_SEQUENCEID, spokenQuest.getSequenceId());
		cv.put(SpokenQuest.TABLE_COLUMN_QUESTIONID, spokenQuest.getQuestionId());
		return cv;
		

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAttachType() {
		return attachType;
	}

	public void setAttachType(int attachType) {
		this.attachType = attachType;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
}

/*
 * Holds one row of the filedownlog table: for a download path and a thread id, the length that
 * thread has downloaded so far, which lets a download resume. The three column constants pair with
 * the three public fields, which are also exposed through accessors.
 */
package net.ixleria.mobilelibrary.bean;

/**
 * 断点续传实体类
 */
public class BreakPointBean {

	public static final String TABLE_NAME = "filedownlog";
	
	public static final String TABLE_COLUMN_ID = "id";

	public static final String TABLE_COLUMN_DOWNLOAD_PATH = "downpath";

	public static final String TABLE_COLUMN_THREAD_ID = "threadid";

	public static final String TABLE_COLUMN_DOWNLOAD_LENGTH = "downlength";
	
	public String downloadPath;
	
	public long downloadLength;
	
	public int threadId;
	
	public BreakPointBean()
	{
		super();
	}

	
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	
}

/*
 * Static entry point that turns app lifecycle and UI callbacks into usage records, queues them in
 * today's UseageDataWriter, and uploads recent day files. onAppStartup must run first. It loads
 * the user id and creates the writer. When there is no user id, the writer is never created, and
 * the record methods that check for an empty user id return early. Page visits are tracked one at
 * a time through the shared record/isStarted pair: resume opens a visit and pause closes and
 * queues it. Uploads run in the background, and a file is deleted only after the server answers.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.Parallel;

/**
 * report agent of usage data collect.
 * 
 */

public class ReportAgent
{
	/**
	 * Files from the last recentReportDays days are uploaded, as getRecentRecords finds them. With
	 * 7, that is today and the six days before.
	 */
	private static int recentReportDays = 7;
	private static long lastStartDate;
	private static String userId = "";
	private static UseageDataWriter dataWriter;
	private static PreferencesCommons mPreferencesCommons;
	
	private static EventReportPageItem record;
	private static EventReportVideoItem recordVideo;
	private static boolean isStarted = false;
	public static final ReportAgent Agent = new ReportAgent();
	
	public static void onAppStartup(Context context)
	{
		// The user id is read only here, so a later login is seen only on the next call.
		mPreferencesCommons = PreferencesCommons.getInstance(context);
		userId = mPreferencesCommons.getUserId();
		if(TextUtils.isEmpty(userId))
			return;

		// This opens today's file, creating it with its header lines if it is new, and starts the
		// writer's worker thread.
		dataWriter = UseageDataWriter.createTodayWriter(userId);
		// An upload is attempted on every startup.
		tryUploadDataAsync(context);
	}
	
	public static void onActivityResume(String activityName)
	{
		String eventId = ActivityToEvent.toEvent(activityName);
		// Example: "MainUI" starts a "VA5" record, while an untracked name such as "AboutUI" only
		// clears isStarted, so the next pause writes nothing.
		if(eventId.equals("other"))
		{
			isStarted = false;
		}
		else
		{
			// A new object is made each time because the previous record may still be in the
			// writer's queue until the worker serializes it, which can take up to about 10
			// seconds.
			record = new EventReportPageItem();
			record.setEnterTime(System.currentTimeMillis());
			record.setEventId(eventId);
			isStarted = true;
		}
	}
	
	public static void onActivityPause(String activityName) {
		// A pause without a matching tracked resume writes nothing. Resetting isStarted below
		// stops a second pause from queuing the same visit twice.
		if (!isStarted || TextUtils.isEmpty(userId))
			return;

		record.setExitTime(System.currentTimeMillis());
		dataWriter.writeMsg(record);
		isStarted = false;
	}
	
	/**
	 * onVideoStop uses this record, so onVideoStart must have been called first.
	 */
	public static void onVideoStart()
	{
		recordVideo = new EventReportVideoItem();
		recordVideo.setEnterTime(System.currentTimeMillis());
		recordVideo.setEventId("VB4");
	}
	
	public static void onVideoStop()
	{
		if(TextUtils.isEmpty(userId))
			return;
		recordVideo.setExitTime(System.currentTimeMillis());
		dataWriter.writeMsg(recordVideo);
	}
	
	public static void onEventRaise(String eventId)
	{
		if (TextUtils.isEmpty(userId))
			return;

		EventReportDataItem recordEvent = new EventReportDataItem();
		recordEvent.setRaisedTime(System.currentTimeMillis());
		recordEvent.setEventId(eventId);
		dataWriter.writeMsg(recordEvent);
	}
	
	public static void onEventRaise(String eventId, String valueArg)
	{
		if (TextUtils.isEmpty(userId))
			return;

		EventReportDataItem record = new EventReportDataItem();
		record.setRaisedTime(System.currentTimeMillis());
		record.setEventId(eventId);
		record.setValueArg(valueArg);
		dataWriter.writeMsg(record);
	}
	
	
	/**
	 * This runs on a Parallel background task. Files that are not in the recent window, except
	 * today's, are deleted without being uploaded. Each file is uploaded in its own try block, so
	 * one failure does not stop the rest.
	 */
	public static void tryUploadDataAsync(final Context context) {
		Parallel.beginInvoke(new Runnable() {

			@Override
			public void run() {
				try {
					List<File> files = dataWriter
							.getRecentRecords(recentReportDays);
					try{
						dataWriter.deleteUnusedRecordsExcept(files);
					}catch(Exception ex){ex.printStackTrace();}
					for (final File f : files) {
						try{
							uploadFileThenDelete(context, f);
						}catch(Exception ex){ex.printStackTrace();}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * This stops the writer's worker and closes today's file.
	 */
	public synchronized void dispose()
	{
		dataWriter.dispose();
		lastStartDate = 0;
	}
	
	private static void uploadFileThenDelete(Context context, final File f) throws Exception
	{
		// The whole file is sent as one string with newline-separated JSON records, read while the
		// writer's worker writes nothing.
		final String recordData;
		synchronized (dataWriter) {
			recordData = readFile(f.getAbsolutePath());
		}

		// upload record
		Map<String, String> paramMap = new HashMap<String, String>();
		// The session id and library id come from preferences at upload time.
		paramMap.put("sid", mPreferencesCommons.getSid());
		paramMap.put("library_id", mPreferencesCommons.getLibraryId());
		paramMap.put("clientData", recordData);
		
		// The call returns before the response arrives. Deleting the file happens in interpret.
		NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_RECORD_DATA, paramMap, null, new JSONInterpret() {
			
			// Failures, no network and an invalid session are ignored here. The file stays on disk
			// and is sent again on a later startup while it is still within the recent window.
			@Override
			public void networkException(NetworkException e) {
				
				
			}
			
			@Override
			public void launchProgress() {
				
				
			}
			
			@Override
			public void interpret(String json) {

				LogUtil.i("uploadRecordDataSuccess>>>", json);
				// The file is deleted only on a successful response. The writer then goes on in
				// today's file, keeping what it wrote after the read and what it still holds.
				try {
					dataWriter.deleteUploaded(f, recordData, userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void cancelProgress() {
				
				
			}
			
			@Override
			public void noNetwork() {
				
				
			}
			
			@Override
			public void sidInvalid() {
				
				
			}
		});
		
	}
	
	/**
	 * Each line is appended followed by "\n", so "\r\n" endings become "\n" and a last line
	 * without a newline gets one. deleteUploaded reads the file back through the same method, so
	 * its startsWith comparison sees the same text.
	 */
	public static void readToBuffer(StringBuffer buffer, String filePath)
			throws IOException 
	{
		InputStream is = new FileInputStream(filePath);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = reader.readLine()) != null) 
		{
			buffer.append(line);
			buffer.append("\n");
		}
		reader.close();
		is.close();
	}

	public static String readFile(String filePath) throws IOException 
	{
		StringBuffer sb = new StringBuffer();
		readToBuffer(sb, filePath);
		return sb.toString();

	}

}

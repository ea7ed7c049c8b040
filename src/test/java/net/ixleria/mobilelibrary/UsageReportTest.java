package net.ixleria.mobilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.MainUI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Usage reports: page times and events go to the day file, which is uploaded to the stand-in. */
public class UsageReportTest extends AppTest {

	/** Signs in and starts the app up to MainUI, whose page time the agent records when it is paused. */
	private ActivityController<MainUI> startMain() throws Exception {
		// Both flags are saved before the start; the assertion below expects the start to end on
		// MainUI.
		PreferencesCommons prefs = PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveFirstRun();
		prefs.savePermissionNotice();
		TestSupport.signIn(server);
		Intent main = ShellTest.start();
		assertEquals(".ui.MainUI", ShellTest.screen(main));
		// setup() takes MainUI through create, start and resume with the start's intent; the
		// controller is returned so a test can drive the lifecycle itself, for example pause it to
		// close the page time.
		return Robolectric.buildActivity(MainUI.class, main).setup();
	}

	/** Today's day file of the agent's writer. */
	private static File dayFile() throws Exception {
		// dataWriter is a static field, so it is read with null as the receiver; getTodayFile is
		// then called on the writer's runtime class by reflection.
		Field writer = ReportAgent.class.getDeclaredField("dataWriter");
		writer.setAccessible(true);
		Object dataWriter = writer.get(null);
		return (File) dataWriter.getClass().getMethod("getTodayFile").invoke(dataWriter);
	}

	private static String read(File f) {
		try {
			// Any failure, such as a file not yet written or already deleted after an upload,
			// yields "", so waitFor conditions can poll the file without throwing.
			return ReportAgent.readFile(f.getAbsolutePath());
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void pageTimesAndEventsAreWrittenThenUploaded() throws Exception {
		ActivityController<MainUI> main = startMain();
		main.pause();
		// The pause above has queued MainUI's page time; this queues event E7 with the value 101.
		ReportAgent.onEventRaise("E7", "101");
		File day = dayFile();
		TestSupport.waitFor(() -> read(day).contains("\"E7\"")); // the writer appends its queue every 10 s
		String text = read(day);
		// The count is taken before uploading so the wait below sees only the new report, not the
		// start's own upload.
		int reports = server.usageReports.size();

		ReportAgent.tryUploadDataAsync(main.get());
		TestSupport.waitFor(() -> server.usageReports.size() > reports);
		String sent = server.usageReports.get(server.usageReports.size() - 1);
		// The report carries the day file's text unchanged.
		assertEquals(text, sent);
		String[] lines = sent.split("\n");
		assertEquals(2, new JSONObject(lines[0]).getInt("ver"));
		JSONObject device = new JSONObject(lines[1]);
		assertEquals("1", device.getString("msgid"));
		assertEquals("u1", device.getJSONObject("bodydata").getString("user_id"));
		JSONObject page = null;
		JSONObject event = null;
		// Every line is scanned for the page record of view VA5 and the record of event E7.
		for (String line : lines) {
			JSONObject body = new JSONObject(line).optJSONObject("bodydata");
			if (body != null && "VA5".equals(body.optString("view_id"))) {
				page = body;
			} else if (body != null && "E7".equals(body.optString("event_id"))) {
				event = body;
			}
		}
		assertTrue(Long.parseLong(page.getString("exit_time")) >= Long.parseLong(page.getString("enter_time")));
		assertEquals("101", event.getString("value"));
		// the uploaded file is deleted; the writer starts today's file anew
		TestSupport.waitFor(() -> !read(day).contains("\"E7\""));
		assertFalse(read(day).contains("\"E7\""));
	}

	/** The upload requests the stand-in has received. */
	private int uploads() {
		// received is also filled by the server's side, so it is streamed while locked on itself.
		synchronized (server.received) {
			return (int) server.received.stream().filter(r -> r.getKey().equals("/etrain/recordData/v2")).count();
		}
	}

	@Test
	public void recordsWrittenWhileTheUploadIsAnsweredStayInTheDayFile() throws Exception {
		int started = uploads();
		ActivityController<MainUI> main = startMain();
		// The start's own upload and its reply are waited out first, so the route held below
		// catches only the upload this test starts.
		TestSupport.waitFor(() -> uploads() > started); // the start's own upload
		TestSupport.waitForReplies();
		File day = dayFile();
		CountDownLatch answer = new CountDownLatch(1);
		// hold returns the original handler; the finally block routes it back.
		Function<Map<String, String>, Object> own = TestSupport.hold(server, "/etrain/recordData/v2", answer);
		try {
			int sent = uploads();
			ReportAgent.tryUploadDataAsync(main.get());
			// The held handler keeps the answer back, so the file has been read and sent but its
			// reply is still pending.
			TestSupport.waitFor(() -> uploads() > sent); // the day file has been read and sent
			ReportAgent.onEventRaise("E8", "102");
			// the writer's worker, woken, appends its queue now rather than after its 10 s sleep
			ReflectionHelpers.<Thread>getField(ReflectionHelpers.getStaticField(ReportAgent.class, "dataWriter"), "worker").interrupt();
			// E8 reaches the day file while the upload is still unanswered.
			TestSupport.waitFor(() -> read(day).contains("\"E8\""));
			ReportAgent.onEventRaise("E9", "103"); // still queued when the answer comes
		} finally {
			// Opening the latch lets the held handler answer through the original one; re-routing
			// the path then restores it for later tests.
			answer.countDown();
			server.route("/etrain/recordData/v2", own);
		}
		TestSupport.waitForReplies();
		TestSupport.waitFor(() -> read(day).contains("\"E9\""));
		String text = read(day);
		// After the reply the file starts with a fresh header and still holds both E8 and E9, so
		// removing the uploaded file lost nothing written meanwhile.
		assertTrue(text, text.startsWith("{\"ver\":2,") && text.contains("\"E8\"") && text.contains("\"E9\""));
	}

	@Test
	public void theDayFileOfSixDaysAgoIsUploadedWithTheWeek() throws Exception {
		ActivityController<MainUI> main = startMain();
		Calendar sixDaysAgo = Calendar.getInstance();
		sixDaysAgo.add(Calendar.DATE, -6);
		// The name is year_month_day.udd with no zero padding; the month gets +1 because Calendar
		// months count from zero.
		File old = new File(dayFile().getParentFile(), sixDaysAgo.get(Calendar.YEAR) + "_"
				+ (sixDaysAgo.get(Calendar.MONTH) + 1) + "_" + sixDaysAgo.get(Calendar.DATE) + ".udd");
		String text = "{\"ver\":2,\"date\":" + sixDaysAgo.getTimeInMillis() + "}\n";
		Files.write(old.toPath(), text.getBytes());

		ReportAgent.tryUploadDataAsync(main.get());
		// The file's deletion marks the upload as done.
		TestSupport.waitFor(() -> !old.exists()); // deleted once uploaded
		TestSupport.waitForReplies();
		// The exact text written above was received as a report.
		assertTrue(server.usageReports.contains(text));
	}

	@Test
	public void fileStaysWhenTheSessionIsNotAccepted() throws Exception {
		PreferencesCommons prefs = PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveFirstRun();
		TestSupport.signIn(server);
		prefs.saveSid("signed-out-elsewhere");
		int reports = server.usageReports.size();
		ShellTest.start(); // the start uploads the day file
		File day = dayFile();
		String text = read(day);
		TestSupport.waitFor(() -> server.last("/etrain/recordData/v2") != null
				&& "signed-out-elsewhere".equals(server.last("/etrain/recordData/v2").get("sid")));
		TestSupport.waitForReplies();
		// No report was stored, and the day file still holds the text it had before.
		assertEquals(reports, server.usageReports.size());
		assertTrue(text.startsWith("{\"ver\":2,"));
		assertEquals(text, read(day));
	}
}

/*
 * Robolectric tests that drive the spoken-practice screen SpokenUI and its statistics screen
 * against the test server. They cover opening a lesson, playing the question audio, recording with
 * the microphone, moving between questions, and the learning-record and collection posts the
 * screen sends. media() collects every ShadowMediaPlayer in players and gives each audio URL and
 * recording file a 500 ms length. That lets playing() find the source of the newest started
 * player, and idling the main looper past 500 ms ends a playback. Recording length is set by
 * moving the fragment's recordBeginTime back a second. offset() puts back the static TIME_OFFSET
 * that one test lowers.
 */
package net.ixleria.mobilelibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.fragment.SpokenBaseFragment;
import net.ixleria.mobilelibrary.ui.SpokenStatisticsUI;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.utils.UrlHelper;
import net.ixleria.mobilelibrary.wheelview.WheelView;
import net.ixleria.mobilelibrary.widget.ChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SpokenTest extends AppTest {

	/**
	 * Path of the learning record posted after a recording; Lessons.posted returns that post's
	 * fields.
	 */
	private static final String ADD_RECORD = "/etrain/insert_userlearnrecord/v2";

	/** every media player the app makes, newest last */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void media() {
		// The listener runs for each MediaPlayer created, in creation order, and playing() relies
		// on that order when it scans from the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a test's own call: the host's media player learns the stand-in's audio and the recordings
		for (String name : new String[] {"q1", "q2a", "q2b", "q2c", "q3"}) {
			// MediaInfo(500, 0) gives each source a 500 ms duration with no preparation delay,
			// which is why the tests idle 600 ms to get past a clip's end.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(name)), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		// Ids 1 to 3 follow the three questions: question 2's recording is cxdf_2.amr in the
		// spoken cache directory, the same path recording("cxdf_", 2) builds in the tests.
		for (int id = 1; id <= 3; id++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording("cxdf_", id).getPath()),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	@After
	public void offset() {
		// TIME_OFFSET is static, so a value one test sets would stay for every later test in the
		// same run unless it is put back here.
		SpokenBaseFragment.TIME_OFFSET = 5000;
	}

	private static String audio(String name) {
		// For example, audio("q1") is the exam host address followed by /upload/spoken/q1.mp3, the
		// same string media() registered, so the two data sources compare equal.
		return UrlHelper.getInstance().getKaoshiAddress() + "/upload/spoken/" + name + ".mp3";
	}

	private static File recording(String prefix, int id) {
		// The file sits in the app's spoken cache directory and is named prefix, id, then .amr.
		return new File(CacheConfig.getSpokenPath(RuntimeEnvironment.getApplication()), prefix + id + ".amr");
	}

	/**
	 * The source the newest started player plays, once its end is scheduled (the app starts the player on a thread
	 * of its own, which sets STARTED before it schedules the end).
	 */
	private String playing() {
		// Stops at the first STARTED player from the newest and returns null if its end message is
		// not yet queued. This means a caller that then idles the looper is sure to reach the end.
		// It also returns null when no player has started.
		for (int i = players.size() - 1; i >= 0; i--) {
			if (players.get(i).getState() == ShadowMediaPlayer.State.STARTED) {
				return players.get(i).getHandler().hasMessages(ShadowMediaPlayer.MEDIA_EVENT)
						? players.get(i).getDataSource().toString() : null;
			}
		}
		return null;
	}

	private void waitPlaying(String source) throws InterruptedException {
		// Both sides go through DataSource.toString, the form playing() returns. The check is then
		// repeated as an assertion so that a mismatch is reported with both values.
		TestSupport.waitFor(() -> DataSource.toDataSource(source).toString().equals(playing()));
		assertEquals(DataSource.toDataSource(source).toString(), playing());
	}

	/** SpokenUI as the product page opens it for 日常问候 (exam 9101), loaded. */
	private static SpokenUI open(int index) throws InterruptedException {
		// The extras fix knowledge 1041 in product 104 and category 1244, the values the record
		// and collection posts are later checked against, plus the question index to show first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpokenUI.class)
				.putExtra("knowledge", Lessons.knowledge(104, "1041")).putExtra("productId", "104")
				.putExtra("categoryId", "1244").putExtra("index", index);
		SpokenUI page = Robolectric.buildActivity(SpokenUI.class, intent).setup().get();
		// The bottom bar becomes visible once the questions are loaded, and every caller relies on
		// them being there.
		TestSupport.waitFor(() -> page.findViewById(R.id.layout_buttom_bar_ll).getVisibility() == View.VISIBLE);
		return page;
	}

	private static SpokenBaseFragment question(SpokenUI page, int index) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.spoken_viewpager);
		return (SpokenBaseFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static View pageView(SpokenUI page, int index) {
		return question(page, index).getView();
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// Each tap is followed by Lessons.idle before the caller reads the screen.
		Lessons.idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void grantMicrophone() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** Records a second with the page's record button (a test's own call stands for the second gone by). */
	private static void recordASecond(SpokenBaseFragment q) {
		// The first tap starts recording and the second stops it. With the start moved back 1000
		// ms, the length is one second, enough to pass the short-recording refusal and shown as
		// 1'.
		tap(q.getView(), R.id.spoken_record_btn);
		// the page times the recording by the wall clock (System.currentTimeMillis), from the start it keeps
		q.recordBeginTime -= 1000;
		tap(q.getView(), R.id.spoken_record_btn);
	}

	@Test
	public void spokenPracticePlaysRecordsAndMovesBetweenQuestions() throws Exception {
		TestSupport.signIn(server);
		SpokenUI page = open(0);
		// The content request carries the exam id 9101 for this lesson.
		assertEquals("9101", server.last("/taids/get_spokencontent").get("id"));
		assertEquals("1/3", Lessons.text(page, R.id.question_num));
		View q1 = pageView(page, 0);
		assertTrue(text(q1, R.id.normal_style_content_view).startsWith("1.How are you today?"));

		// the original audio
		tap(q1, R.id.spoken_video_playbtn);
		waitPlaying(audio("q1"));
		assertEquals("停止播放", text(q1, R.id.spoken_video_playbtn_text));
		// Idling 600 ms runs the 500 ms clip to its end, after which the button label returns to
		// its idle text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("播放原音", text(q1, R.id.spoken_video_playbtn_text));

		// recording asks for the microphone first
		tap(q1, R.id.spoken_record_btn);
		// Without the permission, the first tap only asks for it and the label stays at its start
		// text, so no recording begins.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("开始录音", text(q1, R.id.spoken_record_btn_text));
		grantMicrophone();
		// The permission is granted before the recording so that the tap records instead of asking
		// again.
		Map<String, String> record = Lessons.posted(server, ADD_RECORD, () -> recordASecond(question(page, 0)));
		assertEquals("1'", text(q1, R.id.record_time_total));
		assertTrue(recording("cxdf_", 1).isFile());
		// Four fields are joined in the order category, product, knowledge, total_time so that one
		// assertion covers them all.
		assertEquals("1244/104/1041/0", record.get("category_pids") + "/" + record.get("lib_product_id") + "/"
				+ record.get("knowledge_id") + "/" + record.get("total_time"));
		// The raw value is the failure message; the bound only checks that consume_time is a
		// plausible millisecond count.
		assertTrue(record.get("consume_time"), Long.parseLong(record.get("consume_time")) < 60000);
		tap(q1, R.id.spoken_record_palybtn);
		waitPlaying(recording("cxdf_", 1).getPath());
		assertEquals("停止回放", text(q1, R.id.spoken_record_palybtn_text));

		// next, previous and the number wheel; playing stops on the way
		View bar = page.findViewById(R.id.layout_buttom_bar_ll);
		// Moving on to question 2 stops the replay on question 1, so its label is back at the play
		// text.
		tap(bar, R.id.next_question);
		assertEquals("2/3", Lessons.text(page, R.id.question_num));
		assertEquals("播放录音", text(q1, R.id.spoken_record_palybtn_text));
		tap(bar, R.id.pre_question);
		// A second step back from the first question shows a toast and leaves the index at 1/3.
		tap(bar, R.id.pre_question);
		assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());
		assertEquals("1/3", Lessons.text(page, R.id.question_num));
		tap(bar, R.id.question_num);
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) wheel.getContentView().findViewById(R.id.quest_num_wheel)).setCurrentItem(2);
		tap(wheel.getContentView(), R.id.confirm_select);
		assertEquals("3/3", Lessons.text(page, R.id.question_num));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.spoken_viewpager)).getCurrentItem());
		tap(bar, R.id.next_question);
		assertEquals("已经是最后一题了", ShadowToast.getTextOfLatestToast());
		// reopened, the wheel stands on the question shown, and confirming it goes nowhere
		tap(bar, R.id.pre_question);
		// Back at 2/3, the reopened wheel starts on that question, so confirming without turning
		// it keeps pager position 1.
		tap(bar, R.id.question_num);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.confirm_select);
		assertEquals("2/3", Lessons.text(page, R.id.question_num));
		assertEquals(1, ((ViewPager) page.findViewById(R.id.spoken_viewpager)).getCurrentItem());

		// the star sends the lesson to the collection
		Map<String, String> star = Lessons.posted(server, "/etrain/insert_usercollectionone/v2",
				() -> page.findViewById(R.id.btn_collection).performClick());
		// The collection post sends type -1 along with the same knowledge, product and category
		// ids.
		assertEquals("1041/104/1244/-1", star.get("knowledge_id") + "/" + star.get("lib_product_id") + "/"
				+ star.get("category_pids") + "/" + star.get("type"));

		// Back finishes with RESULT_OK and the knowledge under the key knowledeg_detail_obj,
		// spelled as the screen reads it.
		page.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertNotNull(shadowOf(page).getResultIntent().getSerializableExtra("knowledeg_detail_obj"));
	}

	@Test
	public void rolePlayPlaysThePartnersLinesInTurn() throws Exception {
		TestSupport.signIn(server);
		SpokenUI page = open(1);
		assertEquals("2/3", Lessons.text(page, R.id.question_num));
		View q2 = pageView(page, 1);
		ListView lines = (ListView) q2.findViewById(R.id.spoken_content_listview);
		// The dialogue has three lines; position 1 is the second one.
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals("Hi, Lily. How are you?", text(lines.getAdapter().getView(1, null, lines), R.id.spoken_content));

		// the play button plays the whole dialogue, line after line
		tap(q2, R.id.spoken_video_playbtn);
		// Each line starts only after the previous one ends, so the loop waits for a line and
		// idles 600 ms to finish it before expecting the next.
		for (String line : new String[] {"q2a", "q2b", "q2c"}) {
			waitPlaying(audio(line));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		assertEquals("播放原音", text(q2, R.id.spoken_video_playbtn_text));

		// as B: A's first line plays at once, A's next one after the user's silence
		SpokenBaseFragment.TIME_OFFSET = 0;
		grantMicrophone();
		tap(q2, R.id.spoken_record_btn);
		Dialog roles = ShadowDialog.getLatestDialog();
		// The record button stays disabled until a role is chosen.
		assertFalse(roles.findViewById(R.id.btn_record).isEnabled());
		// The role row itself is passed as root; View.findViewById returns the view itself when
		// its own id matches.
		tap(roles.findViewById(R.id.rl_role_b), R.id.rl_role_b);
		tap(roles.findViewById(R.id.btn_record), R.id.btn_record);
		assertEquals("停止录音", text(q2, R.id.spoken_record_btn_text));
		// As B, only A's lines q2a and q2c play; q2b is the user's line and is never played.
		waitPlaying(audio("q2a"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitPlaying(audio("q2c"));
		tap(q2, R.id.spoken_record_btn);
		assertEquals("开始录音", text(q2, R.id.spoken_record_btn_text));
		// Real time passes between the taps, so only the digits-then-apostrophe form is checked,
		// not the value.
		assertTrue(text(q2, R.id.record_time_total).matches("\\d+'"));
		assertTrue(recording("cxdf_", 2).isFile());
	}

	@Test
	public void aRolePlayRecordingPlaysBackOffline() throws Exception {
		TestSupport.signIn(server);
		SpokenBaseFragment q2 = question(open(1), 1);
		grantMicrophone();
		tap(q2.getView(), R.id.spoken_record_btn);
		Dialog roles = ShadowDialog.getLatestDialog();
		tap(roles.findViewById(R.id.rl_role_a), R.id.rl_role_a);
		tap(roles.findViewById(R.id.btn_record), R.id.btn_record);
		// Same one-second trick as recordASecond, done by hand because this recording starts
		// through the role dialog.
		q2.recordBeginTime -= 1000;
		tap(q2.getView(), R.id.spoken_record_btn);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline; replay still works because it plays the
		// local file.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(q2.getView(), R.id.spoken_record_palybtn);
		waitPlaying(recording("cxdf_", 2).getPath());
	}

	@Test
	public void aRecreatedPracticeLoadsItsQuestionsAgain() throws Exception {
		TestSupport.signIn(server);
		// A second activity is built from the intent open(1) used, so it starts on question index
		// 1.
		ActivityController<SpokenUI> run = Robolectric.buildActivity(SpokenUI.class, open(1).getIntent()).setup();
		TestSupport.waitFor(() -> run.get().findViewById(R.id.layout_buttom_bar_ll).getVisibility() == View.VISIBLE);
		// recreate destroys and rebuilds the activity, which loads its questions again, so the
		// test waits for the bar once more. The 2/3 then shows that the index carried over.
		run.recreate();
		TestSupport.waitFor(() -> run.get().findViewById(R.id.layout_buttom_bar_ll).getVisibility() == View.VISIBLE);
		assertEquals("2/3", Lessons.text(run.get(), R.id.question_num));
	}

	@Test
	public void aRecordingUnderASecondIsRefused() throws Exception {
		TestSupport.signIn(server);
		SpokenUI page = open(2);
		View q3 = pageView(page, 2);
		grantMicrophone();
		tap(q3, R.id.spoken_record_btn);
		// The first tap shows the start text as a toast.
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		tap(q3, R.id.spoken_record_btn);
		// Stopping at once gives a recording under a second. It is refused: no total time, replay
		// disabled and no cxdf_3 file kept.
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(q3, R.id.record_time_total));
		assertFalse(q3.findViewById(R.id.spoken_record_palybtn).isEnabled());
		assertFalse(recording("cxdf_", 3).exists());
	}

	@Test
	public void statisticsShowAnsweredQuestionsAndOpenOne() throws Exception {
		TestSupport.signIn(server);
		Knowledge k = Lessons.knowledge(104, "1041");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpokenStatisticsUI.class)
				.putExtra("knowledge", k).putExtra("knowledeg_detail_product_id", "104")
				.putExtra("knowledeg_detail_category_id", "1244");
		SpokenStatisticsUI stats = Robolectric.buildActivity(SpokenStatisticsUI.class, intent).setup().get();
		GridView grid = (GridView) stats.findViewById(R.id.statistics_gridview);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		// Nothing has been answered yet, so both the count and the share are 0.
		assertEquals("您已经做了0道题，占总题数的0%", Lessons.text(stats, R.id.describe_textview));

		// Tapping grid cell 2 starts SpokenUI with index 2, the third question.
		grid.getAdapter().getView(2, null, grid).performClick();
		Intent open = shadowOf(stats).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("index", -1));
		SpokenUI page = Robolectric.buildActivity(SpokenUI.class, open).setup().get();
		TestSupport.waitFor(() -> Lessons.text(page, R.id.question_num).equals("3/3"));
		grantMicrophone();
		recordASecond(question(page, 2));
		page.onBackPressed();

		// back on the statistics, the answers are read from the questions SpokenUI kept in SQLite
		Map<String, String> loaded = server.last("/taids/get_spokencontent");
		// Robolectric does not pass results back by itself, so SpokenUI's result is handed to the
		// statistics screen here.
		shadowOf(stats).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		Lessons.idle();
		assertTrue(loaded == server.last("/taids/get_spokencontent"));
		assertTrue(((ViewGroup) stats.findViewById(R.id.chartview_container)).getChildAt(0) instanceof ChartView);
		// One of three questions answered: 1 * 100 / 3 shows as 33%.
		assertEquals("您已经做了1道题，占总题数的33%", Lessons.text(stats, R.id.describe_textview));
		View third = grid.getAdapter().getView(2, null, grid);
		// The answered cell is now drawn from the answered-state selector.
		assertEquals(R.drawable.spoken_statistics_answ_selector, shadowOf(third.getBackground()).getCreatedFromResId());
	}
}

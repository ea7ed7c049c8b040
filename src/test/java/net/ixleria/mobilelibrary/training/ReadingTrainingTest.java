/*
 * Tests of the timed reading lessons of product 106 in ViewDetailUI, and of the reading
 * achievement and first-visit screens. The page's count-down runs on ViewDetailUI$MyThread threads
 * that update text_time. tab drives the page through its JavaScript bridge and ticksTo waits for a
 * shown time. tickers finds live count-down threads by scanning every thread's stack for a
 * MyThread frame, so assertStill can wait until they end and confirm the time froze. Ending or
 * timing out posts a study record to ADD_RECORD, caught with Lessons.posted. The achievement tests
 * seed server.learnRecords and check the counts, the times and the pie chart, drawn onto an
 * intercepting Canvas.
 */
package net.ixleria.mobilelibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.CategoryDetailUI;
import net.ixleria.mobilelibrary.ui.CommonCategoryActivity;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ReadingAchievementUI;
import net.ixleria.mobilelibrary.ui.ReadingTrainingFirstUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadingTrainingTest extends AppTest {

	/**
	 * The path the page posts a study record to, used to catch each record a lesson sends.
	 */
	private static final String ADD_RECORD = "/etrain/insert_userlearnrecord/v2";

	/** A reading lesson of product 106 (阅读训练) as its product page opens it, with the sub-category given. */
	private static ActivityController<ViewDetailUI> openLesson(String subCategoryId) {
		// The sub-category is set both as an extra and on the Product, and it picks the reading
		// time; for example 730 gives five minutes. Passing null makes the page ask the server for
		// the product list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDetailUI.class)
				.putExtra("knowledeg_detail_obj", Lessons.knowledge(106, "1061"))
				.putExtra("knowledeg_detail_product_id", "106").putExtra("knowledeg_detail_category_id", "722")
				.putExtra("subcategory_id", subCategoryId).putExtra("product", Lessons.product(106, subCategoryId));
		return Robolectric.buildActivity(ViewDetailUI.class, intent).setup();
	}

	/** The page's part: window.androiddata.tabHandle(tab), as the lesson's index.html calls it. */
	private static void tab(ViewDetailUI page, int tab) throws Exception {
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webview_detail)).getJavascriptInterface("androiddata");
		// getMethod finds only public methods. setAccessible lets invoke reach the method even
		// when the bridge's class itself is not public.
		Method m = bridge.getClass().getMethod("tabHandle", int.class);
		m.setAccessible(true);
		m.invoke(bridge, tab);
	}

	private static void ticksTo(ViewDetailUI page, String expected) throws InterruptedException {
		TestSupport.waitFor(() -> Lessons.text(page, R.id.text_time).equals(expected));
		assertEquals(expected, Lessons.text(page, R.id.text_time));
	}

	/** The count-down threads of the page that still run (each sleeps a second between ticks, then ends once stopped). */
	private static Set<Thread> tickers() {
		Set<Thread> running = new HashSet<>();
		// getAllStackTraces is a snapshot of live threads. A thread is counted if any frame
		// belongs to MyThread, and the Set keeps it once.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// Matches the nested class by its binary name. If the class were renamed, ticking
				// would always be false and assertStill would pass without waiting.
				if (frame.getClassName().equals(ViewDetailUI.class.getName() + "$MyThread")) {
					running.add(thread.getKey());
				}
			}
		}
		return running;
	}

	private static boolean ticking() {
		return !tickers().isEmpty();
	}

	/** The time stays still: once the count-down's thread has ended (its last tick handled), the time is as before. */
	private static void assertStill(ViewDetailUI page) throws InterruptedException {
		// The time is read before waiting. A tick handled after the pause, while a thread was
		// still running, would then change the text and fail the check.
		String before = Lessons.text(page, R.id.text_time);
		TestSupport.waitFor(() -> !ticking());
		assertEquals(before, Lessons.text(page, R.id.text_time));
	}

	@Test
	public void readingLessonCountsDownPausesAndPostsItsRecord() throws Exception {
		TestSupport.signIn(server);
		ViewDetailUI page = openLesson("730").get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_time).getVisibility());
		// Before the article tab is shown, the clock reads "00:00" and nothing counts.
		assertEquals("00:00", Lessons.text(page, R.id.text_time));

		// Tab 0, the article, starts the five-minute count-down, whose first tick shows 00:04:59.
		tab(page, 0);
		ticksTo(page, "00:04:59");
		page.findViewById(R.id.btn_pause).performClick();
		// Pausing turns the button into 继续 and shows the time used so far as a toast.
		assertEquals("继续", Lessons.text(page, R.id.btn_pause));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("用时:"));
		assertStill(page);
		page.findViewById(R.id.btn_pause).performClick();
		assertEquals("暂停", Lessons.text(page, R.id.btn_pause));
		// Resuming goes on from the paused time, so two more ticks lead to 00:04:57.
		ticksTo(page, "00:04:57");

		// the questions tab hides and stops the clock, the article tab brings it back
		tab(page, 1);
		// The tab handler's view changes run on the main looper, so it is idled before visibility
		// is checked.
		Lessons.idle();
		assertEquals(View.GONE, page.findViewById(R.id.layout_time).getVisibility());
		assertStill(page);
		tab(page, 0);
		Lessons.idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_time).getVisibility());
		// 00:04:55 means five seconds counted in all, matching the dialog's 5秒 and the 5000 ms
		// posted below.
		ticksTo(page, "00:04:55");

		page.findViewById(R.id.btn_end).performClick();
		// posted runs the action, which answers the dialog with the left button to end reading. It
		// then waits until a new record request arrives.
		Map<String, String> record = Lessons.posted(server, ADD_RECORD,
				() -> assertEquals("本次阅读5秒，确定要结束阅读吗？", Lessons.answerDialog(true)));
		// 5000 ms read out of 300000 (5 × 60000), together with category 722, product 106 and
		// knowledge 1061.
		assertEquals("5000/300000/722/106/1061", record.get("consume_time") + "/" + record.get("total_time") + "/"
				+ record.get("category_pids") + "/" + record.get("lib_product_id") + "/" + record.get("knowledge_id"));
		// After ending, neither button can be pressed again.
		assertFalse(page.findViewById(R.id.btn_end).isEnabled() || page.findViewById(R.id.btn_pause).isEnabled());
	}

	@Test
	public void aQuickPauseLeavesOneTickerAndReturningResumesOnlyWhatLeavingPaused() throws Exception {
		TestSupport.signIn(server);
		ActivityController<ViewDetailUI> lesson = openLesson("730");
		ViewDetailUI page = lesson.get();
		tab(page, 0);
		ticksTo(page, "00:04:59");
		// pause and go on within the second: the thread asleep through it ends, the new one ticks alone
		Set<Thread> first = tickers();
		page.findViewById(R.id.btn_pause).performClick();
		page.findViewById(R.id.btn_pause).performClick();
		// Once some ticker runs and none comes from the snapshot, the thread asleep through the
		// quick pause has ended and only the new one counts.
		TestSupport.waitFor(() -> !tickers().isEmpty() && Collections.disjoint(first, tickers()));
		assertTrue(Collections.disjoint(first, tickers()));

		// leaving pauses the count-down and coming back goes on with it
		lesson.pause().stop();
		assertStill(page);
		String left = Lessons.text(page, R.id.text_time);
		lesson.restart().resume();
		// A changed time proves the count-down restarted. The button still reads 暂停 because the
		// reader never paused.
		TestSupport.waitFor(() -> !Lessons.text(page, R.id.text_time).equals(left));
		assertEquals("暂停", Lessons.text(page, R.id.btn_pause));
		// the reader's own pause stays over leaving and coming back
		page.findViewById(R.id.btn_pause).performClick();
		assertStill(page);
		lesson.pause().stop().restart().resume();
		assertStill(page);
		assertEquals("继续", Lessons.text(page, R.id.btn_pause));
	}

	@Test
	public void aFailedProductListClosesTheLoadingDialog() throws Exception {
		TestSupport.signIn(server);
		// a collected reading lesson opens without its sub-category, so the page asks for the product list
		Function<Map<String, String>, Object> own = server.route("/etrain/get_orderproductlist/v2", p -> "{\"code\":1,\"message\":\"\"}");
		try {
			// Opening with a null sub-category is what makes the page request the product list.
			openLesson(null);
			// Once the replies are handled, the loading dialog must be closed even though the list
			// failed.
			TestSupport.waitForReplies();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.route("/etrain/get_orderproductlist/v2", own);
		}
	}

	@Test
	public void quitDialogResumesAndTheCountDownEndLeadsToTheNextLesson() throws Exception {
		TestSupport.signIn(server);
		// the first article of the 高级阅读 tab of the home tile 阅读训练, through its product's page
		CategoryEntity training = new Gson().fromJson("{\"categoryId\":722,\"categoryName\":\"阅读训练\"}", CategoryEntity.class);
		CommonCategoryActivity category = Robolectric.buildActivity(CommonCategoryActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), CommonCategoryActivity.class).putExtra("categoryEntity", training)).setup().get();
		FragmentManager tabs = category.getSupportFragmentManager();
		// Waits for all three tab fragments and for the third tab's list to hold its one item,
		// before selecting or clicking it.
		TestSupport.waitFor(() -> tabs.getFragments().size() == 3
				&& ((RecyclerView) tabs.getFragments().get(2).getView().findViewById(R.id.recyclerView)).getChildCount() == 1);
		((TabLayout) category.findViewById(R.id.tabLayout)).getTabAt(2).select();
		tabs.getFragments().get(2).getView().findViewById(R.id.layout_item).performClick();
		ProductDetailStyleThreeUI product = Robolectric.buildActivity(ProductDetailStyleThreeUI.class,
				shadowOf(category).getNextStartedActivity()).setup().get();
		ListView lessons = product.findViewById(R.id.listview_product_two_detail);
		TestSupport.waitFor(() -> lessons.getAdapter() != null);
		((WrapperListAdapter) lessons.getAdapter()).getWrappedAdapter().getView(0, null, lessons).performClick();
		ViewDetailUI page = Robolectric.buildActivity(ViewDetailUI.class, shadowOf(product).getNextStartedActivity()).setup().get();
		tab(page, 0);
		// This lesson counts down from eight minutes, so the first tick shows 00:07:59.
		ticksTo(page, "00:07:59");
		page.onBackPressed();
		// the dialog stops the count-down; its thread ends before the reader goes on
		TestSupport.waitFor(() -> !ticking());
		// The right button (false) keeps reading. The next tick then goes on from 00:07:59 to
		// 00:07:58.
		assertEquals("本次已阅读1秒，确定要退出吗？", Lessons.answerDialog(false));
		ticksTo(page, "00:07:58");

		// eight minutes on: one second left (a test's own call stands for the minutes gone by)
		Field left = ViewDetailUI.class.getDeclaredField("mCurrentTime");
		left.setAccessible(true);
		// Setting the private mCurrentTime field to 1000 ms leaves one tick, so the next one
		// reaches 00:00:00.
		left.setLong(page, 1000);
		ticksTo(page, "00:00:00");
		// At zero the page asks whether to go on. Declining with the right button posts the record
		// and finishes.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		Map<String, String> record = Lessons.posted(server, ADD_RECORD,
				() -> assertEquals("规定的阅读时间已到，是否继续阅读？", Lessons.answerDialog(false)));
		// A run that reaches zero records the whole 480000 ms (8 × 60000) as time consumed, even
		// though the test skipped most of it.
		assertEquals("480000/480000", record.get("consume_time") + "/" + record.get("total_time"));
		assertTrue(page.isFinishing());
		// RESULT_NEXT_KNOWLEDGE tells the product page to move on to the next lesson.
		assertEquals(ViewDetailUI.RESULT_NEXT_KNOWLEDGE, shadowOf(page).getResultCode());
	}

	@Test
	public void dividerFollowsTheSubCategory() {
		// 729, 730 and 731 give 3, 5 and 8 minutes. Any other sub-category, such as 722, falls
		// back to 3.
		assertEquals(3 * 60000, TimeUtil.getReadingTrainingDivider("729"));
		assertEquals(5 * 60000, TimeUtil.getReadingTrainingDivider("730"));
		assertEquals(8 * 60000, TimeUtil.getReadingTrainingDivider("731"));
		assertEquals("others count three minutes", 3 * 60000, TimeUtil.getReadingTrainingDivider("722"));
	}

	/** A study record as the stand-in keeps what URL_ADD_RECORD posts. */
	private void seedRecord(String user, String category, String product, String knowledge, long time) {
		// Each record has the fields the page's record post carries. Library id 15117 and a total
		// of 180000 ms are fixed.
		Map<String, String> r = new HashMap<>();
		r.put("user_id", user);
		r.put("mobile_id", "15117");
		r.put("category_pids", category);
		r.put("lib_product_id", product);
		r.put("knowledge_id", knowledge);
		r.put("consume_time", String.valueOf(time));
		r.put("total_time", "180000");
		// learnRecords is the server's shared list, so each test clears it before seeding.
		server.learnRecords.add(r);
	}

	private static ReadingAchievementUI openAchievement() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingAchievementUI.class)
				.putExtra("reading_achievement_product_obj", Lessons.product(106, "722"))
				.putExtra("reading_achievement_total_knowledge_num", 2);
		return Robolectric.buildActivity(ReadingAchievementUI.class, intent).setup().get();
	}

	@Test
	public void achievementShowsThePieTheCountsAndTheTimes() throws Exception {
		TestSupport.signIn(server);
		server.learnRecords.clear();
		// Only u1's records in category 722 count: 100000 ms (under 3 minutes) and 250000 ms
		// (over). u2's record and the 721 record are left out.
		seedRecord("u1", "722", "106", "1061", 100000);
		seedRecord("u2", "722", "106", "1062", 5000);
		seedRecord("u1", "721", "105", "1051", 7000);
		seedRecord("u1", "722", "106", "1062", 250000);
		ReadingAchievementUI page = openAchievement();
		TestSupport.waitFor(() -> page.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
		assertEquals("722", server.last("/etrain/get_learnrecord_list/v2").get("category_pids"));
		// One article under 3 minutes and one over; 2 − 2 read gives 0 unread.
		assertEquals("少于3分钟：1篇", Lessons.text(page, R.id.btn_less_divider));
		assertEquals("多于3分钟：1篇", Lessons.text(page, R.id.btn_more_divider));
		assertEquals("未读：0篇", Lessons.text(page, R.id.btn_no_read_divider));
		// total, average, and the last reading (the newest record comes first)
		assertEquals("总用时:5分50秒\n平均用时:2分55秒\n上次用时:4分10秒", Lessons.text(page, R.id.text_bottom_hint));

		List<String> labels = new ArrayList<>();
		List<Integer> colours = new ArrayList<>();
		View chart = page.findViewById(R.id.chart_view);
		// Every label and arc the chart draws must fit inside the view's own bounds.
		RectF bounds = new RectF(0, 0, chart.getWidth(), chart.getHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
				float w = paint.measureText(text);
				// Paint.Align ordinals are 0, 1 and 2 for LEFT, CENTER and RIGHT. For a 40 px wide
				// centered label at x = 100, left = 100 − 40 × 1 / 2 = 80.
				float left = x - w * paint.getTextAlign().ordinal() / 2; // x at the text's LEFT, CENTER or RIGHT
				// ascent is negative, so the text box runs from above the baseline y down to its
				// descent.
				assertTrue(text, bounds.contains(new RectF(left, y + paint.ascent(), left + w, y + paint.descent())));
			}

			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				// Colours are recorded in drawing order, so index 0 is the first arc drawn.
				colours.add(paint.getColor());
				assertTrue(oval.toString(), bounds.contains(oval));
			}
		};
		// draw runs the chart's drawing onto the overriding Canvas, filling labels and colours.
		chart.draw(canvas);
		// One article of each kind gives two equal slices, labelled 50% each.
		assertEquals("[50%, 50%]", labels.toString());
		assertEquals(page.getResources().getColor(R.color.reading_achievement_less_three_min), (int) colours.get(0));
		assertEquals(page.getResources().getColor(R.color.reading_achievement_more_three_min), (int) colours.get(1));
	}

	@Test
	public void achievementWithoutRecordsSaysSo() throws Exception {
		TestSupport.signIn(server);
		server.learnRecords.clear();
		// The only record belongs to u2, so the signed-in user has none. The toast shows and the
		// content stays INVISIBLE.
		seedRecord("u2", "722", "106", "1061", 100000);
		ReadingAchievementUI page = openAchievement();
		TestSupport.waitFor(() -> "暂无阅读记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂无阅读记录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_content).getVisibility());
	}

	@Test
	public void firstVisitIntroOpensTheCategory() {
		PreferencesCommons prefs = PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
		// No sign-in happens here, and the fresh preferences still report a first visit.
		assertTrue(prefs.isFirstIntoReadingTraining());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingTrainingFirstUI.class)
				.putExtra("category_id", "722").putExtra("category_type", "0");
		ReadingTrainingFirstUI intro = Robolectric.buildActivity(ReadingTrainingFirstUI.class, intent).setup().get();
		ArrayList<View> start = new ArrayList<>();
		// The start button is found by its text, and the first match is clicked.
		intro.getWindow().getDecorView().findViewsWithText(start, "开始体验", View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(CategoryDetailUI.class.getName(), next.getComponent().getClassName());
		assertEquals("722", next.getStringExtra("category_id"));
		// The click clears the first-visit flag, opens the category detail with the same id, and
		// finishes the intro.
		assertFalse(prefs.isFirstIntoReadingTraining());
		assertTrue(intro.isFinishing());
	}
}

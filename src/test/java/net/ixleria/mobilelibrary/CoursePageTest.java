/*
 * Tests the course screens end to end: product pages listing their lessons, the knowledge type and
 * list style choosing which screen opens, web lessons with collecting, refreshing and study
 * records, the reading timer, and what visitors are denied. Each test runs on AppTest, so the
 * server is up with empty records, collections and subscriptions, and the app's statics are
 * cleared afterwards. Most tests sign in, open a product page through CourseSupport.open, tap a
 * row and read the started intent with next. Assertions check both the screen and what the server
 * stored (learnRecords, collections) or was asked (count, last).
 */
package net.ixleria.mobilelibrary;

import static net.ixleria.mobilelibrary.CourseSupport.count;
import static net.ixleria.mobilelibrary.CourseSupport.next;
import static net.ixleria.mobilelibrary.CourseSupport.open;
import static net.ixleria.mobilelibrary.CourseSupport.product;
import static net.ixleria.mobilelibrary.CourseSupport.row;
import static net.ixleria.mobilelibrary.CourseSupport.tap;
import static net.ixleria.mobilelibrary.CourseSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.mobilelibrary.adapter.CategroyDetailAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.task.BaseAsyncTask;
import net.ixleria.mobilelibrary.task.GetVideoUrlAsyncTask;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.ui.ReadingAchievementUI;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.SharkJoinPlayUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CoursePageTest extends AppTest {

	/**
	 * Study record endpoint; the visitor test counts requests to it before and after playback to
	 * show that no record is sent.
	 */
	private static final String RECORD = "/etrain/insert_userlearnrecord/v2";

	/**
	 * Resolves a colour resource against the page's own resources, so it can be compared directly
	 * with a TextView's current text colour.
	 */
	private static int color(Activity a, int id) {
		return a.getResources().getColor(id);
	}

	/**
	 * Title colour of the list row at position; the first test shows studied rows use font_record
	 * and the others font_light_black.
	 */
	private static int titleColor(Activity page, int position) {
		return ((TextView) row(page, position).findViewById(R.id.text_title)).getCurrentTextColor();
	}

	/**
	 * The extra key must match the app's key exactly as written here, or the lookup returns null
	 * and the later getId or getUrl call throws.
	 */
	private static Knowledge knowledge(Intent intent) {
		return (Knowledge) intent.getSerializableExtra("knowledeg_detail_obj");
	}

	/**
	 * A learn record for user u1 and knowledge 1011 is stored before the page opens; that record
	 * is what gives row 0 the font_record colour while row 1, with no record, keeps
	 * font_light_black.
	 */
	@Test
	public void productPageListsItsLessonsMarksTheStudiedOnesAndOpensAWebLesson() throws Exception {
		TestSupport.signIn(server);
		Map<String, String> seen = new HashMap<>();
		seen.put("user_id", "u1");
		seen.put("knowledge_id", "1011");
		server.learnRecords.add(seen);
		// The final false opens the page as the signed-in user; the visitor test passes true and
		// sees the visitor list endpoint asked instead.
		ProductDetailUI page = open(ProductDetailUI.class, product(101, "英语语法精讲", "1", "7231"), "723", false);
		assertEquals("英语语法精讲", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		assertEquals(3, CourseSupport.adapter(page).getCount());
		assertEquals("第二讲 动词", ((TextView) row(page, 1).findViewById(R.id.text_title)).getText().toString());
		assertEquals(color(page, R.color.font_record), titleColor(page, 0));
		assertEquals(color(page, R.color.font_light_black), titleColor(page, 1));
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.layout_vedio).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.btn_reading_achievement).getVisibility());

		// Row 2 is knowledge 1013; the intent carries the numeric product id 101 as the string
		// "101" and passes the category "723" through unchanged.
		tap(page, 2);
		Intent lesson = next(page);
		assertEquals(ViewDetailUI.class.getName(), lesson.getComponent().getClassName());
		assertEquals("1013", knowledge(lesson).getId());
		assertEquals("101", lesson.getStringExtra("knowledeg_detail_product_id"));
		assertEquals("723", lesson.getStringExtra("knowledeg_detail_category_id"));
		assertTrue(lesson.getBooleanExtra("isshow_download", false));
	}

	/**
	 * Each block opens a different product whose lessons have a different knowledge type, then
	 * checks which screen the tapped row starts and which extras it carries.
	 */
	@Test
	public void theKnowledgeTypeChoosesTheScreen() throws Exception {
		TestSupport.signIn(server);
		// exams (type 3, exam type 1 or 2): the exam page of the exam host, without download
		ProductDetailStyleTwoUI exams = open(ProductDetailStyleTwoUI.class, product(107, "大学英语四级题库", "2", "12461"), "1246", false);
		tap(exams, 0);
		Intent exam = next(exams);
		assertEquals(ViewDetailUI.class.getName(), exam.getComponent().getClassName());
		// The exam address is exactly URL_EXAM_KNOLEDGE with the signed-in uid u1 and knowledge id
		// 9002 appended; any change in parameter order fails this equality.
		assertEquals(APIProtocol.URL_EXAM_KNOLEDGE + "?uid=u1&id=9002&sheBei=ME&purp=tl", knowledge(exam).getUrl());
		assertFalse(exam.getBooleanExtra("isshow_download", true));
		tap(exams, 1);
		// For the second exam row only the id and the final purp value differ from the first row's
		// address.
		assertTrue(knowledge(next(exams)).getUrl().endsWith("id=9003&sheBei=ME&purp=yf"));
		// spoken practice (exam type 3): the speaking screen
		ProductDetailUI spoken = open(ProductDetailUI.class, product(104, "英语口语天天练", "1", "12441"), "1244", false);
		tap(spoken, 0);
		Intent speak = next(spoken);
		assertEquals(SpokenUI.class.getName(), speak.getComponent().getClassName());
		assertEquals("1041", ((Knowledge) speak.getSerializableExtra("knowledge")).getId());
		assertEquals("104", speak.getStringExtra("productId"));
		assertEquals("1244", speak.getStringExtra("categoryId"));
		// any other type: the web lesson page, with download
		ProductDetailStyleThreeUI pages = open(ProductDetailStyleThreeUI.class, product(103, "名家谈读书", "3", "12451"), "1245", false);
		tap(pages, 1);
		Intent web = next(pages);
		assertEquals("1032", knowledge(web).getId());
		assertTrue(web.getBooleanExtra("isshow_download", false));
	}

	/**
	 * The adapter is built on a bare Activity, so every started intent is read from that host. A
	 * null style and the unknown "9" both fall back to ProductDetailUI, and the style is passed as
	 * the assertion message so a failure names it.
	 */
	@Test
	public void theListStyleChoosesTheProductPage() {
		TestSupport.signIn(server);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] styles = {null, "1", "2", "3", "9"};
		Class<?>[] pages = {ProductDetailUI.class, ProductDetailUI.class, ProductDetailStyleTwoUI.class,
				ProductDetailStyleThreeUI.class, ProductDetailUI.class};
		ArrayList<Product> products = new ArrayList<>();
		for (int i = 0; i < styles.length; i++) {
			products.add(product(101 + i, "课程" + i, styles[i], "7231"));
		}
		CategroyDetailAdapter adapter = new CategroyDetailAdapter(host, products, "723", "0");
		for (int i = 0; i < styles.length; i++) {
			// getView with a null convertView inflates a fresh row for each position, so each
			// click comes from its own thumbnail.
			adapter.getView(i, null, null).findViewById(R.id.img_thumbnail).performClick();
			Intent started = shadowOf(host).getNextStartedActivity();
			assertEquals(styles[i], pages[i].getName(), started.getComponent().getClassName());
			assertEquals(101 + i, ((Product) started.getSerializableExtra("product")).getId());
		}
	}

	@Test
	public void styleThreeShowsTheProductTextAndTheReadingAchievement() throws Exception {
		TestSupport.signIn(server);
		ProductDetailStyleThreeUI page = open(ProductDetailStyleThreeUI.class, product(106, "阅读训练初级", "3", "729"), "722", false);
		TextView intro = (TextView) CourseSupport.list(page).findViewById(R.id.threeknowledge_product_info);
		// The product text arrives from the server after the page opens, so the test polls until
		// it is non-empty before comparing.
		TestSupport.waitFor(() -> intro.getText().length() > 0);
		assertEquals("阅读训练初级：限时阅读短文，读完记录用时。", intro.getText().toString());
		View achievement = page.findViewById(R.id.btn_reading_achievement);
		assertEquals(View.VISIBLE, achievement.getVisibility());
		achievement.performClick();
		Intent shown = next(page);
		assertEquals(ReadingAchievementUI.class.getName(), shown.getComponent().getClassName());
		assertEquals(106, ((Product) shown.getSerializableExtra("reading_achievement_product_obj")).getId());
		// 2 is the lesson count of product 106, which the next-lesson test also relies on when the
		// second lesson turns out to be the last.
		assertEquals(2, shown.getIntExtra("reading_achievement_total_knowledge_num", 0));
	}

	@Test
	public void aFailedLoadShowsTheRefreshPanelAndRefreshLoadsTheList() throws Exception {
		TestSupport.signIn(server);
		// The active network is saved first so the same NetworkInfo can be restored before
		// refreshing.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the page's load fails at once, which shows the failed panel and
		// the load_failed toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ProductDetailStyleTwoUI page = open(ProductDetailStyleTwoUI.class, product(102, "办公软件入门", "2", "7232"), "723", false);
		View failed = page.findViewById(R.id.layout_loading_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals(page.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		// the download bar has no list to take from yet: its download does nothing
		page.findViewById(R.id.btn_download).performClick();
		page.findViewById(R.id.btn_do_download).performClick();

		shadowOf(cm).setActiveNetworkInfo(network);
		page.findViewById(R.id.btn_refresh).performClick();
		// A non-null adapter means the reloaded list has arrived; only then are the panel and row
		// count checked.
		TestSupport.waitFor(() -> CourseSupport.list(page).getAdapter() != null);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(2, CourseSupport.adapter(page).getCount());
	}

	@Test
	public void aWebLessonLoadsItsAddressCollectsAndBackMarksItStudied() throws Exception {
		TestSupport.signIn(server);
		ProductDetailUI page = open(ProductDetailUI.class, product(101, "英语语法精讲", "1", "7231"), "723", false);
		tap(page, 2);
		Intent intent = next(page);
		ViewDetailUI lesson = Robolectric.buildActivity(ViewDetailUI.class, intent).setup().get();
		WebView web = lesson.findViewById(R.id.webview_detail);
		String url = knowledge(intent).getUrl();
		// The loaded address must be the knowledge URL followed by a numeric timestamp;
		// Pattern.quote keeps the URL's ? and & literal in the regex.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
				java.util.regex.Pattern.quote(url) + "&timestamp=\\d+"));
		assertEquals("语法练习", ((TextView) lesson.findViewById(R.id.text_title)).getText().toString());

		ImageView collect = lesson.findViewById(R.id.btn_collection);
		// Counting from before keeps the test independent of collections left by earlier steps.
		int before = server.collections.size();
		collect.performClick();
		TestSupport.waitFor(() -> lesson.getString(R.string.add_collection_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, server.collections.size());
		assertEquals(R.drawable.btn_title_right_collection_pressed, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// Takes the entry at position before in the map's iteration order as the one this click
		// added.
		Map<String, String> added = server.collections.values().toArray(new Map[0])[before];
		assertEquals("1013", added.get("knowledge_id"));
		assertEquals("101", added.get("lib_product_id"));
		assertEquals("723", added.get("category_pids"));
		collect.performClick();
		TestSupport.waitFor(() -> lesson.getString(R.string.cancel_collection_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.collections.size());
		assertEquals(R.drawable.btn_title_right_collection, shadowOf(collect.getDrawable()).getCreatedFromResId());

		// a failed load shows the refresh panel; refresh loads the page again
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", url);
		// The page's own client is called directly with error -2, so the failure is simulated
		// without a real load.
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.layout_loading_failed).getVisibility());
		lesson.findViewById(R.id.btn_refresh).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "&timestamp="));
		// onPageStarted is called by hand too; after it the panel is INVISIBLE, not GONE, which is
		// what the page sets on a new load.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		assertEquals(View.INVISIBLE, lesson.findViewById(R.id.layout_loading_failed).getVisibility());

		// Pressing back sends a learn record for 1013 and sets RESULT_OK; handing that result to
		// the product page through receiveResult is what recolours row 2 as studied.
		int records = server.learnRecords.size();
		lesson.onBackPressed();
		TestSupport.waitFor(() -> server.learnRecords.size() > records);
		assertEquals("1013", server.learnRecords.get(records).get("knowledge_id"));
		assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(lesson).getResultIntent());
		assertEquals(color(page, R.color.font_record), titleColor(page, 2));
	}

	/**
	 * Returning RESULT_NEXT_KNOWLEDGE with the current knowledge makes the page start the one
	 * after it. Product 106 has two lessons, so after 1062 nothing is started and the
	 * view_detail_is_last toast shows.
	 */
	@Test
	public void nextOpensTheFollowingLessonAndTheLastOneSaysSo() throws Exception {
		TestSupport.signIn(server);
		ProductDetailStyleThreeUI page = open(ProductDetailStyleThreeUI.class, product(106, "阅读训练初级", "3", "729"), "722", false);
		tap(page, 0);
		Intent first = next(page);
		shadowOf(page).receiveResult(first, ViewDetailUI.RESULT_NEXT_KNOWLEDGE,
				new Intent().putExtra("knowledeg_detail_obj", knowledge(first)));
		Intent second = next(page);
		assertEquals("1062", knowledge(second).getId());
		shadowOf(page).receiveResult(second, ViewDetailUI.RESULT_NEXT_KNOWLEDGE,
				new Intent().putExtra("knowledeg_detail_obj", knowledge(second)));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(page.getString(R.string.view_detail_is_last), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Worked numbers: the timer starts at 300000 ms and shows 00:04:59 after one tick, so leaving
	 * then records total_time 300000 and consume_time 1000, and the quit dialog mentions 1秒.
	 */
	@Test
	public void readingTrainingCountsDownByItsDividerAndRecordsTheTimeUsed() throws Exception {
		TestSupport.signIn(server);
		ProductDetailStyleThreeUI page = open(ProductDetailStyleThreeUI.class, product(106, "阅读训练初级", "3", "730"), "722", false);
		tap(page, 0);
		ViewDetailUI lesson = Robolectric.buildActivity(ViewDetailUI.class, next(page)).setup().get();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.layout_time).getVisibility());
		// the page says its reading tab is shown (as its script calls the bridge)
		Object bridge = shadowOf((WebView) lesson.findViewById(R.id.webview_detail)).getJavascriptInterface("androiddata");
		// getMethod finds the public tabHandle(int); setAccessible lets the call through even when
		// the bridge's own class is not public.
		Method tab = bridge.getClass().getMethod("tabHandle", int.class);
		tab.setAccessible(true);
		tab.invoke(bridge, 0);
		TextView time = lesson.findViewById(R.id.text_time);
		// The countdown only starts after the tab call, so the test waits for the first tick
		// rather than asserting at once.
		TestSupport.waitFor(() -> "00:04:59".equals(time.getText().toString()));
		assertEquals("00:04:59", time.getText().toString());

		int records = server.learnRecords.size();
		lesson.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) quit.findViewById(R.id.dlg_message)).getText().toString().contains("1秒"));
		// The left button is the one that leads to the record being sent, as the wait below on
		// learnRecords shows.
		quit.findViewById(R.id.left_btn).performClick();
		TestSupport.waitFor(() -> server.learnRecords.size() > records);
		Map<String, String> record = server.learnRecords.get(records);
		assertEquals("1061", record.get("knowledge_id"));
		assertEquals("722", record.get("category_pids"));
		assertEquals("300000", record.get("total_time"));
		assertEquals("1000", record.get("consume_time"));
		assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
	}

	/**
	 * No signIn here: the page loads as a visitor, so the request must go to the visitor list
	 * endpoint without a sid, and the download button stays hidden.
	 */
	@Test
	public void visitorsGetNoDownloadNoCollectAndNoRecord() throws Exception {
		int asked = count(server, "/etrain/visitor/know/list/v2");
		ProductDetailUI page = open(ProductDetailUI.class, product(108, "经典电影赏析", "1", "12471"), "723", true);
		assertEquals(asked + 1, count(server, "/etrain/visitor/know/list/v2"));
		assertEquals("108", server.last("/etrain/visitor/know/list/v2").get("productId"));
		assertFalse(server.last("/etrain/visitor/know/list/v2").containsKey("sid"));
		assertEquals(View.GONE, page.findViewById(R.id.btn_download).getVisibility());

		// the video address as the visitor's page makes it: no sid, a trial
		JSONObject[] video = new JSONObject[1];
		// The callback writes into a one-element array because the anonymous class can only
		// capture an effectively final variable; the test then polls until it is set.
		new GetVideoUrlAsyncTask(page.getApplicationContext(), "", "505", new BaseAsyncTask.AsyncTaskCallBack() {
			@Override public void onTaskSuccess(Object o) { video[0] = (JSONObject) o; }
			@Override public void onTaskFailure(String msg) { }
			@Override public void onTaskCanceled() { }
			@Override public void onSidInvalid() { }
		});
		TestSupport.waitFor(() -> video[0] != null);
		// With an empty sid the built address must be a trial one, and fetching it must return a
		// playlist starting with #EXTM3U.
		String path = SharkJoinPlayUrl.makeUrl("", video[0].getString("url"), video[0].getString("timestamp"), "505", page);
		assertTrue(path, path.contains("isTry=true") && !path.contains("sid="));
		assertTrue(text(path).startsWith("#EXTM3U"));

		VideoInfo info = new VideoInfo();
		info.setDisplayName("电影中的英语");
		info.setPath(path);
		info.setKeep(true);
		info.setCollection_ids("0");
		info.setProduct_id("108");
		info.setKnowledge_id("1081");
		Intent play = new Intent(page, MyPlayVideoActivity.class).putExtra("play_video_info", info).putExtra("is_experience", true);
		// ShadowMediaPlayer needs media info registered for this exact data source, here a 60000
		// ms duration and 100 ms preparation delay, or preparing the player fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 100));
		CourseSupport.displaySettings();
		ActivityController<MyPlayVideoActivity> controller = Robolectric.buildActivity(MyPlayVideoActivity.class, play).setup();
		MyPlayVideoActivity player = controller.get();
		// Idling the main looper for 100 ms lets the 100 ms preparation delay pass so the player
		// is prepared before its buttons are checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(View.GONE, player.findViewById(R.id.btn_collection).getVisibility());
		player.onBackPressed();
		// The duration in the returned VideoInfo comes from the registered media info, so it must
		// be 60000.
		VideoInfo watched = shadowOf(player).getResultIntent().getParcelableExtra("VIDEOLIB_KEEP_FLAG");
		assertEquals(60000, watched.getVideoDuration());
		int records = count(server, RECORD);
		// The player's result is handed to the page by hand with request code 1000; for a visitor
		// the record count must stay unchanged.
		page.onActivityResult(1000, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		TestSupport.waitForReplies();
		assertEquals(records, count(server, RECORD));
		// The player is paused, stopped and destroyed here so its playback ends before AppTest's
		// cleanup runs.
		controller.pause().stop().destroy();
	}
}

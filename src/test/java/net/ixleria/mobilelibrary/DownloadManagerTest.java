package net.ixleria.mobilelibrary;

import static net.ixleria.mobilelibrary.DownloadSupport.await;
import static net.ixleria.mobilelibrary.DownloadSupport.folder;
import static net.ixleria.mobilelibrary.DownloadSupport.rows;
import static net.ixleria.mobilelibrary.DownloadSupport.select;
import static net.ixleria.mobilelibrary.DownloadSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.ui.DownloadProductDetailUI;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The download manager of the "my study" tab, a downloaded product's lessons, and the home tab's unzip. */
public class DownloadManagerTest extends AppTest {

	/**
	 * The second of video 1011's three playlist segments; holding it stops the download after one
	 * segment, so progress settles at 33 (100 / 3 with integer rounding down).
	 */
	private static final String SECOND_SEGMENT = "/class/video/ts/501/501_1.ts";

	/**
	 * Null until main() first builds it.
	 */
	private MainUI main;

	@Before
	public void setUpDownloads() {
		DownloadSupport.setUp();
		TestSupport.signIn(server);
		// The player reads the brightness settings, so they are set before any test can open
		// MyPlayVideoActivity.
		CourseSupport.displaySettings();
	}

	@After
	public void stopDownloads() throws Exception {
		// Opens held latches and waits for the download loop to end, so no worker thread survives
		// into the next test.
		DownloadSupport.tearDown(server);
	}

	/** The main screen, whose home tab handles finished downloads while other screens are on top. */
	private MainUI main() {
		// Built once so that every manager() call and downloadBoth share one main screen and one
		// home tab.
		if (main == null) {
			main = Robolectric.buildActivity(MainUI.class).setup().get();
		}
		return main;
	}

	/** The download manager as the "my study" tab opens it. */
	private DownloadManagerUI manager() {
		main().findViewById(R.id.layout_tab_2).performClick();
		// Idles the main looper so the tab switch is applied before its download manager entry is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main().findViewById(R.id.tv_download_manager).performClick();
		// getNextStartedActivity also removes the intent from the queue, so every call sees only
		// the manager intent it just caused; each call builds a new DownloadManagerUI from it.
		Intent intent = shadowOf(main()).getNextStartedActivity();
		assertEquals(DownloadManagerUI.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DownloadManagerUI.class, intent).setup().get();
	}

	private static ListView page(DownloadManagerUI manager, String field) throws InterruptedException {
		// Reads the manager's private list field and waits until its adapter has at least one row,
		// so callers use it only on a tab that should have rows.
		ListView list = ReflectionHelpers.getField(manager, field);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** A row as the list lays it out. */
	private static View row(ListView list, int position) {
		// Idling 100 ms lets the list lay out its children after an adapter change; getChildAt
		// counts from the first visible row and gives null for a row not laid out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int percent(View row) {
		// The progress circle's private mProgress field, the percent the row draws.
		return ReflectionHelpers.getField(row.findViewById(R.id.percentCircleView), "mProgress");
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.text_title)).getText().toString();
	}

	/** A long press on a row, then the popup's delete. */
	private static void deleteByLongPress(View row) {
		row.performLongClick();
		// The popup the long click opened is taken from the application's shadow, the latest one
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.dialog_delete_ll).performClick();
		// Idles so the delete the popup started reaches the list before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the delete dialog with its left button. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.left_btn).performClick();
		// One second of idling lets the delete and the list refresh run before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Downloads the video 1011 and the web lesson 1013 of product 101 with the main screen below. */
	private void downloadBoth() throws Exception {
		// The main screen must exist before the web lesson finishes, since its home tab does the
		// unzip.
		main();
		ProductDetailUI page = select(0, 2);
		start(page);
		DownloadSupport.runService();
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1011"));
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1013"));
		// The unzip follows the FINISH broadcast, so the page file is waited for separately.
		TestSupport.waitFor(() -> new File(CacheConfig.getHtmlModelPath(page), "app/grammar/kp/101/g1/lesson.html").exists());
	}

	@Test
	public void theManagerFollowsProgressPausesResumesAndListsTheFinishedProduct() throws Exception {
		// The latch is kept so the test can release the second segment later.
		CountDownLatch second = DownloadSupport.hold(server, SECOND_SEGMENT);
		ProductDetailUI page = select(0);
		start(page);
		DownloadManagerUI manager = manager();
		ListView unfinished = page(manager, "mUnFinishView");
		assertEquals("第一讲 名词", title(row(unfinished, 0)));
		// Started after the manager is open, so the manager's list sees the progress broadcasts
		// arrive.
		DownloadSupport.runService();

		// the progress broadcasts reach the list: loading, one segment of three
		TestSupport.waitFor(() -> percent(row(unfinished, 0)) == 33);
		View row = row(unfinished, 0);
		assertEquals(33, percent(row));
		// While loading, the pause icon stays hidden; it shows only once the task stops.
		assertEquals(View.GONE, row.findViewById(R.id.iv_pause).getVisibility());

		// a manager opened while it loads shows it loading, and its first tap pauses: the task stops, the start icon shows
		ListView reopened = page(manager(), "mUnFinishView");
		row = row(reopened, 0);
		assertEquals(View.GONE, row.findViewById(R.id.iv_pause).getVisibility());
		row.performClick();
		// The task list empties when the task stops; the check on SEEN makes sure at least one
		// broadcast has come in first.
		TestSupport.waitFor(() -> DownloadSupport.SEEN.size() > 0
				&& IxleriaDownloadLibTaskManager.getInstance().getDownloadCurrentTasks().isEmpty());
		assertEquals(View.VISIBLE, row(reopened, 0).findViewById(R.id.iv_pause).getVisibility());
		// Row three of 1011 is the held segment, still at isdownload 0.
		assertEquals("0 0 501_1.ts", rows("1011").get(2));

		// a tap resumes: the rest loads, the lesson leaves the unfinished tab for the finished one
		second.countDown();
		row(reopened, 0).performClick();
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1011"));
		assertEquals(Arrays.asList("2 0 v2", "1 0 501_0.ts", "1 0 501_1.ts", "1 0 501_2.ts"), rows("1011"));
		TestSupport.waitFor(() -> unfinished.getVisibility() == View.GONE);
		((ViewPager) manager.findViewById(R.id.view_page_download_manager)).setCurrentItem(1);
		ListView finished = page(manager, "mFinishView");
		View product = row(finished, 0);
		assertEquals("英语语法精讲", title(product));
		assertEquals(manager.getString(R.string.spkt), ((TextView) product.findViewById(R.id.tv_category_one)).getText().toString());
		product.performClick();
		Intent detail = shadowOf(manager).getNextStartedActivity();
		assertEquals(DownloadProductDetailUI.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", ((IxleriaProductDownloadLibBean) detail.getSerializableExtra("download_detail_product")).getProduct_id());

		// the delete bar removes a finished product with its lessons' rows and files
		manager.findViewById(R.id.btn_show_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// In delete mode a row click selects the product instead of opening it.
		row(finished, 0).performClick();
		manager.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertTrue(rows("1011").isEmpty());
		assertFalse(folder("101", "1011").exists());
		assertEquals(0, finished.getAdapter().getCount());
	}

	@Test
	public void longPressAndTheDeleteBarRemoveUnfinishedLessonsWithTheirFiles() throws Exception {
		// The latch is not kept; tearDown opens it.
		DownloadSupport.hold(server, SECOND_SEGMENT);
		ProductDetailUI page = select(0, 2);
		start(page);
		DownloadSupport.runService();
		// Waits until the first segment is stored, so the lesson's folder exists before the
		// delete.
		TestSupport.waitFor(() -> rows("1011").contains("1 0 501_0.ts"));
		assertTrue(new File(folder("101", "1011"), "501_0.ts").exists());
		DownloadManagerUI manager = manager();
		ListView unfinished = page(manager, "mUnFinishView");
		// Two unfinished rows: the loading video and the waiting web lesson.
		assertEquals(2, unfinished.getAdapter().getCount());

		// the waiting web lesson, by a long press: it never loads
		deleteByLongPress(row(unfinished, 1));
		assertEquals(manager.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
		assertTrue(rows("1013").isEmpty());
		assertEquals(1, unfinished.getAdapter().getCount());

		// the loading video, by the delete bar: nothing chosen is refused, then it goes with its folder
		manager.findViewById(R.id.btn_show_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(DownloadSupport.shown(manager.findViewById(R.id.layout_delete_confirm)));
		manager.findViewById(R.id.btn_delete).performClick();
		// With nothing selected, the delete button only shows a hint toast.
		assertEquals(manager.getString(R.string.collection_delete_no_selected_hint), ShadowToast.getTextOfLatestToast());
		row(unfinished, 0).performClick();
		manager.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertTrue(rows("1011").isEmpty());
		assertFalse(folder("101", "1011").exists());
		assertEquals(0, unfinished.getAdapter().getCount());
		assertFalse(DownloadSupport.shown(manager.findViewById(R.id.layout_delete_confirm)));
		TestSupport.waitFor(() -> IxleriaDownloadLibTaskManager.getInstance().getDownloadCurrentTasks().isEmpty());
		// No broadcast with state 3 ever came for 1013, and it has no folder: it never started.
		assertFalse(DownloadSupport.SEEN.contains("3:1013"));
		assertFalse(folder("101", "1013").exists());
	}

	@Test
	public void theHomeTabUnzipsAFinishedWebLessonWhereItsPageReadsIt() throws Exception {
		main();
		// Only the web lesson, row 2, is chosen.
		ProductDetailUI page = select(2);
		start(page);
		DownloadSupport.runService();
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1013"));
		File lesson = new File(CacheConfig.getHtmlModelPath(page), "app/grammar/kp/101/g1/lesson.html");
		TestSupport.waitFor(lesson::exists);
		assertTrue(lesson.length() > 0);
		// The downloaded zip stays in the lesson's folder next to the unzipped page.
		assertTrue(new File(folder("101", "1013"), "1013.zip").exists());
	}

	@Test
	public void aDownloadedProductPlaysItsVideoOpensItsWebLessonAndDeletes() throws Exception {
		downloadBoth();
		DownloadManagerUI manager = manager();
		((ViewPager) manager.findViewById(R.id.view_page_download_manager)).setCurrentItem(1);
		row(page(manager, "mFinishView"), 0).performClick();
		Intent intent = shadowOf(manager).getNextStartedActivity();
		DownloadProductDetailUI detail = Robolectric.buildActivity(DownloadProductDetailUI.class, intent).setup().get();
		assertEquals("英语语法精讲", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
		ListView list = detail.findViewById(R.id.hasdownload_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.title_btn_delete).getVisibility());
		assertEquals("第一讲 名词", title(row(list, 0)));
		assertEquals("语法练习", title(row(list, 1)));

		// the video plays from its local playlist
		row(list, 0).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		VideoInfo video = play.getParcelableExtra("play_video_info");
		assertFalse(video.isOnline());
		assertEquals(new File(folder("101", "1011"), "1011.m3u8").getPath(), video.getPath());
		// Registers media info for the local playlist path, so the shadow player can prepare it
		// with a 12000 ms length, which the player shows as "00:12".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 100));
		MyPlayVideoActivity player = Robolectric.buildActivity(MyPlayVideoActivity.class, play).setup().get();
		// 300 ms of idling lets the player prepare and show its title and length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("第一讲 名词", ((TextView) player.findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals("00:12", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());

		// the web lesson opens its unzipped files
		row(list, 1).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewDetailUI.class.getName(), web.getComponent().getClassName());
		ViewDetailUI lesson = Robolectric.buildActivity(ViewDetailUI.class, web).setup().get();
		String html = CacheConfig.getHtmlModelPath(lesson);
		String loaded = shadowOf((WebView) lesson.findViewById(R.id.webview_detail)).getLastLoadedUrl();
		// The loaded address points into the unzipped files, with the lesson's path and a
		// timestamp in the query.
		assertTrue(loaded, loaded.startsWith("file://" + html + "/app/grammar/index.html?path=101/g1&timestamp="));
		assertTrue(new File(html, "app/grammar/kp/101/g1/lesson.html").exists());
		// The download button is hidden for a lesson opened from downloaded files.
		assertEquals(View.GONE, lesson.findViewById(R.id.btn_download).getVisibility());

		// a long press deletes the video, the delete bar the rest; back tells the manager to refresh
		deleteByLongPress(row(list, 0));
		assertTrue(rows("1011").isEmpty());
		assertFalse(folder("101", "1011").exists());
		// After the long press only the web lesson is left.
		assertEquals(1, list.getAdapter().getCount());
		detail.findViewById(R.id.title_btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Select all chooses the remaining row before the delete bar's button.
		detail.findViewById(R.id.btn_selected_all).performClick();
		detail.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertTrue(rows("1013").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		detail.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("refresh", false));
		// Robolectric does not hand results back by itself, so the detail screen's result is fed
		// to the manager here.
		shadowOf(manager).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		ListView finished = ReflectionHelpers.getField(manager, "mFinishView");
		// The manager refreshes from the result and its finished tab empties.
		TestSupport.waitFor(() -> finished.getAdapter().getCount() == 0);
		assertEquals(0, finished.getAdapter().getCount());
	}
}

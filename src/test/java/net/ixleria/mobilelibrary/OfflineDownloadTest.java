/*
 * Drives offline downloads end to end under Robolectric: lessons are picked on a ProductDetailUI
 * or a ViewDetailUI web lesson, queued with the start button, and fetched by the download service
 * from the test server, which can hold or fail chosen paths. DownloadSupport.setUp and tearDown
 * run around every test, the latter with the shared server. Progress is followed through the rows
 * stored per knowledge id, the broadcasts awaited by kind, the task manager's queues, and the
 * files left in each lesson's folder. The failure tests then restore the server and choose the
 * same lessons again to show an errored lesson can still finish.
 */
package net.ixleria.mobilelibrary;

import static net.ixleria.mobilelibrary.DownloadSupport.await;
import static net.ixleria.mobilelibrary.DownloadSupport.choose;
import static net.ixleria.mobilelibrary.DownloadSupport.folder;
import static net.ixleria.mobilelibrary.DownloadSupport.rows;
import static net.ixleria.mobilelibrary.DownloadSupport.select;
import static net.ixleria.mobilelibrary.DownloadSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADSTATELIBTYPE;
import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.mobilelibrary.adapter.ProductDetailAdapter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing lessons on a product page or a web lesson, and the download service that fetches them. */
public class OfflineDownloadTest extends AppTest {

	/**
	 * Path prefix of the video's segments on the server; appending an index and ".ts" gives, e.g.,
	 * 501_1.ts, the second of three.
	 */
	private static final String SEGMENT = "/class/video/ts/501/501_";

	@Before
	public void setUpDownloads() {
		DownloadSupport.setUp();
	}

	@After
	public void stopDownloads() throws Exception {
		DownloadSupport.tearDown(server);
	}

	/**
	 * Text of the latest toast, or null after ShadowToast.reset; the tests compare it to string
	 * resources.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits until a task is current and has at least one segment in, then returns its knowledge
	 * bean; the bean is the live one, so reads after the download ends see its final state, as the
	 * FINISH check on it later shows.
	 */
	private static IxleriaKnowledgeUpdateLibBean running() throws InterruptedException {
		IxleriaDownloadLibTaskManager tasks = IxleriaDownloadLibTaskManager.getInstance();
		TestSupport.waitFor(() -> !tasks.getDownloadCurrentTasks().isEmpty()
				&& tasks.getDownloadCurrentTasks().getFirst().getmKnowledge().getProgressCurrent() > 0);
		return tasks.getDownloadCurrentTasks().getFirst().getmKnowledge();
	}

	@Test
	public void chosenLessonsDownloadThroughTheServiceAndAreThenRefused() throws Exception {
		TestSupport.signIn(server);
		// Holds the request for the second segment open until the latch is counted down, freezing
		// the video at one of three segments so its loading state can be read.
		CountDownLatch second = DownloadSupport.hold(server, SEGMENT + "1.ts");
		// Selects positions 0 and 2: the video lesson 1011 and the web lesson 1013, as the rows
		// below show.
		ProductDetailUI page = select(0, 2);
		start(page);
		assertEquals(page.getString(R.string.download_add_queue_finish), toast());
		// saved: the video waits for its playlist under the address of its unit, the web lesson for its zip
		assertEquals(Arrays.asList("0 4 play_video"), rows("1011"));
		assertEquals(Arrays.asList("0 zip g1.zip"), rows("1013"));
		// The UPDATE broadcast for 1011 arrives while the task still waits, before the service
		// runs.
		assertTrue(await(BROADCASTRESULTLIB.UPDATE, "1011"));
		assertEquals(VIDEODOWNLOADSTATELIBTYPE.WAIT.value,
				IxleriaDownloadLibTaskManager.getInstance().getDownloadTasks().getFirst().getmKnowledge().getDownloadState());

		// The service starts only here, so everything above tested the queued state alone.
		DownloadSupport.runService();
		// the first segment is in, the second on its way: loading, one of three
		IxleriaKnowledgeUpdateLibBean video = running();
		assertEquals("1011", video.getKnowledge_id());
		assertEquals(VIDEODOWNLOADSTATELIBTYPE.LOADING.value, video.getDownloadState());
		assertEquals(1, video.getProgressCurrent());
		assertEquals(3, video.getAllprogressNums());
		// With the playlist in, its v2 row and the first segment's row have 1 in the first column,
		// while the held second and the third stay 0.
		assertEquals(Arrays.asList("1 0 v2", "1 0 501_0.ts", "0 0 501_1.ts", "0 0 501_2.ts"), rows("1011"));
		// Releases the held segment so the rest of the video can finish.
		second.countDown();

		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1011"));
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1013"));
		assertEquals(VIDEODOWNLOADSTATELIBTYPE.FINISH.value, video.getDownloadState());
		assertEquals(3, video.getProgressCurrent());
		// SEEN records broadcasts as kind:id; for 1011, kind 4 must come before kind 3.
		assertTrue(DownloadSupport.SEEN.indexOf("4:1011") < DownloadSupport.SEEN.indexOf("3:1011"));
		// The playlist row's first column moves to 2 once all segments are in, and the zip row
		// does the same.
		assertEquals(Arrays.asList("2 0 v2", "1 0 501_0.ts", "1 0 501_1.ts", "1 0 501_2.ts"), rows("1011"));
		assertEquals(Arrays.asList("2 zip g1.zip"), rows("1013"));

		// the playlist plays from the folder: the key and the segments by their local names
		File dir = folder("101", "1011");
		String playlist = new String(Files.readAllBytes(new File(dir, "1011.m3u8").toPath()), StandardCharsets.UTF_8);
		// The key URI points to the local key_.bin, and no http address is left, so playback needs
		// no network.
		assertTrue(playlist, playlist.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"key_.bin\"\n"));
		assertTrue(playlist, playlist.contains("#EXTINF:4.0,\n501_0.ts\n#EXTINF:4.0,\n501_1.ts\n#EXTINF:4.0,\n501_2.ts\n"));
		assertFalse(playlist, playlist.contains("http"));
		byte[] key = Files.readAllBytes(new File(dir, "key_.bin").toPath());
		// The saved key must equal the bytes the server serves for unit 501.
		assertArrayEquals(CourseSupport.fetch(DownloadSupport.setting("api") + "/class/video/key/v2?unitId=501"), key);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Segments are stored encrypted; decrypting the first with the saved key and a zero IV
		// must succeed and give a first byte of 0x47.
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		assertEquals(0x47, aes.doFinal(Files.readAllBytes(new File(dir, "501_0.ts").toPath()))[0]);
		// The web lesson is stored as a whole zip whose g1/lesson.html entry must match the
		// server's file byte for byte.
		try (ZipFile zip = new ZipFile(new File(folder("101", "1013"), "1013.zip"))) {
			assertArrayEquals(CourseSupport.fetch(DownloadSupport.setting("courseware") + "/listen/html/app/grammar/kp/g1/lesson.html"),
					zip.getInputStream(zip.getEntry("g1/lesson.html")).readAllBytes());
		}

		// the page refuses what is downloaded
		page.findViewById(R.id.btn_download).performClick();
		// Runs the main looper for a second so what the download button posts has happened before
		// a lesson is chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		choose(page, 0);
		assertEquals(page.getString(R.string.knowledge_already_download), toast());
		// After the refusal the adapter's download map keeps 1011 unchecked.
		assertFalse(((ProductDetailAdapter) CourseSupport.adapter(page)).getDownloadMap().get("1011"));
	}

	@Test
	public void startIsRefusedWithNothingChosenWithoutNetworkAndOnMobileDataWhenWifiOnly() throws Exception {
		TestSupport.signIn(server);
		// Opens the page with nothing chosen, so start is refused first for that reason.
		ProductDetailUI page = select();
		start(page);
		assertEquals(page.getString(R.string.download_manager_no_selected_hint), toast());
		choose(page, 0);
		// With -1 passed, start reports no network; mobile data is then refused under the
		// wifi-only setting still in effect.
		DownloadSupport.network(-1);
		start(page);
		assertEquals(page.getString(R.string.no_network), toast());
		DownloadSupport.network(ConnectivityManager.TYPE_MOBILE);
		start(page);
		assertEquals(page.getString(R.string.download_only_wifi), toast());
		// None of the three refusals saved a row.
		assertTrue(rows("1011").isEmpty());

		// the setting allows mobile data: queued
		PreferencesCommons.getInstance(page).setOnlyByWiFi(false);
		start(page);
		assertEquals(page.getString(R.string.download_add_queue_finish), toast());
		assertEquals(1, rows("1011").size());
		// Queuing also starts the download service, which the shadow application records.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals("1011", IxleriaDownloadLibTaskManager.getInstance().getDownloadTasks().getFirst().getId());
	}

	@Test
	public void aWebLessonsDownloadButtonQueuesItsZip() throws Exception {
		TestSupport.signIn(server);
		// Opens the grammar product and taps position 2, the web lesson, whose intent opens
		// ViewDetailUI.
		ProductDetailUI page = CourseSupport.open(ProductDetailUI.class, DownloadSupport.grammar(), "723", false);
		CourseSupport.tap(page, 2);
		Intent intent = CourseSupport.next(page);
		ViewDetailUI lesson = Robolectric.buildActivity(ViewDetailUI.class, intent).setup().get();
		lesson.findViewById(R.id.btn_download).performClick();
		// The queue toast may come after the click returns, so the test waits for it.
		TestSupport.waitFor(() -> lesson.getString(R.string.download_add_queue_finish).equals(toast()));
		assertEquals(Arrays.asList("0 zip g1.zip"), rows("1013"));
		DownloadSupport.runService();
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1013"));
		assertTrue(new File(folder("101", "1013"), "1013.zip").length() > 0);
		// Clears toasts so the wait below can end only on a new one.
		ShadowToast.reset();
		lesson.findViewById(R.id.btn_download).performClick();
		TestSupport.waitFor(() -> toast() != null);
		assertEquals(lesson.getString(R.string.knowledge_already_download), toast());
	}

	@Test
	public void aFailedSegmentEndsInErrorAndChoosingTheLessonAgainFinishesItWithoutNewRows() throws Exception {
		TestSupport.signIn(server);
		// The third segment's path is made to fail.
		DownloadSupport.fail(server, SEGMENT + "2.ts");
		ProductDetailUI page = select(0);
		start(page);
		DownloadSupport.runService();
		assertTrue(await(BROADCASTRESULTLIB.ERROR, "1011"));
		TestSupport.waitFor(() -> IxleriaDownloadLibTaskManager.getInstance().getDownloadCurrentTasks().isEmpty());
		// No kind 3 broadcast for 1011 once it ended in error.
		assertFalse(DownloadSupport.SEEN.contains("3:1011"));
		// Rows of the first two segments stay done, the failed one stays 0, and the lesson is not
		// listed as downloaded for user u1.
		assertEquals(Arrays.asList("1 0 v2", "1 0 501_0.ts", "1 0 501_1.ts", "0 0 501_2.ts"), rows("1011"));
		assertTrue(IxleriaDownloadM3u8LibService.getInstance(page).queryAlreadyDownloadProduct("u1").isEmpty());

		// the segment is served again; the lesson is not downloaded yet, so it may be chosen again
		DownloadSupport.restore(server);
		page.findViewById(R.id.btn_download).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		choose(page, 0);
		start(page);
		// Still four rows: choosing the lesson again reuses the saved ones.
		assertEquals(4, rows("1011").size());
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1011"));
		assertEquals(Arrays.asList("2 0 v2", "1 0 501_0.ts", "1 0 501_1.ts", "1 0 501_2.ts"), rows("1011"));
		// Every file the playlist needs is on disk and not empty.
		for (String name : new String[] {"1011.m3u8", "key_.bin", "501_0.ts", "501_1.ts", "501_2.ts"}) {
			assertTrue(name, new File(folder("101", "1011"), name).length() > 0);
		}
		// Only now is 1011 listed as downloaded for u1.
		assertEquals("1011", IxleriaDownloadM3u8LibService.getInstance(page).queryAlreadyDownloadProduct("u1").get(0)
				.getmKnowledgeDownloadBeans().get(0).getKnowledge_id());
	}

	@Test
	public void aFailedPlayAddressOrZipEndsInErrorAndChoosingTheLessonsAgainFinishesThem() throws Exception {
		TestSupport.signIn(server);
		// Fails both the video's play address request and the web lesson's zip, so each task ends
		// in ERROR.
		DownloadSupport.fail(server, "/etrain/mp4/url/v2");
		DownloadSupport.fail(server, "/courseware/listen/html/app/grammar/kp/g1.zip");
		ProductDetailUI page = select(0, 2);
		start(page);
		DownloadSupport.runService();
		assertTrue(await(BROADCASTRESULTLIB.ERROR, "1011"));
		assertTrue(await(BROADCASTRESULTLIB.ERROR, "1013"));
		TestSupport.waitFor(() -> IxleriaDownloadLibTaskManager.getInstance().getDownloadCurrentTasks().isEmpty());
		assertTrue(IxleriaDownloadLibTaskManager.getInstance().getDownloadCurrentTasks().isEmpty());

		DownloadSupport.restore(server);
		page.findViewById(R.id.btn_download).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		choose(page, 0);
		// Both lessons can be chosen again after the errors, and both finish once the server is
		// restored.
		choose(page, 2);
		start(page);
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1011"));
		assertTrue(await(BROADCASTRESULTLIB.FINISH, "1013"));
	}
}

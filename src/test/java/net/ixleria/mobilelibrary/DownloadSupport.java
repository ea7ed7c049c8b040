package net.ixleria.mobilelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.ixleria.koolearndownlodlib.DownloadConfig;
import net.ixleria.koolearndownlodlib.bean.BROADCASTRESULTLIB;
import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.db.DownloadLibDBOpenHelper;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibService;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskLoopThread;
import net.ixleria.koolearndownlodlib.task.IxleriaDownloadLibTaskManager;
import net.ixleria.mobilelibrary.adapter.ProductDetailAdapter;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.utils.UrlHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StandInServer;

/** Queuing lessons from a product page, running the download service, and what it leaves behind. */
final class DownloadSupport {

	static final String ACTION = "net.ixleria.koolearndownloadlib.downloadtask";

	/** the download broadcasts seen: "state_flag:knowledge id", in order */
	static final List<String> SEEN = Collections.synchronizedList(new ArrayList<>());

	private static final Map<String, Function<Map<String, String>, Object>> SWAPPED = new LinkedHashMap<>();
	private static final List<CountDownLatch> HELD = new ArrayList<>();
	private static boolean serviceStarted;

	private DownloadSupport() {
	}

	/**
	 * Before a test: the download library's addresses as one application start sets them (each test's
	 * application configures them again), Wi-Fi, and a receiver that notes the broadcasts.
	 */
	static void setUp() {
		DownloadConfig.URL_GET_VIDEO_URL = "/etrain/mp4/url/v2";
		DownloadConfig.GET_M3U8_VIDEO_FILES = "/class/video/get/m3u8/v2";
		UrlHelper url = UrlHelper.getInstance();
		DownloadConfig.setUrlConfig(url.getAppId(), url.getSecurityKey(), url.getApiDomainUrl());
		network(ConnectivityManager.TYPE_WIFI);
		SEEN.clear();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				IxleriaKnowledgeUpdateLibBean bean = (IxleriaKnowledgeUpdateLibBean) intent.getSerializableExtra("content_flag");
				SEEN.add(intent.getIntExtra("state_flag", -1) + ":" + bean.getKnowledge_id());
			}
		}, new IntentFilter(ACTION));
	}

	/** After a test: every task stopped, the poll loop and its task ended, the stand-in's paths as they were. */
	static void tearDown(StandInServer server) throws Exception {
		IxleriaDownloadLibTaskManager.getInstance().removeAllTask();
		synchronized (HELD) {
			HELD.forEach(CountDownLatch::countDown);
			HELD.clear();
		}
		restore(server);
		if (serviceStarted) {
			serviceStarted = false;
			Object loop = ReflectionHelpers.getStaticField(IxleriaDownloadLibTaskLoopThread.class, "downloadTaskManagerThread");
			TestSupport.waitFor(() -> ReflectionHelpers.getStaticField(IxleriaDownloadLibTaskLoopThread.class, "downloadTaskManagerThread") == null);
			if (loop != null && !((ExecutorService) ReflectionHelpers.getField(loop, "pool")).awaitTermination(60, TimeUnit.SECONDS)) {
				throw new AssertionError("the download loop's task still runs");
			}
		}
	}

	/** The device's active network: a ConnectivityManager type, or -1 for none. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		if (type == ConnectivityManager.TYPE_MOBILE) {
			shadowOf(info).setExtraInfo("cmnet"); // the access point's name
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	static Product grammar() {
		Product p = CourseSupport.product(101, "英语语法精讲", "1", "7231");
		p.setOneCategoryName(RuntimeEnvironment.getApplication().getString(R.string.spkt));
		p.setTwoCategoryName("语法");
		return p;
	}

	/** Product 101's page in download mode: the lessons at the rows are chosen. */
	static ProductDetailUI select(int... rows) throws Exception {
		ProductDetailUI page = CourseSupport.open(ProductDetailUI.class, grammar(), "723", false);
		page.findViewById(R.id.btn_download).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int row : rows) {
			choose(page, row);
		}
		return page;
	}

	/** Presses the page's start button; the bar slides away. */
	static void start(ProductDetailUI page) {
		page.findViewById(R.id.btn_do_download).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps a lesson in download mode; waits until the page has chosen it or said why not. */
	static void choose(ProductDetailUI page, int row) throws InterruptedException {
		ProductDetailAdapter adapter = (ProductDetailAdapter) CourseSupport.adapter(page);
		String id = ((Knowledge) adapter.getItem(row)).getId();
		boolean was = Boolean.TRUE.equals(adapter.getDownloadMap().get(id));
		int toasts = ShadowToast.shownToastCount();
		CourseSupport.tap(page, row);
		TestSupport.waitFor(() -> was != Boolean.TRUE.equals(adapter.getDownloadMap().get(id))
				|| ShadowToast.shownToastCount() > toasts);
	}

	/** The download service started with the intent the app asked for; its loop takes the queued tasks. */
	static void runService() throws Exception {
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (!IxleriaDownloadLibService.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(intent.toString());
		}
		serviceStarted = true;
		Robolectric.buildService(IxleriaDownloadLibService.class, intent).create().startCommand(0, 1);
	}

	/** Waits until a lesson's download broadcast with the flag has reached the screens. */
	static boolean await(BROADCASTRESULTLIB flag, String knowledgeId) throws InterruptedException {
		String key = flag.value + ":" + knowledgeId;
		TestSupport.waitFor(() -> SEEN.contains(key));
		return SEEN.contains(key);
	}

	/** A lesson's folder: <video folder>/<product>/<lesson>. */
	static File folder(String productId, String knowledgeId) {
		return new File(CacheConfig.getVideoPath(RuntimeEnvironment.getApplication()), productId + "/" + knowledgeId);
	}

	/** A lesson's rows of the download list: "isdownload download_type name" each, the name the address's last part. */
	static List<String> rows(String knowledgeId) {
		List<String> out = new ArrayList<>();
		try (Cursor c = DownloadLibDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select isdownload, download_type, ts_url from downloadlist where knowledge_id = ? order by ts_id",
						new String[] {knowledgeId})) {
			while (c.moveToNext()) {
				String url = String.valueOf(c.getString(2)).split("\\?")[0];
				out.add(c.getString(0) + " " + c.getString(1) + " " + url.substring(url.lastIndexOf('/') + 1));
			}
		}
		return out;
	}

	/** The stand-in's paths as they were before the test's own calls below. */
	static void restore(StandInServer server) {
		SWAPPED.forEach((path, own) -> routes(server).put(path, own));
		SWAPPED.clear();
	}

	/** A host of src/main/resources/server.properties. */
	static String setting(String key) throws IOException {
		Properties p = new Properties();
		try (InputStream in = DownloadSupport.class.getResourceAsStream("/server.properties")) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	/** A test's own call: the stand-in answers the path with a server error until restored. */
	static void fail(StandInServer server, String path) throws Exception {
		swap(server, path, own -> p -> {
			throw new IllegalStateException("down");
		});
	}

	/** A test's own call: the stand-in holds its answer to the path until the returned latch opens (at the latest when the test ends). */
	static CountDownLatch hold(StandInServer server, String path) throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		synchronized (HELD) {
			HELD.add(latch);
		}
		SWAPPED.putIfAbsent(path, TestSupport.hold(server, path, latch));
		return latch;
	}

	private static void swap(StandInServer server, String path,
			Function<Function<Map<String, String>, Object>, Function<Map<String, String>, Object>> with) throws Exception {
		Function<Map<String, String>, Object> own = routes(server).get(path);
		SWAPPED.putIfAbsent(path, own);
		server.route(path, with.apply(own));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Function<Map<String, String>, Object>> routes(StandInServer server) {
		try {
			Field routes = StandInServer.class.getDeclaredField("routes");
			routes.setAccessible(true);
			return (Map<String, Function<Map<String, String>, Object>>) routes.get(server);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}

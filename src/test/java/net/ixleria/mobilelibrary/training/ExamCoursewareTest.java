/*
 * Tests of lessons shown in ViewDetailUI. Exam lessons load a URL rebuilt by
 * Knowledge.getKnowledgeUrlOfEXAM, and downloaded lessons load from courseware that MainUI unzips
 * into the HTML model path after it starts. loaded reads the URL the WebView last loaded and
 * strips the trailing timestamp, so it can be compared exactly. Lessons.get then fetches that page
 * over HTTP and prefixes its content type, standing in for the WebView's own load.
 */
package net.ixleria.mobilelibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.function.IntSupplier;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.TrainingRoutes;

public class ExamCoursewareTest extends AppTest {

	/** The address ViewDetailUI gave its WebView, without the timestamp it appends. */
	private static String loaded(ViewDetailUI page) {
		String url = shadowOf((WebView) page.findViewById(R.id.webview_detail)).getLastLoadedUrl();
		// The timestamp must be the URL's last parameter. For example, "…&purp=tl&timestamp=42"
		// becomes "…&purp=tl", and any other shape fails with the URL as the message.
		assertTrue(url, url.matches(".*[?&]timestamp=\\d+$"));
		return url.replaceFirst("[?&]timestamp=\\d+$", "");
	}

	@Test
	public void examLessonOpensTheExamHostPage() throws Exception {
		TestSupport.signIn(server);
		// Resets the wrong-answer data, so the result page at the end starts from known counts.
		TrainingRoutes.resetWrongBook();
		String exam = UrlHelper.getInstance().getKaoshiAddress();
		for (String id : new String[] {"1071", "1072"}) {
			// as a product page opens an exam lesson: its url rebuilt for the exam (type 2)
			Knowledge k = Lessons.knowledge(107, id);
			k.setUrl(Knowledge.getKnowledgeUrlOfEXAM(RuntimeEnvironment.getApplication(), k.getExamType(), "" + k.getExamId(), 2));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDetailUI.class)
					.putExtra("knowledeg_detail_obj", k).putExtra("knowledeg_detail_product_id", "107")
					.putExtra("knowledeg_detail_category_id", "1246").putExtra("isshow_download", false);
			ViewDetailUI page = Robolectric.buildActivity(ViewDetailUI.class, intent).setup().get();
			// Exam type 1 yields "tl", and its page must say 练习. Any other type yields "yf", whose
			// page must say 模拟考试.
			String purpose = k.getExamType() == 1 ? "tl" : "yf";
			// uid u1 is the signed-in user and sheBei=ME the device tag, so the whole URL is fixed
			// apart from the exam id and purpose.
			assertEquals(exam + "/testProcess/jsondata?uid=u1&id=" + k.getExamId() + "&sheBei=ME&purp=" + purpose, loaded(page));
			String html = Lessons.get(loaded(page));
			// Lessons.get puts the content type before the first newline, so startsWith checks
			// that the page is HTML.
			assertTrue(html, html.startsWith("text/html"));
			assertTrue(html, html.contains(k.getName()) && html.contains(purpose.equals("tl") ? "练习" : "模拟考试"));
		}
		// the result page (from the study record) reads the user's wrong answers
		String result = Lessons.get(Knowledge.getKnowledgeUrlOfEXAM(RuntimeEnvironment.getApplication(), 1, "9002", 3));
		assertTrue(result, result.contains("共4题，答对1题，答错3题"));
	}

	@Test
	public void homeStartUnzipsTheCoursewareAndADownloadedLessonOpensFromIt() throws Exception {
		TestSupport.signIn(server);
		Robolectric.buildActivity(MainUI.class).setup();
		// the home tab checks the courseware versions 2 s after it starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		String html = CacheConfig.getHtmlModelPath(RuntimeEnvironment.getApplication());
		File reading = new File(html, "app/reading/index.html");
		File grammar = new File(html, "app/grammar/kp/g1/lesson.html");
		// a module's files come in while it unzips; its zip goes once it is unzipped
		IntSupplier zips = () -> new File(html).listFiles((d, n) -> n.endsWith(".zip")).length;
		// Waiting for both files and for no zips covers the whole unzip: files appear during it
		// and a zip is deleted only once done.
		TestSupport.waitFor(() -> reading.isFile() && grammar.isFile() && zips.getAsInt() == 0);
		assertTrue(reading.isFile() && grammar.isFile());
		assertEquals("the zips are gone once unzipped", 0, zips.getAsInt());

		// a downloaded lesson, as the download pages open it
		Knowledge k = Lessons.knowledge(105, "1051");
		// The bean is filled as the download pages keep it: knowledge id, parent product 105, the
		// knowledge as JSON, and its download URL.
		IxleriaKnowledgeUpdateLibBean bean = new IxleriaKnowledgeUpdateLibBean();
		bean.setKnowledge_id(k.getId());
		bean.setParentId("105");
		bean.setKnowledge_intro(JsonUtil.Object2Json(k));
		bean.setKnowledge_url(k.generateDownloadUrl());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDetailUI.class)
				.putExtra("knowledeg_detail_downloadbean", bean);
		ViewDetailUI page = Robolectric.buildActivity(ViewDetailUI.class, intent).setup().get();
		// A downloaded lesson opens the local reading index.html, with the lesson's path given as
		// a query.
		assertEquals("file://" + html + "/app/reading/index.html?path=105/r1", loaded(page));
	}
}

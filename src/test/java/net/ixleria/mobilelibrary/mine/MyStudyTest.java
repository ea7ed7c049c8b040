package net.ixleria.mobilelibrary.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.fragment.MyCollectionFragment;
import net.ixleria.mobilelibrary.fragment.TabMyStudyFragment;
import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.SpokenUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The "my study" tab: the study-record page and the collections page, over what the course pages stored. */
public class MyStudyTest extends AppTest {

	/**
	 * Returned by signIn and copied into every stored record.
	 */
	private String sid;
	/**
	 * Set by openMyStudyPage; tapRow and the tab-link assertions read it, so a test opens the page
	 * first.
	 */
	private MainUI main;

	/** a signed-in user u1 of the library 15117 with no study records or collections yet */
	@Before
	public void signIn() {
		// Both stores are cleared so each test sees only the records it adds itself.
		server.learnRecords.clear();
		server.collections.clear();
		sid = TestSupport.signIn(server);
	}

	/** a study record or collection as the course pages leave it in the stand-in's stores */
	private Map<String, String> stored(String product, String knowledge) {
		Map<String, String> r = new HashMap<>();
		r.put("sid", sid);
		r.put("mobile_id", "15117");
		r.put("lib_product_id", product);
		r.put("knowledge_id", knowledge);
		r.put("user_id", "u1");
		r.put("type", "-1");
		return r;
	}

	private void collect(String product, String knowledge) {
		// nextCollectionId is taken and incremented per call, so each collection gets its own key.
		server.collections.put(server.nextCollectionId.getAndIncrement(), stored(product, knowledge));
	}

	/** opens the home screen, taps the "my study" tab and then the tab of one of its pages */
	private Fragment openMyStudyPage(int page) throws Exception {
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.layout_tab_2).performClick();
		// The home tab's fragment and the study tab's fragment make two; the study tab is index 1.
		TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		TabMyStudyFragment tab = (TabMyStudyFragment) main.getSupportFragmentManager().getFragments().get(1);
		// Its three child pages must exist before a tab is selected; the returned page is index 0
		// for study records and 1 for collections in these tests.
		TestSupport.waitFor(() -> tab.getChildFragmentManager().getFragments().size() == 3);
		((TabLayout) tab.getView().findViewById(R.id.tab_my_study)).getTabAt(page).select();
		return tab.getChildFragmentManager().getFragments().get(page);
	}

	/** the collections of one first-level category, after tapping its tab, once its list has come in */
	private View collectionTab(Fragment collections, int index) throws Exception {
		// The collections page adds one child fragment per category once its list has come in, so
		// the wait lasts until the index exists.
		TestSupport.waitFor(() -> collections.getChildFragmentManager().getFragments().size() > index);
		((TabLayout) collections.getView().findViewById(R.id.tabLayout)).getTabAt(index).select();
		View page = ((MyCollectionFragment) collections).getChildFragmentManager().getFragments().get(index).getView();
		// Waits for either rows or the empty view, so the method returns in both cases.
		TestSupport.waitFor(() -> list(page).getChildCount() > 0 || page.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
		return page;
	}

	private static RecyclerView list(View page) {
		return (RecyclerView) page.findViewById(R.id.recyclerView);
	}

	private static String rowText(View page, int row, int id) {
		return ((TextView) list(page).getChildAt(row).findViewById(id)).getText().toString();
	}

	private Intent tapRow(View page, int row) throws Exception {
		list(page).getChildAt(row).findViewById(R.id.layout_item).performClick();
		// The start may follow a server reply, so it is polled; getNextStartedActivity then
		// consumes the intent, so the next tap sees only its own.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * A pull down the list: the refresh layout takes the drag and starts its spinner animation. Robolectric
	 * runs that legacy animation without calling the view's own onAnimationEnd, where the layout hands on to
	 * its listener, so that one call is made here.
	 */
	private static void pull(View page) throws Exception {
		ViewGroup layout = (ViewGroup) page.findViewById(R.id.refreshLayout);
		long t = SystemClock.uptimeMillis();
		int x = layout.getWidth() / 2;
		// The gesture goes down at y 10, moves in 40-pixel steps to 800 with rising times, and
		// lifts at 800.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 800; y += 40) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		// The spinner is the layout's child that is not the list: index 1 when the list is child
		// 0, otherwise index 0.
		end.invoke(layout.getChildAt(layout.getChildAt(0) == list(page) ? 1 : 0));
	}

	@Test
	public void studyRecordListsStudiedCoursesRefreshesAndOpensTheProductPage() throws Exception {
		server.learnRecords.add(stored("102", "1021"));
		View page = openMyStudyPage(0).getView();
		TestSupport.waitFor(() -> list(page).getChildCount() > 0);
		assertEquals(1, list(page).getChildCount());
		assertEquals("办公软件入门", rowText(page, 0, R.id.tv_course_name));
		assertEquals("视频课堂", rowText(page, 0, R.id.tv_category_one));
		assertEquals("计算机", rowText(page, 0, R.id.tv_category_two));
		// The list request asks for the categories with showCategory set to 1.
		assertEquals("1", server.last("/etrain/zx/my-learn-record").get("showCategory"));

		// studied on a course page meanwhile: a pull brings it in, the latest first, each course once
		server.learnRecords.add(stored("101", "1011"));
		// Two lessons of product 101 are stored; after the pull the list shows two rows, 101 once
		// and first, then 102.
		server.learnRecords.add(stored("101", "1012"));
		pull(page);
		TestSupport.waitFor(() -> list(page).getChildCount() == 2);
		assertEquals("英语语法精讲", rowText(page, 0, R.id.tv_course_name));

		// Row 1 is now product 102, which opens the second-style product page.
		Intent intent = tapRow(page, 1);
		assertEquals(ProductDetailStyleTwoUI.class.getName(), intent.getComponent().getClassName());
		assertEquals("723", intent.getStringExtra("category_id"));
		assertEquals("视频课堂", intent.getStringExtra("oneCategoryName"));
		assertEquals(102, ((Product) intent.getSerializableExtra("product")).getId());
	}

	@Test
	public void emptyStudyRecordLinksToTheHomeTab() throws Exception {
		server.learnRecords.add(stored("101", "1011"));
		// The record now belongs to u2, so u1's list is empty.
		server.learnRecords.get(0).put("user_id", "u2");
		View page = openMyStudyPage(0).getView();
		TestSupport.waitFor(() -> page.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.view_empty).getVisibility());
		assertEquals(View.GONE, list(page).getVisibility());

		page.findViewById(R.id.tv_select_course).performClick();
		// The link hides the study tab's fragment, shows the home fragment at index 0 and selects
		// the first tab's icon.
		TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().get(1).isHidden());
		assertTrue(main.getSupportFragmentManager().getFragments().get(1).isHidden());
		assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
		assertTrue(main.findViewById(R.id.iv_tab_1).isSelected());
	}

	@Test
	public void collectionsListPerCategoryAndOpenByLessonType() throws Exception {
		collect("101", "1011");
		collect("107", "1071");
		collect("104", "1041");
		collect("105", "1051");
		Fragment collections = openMyStudyPage(1);
		TabLayout tabs = (TabLayout) collections.getView().findViewById(R.id.tabLayout);
		TestSupport.waitFor(() -> tabs.getTabCount() > 0);
		// Seven category tabs, the first of them the video category.
		assertEquals(7, tabs.getTabCount());
		assertEquals("视频课堂", tabs.getTabAt(0).getText());

		View video = collectionTab(collections, 0);
		assertEquals(1, list(video).getChildCount());
		assertEquals("第一讲 名词", rowText(video, 0, R.id.tv_course_name));
		assertEquals("所属课程：英语语法精讲", rowText(video, 0, R.id.tv_course_type));
		list(video).getChildAt(0).findViewById(R.id.layout_item).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPlayVideoActivity.class.getName(), player.getComponent().getClassName());
		// Opening the player asks the video path for unit 501.
		assertEquals("501", server.last("/etrain/mp4/url/v2").get("unitId"));

		// The lesson under tab 1 opens ViewDetailUI with download hidden and exam 9002 in its
		// address.
		Intent exam = tapRow(collectionTab(collections, 1), 0);
		assertEquals(ViewDetailUI.class.getName(), exam.getComponent().getClassName());
		assertFalse(exam.getBooleanExtra("isshow_download", true));
		assertTrue(((Knowledge) exam.getSerializableExtra("knowledeg_detail_obj")).getUrl().contains("id=9002"));
		assertEquals("1246", exam.getStringExtra("knowledeg_detail_category_id"));

		// The lesson under tab 3 opens SpokenUI for product 104.
		Intent spoken = tapRow(collectionTab(collections, 3), 0);
		assertEquals(SpokenUI.class.getName(), spoken.getComponent().getClassName());
		assertEquals("104", spoken.getStringExtra("productId"));

		// The lesson under tab 5 opens ViewDetailUI with download shown.
		Intent web = tapRow(collectionTab(collections, 5), 0);
		assertEquals(ViewDetailUI.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getBooleanExtra("isshow_download", false));
		assertEquals("1051", ((Knowledge) web.getSerializableExtra("knowledeg_detail_obj")).getId());
	}

	@Test
	public void reattachedCollectionsShowEachCategoryOnce() throws Exception {
		Fragment collections = openMyStudyPage(1);
		TestSupport.waitFor(() -> ((TabLayout) collections.getView().findViewById(R.id.tabLayout)).getTabCount() > 0);
		// Detaching and attaching with commitNow rebuild the fragment's view at once; the tab
		// count must stay seven rather than doubling.
		collections.getFragmentManager().beginTransaction().detach(collections).commitNow();
		collections.getFragmentManager().beginTransaction().attach(collections).commitNow();
		TabLayout tabs = (TabLayout) collections.getView().findViewById(R.id.tabLayout);
		TestSupport.waitFor(() -> tabs.getTabCount() > 0);
		assertEquals(7, tabs.getTabCount());
	}

	@Test
	public void collectionsLeftBeforeTheirCategoriesComeBuildNoTabs() throws Exception {
		String path = "/etrain/zx/category-one";
		ActivityController<MainUI> run = Robolectric.buildActivity(MainUI.class).setup();
		TestSupport.waitForReplies(); // the home tab's categories
		CountDownLatch left = new CountDownLatch(1);
		// The category reply is held so the screen can be left before it comes.
		Function<Map<String, String>, Object> own = TestSupport.hold(server, path, left);
		try {
			run.get().findViewById(R.id.layout_tab_2).performClick();
			// Waits for both home fragments and the study tab's three pages, so the collections
			// page has asked for its categories.
			TestSupport.waitFor(() -> run.get().getSupportFragmentManager().getFragments().size() == 2
					&& run.get().getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().size() == 3);
			Fragment collections = run.get().getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(1);
			// The view is kept before the activity is destroyed, since the assertion reads it
			// afterwards.
			View view = collections.getView();
			run.pause().stop().destroy();
			// The reply comes only after destroy; it must build no tabs on the view that is gone.
			left.countDown();
			TestSupport.waitForReplies();
			assertEquals(0, ((TabLayout) view.findViewById(R.id.tabLayout)).getTabCount());
		} finally {
			// The original handler is routed back even if the test fails.
			server.route(path, own);
		}
	}

	@Test
	public void aLessonCancelledOnItsPageIsGoneAfterAPull() throws Exception {
		collect("102", "1021");
		View video = collectionTab(openMyStudyPage(1), 0);
		assertEquals("认识办公软件", rowText(video, 0, R.id.tv_course_name));
		assertEquals(View.GONE, video.findViewById(R.id.view_empty).getVisibility());

		// Clearing the store stands for the lesson's collection being cancelled on its page; the
		// pull then loads the empty list.
		server.collections.clear();
		pull(video);
		TestSupport.waitFor(() -> video.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(video).getVisibility());
		video.findViewById(R.id.tv_select_course).performClick();
		// The empty view's link selects the home tab's icon.
		assertTrue(main.findViewById(R.id.iv_tab_1).isSelected());
	}
}

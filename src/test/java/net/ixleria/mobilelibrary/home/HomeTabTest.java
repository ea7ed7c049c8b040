/*
 * Checks the home tab of MainUI for a signed-in user: the library title, the four-page banner of
 * random products, the six-row hot list, image loading, pull-to-refresh, the category tiles, which
 * detail screen each product opens, the products written to the local database, and the path taken
 * when the session has ended. HomeScreens.openHome waits until the banner adapter, six list rows
 * and seven first-level categories are present, so each test starts from a fully loaded home. The
 * banner's products are random, so those checks compare against the set of possible names rather
 * than a fixed order.
 */
package net.ixleria.mobilelibrary.home;

import static net.ixleria.mobilelibrary.home.HomeScreens.next;
import static net.ixleria.mobilelibrary.home.HomeScreens.rows;
import static net.ixleria.mobilelibrary.home.HomeScreens.showsPicture;
import static net.ixleria.mobilelibrary.home.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.CommonCategoryActivity;
import net.ixleria.mobilelibrary.ui.FilmAppreciationActivity;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.MoreResourceActivity;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.ui.SearchCourseUI;
import net.ixleria.mobilelibrary.widget.AutoDismissDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeTabTest extends AppTest {

	@Test
	public void homeShowsLibraryBannerAndHotListWithPicturesAndRefreshes() throws Exception {
		TestSupport.signIn(server);
		MainUI main = HomeScreens.openHome(server);
		assertEquals("示范阅览馆", text(main, R.id.tv_title));
		ViewPager pager = main.findViewById(R.id.viewpager);
		RecyclerView list = main.findViewById(R.id.recyclerView);
		// Pictures load after the rows appear, so the wait covers the last hot-list row and the
		// fourth banner page.
		TestSupport.waitFor(() -> showsPicture(list.getChildAt(5).findViewById(R.id.iv_icon))
				&& showsPicture(pager.getChildAt(3).findViewById(R.id.iv_image)));
		// The random-product request asks for 4 items, which matches the four banner pages.
		assertEquals("4", server.last("/etrain/zx/random-product").get("num"));
		List<String> banner = rows(pager, R.id.tv_title);
		assertEquals(4, banner.size());
		// Four distinct titles means no product appears twice in the banner.
		assertEquals(4, banner.stream().distinct().count());
		// The banner's own text is the failure message, so a mismatch shows which names were
		// actually shown.
		assertTrue(banner.toString(), Arrays.asList("英语语法精讲", "办公软件入门", "名家谈读书", "英语口语天天练", "双语读名著",
				"阅读训练初级", "大学英语四级题库", "经典电影赏析", "阅读训练高级").containsAll(banner));
		assertEquals("[英语语法精讲, 名家谈读书, 英语口语天天练, 双语读名著, 大学英语四级题库, 经典电影赏析]",
				rows(list, R.id.tv_course_name).toString());
		for (int i = 0; i < 6; i++) {
			assertTrue(showsPicture(list.getChildAt(i).findViewById(R.id.iv_icon)));
			// The i > 3 short-circuit limits the banner check to its four pages, while all six
			// hot-list rows are checked.
			assertTrue(i > 3 || showsPicture(pager.getChildAt(i).findViewById(R.id.iv_image)));
		}
		// Each hot-list row shows its first-level and second-level category names.
		assertEquals("视频课堂 英语", text(list.getChildAt(0), R.id.tv_category_one) + " " + text(list.getChildAt(0), R.id.tv_category_two));

		// pull down: the home asks for its lists again and the spinner closes after a second
		int mark = server.received.size();
		SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
		HomeScreens.pullDown(refresh);
		// Each of the three lists must be requested again after the mark; assertNotNull names the
		// path if one is missing.
		for (String path : new String[] {"/etrain/zx/random-product", "/etrain/zx/category-one", "/etrain/zx/recommend-product"}) {
			TestSupport.waitFor(() -> HomeScreens.sentSince(server, mark, path) != null);
			assertNotNull(path, HomeScreens.sentSince(server, mark, path));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(refresh.isRefreshing());
	}

	@Test
	public void tilesOpenTheirCategoryPagesAndSearch() throws Exception {
		TestSupport.signIn(server);
		MainUI main = HomeScreens.openHome(server);
		// The three arrays are aligned by index: tile i must open CommonCategoryActivity with
		// names[i] and ids[i].
		int[] tiles = {R.id.layout_video_classroom, R.id.layout_question_bank, R.id.layout_interest_listen,
				R.id.layout_audio_classroom, R.id.layout_bilingual_reading, R.id.layout_read_training};
		String[] names = {"视频课堂", "知识题库", "趣味听听", "音频课堂", "双语阅读", "阅读训练"};
		int[] ids = {723, 1246, 1244, 1245, 721, 722};
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			CategoryEntity entity = (CategoryEntity) next(main, CommonCategoryActivity.class).getSerializableExtra("categoryEntity");
			assertEquals(names[i], entity.getCategoryName());
			assertEquals(ids[i], entity.getCategoryId());
		}
		// The film tile opens its own activity instead of the common category page, still carrying
		// category 1247.
		main.findViewById(R.id.layout_film_appreciation).performClick();
		assertEquals(1247, ((CategoryEntity) next(main, FilmAppreciationActivity.class).getSerializableExtra("categoryEntity")).getCategoryId());
		main.findViewById(R.id.layout_more_resources).performClick();
		next(main, MoreResourceActivity.class);
		main.findViewById(R.id.iv_search).performClick();
		next(main, SearchCourseUI.class);
	}

	@Test
	public void bannerAndHotListOpenTheProductPageTheirListStyleNames() throws Exception {
		TestSupport.signIn(server);
		MainUI main = HomeScreens.openHome(server);
		RecyclerView list = main.findViewById(R.id.recyclerView);
		// hot list rows 0, 1, 4: style 1 of 723, style 3 of 1245, style 2 of the question bank 1246 (type "1")
		Class<?>[] pages = {ProductDetailUI.class, ProductDetailStyleThreeUI.class, ProductDetailStyleTwoUI.class};
		int[] rows = {0, 1, 4};
		// Each entry holds the product id, category_id and category_type extras expected for the
		// row at the same index.
		String[][] expected = {{"101", "723", "0"}, {"103", "1245", "0"}, {"107", "1246", "1"}};
		for (int i = 0; i < 3; i++) {
			list.getChildAt(rows[i]).findViewById(R.id.layout_item).performClick();
			Intent next = next(main, pages[i]);
			assertEquals(expected[i][0], String.valueOf(((Product) next.getSerializableExtra("product")).getId()));
			assertEquals(expected[i][1], next.getStringExtra("category_id"));
			assertEquals(expected[i][2], next.getStringExtra("category_type"));
		}
		// banner: each page opens the page of its product's style
		ViewPager pager = main.findViewById(R.id.viewpager);
		List<String> style2 = Arrays.asList("办公软件入门", "大学英语四级题库");
		List<String> style3 = Arrays.asList("名家谈读书", "双语读名著", "阅读训练初级", "阅读训练高级");
		// Whichever products the banner drew, each name is mapped to its expected page, and names
		// in neither list fall through to ProductDetailUI.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			String name = text(page, R.id.tv_title);
			page.findViewById(R.id.iv_image).performClick();
			Intent next = next(main, style2.contains(name) ? ProductDetailStyleTwoUI.class
					: style3.contains(name) ? ProductDetailStyleThreeUI.class : ProductDetailUI.class);
			// The product passed on must be the one whose title the banner page shows.
			assertEquals(name, ((Product) next.getSerializableExtra("product")).getProductName());
		}
	}

	@Test
	public void homeWritesTheLibrarysProductsToTheDatabaseWithTheirSubscription() throws Exception {
		TestSupport.signIn(server);
		// Product 106 is subscribed before the home opens, so its stored flag can be compared with
		// that of the unsubscribed 101.
		HomeScreens.subscribe(server, "722", "106");
		HomeScreens.openHome(server);
		MobileLibraryApp app = (MobileLibraryApp) RuntimeEnvironment.getApplication();
		// The database is only read after the app's isGetProductList flag is set.
		TestSupport.waitFor(() -> app.isGetProductList);
		DatabaseCenter.CategoryControl db = DatabaseCenter.getInstance(app).getCategoryControl();
		// Each product is stored with its sub-category: 106 under 729 and 108 under 12471.
		assertEquals("729", db.getSubCategoryId("106"));
		assertEquals("12471", db.getSubCategoryId("108"));
		assertEquals("阅读训练初级", db.querySingle("106").getProductName());
		// The flag is 1 for the subscribed product 106 and 0 for product 101, which has no
		// subscription.
		assertEquals(1, db.querySingle("106").getFlag());
		assertEquals(0, db.querySingle("101").getFlag());
	}

	@Test
	public void anEndedSessionClearsTheUserAndOpensLogin() throws Exception {
		TestSupport.signIn(server);
		MobileLibraryApp app = (MobileLibraryApp) RuntimeEnvironment.getApplication();
		HomeScreens.openHome(server);
		TestSupport.waitFor(() -> app.isGetProductList);
		// Product 101 must be in the database before the session ends, so the null at the end
		// shows it was removed.
		assertNotNull(DatabaseCenter.getInstance(app).getCategoryControl().querySingle("101"));
		// the session ends on the server: the saved sid is no longer known there
		PreferencesCommons.getInstance(app).saveSid("ended-session");
		// A fresh MainUI sends its requests with the unknown sid, and the server's rejection of it
		// triggers the session-invalid dialog.
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// the session-invalid dialog shows for two seconds, then login opens
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoDismissDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(main.isFinishing());
		next(main, LoginUI.class);
		// Once the session has ended, both the saved library info and the stored products are
		// gone.
		assertNull(PreferencesCommons.getInstance(app).getLibraryInfo());
		assertNull(DatabaseCenter.getInstance(app).getCategoryControl().querySingle("101"));
	}
}

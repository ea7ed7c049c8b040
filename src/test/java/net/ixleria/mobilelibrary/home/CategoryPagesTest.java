/*
 * Covers the category screens reached from the home tab: the common category page with one tab and
 * product list per sub-category, the film page, the more-resources picker, and what happens when
 * the session has ended. Screens are either opened through HomeScreens.openFromHome or built
 * directly from an intent carrying a CategoryEntity parsed by Gson. Replies are awaited with
 * TestSupport.waitFor. Timed behaviour, such as the refresh spinner closing and the auto-dismiss
 * dialog, is advanced with idleFor on the main looper. Request checks use a mark on
 * server.received, so that only requests made after an action count.
 */
package net.ixleria.mobilelibrary.home;

import static net.ixleria.mobilelibrary.home.HomeScreens.next;
import static net.ixleria.mobilelibrary.home.HomeScreens.rows;
import static net.ixleria.mobilelibrary.home.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.CommonCategoryActivity;
import net.ixleria.mobilelibrary.ui.FilmAppreciationActivity;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.MoreResourceActivity;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;
import net.ixleria.mobilelibrary.widget.AutoDismissDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CategoryPagesTest extends AppTest {

	/**
	 * Reads the RecyclerView inside a fragment page; the fragment's view must already exist,
	 * because getView() returns null before it is created.
	 */
	private static RecyclerView productList(Fragment page) {
		return page.getView().findViewById(R.id.recyclerView);
	}

	@Test
	public void categoryPageHasATabAndAProductListPerSubCategory() throws Exception {
		TestSupport.signIn(server);
		CommonCategoryActivity page = HomeScreens.openFromHome(server, R.id.layout_video_classroom, CommonCategoryActivity.class);
		TabLayout tabs = page.findViewById(R.id.tabLayout);
		// the pages come with the sub-categories' reply; getFragments() is a copy taken when called
		TestSupport.waitFor(() -> page.getSupportFragmentManager().getFragments().size() == 2);
		List<Fragment> pages = page.getSupportFragmentManager().getFragments();
		// The held snapshot is checked again here alongside each page's single row, and the first
		// page's picture confirms its image load has completed.
		TestSupport.waitFor(() -> pages.size() == 2 && productList(pages.get(0)).getChildCount() == 1
				&& productList(pages.get(1)).getChildCount() == 1
				&& HomeScreens.showsPicture(productList(pages.get(0)).getChildAt(0).findViewById(R.id.iv_icon)));
		assertEquals("视频课堂", text(page, R.id.tv_title));
		assertEquals(2, tabs.getTabCount());
		// The tab titles must appear in this order, one per sub-category.
		assertEquals("英语 计算机", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
		assertEquals("[英语语法精讲]", rows(productList(pages.get(0)), R.id.tv_course_name).toString());
		RecyclerView computing = productList(pages.get(1));
		assertEquals("[办公软件入门]", rows(computing, R.id.tv_course_name).toString());

		// the second tab's row opens the style-two page of its product
		tabs.getTabAt(1).select();
		// Selecting the second tab must move the pager to item 1, so the row clicked next belongs
		// to the visible page.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
		computing.getChildAt(0).findViewById(R.id.layout_item).performClick();
		Intent next = next(page, ProductDetailStyleTwoUI.class);
		assertEquals(102, ((Product) next.getSerializableExtra("product")).getId());
		// The intent carries the page's parent category 723 and its name, while the refresh below
		// asks for the sub-category 7232.
		assertEquals("723", next.getStringExtra("category_id"));
		assertEquals("视频课堂", next.getStringExtra("oneCategoryName"));

		// pull down on that page: its list is asked for again
		int mark = server.received.size();
		SwipeRefreshLayout refresh = pages.get(1).getView().findViewById(R.id.refreshLayout);
		HomeScreens.pullDown(refresh);
		// The refresh request is asynchronous, so the wait polls until a product-list request
		// appears after the mark.
		TestSupport.waitFor(() -> HomeScreens.sentSince(server, mark, "/etrain/zx/product-list") != null);
		assertEquals("7232", HomeScreens.sentSince(server, mark, "/etrain/zx/product-list").get("categoryId"));
		// The main looper is advanced past one second so that the spinner's delayed close runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(refresh.isRefreshing());
	}

	@Test
	public void filmPageListsTheFilmCategorysProducts() throws Exception {
		TestSupport.signIn(server);
		FilmAppreciationActivity film = HomeScreens.openFromHome(server, R.id.layout_film_appreciation, FilmAppreciationActivity.class);
		assertEquals("影视赏析", text(film, R.id.tv_title));
		RecyclerView list = film.findViewById(R.id.recyclerView);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		// The film page asks for the products of its own category, 1247, with no sub-category
		// tabs.
		assertEquals("1247", server.last("/etrain/zx/product-list").get("categoryId"));
		assertEquals("[经典电影赏析]", rows(list, R.id.tv_course_name).toString());
		list.getChildAt(0).findViewById(R.id.layout_item).performClick();
		// A film row opens the style-one detail page for product 108.
		assertEquals(108, ((Product) next(film, ProductDetailUI.class).getSerializableExtra("product")).getId());
	}

	@Test
	public void aRecreatedFilmPageKeepsOneList() throws Exception {
		TestSupport.signIn(server);
		Intent film = new Intent(RuntimeEnvironment.getApplication(), FilmAppreciationActivity.class);
		film.putExtra("categoryEntity", new Gson().fromJson("{\"categoryId\":1247,\"categoryName\":\"影视赏析\"}", CategoryEntity.class));
		// recreate() destroys and rebuilds the activity; the assert checks that the fragment
		// restored by the manager is not joined by a second copy.
		FilmAppreciationActivity page = Robolectric.buildActivity(FilmAppreciationActivity.class, film).setup().recreate().get();
		assertEquals(1, page.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void moreResourcesListsTheCategoriesAndOpensTheTabOfASubCategory() throws Exception {
		TestSupport.signIn(server);
		MoreResourceActivity more = HomeScreens.openFromHome(server, R.id.layout_more_resources, MoreResourceActivity.class);
		RecyclerView left = more.findViewById(R.id.category_recyclerView);
		RecyclerView right = more.findViewById(R.id.category_second_recyclerView);
		// The right list fills with the sub-categories of the first category, which is selected by
		// default.
		TestSupport.waitFor(() -> right.getChildCount() == 2);
		assertEquals("[视频课堂, 知识题库, 影视赏析, 趣味听听, 音频课堂, 双语阅读, 阅读训练]", rows(left, R.id.tv_category_one).toString());
		assertTrue(left.getChildAt(0).findViewById(R.id.layout_category_one).isSelected());
		assertEquals("[英语, 计算机]", rows(right, R.id.tv_category_name).toString());

		// Position 6 is the seventh category, 阅读训练; clicking it loads its three sub-categories and
		// moves the selection away from the first row.
		left.getChildAt(6).findViewById(R.id.layout_category_one).performClick();
		TestSupport.waitFor(() -> right.getChildCount() == 3);
		assertFalse(left.getChildAt(0).findViewById(R.id.layout_category_one).isSelected());
		assertEquals("[初级阅读, 中级阅读, 高级阅读]", rows(right, R.id.tv_category_name).toString());

		// a sub-category opens its parent's page on its own tab
		right.getChildAt(1).findViewById(R.id.layout_category).performClick();
		Intent next = next(more, CommonCategoryActivity.class);
		// tabIndex is the clicked sub-category's position (1, 中级阅读), and the entity passed on is
		// the parent category 722, not the sub-category.
		assertEquals(1, next.getIntExtra("tabIndex", -1));
		assertEquals(722, ((CategoryEntity) next.getSerializableExtra("categoryEntity")).getCategoryId());
		CommonCategoryActivity page = Robolectric.buildActivity(CommonCategoryActivity.class, next).setup().get();
		TabLayout tabs = page.findViewById(R.id.tabLayout);
		TestSupport.waitFor(() -> tabs.getTabCount() == 3);
		// The tabs arrive with the reply; the extra 150 ms lets the pager move to the requested
		// tab after they are built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("中级阅读", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
	}

	@Test
	public void anEndedSessionOnAProductListOpensLogin() throws Exception {
		TestSupport.signIn(server);
		Intent film = new Intent(RuntimeEnvironment.getApplication(), FilmAppreciationActivity.class);
		film.putExtra("categoryEntity", new Gson().fromJson("{\"categoryId\":1247,\"categoryName\":\"影视赏析\"}", CategoryEntity.class));
		// The sid is replaced before the activity is built, so the page's first product-list
		// request carries a session the server does not know.
		PreferencesCommons.getInstance(RuntimeEnvironment.getApplication()).saveSid("ended-session");
		FilmAppreciationActivity page = Robolectric.buildActivity(FilmAppreciationActivity.class, film).setup().get();
		// the session-invalid dialog shows for two seconds, then login opens
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoDismissDialog);
		// The looper is advanced 2100 ms, past the dialog's two seconds, so the login screen is
		// started and the page finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(page.isFinishing());
		next(page, LoginUI.class);
	}
}

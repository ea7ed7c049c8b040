package net.ixleria.mobilelibrary.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.MobileLibraryApp;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.db.DatabaseCenter;
import net.ixleria.mobilelibrary.ui.AddSubscriptionUI;
import net.ixleria.mobilelibrary.ui.CategoryDetailUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Adding and removing subscriptions on AddSubscriptionUI, entered from a category's subscribed products. */
public class SubscriptionTest extends AppTest {

	/**
	 * The product-list path, held in the last test.
	 */
	private static final String LIST = "/etrain/get_orderproductlist/v2";

	private static int shownIcon(ImageView icon) {
		// The icon's state is told by the resource id its drawable was created from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** the add icon of the first product of the current page's first sub-category */
	private static ImageView addIcon(AddSubscriptionUI screen, ViewPager pager) {
		Fragment page = screen.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
		ExpandableListView groups = (ExpandableListView) page.getView().findViewById(R.id.expandable_list_view);
		groups.expandGroup(0);
		// Idling lays out the expanded group; child 0 is the group's header, child 1 its first
		// product.
		shadowOf(Looper.getMainLooper()).idle();
		return (ImageView) groups.getChildAt(1).findViewById(R.id.icon_add_or_not);
	}

	@Test
	public void subscriptionsAreAddedAndRemovedAndBackReportsTheChange() throws Exception {
		TestSupport.signIn(server);
		server.subscriptions.clear();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailUI.class)
				.putExtra("category_id", "722").putExtra("category_type", "0").putExtra("category_name", "阅读训练");
		CategoryDetailUI detail = Robolectric.buildActivity(CategoryDetailUI.class, start).setup().get();
		GridView grid = (GridView) detail.findViewById(R.id.gridview_category_detail_subscibe);
		TestSupport.waitFor(() -> grid.getChildCount() > 0);
		assertEquals("only the add tile", 1, grid.getAdapter().getCount());
		grid.getChildAt(0).findViewById(R.id.btn_add_subscription).performClick();
		// The add tile starts AddSubscriptionUI for a result with request code 3001.
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(3001, forResult.requestCode);

		// Built from the intent the detail screen asked for, so it carries category 722.
		AddSubscriptionUI screen = Robolectric.buildActivity(AddSubscriptionUI.class, forResult.intent).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_page_add_subscription);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
		TestSupport.waitFor(() -> tabs.getChildCount() > 0);
		assertEquals(7, tabs.getChildCount());
		assertEquals("the caller's category", "阅读训练", ((TextView) tabs.getChildAt(pager.getCurrentItem())).getText());
		// Loading the categories stored product 106's sub-category 729 in the app's database.
		assertEquals("stored in the app's DB", "729",
				DatabaseCenter.getInstance(screen).getCategoryControl().getSubCategoryId("106"));

		ImageView icon = addIcon(screen, pager);
		assertEquals(R.drawable.icon_add_subscription, shownIcon(icon));
		icon.performClick();
		TestSupport.waitFor(() -> shownIcon(addIcon(screen, pager)) == R.drawable.icon_added_subscription);
		// Adding sends "722_106"; removing below sends "106" alone.
		assertEquals("722_106", server.last("/etrain/insertusertakeproduct/v2").get("lib_product_id"));
		// The icon is looked up again after each toggle rather than reused.
		icon = addIcon(screen, pager);
		assertEquals(R.drawable.icon_added_subscription, shownIcon(icon));
		icon.performClick();
		TestSupport.waitFor(() -> shownIcon(addIcon(screen, pager)) == R.drawable.icon_add_subscription);
		assertEquals("106", server.last("/etrain/deleteusertakeproduct/v2").get("lib_product_ids"));
		assertEquals(0, server.subscriptions.size());
		icon = addIcon(screen, pager);
		assertEquals(R.drawable.icon_add_subscription, shownIcon(icon));
		// The third toggle leaves the product subscribed, so back reports a change.
		icon.performClick();
		TestSupport.waitFor(() -> shownIcon(addIcon(screen, pager)) == R.drawable.icon_added_subscription);

		screen.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ListAdapter shown = grid.getAdapter();
		// The two activities are built apart, so the result is delivered to the detail screen
		// here.
		shadowOf(detail).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		// A reload sets a new adapter, so the wait compares the adapter object, not its count.
		TestSupport.waitFor(() -> grid.getAdapter() != shown);
		assertEquals("the subscribed product and the add tile", 2, grid.getAdapter().getCount());
	}

	@Test
	public void backWithoutAChangeReportsNone() throws Exception {
		TestSupport.signIn(server);
		AddSubscriptionUI screen = Robolectric.buildActivity(AddSubscriptionUI.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_page_add_subscription);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(7, pager.getAdapter().getCount());
		// With no category in the intent the pager stays on page 0.
		assertEquals("no category asked for: the first", 0, pager.getCurrentItem());
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void aRecreatedScreenLoadsItsCategoriesAgain() throws Exception {
		TestSupport.signIn(server);
		ActivityController<AddSubscriptionUI> run = Robolectric.buildActivity(AddSubscriptionUI.class).setup();
		TestSupport.waitFor(() -> ((ViewPager) run.get().findViewById(R.id.view_page_add_subscription)).getAdapter() != null);
		// recreate builds a new activity, so the pager is read again from run.get().
		run.recreate();
		ViewPager pager = (ViewPager) run.get().findViewById(R.id.view_page_add_subscription);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(7, pager.getAdapter().getCount());
	}

	@Test
	public void aScreenLeftBeforeItsListComesBuildsNoPages() throws Exception {
		TestSupport.signIn(server);
		((MobileLibraryApp) RuntimeEnvironment.getApplication()).isGetProductList = true; // as an earlier open leaves it
		CountDownLatch left = new CountDownLatch(1);
		Function<Map<String, String>, Object> own = TestSupport.hold(server, LIST, left);
		try {
			ActivityController<AddSubscriptionUI> screen = Robolectric.buildActivity(AddSubscriptionUI.class).setup();
			// The screen is destroyed while its list reply is held, then the reply is released.
			screen.pause().stop().destroy();
			left.countDown();
			TestSupport.waitForReplies();
			// The late reply leaves the pager without an adapter.
			assertNull(((ViewPager) screen.get().findViewById(R.id.view_page_add_subscription)).getAdapter());
		} finally {
			// The original handler is routed back even if the test fails.
			server.route(LIST, own);
		}
	}
}

/*
 * Follows the reading-training path for a signed-in user: the introduction screen for category
 * 722, then the category detail grid of subscribed products, then a product tile and the
 * add-subscription tile. Two subscriptions in different categories are put on the server before
 * any screen opens. The grid then shows one product plus the add tile, which proves it filters by
 * category 722. The last step adds a third subscription on the server and delivers RESULT_OK for
 * request 3001, and the grid must reload to three children with the new product first.
 */
package net.ixleria.mobilelibrary.home;

import static net.ixleria.mobilelibrary.home.HomeScreens.next;
import static net.ixleria.mobilelibrary.home.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.ui.AddSubscriptionUI;
import net.ixleria.mobilelibrary.ui.CategoryDetailUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleThreeUI;
import net.ixleria.mobilelibrary.ui.ReadingTrainingFirstUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class CategoryDetailTest extends AppTest {

	@Test
	public void readingTrainingShowsTheSubscribedProductsOfItsCategoryAndAnAddTile() throws Exception {
		TestSupport.signIn(server);
		HomeScreens.subscribe(server, "722", "106");
		HomeScreens.subscribe(server, "723", "101");
		// the reading-training introduction, as the home would open it for category 722
		Intent first = new Intent(RuntimeEnvironment.getApplication(), ReadingTrainingFirstUI.class);
		first.putExtra("category_id", "722");
		first.putExtra("category_type", "0");
		ReadingTrainingFirstUI intro = Robolectric.buildActivity(ReadingTrainingFirstUI.class, first).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
		// The start button has no id to find it by, so it is taken as the last child of the
		// layout's root; clicking it opens the detail screen and finishes the introduction.
		root.getChildAt(root.getChildCount() - 1).performClick();   // 开始体验
		assertTrue(intro.isFinishing());

		// next() asserts the class of the started screen, and the detail is built from that intent
		// so the category extras carry over.
		CategoryDetailUI detail = Robolectric.buildActivity(CategoryDetailUI.class, next(intro, CategoryDetailUI.class)).setup().get();
		GridView grid = detail.findViewById(R.id.gridview_category_detail_subscibe);
		// Waiting for the first thumbnail's picture as well as the child count ensures the image
		// load has finished, not just the rows.
		TestSupport.waitFor(() -> grid.getChildCount() == 2
				&& HomeScreens.showsPicture(grid.getChildAt(0).findViewById(R.id.img_thumbnail)));
		assertEquals("722", server.last("/etrain/getsubscribelist/v2").get("category_id"));
		assertEquals("阅读训练初级", text(grid.getChildAt(0), R.id.product_name_tv));
		// The second child is the add tile, not a product, because the subscription to product 101
		// under 723 is left out.
		assertTrue(grid.getChildAt(1).findViewById(R.id.btn_add_subscription).isShown());

		grid.getChildAt(0).findViewById(R.id.img_thumbnail).performClick();
		Intent product = next(detail, ProductDetailStyleThreeUI.class);
		assertEquals(106, ((Product) product.getSerializableExtra("product")).getId());
		assertEquals("722", product.getStringExtra("category_id"));
		// With a default of true, this passes only if is_experience is present and false.
		assertFalse(product.getBooleanExtra("is_experience", true));

		// the add tile opens the subscriptions on this category; back with a new one, the grid reloads
		grid.getChildAt(1).findViewById(R.id.btn_add_subscription).performClick();
		// getNextStartedActivityForResult returns both the intent and the request code that the
		// result must later be delivered with.
		ShadowActivity.IntentForResult add = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(AddSubscriptionUI.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(3001, add.requestCode);
		assertEquals("722", add.intent.getStringExtra("addsub_index_category"));
		// The new subscription is stored before the result arrives, so the reload triggered by
		// RESULT_OK already finds it.
		HomeScreens.subscribe(server, "722", "105");
		shadowOf(detail).receiveResult(add.intent, Activity.RESULT_OK, null);
		// Three children means two products of 722 plus the add tile; the newly added product 105
		// comes before 106.
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
		assertEquals("双语读名著", text(grid.getChildAt(0), R.id.product_name_tv));
		assertEquals("阅读训练初级", text(grid.getChildAt(1), R.id.product_name_tv));
	}
}

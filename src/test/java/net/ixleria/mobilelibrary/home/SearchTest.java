/*
 * Tests of the search flow. The home search icon opens SearchCourseUI, which shows hot-word chips
 * and autocomplete suggestions from the server. The search key or a chip tap starts
 * SearchCourseResultUI with the word in its "name" extra, and the result grid's tiles lead to
 * product pages. openResult is the shared step: it checks the extra, builds the result screen and
 * waits for the count. The second test opens the result screen directly with a word that matches
 * nothing.
 */
package net.ixleria.mobilelibrary.home;

import static net.ixleria.mobilelibrary.home.HomeScreens.next;
import static net.ixleria.mobilelibrary.home.HomeScreens.rows;
import static net.ixleria.mobilelibrary.home.HomeScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.ui.AddSubscriptionUI;
import net.ixleria.mobilelibrary.ui.ProductDetailStyleTwoUI;
import net.ixleria.mobilelibrary.ui.SearchCourseResultUI;
import net.ixleria.mobilelibrary.ui.SearchCourseUI;
import net.ixleria.mobilelibrary.widget.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	/** The result screen for the intent, once its count is shown. */
	private SearchCourseResultUI openResult(Intent intent, String word) throws Exception {
		// The word must travel in the "name" extra, so a wrong extra fails here before any screen
		// loads.
		assertEquals(word, intent.getStringExtra("name"));
		SearchCourseResultUI result = Robolectric.buildActivity(SearchCourseResultUI.class, intent).setup().get();
		// The suffix shows for every count, including "0个查询结果", so the same wait also serves the
		// empty search.
		TestSupport.waitFor(() -> text(result, R.id.query_result).contains("个查询结果"));
		assertEquals(word, text(result, R.id.query_what));
		return result;
	}

	@Test
	public void hotWordsSuggestionsAndTheSearchKeyLeadToTheMatchingProducts() throws Exception {
		TestSupport.signIn(server);
		SearchCourseUI search = HomeScreens.openFromHome(server, R.id.iv_search, SearchCourseUI.class);
		FlowLayout chips = search.findViewById(R.id.flowlayout);
		// All four hot words must be laid out before a chip is read or tapped by index later.
		TestSupport.waitFor(() -> chips.getChildCount() == 4);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_everyone_find).getVisibility());

		// typing asks for the names containing the text and offers them
		AutoCompleteTextView input = search.findViewById(R.id.auto_tv_search);
		// Setting the text makes the field ask the server for names containing it. The wait then
		// holds until the three replies fill the adapter.
		input.setText("英语");
		TestSupport.waitFor(() -> input.getAdapter().getCount() == 3);
		assertEquals("英语", server.last("/etrain/getprolistforkey/v2").get("key_word"));
		List<String> offered = new ArrayList<>();
		ListAdapter adapter = input.getAdapter();
		// The adapter's items are copied into a list so the whole suggestion order can be compared
		// as one string.
		for (int i = 0; i < adapter.getCount(); i++) {
			offered.add((String) adapter.getItem(i));
		}
		assertEquals("[英语语法精讲, 英语口语天天练, 大学英语四级题库]", offered.toString());

		// the search key opens the results: the count and one tile per product, each leading to its page
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchCourseResultUI result = openResult(next(search, SearchCourseResultUI.class), "英语");
		assertEquals("3个查询结果", text(result, R.id.query_result));
		GridView grid = result.findViewById(R.id.gridview_search_result_product);
		// The wait also requires the third tile's thumbnail, because that image view is the one
		// clicked below.
		TestSupport.waitFor(() -> grid.getChildCount() == 3
				&& HomeScreens.showsPicture(grid.getChildAt(2).findViewById(R.id.img_thumbnail)));
		assertEquals("[英语语法精讲, 英语口语天天练, 大学英语四级题库]", rows(grid, R.id.product_name_tv).toString());
		grid.getChildAt(2).findViewById(R.id.img_thumbnail).performClick();
		Intent product = next(result, ProductDetailStyleTwoUI.class);
		// The product travels as a serialized Product, with its category id and type as string
		// extras.
		assertEquals(107, ((Product) product.getSerializableExtra("product")).getId());
		assertEquals("1246", product.getStringExtra("category_id"));
		assertEquals("1", product.getStringExtra("category_type"));

		// a hot word searches for itself
		assertEquals("电影", ((TextView) chips.getChildAt(2)).getText().toString());
		// The chip at index 2 holds "电影", and tapping it searches for that word.
		chips.getChildAt(2).performClick();
		SearchCourseResultUI films = openResult(next(search, SearchCourseResultUI.class), "电影");
		assertEquals("1个查询结果", text(films, R.id.query_result));
	}

	@Test
	public void aSearchWithoutMatchesShowsTheEmptyViewThatLeadsToSubscriptions() throws Exception {
		TestSupport.signIn(server);
		// Building the intent by hand skips the search screen. openResult still checks the same
		// "name" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCourseResultUI.class);
		intent.putExtra("name", "化学");
		SearchCourseResultUI result = openResult(intent, "化学");
		assertEquals("0个查询结果", text(result, R.id.query_result));
		// With zero results the grid is removed and the empty layout is shown instead.
		assertEquals(View.GONE, result.findViewById(R.id.gridview_search_result_product).getVisibility());
		View empty = result.findViewById(R.id.ll_search_addsub);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("没有找到相关课程", ShadowToast.getTextOfLatestToast());
		// The empty view is the entry to adding a subscription.
		empty.performClick();
		next(result, AddSubscriptionUI.class);
	}
}

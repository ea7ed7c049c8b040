/*
 * Drives the app through Robolectric for two entry points: a visitor with no account browsing the
 * experience lessons, and a host app logging in through IxleriaMobileSdk. The visitor test follows
 * the list, then the product detail, then the login menu, then the back key, and checks each
 * started intent's extras and the request the detail page sends. sdkLogin turns the SDK's
 * asynchronous callback into a list of strings, so a test can compare the exact sequence of
 * reports. The SDK test changes the server's library-validity flag and sets it back in a finally
 * block, so the steps after it run against a valid library.
 */
package net.ixleria.mobilelibrary;

import static net.ixleria.mobilelibrary.LoginTest.nextStarted;
import static net.ixleria.mobilelibrary.LoginTest.prefs;
import static net.ixleria.mobilelibrary.LoginTest.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.ui.ExperienceLessonListUI;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The visitor's lessons without an account, and the SDK's login for a host app. */
public class VisitorAndSdkTest extends AppTest {

	@Test
	public void visitorBrowsesCoursesWithoutDownloadAndMayGoToLogin() throws Exception {
		ExperienceLessonListUI list = Robolectric.buildActivity(ExperienceLessonListUI.class).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.gridview_category_detail_subscibe);
		// The adapter is only set once the lesson reply has arrived, so the count cannot be read
		// before this wait.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// Passing a null convertView makes the adapter inflate a fresh row, so the row can be read
		// without the grid being laid out.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("英语语法精讲", ((TextView) first.findViewById(R.id.product_name_tv)).getText().toString());
		first.findViewById(R.id.img_thumbnail).performClick();
		Intent toDetail = nextStarted(list);
		assertEquals(ProductDetailUI.class.getName(), toDetail.getComponent().getClassName());
		// The default of false means this passes only if the extra is present and true.
		assertTrue(toDetail.getBooleanExtra("is_experience", false));
		assertEquals(101, ((Product) toDetail.getSerializableExtra("product")).getId());
		// The number of requests received so far is the mark; sentSince looks only at later
		// requests, so a request to the same path made before the detail page opened cannot
		// satisfy the check.
		int mark = server.received.size();
		ProductDetailUI detail = Robolectric.buildActivity(ProductDetailUI.class, toDetail).setup().get();
		GridView lessons = (GridView) detail.findViewById(R.id.grid_view_product_detail);
		TestSupport.waitFor(() -> lessons.getAdapter() != null);
		assertEquals(3, lessons.getAdapter().getCount());
		assertEquals("101", sentSince(server, mark, "/etrain/visitor/know/list/v2").get("productId"));
		// A visitor's detail page hides the download button entirely (GONE rather than INVISIBLE).
		assertEquals(View.GONE, detail.findViewById(R.id.btn_download).getVisibility());
		// the menu leads to the login screen; back twice leaves
		list.findViewById(R.id.btn_menu).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The first back press is consumed (onKeyDown returns true) and leaves the list open; only
		// the second one finishes it.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	/** Logs in through the SDK and returns what the callback heard once the replies are in. */
	static List<String> sdkLogin(String cardNo, String password) throws InterruptedException {
		// The callback appends to this list, and the caller reads it only after the waits below.
		List<String> heard = new ArrayList<>();
		IxleriaMobileSdk.getInstance().login(RuntimeEnvironment.getApplication(), cardNo, password,
				new IxleriaMobileSdk.IxleriaCallback() {
					@Override
					public void loginFail(int msgId) {
						heard.add("fail " + msgId);
					}

					@Override
					public void loginSuccess() {
						heard.add("success");
					}
				});
		// Waiting for the first report and then for all outstanding replies means a second report
		// would also land in the list, so a singletonList comparison catches a callback fired
		// twice.
		TestSupport.waitFor(() -> !heard.isEmpty());
		TestSupport.waitForReplies();
		return heard;
	}

	@Test
	public void sdkLoginReportsOnceWithTheCodesConstants() throws Exception {
		// The library must be valid for the first three logins to reach the password and card
		// checks.
		server.setLibraryValid("15117", true);
		assertEquals(Collections.singletonList("success"), sdkLogin("A1001", "111111"));
		// The server maps the sid the SDK saved back to user c1, which shows that the saved sid is
		// the session the login created.
		assertEquals("c1", server.sessionUser(Collections.singletonMap("sid", prefs().getSid())));
		assertEquals("15117", prefs().getLibraryId());
		// The expiry check is sent with the library id that the login stored.
		assertEquals("15117", server.last("/etrain/zx/expire").get("libraryId"));
		// A wrong password and an unknown card each produce exactly one failure carrying the SDK's
		// public constant, with no success before it.
		assertEquals(Collections.singletonList("fail " + IxleriaMobileSdk.IXLERIA_USER_OR_PASSWORD_ERROR),
				sdkLogin("A1001", "999999"));
		assertEquals(Collections.singletonList("fail " + IxleriaMobileSdk.IXLERIA_USER_NOT_EXIST),
				sdkLogin("Z9999", "111111"));
		// the expiry check stays in force: an expired library ends the session the login made
		server.setLibraryValid("15117", false);
		try {
			// With the library expired, the login still reports success; the expiry check then
			// shows the exit_app_of_time2 toast and clears the saved sid to an empty string.
			assertEquals(Collections.singletonList("success"), sdkLogin("A1001", "111111"));
			LoginTest.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.exit_app_of_time2));
			assertEquals("", prefs().getSid());
		} finally {
			server.setLibraryValid("15117", true);
		}
		// A plain Activity plays the host app, and openSDKHomeActivity must start MainUI from it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IxleriaMobileSdk.getInstance().openSDKHomeActivity(host);
		assertEquals(MainUI.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}

package net.ixleria.mobilelibrary.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.fragment.TabHomeFragment;
import net.ixleria.mobilelibrary.ui.MainUI;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stub.StandInServer;

/** The home tab as the user finds it, and what the tests read off the screens. */
final class HomeScreens {

	/**
	 * Static helpers only; never instantiated.
	 */
	private HomeScreens() {
	}

	/** The home tab with its banner, hot list and first-level categories loaded. */
	static MainUI openHome(StandInServer server) throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		ViewPager pager = main.findViewById(R.id.viewpager);
		RecyclerView list = main.findViewById(R.id.recyclerView);
		// The home tab is the first fragment of the main screen.
		Object home = main.getSupportFragmentManager().getFragments().get(0);
		// Six hot-list rows and seven first-level categories; the categories are read from a
		// private field of the fragment.
		TestSupport.waitFor(() -> pager.getAdapter() != null && list.getChildCount() == 6
				&& ((List<?>) field(TabHomeFragment.class, home, "mCategoryOneEntities")).size() == 7);
		return main;
	}

	/** The screen a view of the home tab opens, built from the home's intent. */
	static <T extends Activity> T openFromHome(StandInServer server, int view, Class<T> screen) throws Exception {
		MainUI main = openHome(server);
		main.findViewById(view).performClick();
		// Builds the screen from the home's own intent, so it receives exactly the extras the home
		// put.
		return Robolectric.buildActivity(screen, next(main, screen)).setup().get();
	}

	/** The intent of the screen the activity started last, which must be of the given class. */
	static Intent next(Activity activity, Class<?> screen) {
		// Each call removes the intent it returns; with nothing started, the result is null and
		// the next line throws.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The texts of one view of each row of a list. */
	static List<String> rows(ViewGroup list, int id) {
		List<String> out = new ArrayList<>();
		// Only rows laid out as children are read, so rows scrolled out of a RecyclerView are
		// missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), id));
		}
		return out;
	}

	/** True when the view shows the stand-in's picture, a plain green, instead of a placeholder. */
	static boolean showsPicture(View view) {
		// A placeholder or an empty image is not a BitmapDrawable.
		if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		// Only the centre pixel is checked; each channel may be off by up to 11 to allow small
		// colour shifts.
		int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(px) - 0x58) < 12 && Math.abs(Color.green(px) - 0xb5) < 12 && Math.abs(Color.blue(px) - 0x26) < 12;
	}

	/** A pull gesture starts the spinner; Robolectric reports no end of its animation, where the listener is called, so the test calls it. */
	static void pullDown(SwipeRefreshLayout refresh) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The touch goes down at y 20, then moves in 40-pixel steps to 900 over one second, far
		// enough to start a refresh.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 900; y += 40) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		// The gesture only starts the spinner, so the listener is called by hand below.
		assertTrue(refresh.isRefreshing());
		((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, refresh, "mListener")).onRefresh();
	}

	/** A private field of an app or library object, for what a test cannot see on the screen. */
	static Object field(Class<?> type, Object object, String name) {
		try {
			Field f = type.getDeclaredField(name);
			// The fields read are private.
			f.setAccessible(true);
			return f.get(object);
		} catch (ReflectiveOperationException e) {
			// Unchecked, so callers inside waitFor lambdas need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** The form values of the last request to the path after the first mark requests, or null. */
	static Map<String, String> sentSince(StandInServer server, int mark, String path) {
		// The server adds requests from its own threads, so the list is read under its lock.
		synchronized (server.received) {
			// Searches newest first; when mark equals the size, the loop does not run and the
			// result is null.
			for (int i = server.received.size() - 1; i >= mark; i--) {
				if (server.received.get(i).getKey().equals(path)) {
					return server.received.get(i).getValue();
				}
			}
		}
		return null;
	}

	/** A subscription of user u1, as the add-subscription call stores it. */
	static void subscribe(StandInServer server, String categoryId, String productId) {
		Map<String, String> s = new HashMap<>();
		s.put("user_id", "u1");
		s.put("category_pids", categoryId);
		// Stored as category and product joined by an underscore, for example "722_106".
		s.put("lib_product_id", categoryId + "_" + productId);
		server.subscriptions.add(s);
	}
}

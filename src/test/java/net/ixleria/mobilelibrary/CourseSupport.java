package net.ixleria.mobilelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.ixleria.mobilelibrary.bean.Product;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.StandInServer;

/** Opening a course page as its callers do, tapping its rows, and the stand-in's answers. */
final class CourseSupport {

	private CourseSupport() {
	}

	/**
	 * Only id, name, list style and subcategory are set; every other field keeps the bean's
	 * default.
	 */
	static Product product(int id, String name, String listStyle, String subCategoryId) {
		Product p = new Product();
		p.setId(id);
		p.setProductName(name);
		p.setListStyle(listStyle);
		p.setSubCategoryId(subCategoryId);
		return p;
	}

	/** The product page with the extras its callers give; waits until its list has loaded or failed. */
	static <T extends Activity> T open(Class<T> page, Product product, String categoryId, boolean visitor)
			throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
		intent.putExtra("product", product);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("is_experience", visitor);
		// The page fills its list after it opens, so waiting only for the adapter would never end
		// on a failed load; the failure layout ends the wait too.
		T activity = Robolectric.buildActivity(page, intent).setup().get();
		TestSupport.waitFor(() -> list(activity).getAdapter() != null
				|| activity.findViewById(R.id.layout_loading_failed).getVisibility() == View.VISIBLE);
		return activity;
	}

	static AdapterView<?> list(Activity page) {
		View grid = page.findViewById(R.id.grid_view_product_detail);
		// The two layouts use different ids for the lesson list, and a page has only one of them.
		return (AdapterView<?>) (grid != null ? grid : page.findViewById(R.id.listview_product_two_detail));
	}

	static ListAdapter adapter(Activity page) {
		ListAdapter adapter = (ListAdapter) list(page).getAdapter();
		// Unwrapped so that positions, items and row types are those of the page's own adapter,
		// not of a wrapper that adds headers or footers.
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(Activity page, int position) {
		// This builds a new row view from the adapter rather than taking the child on screen. It
		// carries only what getView sets on it.
		return adapter(page).getView(position, null, list(page));
	}

	/** Taps a lesson: the whole row of the lists, the title of a grid tile. */
	static void tap(Activity page, int position) {
		View row = row(page, position);
		(row.hasOnClickListeners() ? row : row.findViewById(R.id.text_title)).performClick();
	}

	/** The next screen the activity starts, once it has started one. */
	static Intent next(Activity activity) throws InterruptedException {
		// Peek while waiting so the wait does not consume the intent. The get then takes it off
		// the queue, so a second call waits for the next screen.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A device's display settings, which the player reads. */
	static void displaySettings() {
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		// Manual mode with a mid-range level of 128 out of 0–255, so the player finds both values
		// set.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream. It returns 0 only for an empty buffer,
			// which this 4096-byte one never is.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	static String text(String url) throws Exception {
		// Decoded as UTF-8 whatever charset the response declares.
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	/** How many requests the stand-in has had on a path. */
	static int count(StandInServer server, String path) {
		// Iterated under the list's own lock, as sentSince does, because requests may still arrive
		// while counting.
		synchronized (server.received) {
			int n = 0;
			for (Map.Entry<String, Map<String, String>> r : server.received) {
				// The path is matched whole, so a longer path or a prefix is not counted.
				n += r.getKey().equals(path) ? 1 : 0;
			}
			return n;
		}
	}
}

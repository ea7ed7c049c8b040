package net.ixleria.mobilelibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.ixleria.lib.net.NetworkManager;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 网络是否可用
	 */
	public static boolean hasNetwork(Context context) {
		return NetworkManager.netIsAvailable(context);
	}

	/**
	 * dp 转 px, rounded to the nearest pixel
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest. For example 3dp at density 1.5 is 4.5,
		// plus 0.5 is 5.0, so 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 按格式返回当前时间, e.g. "HH:mm" gives "09:05"
	 */
	public static String getTimeByFormat(String format) {
		// A new formatter each call, because SimpleDateFormat holds state and is not safe to share
		// between threads.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		return formatter.format(new Date());
	}

	/**
	 * True only when the map holds the key with the value true.
	 */
	public static boolean isMapSelected(Map<String, Boolean> map, String key) {
		if (map == null || key == null) {
			return false;
		}
		Boolean selected = map.get(key);
		// Checked for null first, since unboxing a missing value would throw.
		return selected != null && selected;
	}

	/**
	 * Sets the grid's height to the sum of its rows (each as tall as its tallest cell) plus the
	 * spacing between rows, so that it shows all items at full height inside a scrolling parent.
	 *
	 * @param gridView   the grid, with its adapter already set
	 * @param numColumns number of columns of the grid
	 * @param spacing    spacing between two rows, in px
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int spacing) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Rounds up. For example 7 items in 3 columns make 3 rows. A numColumns of 0 throws
		// ArithmeticException.
		int rows = (count + numColumns - 1) / numColumns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * numColumns; i < count && i < (row + 1) * numColumns; i++) {
				// A null convertView makes the adapter build a fresh view for each cell.
				View item = adapter.getView(i, null, gridView);
				// UNSPECIFIED lets each cell report its natural height.
				item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		// There are rows - 1 gaps. One row or an empty grid adds no spacing.
		if (rows > 1) {
			totalHeight += spacing * (rows - 1);
		}
		totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			// A grid without layout params gets full parent width.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		} else {
			params.height = totalHeight;
		}
		gridView.setLayoutParams(params);
	}
}

/*
 * Arranges child views in rows like wrapped text. onMeasure walks the visible children in order,
 * keeping each on the current row while it fits the padded width and otherwise opening a new row.
 * onLayout repeats the same walk to place them. Both put a fixed 8 dp gap between chips and
 * between rows. setFlowLayout rebuilds the children from a list of hot words and reports each new
 * chip to an optional listener.
 */
package net.ixleria.mobilelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.HotName;

/**
 * Lays its children out left to right and starts a new line when the next one does not fit.
 * setFlowLayout fills it with one word chip per hot word.
 */
public class FlowLayout extends ViewGroup {
	private static final float SPACING_DP = 8f;

	private int mSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Rounds the dp gap to whole pixels, e.g. 8 dp at density 1.33 is 10.64, stored as 11 px.
		mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Replaces the children with one chip per entry, in list order. The listener is told of each
	 * chip right after it is added, with its position and word, e.g. to attach a click.
	 */
	public void setFlowLayout(List<HotName> list, OnItemFlowListener listener) {
		// Old chips are removed first, so a null or empty list leaves the layout empty.
		removeAllViews();
		if (list == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getName();
			// Inflating against this parent with attachToRoot false keeps the item layout's width
			// and height without adding the chip; addView does that next.
			TextView chip = (TextView) inflater.inflate(R.layout.item_flow_hot_word, this, false);
			chip.setText(name);
			addView(chip);
			if (listener != null) {
				listener.onItemInflated(chip, i, name);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child fits on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// The lineWidth > 0 test keeps a child wider than the row on a line of its own instead
			// of opening an empty line. E.g. width 300, gap 8, chips 120, 120 and 80: 120 + 8 +
			// 120 = 248 fits, 248 + 8 + 80 = 336 does not, so the third chip starts line two.
			if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxLineWidth) {
				// Next line.
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight + mSpacing;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// The loop never adds in the last line, so it is closed here; with no visible children
		// both stay 0.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// r - l is this view's own width, because the box comes in parent coordinates.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// This is the same wrap rule as onMeasure without the gap term, because x already
			// includes the gap after the previous chip. So x + childWidth here equals lineWidth +
			// spacing + childWidth there.
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth + mSpacing;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	public interface OnItemFlowListener {
		void onItemInflated(View childView, int position, String name);
	}
}

package net.ixleria.mobilelibrary.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the rows of an AbstractWheelTextAdapter stacked one above the other,
 * with the current item in the middle. Dragging moves the rows, a fling keeps them going, and
 * when they stop they settle so that one row sits in the middle; tapping a row scrolls it there.
 * Each time another row reaches the middle the change listeners hear of it.
 * <p>
 * The rows near the middle are held in a LinearLayout that is not attached to the window; this
 * view measures, lays out and draws it, moved by the scroll offset.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	private static final int SCROLL_DURATION = 300;
	/**
	 * The first colour is opaque and the later ones transparent, so each fade clears before it
	 * reaches the middle row.
	 */
	private static final int[] DEFAULT_SHADOW_COLORS = { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

	private AbstractWheelTextAdapter mAdapter;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private int mCurrentItem;
	/** How far the rows are moved from the rest position of the current item; down is positive. */
	private int mScrollingOffset;
	/**
	 * 0 until a row has been measured; getItemHeight then falls back to 40dp.
	 */
	private int mItemHeight;

	private final LinearLayout mItemsLayout;
	/** Adapter index of mItemsLayout's first child, and of its last. */
	private int mFirstItem;
	/**
	 * With mFirstItem 0, -1 is an empty range, so the first updateItems always builds rows.
	 */
	private int mLastItem = -1;
	private boolean mItemsInvalid = true;
	/**
	 * Rows taken off mItemsLayout are held here for reuse as convertView.
	 */
	private final List<View> mRecycledViews = new ArrayList<View>();

	private Drawable mCenterDrawable;
	private int[] mShadowColors = DEFAULT_SHADOW_COLORS;
	private GradientDrawable mTopShadow;
	private GradientDrawable mBottomShadow;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private int mLastScrollerY;
	private float mLastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling(velocityY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				scrollToItemAt(e.getY());
				return true;
			}
		});
		// With long press off, a slow press still ends in onSingleTapUp.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * The number of rows the wheel is tall when its height is not fixed by the layout.
	 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		// The row count decides how many rows are built, so they are rebuilt.
		mItemsInvalid = true;
		requestLayout();
		invalidate();
	}

	/** Drawn behind the rows. */
	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** Drawn over the middle row. */
	public void setWheelForeground(int resource) {
		mCenterDrawable = ContextCompat.getDrawable(getContext(), resource);
		invalidate();
	}

	/** Colours of the fades over the top and bottom rows, from the edge towards the middle. */
	public void setShadowColor(int start, int middle, int end) {
		mShadowColors = new int[] { start, middle, end };
		// Both shadows are made again in onDraw with the new colours.
		mTopShadow = null;
		mBottomShadow = null;
		invalidate();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		// Stops a running scroll so it does not move the new rows. The row height is measured
		// again from the new rows. Old rows are dropped because they may have another layout.
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		mItemHeight = 0;
		mItemsLayout.removeAllViews();
		mRecycledViews.clear();
		mItemsInvalid = true;
		int count = getItemsCount();
		// Clamped without telling listeners: current 7 with a new adapter of 4 items becomes 3,
		// and an empty adapter gives 0.
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Puts the item with this index in the middle at once; the listeners hear of the change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamped, so -2 gives 0. The offset reset puts the item exactly in the middle.
		index = Math.max(0, Math.min(count - 1, index));
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates a copy, so a listener may add listeners during the call.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** Height of one row, taken from the first row as last measured. */
	private int getItemHeight() {
		// At density 3 the fallback is 120 px.
		if (mItemHeight <= 0) {
			return Math.round(DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		return mItemHeight;
	}

	/**
	 * Fills mItemsLayout with the rows that can show around the current item, reusing the
	 * earlier row views, and measures it for the given width (0: as wide as the rows need).
	 */
	private void updateItems(int width) {
		int count = getItemsCount();
		int rows = mVisibleItems;
		if (getHeight() > 0) {
			// When the height is known, rows cover it: 400 px tall with 80 px rows gives 6 rows.
			rows = Math.max(rows, getHeight() / getItemHeight() + 1);
		}
		// One extra row on each side is ready to scroll in: 5 rows give half 3, so current 10
		// holds items 7 to 13.
		int half = rows / 2 + 1;
		int first = Math.max(0, mCurrentItem - half);
		int last = Math.min(count - 1, mCurrentItem + half);
		boolean rebuilt = false;
		if (mItemsInvalid || first != mFirstItem || last != mLastItem) {
			// Pushed last to first, so popping from the end hands out the old first row first.
			for (int i = mItemsLayout.getChildCount() - 1; i >= 0; i--) {
				mRecycledViews.add(mItemsLayout.getChildAt(i));
			}
			mItemsLayout.removeAllViews();
			for (int i = first; i <= last; i++) {
				View convertView = mRecycledViews.isEmpty() ? null
						: mRecycledViews.remove(mRecycledViews.size() - 1);
				View item = mAdapter.getItem(i, convertView, mItemsLayout);
				if (item != null) {
					mItemsLayout.addView(item);
				}
			}
			mFirstItem = first;
			mLastItem = last;
			mItemsInvalid = false;
			rebuilt = true;
		}
		// Measures again only when the rows changed, the width changed, or a row requested layout.
		if (rebuilt || mItemsLayout.getWidth() != width || mItemsLayout.isLayoutRequested()) {
			// Width 0 measures unconstrained, which gives the rows' natural width for onMeasure.
			int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
			if (mItemsLayout.getChildCount() > 0) {
				// The first row's height stands for every row; all offset arithmetic assumes rows
				// of equal height.
				mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();

		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			int wanted = horizontalPadding;
			if (getItemsCount() > 0) {
				// A width not fixed by the parent is taken from the rows' natural width, then the
				// rows are measured again at the chosen width.
				updateItems(0);
				wanted += mItemsLayout.getMeasuredWidth();
			}
			wanted = Math.max(wanted, getSuggestedMinimumWidth());
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, widthSize) : wanted;
		}
		if (getItemsCount() > 0) {
			updateItems(Math.max(0, width - horizontalPadding));
		}

		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Five rows of 120 px with no padding give 600 px.
			int wanted = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
			wanted = Math.max(wanted, getSuggestedMinimumHeight());
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, heightSize) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		// A 600 px view with 120 px rows puts the middle row's top at 240.
		int centerTop = (getHeight() - itemHeight) / 2;
		if (getItemsCount() > 0) {
			updateItems(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()));
			canvas.save();
			// Puts the current row's top at centerTop. With current 10, first 7 and rows of 120
			// px, the layout starts at 240 - 360 + offset.
			canvas.translate(getPaddingLeft(),
					centerTop - (mCurrentItem - mFirstItem) * itemHeight + mScrollingOffset);
			mItemsLayout.draw(canvas);
			canvas.restore();
		}
		if (mCenterDrawable != null) {
			// Drawn after the rows so it lies over the middle row. The shadows then cover only the
			// bands above and below it.
			mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			mCenterDrawable.draw(canvas);
		}
		if (mTopShadow == null) {
			mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mShadowColors);
			mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, mShadowColors);
		}
		mTopShadow.setBounds(0, 0, getWidth(), centerTop);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
		mBottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a fling on touch lets the finger catch the wheel. Disallowing intercept
			// keeps a scrolling parent from taking the drag.
			mScroller.forceFinished(true);
			mLastTouchY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole pixels are applied, and mLastTouchY advances by the same amount, so the
			// fraction carries into the next move.
			int delta = (int) (event.getY() - mLastTouchY);
			if (delta != 0) {
				mLastTouchY += delta;
				doScroll(delta);
			}
			break;
		default:
			break;
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Settles only if no fling started. A fling settles itself in computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels; the item that comes nearest the middle becomes the current
	 * one. The first and the last item can not be moved past the middle.
	 *
	 * @return whether the move was stopped at an end
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		// With rows of 120 px, an offset of +130 rounds to 1 step, so the target is the item above
		// and the offset becomes 10. Dragging down moves to lower indices.
		int target = mCurrentItem - Math.round((float) mScrollingOffset / itemHeight);
		target = Math.max(0, Math.min(count - 1, target));
		mScrollingOffset -= (mCurrentItem - target) * itemHeight;
		boolean stopped = false;
		// At either end the offset is zeroed, so the first item can not go below the middle and
		// the last can not go above it.
		if ((target == 0 && mScrollingOffset > 0) || (target == count - 1 && mScrollingOffset < 0)) {
			mScrollingOffset = 0;
			stopped = true;
		}
		if (target != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = target;
			notifyChangingListeners(old, target);
		}
		invalidate();
		return stopped;
	}

	private void fling(float velocityY) {
		mScroller.forceFinished(true);
		mLastScrollerY = 0;
		// The fling starts at 0 with near-unbounded limits. The ends are enforced by doScroll
		// stopping it.
		mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void scrollBy(int distance) {
		mScroller.forceFinished(true);
		// A zero distance returns after stopping, which ends the settle loop in computeScroll.
		if (distance == 0) {
			return;
		}
		mLastScrollerY = 0;
		// The scroller counts from 0, and computeScroll applies only the difference since the last
		// frame.
		mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/** Settles the rows so that the current item sits in the middle. */
	private void justify() {
		scrollBy(-mScrollingOffset);
	}

	/** Scrolls the row under the tapped point to the middle. */
	private void scrollToItemAt(float y) {
		int itemHeight = getItemHeight();
		int centerTop = (getHeight() - itemHeight) / 2;
		// Steps from the middle row: with centerTop 240, rows of 120 px and offset 0, a tap at y
		// 400 gives 1, and y 239 gives -1.
		int steps = (int) Math.floor((y - centerTop - mScrollingOffset) / itemHeight);
		int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + steps));
		// Moving the target row to the middle: one row below means -120 minus the offset, which
		// moves the rows up.
		scrollBy((mCurrentItem - target) * itemHeight - mScrollingOffset);
	}

	@Override
	public void computeScroll() {
		if (!mScroller.computeScrollOffset()) {
			return;
		}
		int y = mScroller.getCurrY();
		int delta = y - mLastScrollerY;
		mLastScrollerY = y;
		// Hitting an end stops the fling. justify below then finds the offset already 0.
		if (delta != 0 && doScroll(delta)) {
			mScroller.forceFinished(true);
		}
		if (mScroller.isFinished()) {
			// Once a settle scroll ends, the offset is 0, so justify starts nothing and the loop
			// stops.
			justify();
		} else {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}

/*
 * Draws a battery gauge: a stroked body, a filled cap on its right side, and an inner bar whose
 * width is the percentage set by setPower. All sizes are dp scaled by display density. Unless the
 * parent dictates the size, it asks for 24 by 12 dp plus padding.
 */
package net.ixleria.mobilelibrary.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.ixleria.mobilelibrary.R;

/**
 * Battery gauge: an outlined battery whose fill shows the charge level set by setPower.
 */
public class BatteryView extends View {

	/** Levels at or below this are drawn in the low colour. */
	private static final int LOW_POWER = 20;
	private static final float DEFAULT_WIDTH_DP = 24f;
	private static final float DEFAULT_HEIGHT_DP = 12f;

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * Pixels per dp; the outline stroke is also one dp wide.
	 */
	private final float mDensity;
	/**
	 * Starts full, so a fresh view shows a full bar until the first setPower.
	 */
	private int mPower = 100;

	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mDensity = getResources().getDisplayMetrics().density;
		mFramePaint.setColor(ContextCompat.getColor(context, R.color.battery_frame));
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(mDensity);
		mLevelPaint.setStyle(Paint.Style.FILL);
	}

	/** Sets the charge level, 0 to 100, and redraws. */
	public void setPower(int power) {
		// Clamps out-of-range input, e.g. 130 is stored as 100 and -5 as 0.
		if (power < 0) {
			power = 0;
		} else if (power > 100) {
			power = 100;
		}
		// Redraws only when the stored level actually changes.
		if (power != mPower) {
			mPower = power;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the default unless the spec is EXACTLY or a smaller AT_MOST; e.g.
		// density 2 and no padding asks for 48 by 24 px.
		final int width = resolveSize((int) (DEFAULT_WIDTH_DP * mDensity) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		final int height = resolveSize((int) (DEFAULT_HEIGHT_DP * mDensity) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float left = getPaddingLeft();
		final float top = getPaddingTop();
		final float right = getWidth() - getPaddingRight();
		final float bottom = getHeight() - getPaddingBottom();
		final float height = bottom - top;
		// Padding can leave no room; then nothing is drawn.
		if (right - left <= 0 || height <= 0) {
			return;
		}
		final float stroke = mFramePaint.getStrokeWidth();
		final float capWidth = 2 * mDensity;
		final float bodyRight = right - capWidth;

		// body outline, drawn inside the bounds
		mRect.set(left + stroke / 2, top + stroke / 2, bodyRight - stroke / 2, bottom - stroke / 2);
		canvas.drawRect(mRect, mFramePaint);

		// terminal cap on the right, half the body height
		mFramePaint.setStyle(Paint.Style.FILL);
		// The cap spans the middle half of the height; the paint switches to FILL just for it.
		canvas.drawRect(bodyRight, top + height / 4, right, bottom - height / 4, mFramePaint);
		// Restores STROKE so the next onDraw still draws an outlined body.
		mFramePaint.setStyle(Paint.Style.STROKE);

		// charge level, with a gap of one stroke inside the outline
		final float inset = stroke * 2;
		final float levelLeft = left + inset;
		// Example at density 2, 48 by 24 px, no padding: stroke 2, cap 4, bodyRight 44, inset 4,
		// levelMax 36; power 50 fills x from 4 to 22.
		final float levelMax = bodyRight - inset - levelLeft;
		// Level 0, or a view too narrow for a bar, leaves the body empty.
		if (mPower > 0 && levelMax > 0) {
			mLevelPaint.setColor(ContextCompat.getColor(getContext(),
					mPower <= LOW_POWER ? R.color.battery_level_low : R.color.battery_level));
			canvas.drawRect(levelLeft, top + inset, levelLeft + levelMax * mPower / 100f, bottom - inset,
					mLevelPaint);
		}
	}
}

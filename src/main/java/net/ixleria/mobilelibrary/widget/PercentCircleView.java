/*
 * Draws a round percentage badge entirely in onDraw. The disc fills the largest circle that fits
 * inside the padding. A track ring sits inside its edge, and an arc over the track sweeps 3.6
 * degrees per percent. The number is centred on top. setProgress and setProgressVisibility only
 * store a value and invalidate, so the next draw picks it up. Stroke and text size scale with the
 * drawn diameter.
 */
package net.ixleria.mobilelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round download-progress badge: a dark disc with a ring that fills clockwise from twelve
 * o'clock and the percentage in the middle. setProgressVisibility hides or shows only the ring
 * and the text; the disc stays.
 */
public class PercentCircleView extends View {
	private static final int COLOR_DISC = 0x99000000;
	private static final int COLOR_TRACK = 0x66FFFFFF;
	private static final int COLOR_PROGRESS = 0xFF4CAF50;
	private static final int COLOR_TEXT = 0xFFFFFFFF;
	private static final float DEFAULT_SIZE_DP = 48f;

	private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private int mProgress;
	private boolean mProgressVisible = true;

	public PercentCircleView(Context context) {
		this(context, null);
	}

	public PercentCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PercentCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mDiscPaint.setStyle(Paint.Style.FILL);
		mDiscPaint.setColor(COLOR_DISC);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeCap(Paint.Cap.ROUND);
		mTextPaint.setColor(COLOR_TEXT);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Progress in percent; values outside 0..100 are held to that range.
	 */
	public void setProgress(int progress) {
		// For example, 130 becomes 100 and -5 becomes 0, so the arc never sweeps past a full
		// circle.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/**
	 * View.VISIBLE shows the ring and the percentage, any other value hides them.
	 */
	public void setProgressVisibility(int visibility) {
		mProgressVisible = visibility == View.VISIBLE;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps this 48 dp request within an AT_MOST limit, and an EXACTLY size
		// replaces it.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
				getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller side sets the size, so a 100 x 60 content area gets a circle 60 across,
		// centred horizontally.
		float diameter = Math.min(w, h);
		if (diameter <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = diameter / 2f;
		canvas.drawCircle(cx, cy, radius, mDiscPaint);
		if (!mProgressVisible) {
			return;
		}

		float stroke = diameter / 12f;
		// A stroke is centred on its path, so pulling the ring in by a whole stroke leaves half a
		// stroke of disc outside it. E.g. diameter 48: stroke 4, radius 24, ring radius 20, outer
		// ring edge at 22.
		float ringRadius = radius - stroke;
		mRingPaint.setStrokeWidth(stroke);
		mOval.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
		mRingPaint.setColor(COLOR_TRACK);
		canvas.drawCircle(cx, cy, ringRadius, mRingPaint);
		if (mProgress > 0) {
			mRingPaint.setColor(COLOR_PROGRESS);
			// -90 degrees is twelve o'clock; e.g. 25 percent sweeps 90 degrees to three o'clock.
			canvas.drawArc(mOval, -90f, mProgress * 3.6f, false, mRingPaint);
		}

		// The text scales with the badge, e.g. diameter 48 gives text size about 10.67.
		mTextPaint.setTextSize(diameter / 4.5f);
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
		// vertically on cy.
		canvas.drawText(mProgress + "%", cx,
				cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
	}
}

/*
 * Keeps a single boolean and draws it as a two-position switch with no animation between states.
 * performClick, which runs for a tap on a clickable view, flips the flag, redraws and reports the
 * new state before the usual click handling. setCheck only stores and redraws. onMeasure asks for
 * a fixed 52 x 30 dp plus padding. onDraw derives the track, its end radius and the thumb from the
 * padded height.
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
 * Slide switch for the "download over WiFi only" setting: green track with the thumb on the
 * right when on, grey track with the thumb on the left when off. A tap flips it and tells the
 * listener; setCheck only sets the state and tells nobody.
 */
public class WiFiSlipButton extends View {
	private static final int COLOR_TRACK_OFF = 0xFFBDBDBD;
	private static final int COLOR_TRACK_ON = 0xFF4CAF50;
	private static final int COLOR_THUMB = 0xFFFFFFFF;
	private static final float DEFAULT_WIDTH_DP = 52f;
	private static final float DEFAULT_HEIGHT_DP = 30f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();
	private boolean mChecked;
	private OnChangedListener mListener;

	public WiFiSlipButton(Context context) {
		this(context, null);
	}

	public WiFiSlipButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WiFiSlipButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Without clickable, a tap would not reach performClick.
		setClickable(true);
		setFocusable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setCheck(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The flag flips before the listener runs, so the listener sees the new state; with no
		// listener the report is skipped.
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(mChecked);
		}
		// Any OnClickListener set on the view still runs here, after the change listener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The cast truncates to whole pixels, e.g. 52 x 30 dp at density 1.5 is 78 x 45 px.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_WIDTH_DP, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_HEIGHT_DP, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec), resolveSize(height + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// Nothing is drawn while there is no room inside the padding.
		if (right - left <= 0 || height <= 0) {
			return;
		}
		// A corner radius of half the height makes both ends of the track semicircles.
		float radius = height / 2f;
		mTrackRect.set(left, top, right, bottom);
		mPaint.setColor(mChecked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		// A thumb radius of 80% of the end radius leaves a rim of track around the thumb; e.g.
		// height 45 gives radius 22.5 and thumb radius 18.
		float thumbRadius = radius * 0.8f;
		// The thumb centre sits on the centre of the right or left end semicircle, so the thumb
		// stays inside the track.
		float cx = mChecked ? right - radius : left + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}

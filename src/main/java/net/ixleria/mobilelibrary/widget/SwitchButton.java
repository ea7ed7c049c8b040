package net.ixleria.mobilelibrary.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it; the thumb slides
 * to its new side over the animation duration while the track colour changes from grey (off) to
 * green (on). Listeners hear of the change at once, as with any CompoundButton.
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_TRACK_OFF = 0xFFBDBDBD;
	private static final int COLOR_TRACK_ON = 0xFF4CAF50;
	private static final int COLOR_THUMB = 0xFFFFFFFF;
	private static final int COLOR_THUMB_EDGE = 0x33000000;
	private static final float DEFAULT_WIDTH_DP = 52f;
	private static final float DEFAULT_HEIGHT_DP = 30f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();
	private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
	private ValueAnimator mAnimator;
	private long mAnimationDuration = 250L;
	// 0 = thumb at the off (left) side, 1 = at the on (right) side. Set without an initialiser,
	// because CompoundButton's constructor already calls setChecked.
	private float mProgress;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
		setFocusable(true);
		// Matches the state read during the super constructor; there is no slide at creation.
		mProgress = isChecked() ? 1f : 0f;
		// Created after super, so setChecked calls from the super constructor see null and skip
		// animating.
		mAnimator = new ValueAnimator();
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	/**
	 * Time in milliseconds the thumb takes to slide from one side to the other.
	 */
	public void setAnimationDuration(long duration) {
		mAnimationDuration = duration;
	}

	@Override
	public void setChecked(boolean checked) {
		// Compared before super.setChecked, which changes isChecked.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		float target = checked ? 1f : 0f;
		if (mAnimator == null) {
			// Still inside the super constructor.
			mProgress = target;
			return;
		}
		// Stops a running slide from overwriting the new state. mProgress keeps where it stopped,
		// so a reversal starts from there.
		mAnimator.cancel();
		// No change, a zero duration or a hidden view jumps straight to the end.
		if (changed && mAnimationDuration > 0 && isShown()) {
			mAnimator.setFloatValues(mProgress, target);
			// Duration scales with distance: reversing at 0.4 of the way takes 0.4 of 250, which
			// is 100 ms.
			mAnimator.setDuration((long) (mAnimationDuration * Math.abs(target - mProgress)));
			mAnimator.start();
		} else {
			mProgress = target;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right - left <= 0 || height <= 0) {
			return;
		}
		float radius = height / 2f;
		mTrackRect.set(left, top, right, bottom);
		mPaint.setStyle(Paint.Style.FILL);
		// The track colour blends with progress, so it changes along with the slide.
		mPaint.setColor((Integer) mArgbEvaluator.evaluate(mProgress, COLOR_TRACK_OFF,
				COLOR_TRACK_ON));
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		// Example: a 90 px high track has radius 45, a 9 px inset, a 36 px thumb and a 3 px edge.
		float inset = height / 10f;
		float thumbRadius = radius - inset;
		// The thumb centre runs between the centres of the track's two round ends.
		float startX = left + radius;
		float endX = right - radius;
		float cx = startX + (endX - startX) * mProgress;
		float cy = top + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, cy, thumbRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(inset / 3f);
		mPaint.setColor(COLOR_THUMB_EDGE);
		canvas.drawCircle(cx, cy, thumbRadius, mPaint);
	}
}

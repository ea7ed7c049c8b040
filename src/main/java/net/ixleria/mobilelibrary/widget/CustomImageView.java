/*
 * Clips the image to a rounded rectangle. onSizeChanged rebuilds a path that covers the whole
 * view, padding included, with fixed 6 dp corners. onDraw clips to that path around ImageView's
 * own drawing.
 */
package net.ixleria.mobilelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture with rounded corners, for cover thumbnails and banners.
 */
public class CustomImageView extends ImageView {
	private static final float CORNER_RADIUS_DP = 6f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public CustomImageView(Context context) {
		this(context, null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Converts dp to pixels, e.g. 6 dp at density 2.0 gives a 12 px corner radius.
		mRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRect.set(0, 0, w, h);
		mClipPath.reset();
		// The path is only rebuilt here, so it always matches the current size.
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restoring to this saved count removes the clip again, so the clip does not outlive this
		// call.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

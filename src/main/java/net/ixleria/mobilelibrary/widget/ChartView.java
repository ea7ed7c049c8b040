package net.ixleria.mobilelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Pie chart. Slices come from createCharts and are drawn one after another clockwise from the
 * start angle, each sweeping its percent of 360 degrees. Draw type 1 puts each label at the end
 * of a leader line outside the pie, in the slice colour; any other type writes the label in white
 * inside the slice.
 */
public class ChartView extends View {
	/**
	 * Any other value, including the default 0, writes labels inside the slices.
	 */
	private static final int DRAW_TYPE_WIZARD_LINE = 1;

	/**
	 * Slices in drawing order. createCharts hands out a copy of this list, so callers can change
	 * slices but not add or remove them.
	 */
	private final ArrayList<ChartProp> mChartProps = new ArrayList<ChartProp>();
	private final Paint mSlicePaint = new Paint();
	private final Paint mLinePaint = new Paint();
	private final Paint mTextPaint = new Paint();
	private final RectF mOval = new RectF();

	/**
	 * 0 or less means no radius is set, and getRadius then derives one from the view size.
	 */
	private int mR;
	private float mStartAngle;
	private int mDrawType;
	/**
	 * Null centres the pie in the view.
	 */
	private Point mCenter;
	private int mWizardLineLength;

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlicePaint.setStyle(Paint.Style.FILL);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setAntiAlias(boolean antiAlias) {
		mSlicePaint.setAntiAlias(antiAlias);
		mLinePaint.setAntiAlias(antiAlias);
		mTextPaint.setAntiAlias(antiAlias);
		invalidate();
	}

	/**
	 * Radius of the pie in pixels.
	 */
	public void setR(int r) {
		mR = r;
		requestLayout();
		invalidate();
	}

	/**
	 * Angle in degrees where the first slice starts; 0 is three o'clock, angles grow clockwise.
	 */
	public void setStartAngle(float startAngle) {
		mStartAngle = startAngle;
		invalidate();
	}

	public void setDrawType(int drawType) {
		mDrawType = drawType;
		invalidate();
	}

	/**
	 * Centre of the pie in the view's own pixel coordinates.
	 */
	public void setCenter(Point center) {
		mCenter = center;
		requestLayout();
		invalidate();
	}

	/**
	 * Length in pixels of each of the two segments of a label's leader line.
	 */
	public void setWizardLineLength(int length) {
		mWizardLineLength = length;
		requestLayout();
		invalidate();
	}

	/**
	 * Replaces the slices with count new, empty ones and returns them for the caller to fill.
	 */
	public ArrayList<ChartProp> createCharts(int count) {
		mChartProps.clear();
		for (int i = 0; i < count; i++) {
			mChartProps.add(new ChartProp(this));
		}
		invalidate();
		return new ArrayList<ChartProp>(mChartProps);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) (mTextPaint.getFontSpacing() + 0.5f);
		int outer = getRadius() + 2 * mWizardLineLength + textHeight;
		int desiredWidth;
		int desiredHeight;
		// With a centre, the width mirrors its x and the height runs from the top to just past the
		// lowest label. Without one the pie is centred, with four text heights of extra width for
		// side labels.
		if (mCenter != null) {
			desiredWidth = 2 * mCenter.x;
			desiredHeight = mCenter.y + outer;
		} else {
			desiredWidth = 2 * outer + 4 * textHeight;
			desiredHeight = 2 * outer;
		}
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius = getRadius();
		// Nothing is drawn until a radius can be found and slices exist.
		if (radius <= 0 || mChartProps.isEmpty()) {
			return;
		}
		float cx = mCenter != null ? mCenter.x : getWidth() / 2f;
		float cy = mCenter != null ? mCenter.y : getHeight() / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		float angle = mStartAngle;
		for (ChartProp prop : mChartProps) {
			// Example: 0.25 sweeps 90 degrees. Shares are not scaled, so the circle is closed only
			// when they add to 1, and slices at 0 or below take no room.
			float sweep = prop.getPercent() * 360f;
			if (sweep <= 0f) {
				continue;
			}
			mSlicePaint.setColor(prop.getColor());
			canvas.drawArc(mOval, angle, sweep, true, mSlicePaint);
			// The label sits at the middle of the slice's arc.
			drawLabel(canvas, prop, cx, cy, radius, angle + sweep / 2f);
			angle += sweep;
		}
	}

	private void drawLabel(Canvas canvas, ChartProp prop, float cx, float cy, int radius,
			float midAngle) {
		String name = prop.getName();
		if (name == null || name.length() == 0) {
			return;
		}
		// Canvas y grows downward, so angles run clockwise and cos and sin give the screen point
		// directly.
		double rad = Math.toRadians(midAngle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		if (mDrawType == DRAW_TYPE_WIZARD_LINE) {
			// From the rim outward along the radius, then sideways, then the text.
			float x1 = cx + radius * cos;
			float y1 = cy + radius * sin;
			float x2 = cx + (radius + mWizardLineLength) * cos;
			float y2 = cy + (radius + mWizardLineLength) * sin;
			// On the right half, the line turns right and the text is left-aligned. On the left
			// half it is the reverse.
			boolean right = cos >= 0;
			float x3 = right ? x2 + mWizardLineLength : x2 - mWizardLineLength;
			mLinePaint.setColor(prop.getColor());
			canvas.drawLine(x1, y1, x2, y2, mLinePaint);
			canvas.drawLine(x2, y2, x3, y2, mLinePaint);
			mTextPaint.setColor(prop.getColor());
			mTextPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
			// The text starts three stroke widths past the line end, e.g. 9 px where 1 dp is 3 px.
			float gap = mLinePaint.getStrokeWidth() * 3;
			canvas.drawText(name, right ? x3 + gap : x3 - gap,
					y2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
		} else {
			// At 0.6 of the radius the label sits inside the slice, e.g. 60 px from the centre for
			// radius 100.
			float x = cx + radius * 0.6f * cos;
			float y = cy + radius * 0.6f * sin;
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(name, x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2f,
					mTextPaint);
		}
	}

	/**
	 * Example: a 300 x 240 view with no radius set gives 80.
	 */
	private int getRadius() {
		if (mR > 0) {
			return mR;
		}
		// No radius set: a third of the smaller side.
		return Math.min(getWidth(), getHeight()) / 3;
	}
}

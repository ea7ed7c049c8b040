package net.ixleria.mobilelibrary.widget;

/**
 * One slice of a ChartView pie: its colour, its share of the circle (0..1) and its label.
 * Slices are made by ChartView.createCharts; each change redraws the chart.
 */
public class ChartProp {
	private final ChartView mParent;
	private int mColor;
	private float mPercent;
	private String mName;

	/**
	 * Package-private, so outside this package slices come only from ChartView.createCharts.
	 */
	ChartProp(ChartView parent) {
		mParent = parent;
	}

	public void setColor(int color) {
		mColor = color;
		mParent.invalidate();
	}

	/**
	 * Share of the full circle, e.g. 0.25f for a quarter.
	 */
	public void setPercent(float percent) {
		mPercent = percent;
		mParent.invalidate();
	}

	/**
	 * Label drawn beside the slice, e.g. "25%".
	 */
	public void setName(String name) {
		mName = name;
		mParent.invalidate();
	}

	/**
	 * Read by ChartView while drawing. A null or empty name draws no label.
	 */
	int getColor() {
		return mColor;
	}

	float getPercent() {
		return mPercent;
	}

	String getName() {
		return mName;
	}
}

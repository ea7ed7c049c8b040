/*
 * Holds a static factory that wraps a color array and a stroke width in a ShapeDrawable.
 */
package net.ixleria.lib.ui.widget.smoothprogressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

	/**
	 * The private constructor keeps this class from being instantiated.
	 */
	private SmoothProgressBarUtils() {
	}

	/*
	 * 根据颜色数组生成色条Drawable，颜色数组为空时返回null。
	 */
	static public Drawable generateDrawableWithColors(int[] colorList, float strokeWidth) {
		if (null != colorList && colorList.length != 0) {
			// The drawing itself is done by ColorsShape, which is given the array and the stroke
			// width.
			ShapeDrawable shapeDrawable = new ShapeDrawable(new ColorsShape(strokeWidth, colorList));
			return shapeDrawable;
		}
		return null;
	}

}

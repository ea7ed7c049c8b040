package net.ixleria.lib.ui.widget.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * 色条: a horizontal line across the middle of the bounds, split into equal segments, one per
 * colour in order.
 */
public class ColorsShape extends Shape {

    private float mStrokeWidth;
    private int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Each colour gets 1/n of the width: four colours on width 200 give segments of 50 px. An
        // empty array draws nothing.
        float ratio = 1f / mColors.length;
        float y = getHeight() / 2;
        paint.setStrokeWidth(mStrokeWidth);
        for (int i = 0; i < mColors.length; i++) {
            paint.setColor(mColors[i]);
            canvas.drawLine(i * ratio * getWidth(), y, (i + 1) * ratio * getWidth(), y, paint);
        }
    }
}

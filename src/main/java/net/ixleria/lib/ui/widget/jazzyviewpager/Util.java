package net.ixleria.lib.ui.widget.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * helper functions and util functions
 */
public class Util {

    /**
     * simple helper to convert the value of the dp into pixels
     */
    public static int dpToPx(Resources res, int val) {
        // The cast truncates rather than rounds, so 3 dp at density 1.5 gives 4.5 and returns 4.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, val,
                        res.getDisplayMetrics());
    }
}

package net.ixleria.mobilelibrary.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Card look for a banner pager: the centred page is full size, its neighbours shrink and fade a
 * little, so with clipChildren off they show as smaller cards beside it.
 */
public class CardTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.6f;

	@Override
	public void transformPage(View page, float position) {
		// position is 0 for the centred page, -1 / 1 for a page one width to the left / right.
		float offset = Math.min(1f, Math.abs(position));
		// Example: a page half a width away (position 0.5) gets scale 0.925 and alpha 0.8. From
		// one width out, both stay at 0.85 and 0.6.
		float scale = 1f - (1f - MIN_SCALE) * offset;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
	}
}

package com.obromex.mobile.animalsoundsgame;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page moving off shrinks and fades; the page coming in grows back to full size.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Wholly off screen.
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float horizontalMargin = page.getWidth() * (1 - scale) / 2;
        float verticalMargin = page.getHeight() * (1 - scale) / 2;
        // Keeps the shrunken page close to its neighbour instead of leaving a gap.
        page.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2
                : verticalMargin / 2 - horizontalMargin);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}

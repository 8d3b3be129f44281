// Small working replacement for com.wajahatkarim3.easyflipviewpager (not served here), written from this app's calls.
package com.wajahatkarim3.easyflipviewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Turns pages like the leaves of a book: the page being left folds away around its left edge (the
 * spine) over the next page, which waits in place underneath, optionally a little smaller. Use it
 * with reverse drawing order (setPageTransformer(true, ...)) so the turning page is drawn on top.
 */
public class BookFlipPageTransformer implements ViewPager.PageTransformer {

    private boolean enableScale;
    private float scaleAmountPercent = 5f;

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
    }

    public void setScaleAmountPercent(float scaleAmountPercent) {
        this.scaleAmountPercent = scaleAmountPercent;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int width = page.getWidth();
        page.setCameraDistance(20000 * page.getResources().getDisplayMetrics().density);

        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
            page.setRotationY(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            return;
        }

        page.setAlpha(1f);
        // keep every page in place; the turn is done by the rotation alone
        page.setTranslationX(-position * width);

        if (position < 0f) {
            // the page being turned: fold it around its left edge
            page.setPivotX(0f);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(90f * position);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // the page underneath
            page.setRotationY(0f);
            float scale = enableScale ? 1f - (scaleAmountPercent / 100f) * position : 1f;
            page.setPivotX(width / 2f);
            page.setPivotY(page.getHeight() / 2f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}

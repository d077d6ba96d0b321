/*
 * Forwards each animation frame to a static view updater picked by mode, passing the stored view
 * and the animator. Mode 0 applies OrderDetailsActivity.applyFlashAlpha, and any other mode
 * applies BoardPagerAdapter.Page.applyPulse.
 */
package ru.dorrefen.eda.operator;

import android.animation.ValueAnimator;
import android.view.View;

import ru.dorrefen.eda.operator.ui.BoardPagerAdapter;

public final class ViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View view;

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0 -> OrderDetailsActivity.applyFlashAlpha(view, valueAnimator);
            default -> BoardPagerAdapter.Page.applyPulse(view, valueAnimator);
        }
    }

    public ViewAnimationListener(final View view, final int mode) {
        this.mode = mode;
        this.view = view;
    }
}

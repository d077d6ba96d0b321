/*
 * Routes a click on an order to a static handler chosen by mode, passing the stored target and
 * order along with the clicked view. Modes 0, 1 and 2 cast target to OrderDetailsActivity and call
 * onMoreClick, onCancelClick and onCallClick. Any other mode casts target to
 * BoardPagerAdapter.RowAdapter for onRowClick.
 */
package ru.dorrefen.eda.operator;

import android.view.View;

import ru.dorrefen.eda.operator.api.Order;
import ru.dorrefen.eda.operator.ui.BoardPagerAdapter;

public final class OrderClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Order order;

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0 -> OrderDetailsActivity.onMoreClick((OrderDetailsActivity)target, order, view);
            case 1 -> OrderDetailsActivity.onCancelClick((OrderDetailsActivity)target, order, view);
            case 2 -> OrderDetailsActivity.onCallClick((OrderDetailsActivity)target, order, view);
            default -> {
                BoardPagerAdapter.RowAdapter.onRowClick((BoardPagerAdapter.RowAdapter)target, order, view);
            }
        }
    }

    /**
     * Fixes mode 2, so every click goes to onCallClick with this activity.
     */
    public OrderClickListener(final Order order, final OrderDetailsActivity orderDetailsActivity) {
        mode = 2;

        this.order = order;
        target = orderDetailsActivity;
    }

    public OrderClickListener(final Object target, final Order order, final int mode) {
        this.mode = mode;
        this.target = target;
        this.order = order;
    }
}

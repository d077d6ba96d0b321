/*
 * Dispatches clicks on the orders screen to one of four static OrdersActivity handlers by mode: 0
 * calls dismissSubBanner, 1 calls onRefreshClicked, 2 calls openSettings, and any other value
 * calls confirmAllNew. Each handler gets the activity and the clicked view.
 */
package ru.dorrefen.eda.operator;

import android.view.View;

public final class OrdersViewClickListener implements View.OnClickListener {
    public final int mode;
    public final OrdersActivity activity;

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0 -> OrdersActivity.dismissSubBanner(activity, view);
            case 1 -> OrdersActivity.onRefreshClicked(activity, view);
            case 2 -> OrdersActivity.openSettings(activity, view);
            default -> OrdersActivity.confirmAllNew(activity, view);
        }
    }

    public OrdersViewClickListener(final OrdersActivity ordersActivity, final int mode) {
        this.mode = mode;
        activity = ordersActivity;
    }
}

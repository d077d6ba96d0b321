/*
 * Routes clicks on order details to one of two OrderDetailsActivity handlers, and payload holds a
 * different type in each mode. Mode 0 passes payload as a String action to onPrimaryClick. Mode 1
 * passes it as the Dialog to onConfirmCancelClick.
 */
package ru.dorrefen.eda.operator;

import android.app.Dialog;
import android.view.View;

import ru.dorrefen.eda.operator.api.Order;

public final class OrderDetailsClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Holds a String in mode 0 and a Dialog in mode 1. Each constructor pairs the mode with the
     * matching type, so the cast in onClick succeeds.
     */
    public final Object payload;
    public final OrderDetailsActivity activity;
    public final Order order;

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0 -> OrderDetailsActivity.onPrimaryClick(activity, order, (String) payload, view);
            default -> OrderDetailsActivity.onConfirmCancelClick((Dialog) payload, activity, order, view);
        }
    }

    public OrderDetailsClickListener(final OrderDetailsActivity orderDetailsActivity, final Order order, final String action) {
        mode = 0;

        this.activity = orderDetailsActivity;
        this.order = order;
        payload = action;
    }

    public OrderDetailsClickListener(final Dialog dialog, final OrderDetailsActivity orderDetailsActivity, final Order order) {
        mode = 1;
        payload = dialog;
        activity = orderDetailsActivity;
        this.order = order;
    }
}

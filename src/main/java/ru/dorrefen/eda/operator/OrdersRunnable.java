/*
 * Runs a deferred OrdersActivity step selected by mode: mode 0 calls scrollToFirstPage, and any
 * other mode calls reloadBoard. It holds only the activity and the mode.
 */
package ru.dorrefen.eda.operator;

public final class OrdersRunnable implements Runnable {
    public final int mode;
    public final OrdersActivity activity;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                OrdersActivity.scrollToFirstPage(activity);
            }
            default -> {
                OrdersActivity.reloadBoard(activity);
            }
        }
    }

    public OrdersRunnable(final OrdersActivity ordersActivity, final int mode) {
        this.mode = mode;
        activity = ordersActivity;
    }
}

/*
 * Carries an error to one of two OrdersActivity handlers when run: mode 0 passes it to
 * showActionError, and any other mode passes it to onLoadError.
 */
package ru.dorrefen.eda.operator;

public final class OrdersErrorRunnable implements Runnable {
    public final int mode;
    public final OrdersActivity activity;
    public final Throwable e;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> OrdersActivity.showActionError(activity, e);
            default -> OrdersActivity.onLoadError(activity, e);
        }
    }

    public OrdersErrorRunnable(final OrdersActivity ordersActivity, final Throwable t, final int mode) {
        this.mode = mode;
        activity = ordersActivity;
        e = t;
    }
}

package ru.dorrefen.eda.operator;

import ru.dorrefen.eda.operator.api.Order;

public final class OrderMapper implements kotlin.jvm.functions.Function1<Object, Object> {
    public final OrdersActivity activity;

    /**
     * order must be an Order. The result is whatever openOrderDetails returns.
     */
    @Override
    public Object invoke(Object order) {
        return OrdersActivity.openOrderDetails(activity, (Order) order);
    }
    
    public OrderMapper(final OrdersActivity activity) {
        this.activity = activity;
    }
}

package ru.dorrefen.eda.operator;

import ru.dorrefen.eda.operator.api.Order;

public final class OrderMapper implements u2.l_2, z1.j_2 {
    public final OrdersActivity activity;

    /**
     * p0 must be an Order. The result is whatever openOrderDetails returns.
     */
    @Override
    public Object b(Object p0) {
        return OrdersActivity.openOrderDetails(activity, (Order) p0);
    }
    
    public OrderMapper(final OrdersActivity activity) {
        this.activity = activity;
    }
}

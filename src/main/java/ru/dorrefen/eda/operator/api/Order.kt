/*
 * Holds one order's data, with amounts and times as preformatted strings, plus items and allowed
 * next statuses. Being Serializable, its nested objects must be serializable too.
 */
package ru.dorrefen.eda.operator.api

import java.io.Serializable

data class Order(
    val id: Long,
    val number: Int,
    val publicNumber: String,
    val restaurant: String,
    val status: String,
    val statusDisplay: String,
    val createdDisplay: String,
    val elapsedMin: Int,
    val customerName: String,
    val customerPhone: String,
    val total: String,
    val paymentMethodDisplay: String,
    val isPaid: Boolean,
    val deliveryType: String,
    val addressText: String,
    val comment: String,
    val subtotal: String,
    val discount: String,
    val pointsUsed: String,
    val deliveryPrice: String,
    val paymentStatusDisplay: String,
    val awaitingPayment: Boolean,
    val addressInfo: OrderAddressInfo?,
    val checkoutFields: List<CheckoutField>,
    val etaMin: Int?,
    val etaMax: Int?,
    val cancelReason: String,
    val items: List<OrderItem>,
    val nextStatuses: List<String>,
) : Serializable {
    /**
     * Falls back to number when publicNumber is empty or whitespace, e.g. "  " with number 42
     * gives "42".
     */
    val displayNumber: String get() = publicNumber.ifBlank { number.toString() }
    /**
     * Only the exact lowercase "done" or "cancelled" count as final; any other status is not.
     */
    val isFinalStatus: Boolean get() = status == "done" || status == "cancelled"
    val isNew: Boolean get() = status == "new"
}

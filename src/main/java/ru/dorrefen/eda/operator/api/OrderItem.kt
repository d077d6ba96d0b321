/*
 * One order line; prices are held as strings, and the class is Serializable.
 */
package ru.dorrefen.eda.operator.api

import java.io.Serializable

/**
 * Only oldPrice is nullable.
 */
data class OrderItem(
    val name: String,
    val qty: Int,
    val unitPrice: String,
    val oldPrice: String?,
    val total: String,
    val optionsText: String,
    val isGift: Boolean
) : Serializable

/*
 * Holds extra address details, carried in Order.addressInfo, which may be null.
 */
package ru.dorrefen.eda.operator.api

import java.io.Serializable

data class OrderAddressInfo(
    val flat: String,
    val entrance: String,
    val floor: String,
    val intercom: String,
    val comment: String,
) : Serializable

/*
 * Immutable value holding a revision, two flags, id and order lists, poll seconds and a nullable
 * subscription.
 */
package ru.dorrefen.eda.operator.api

data class Board(
    val revision: String,
    val changed: Boolean,
    val alarm: Boolean,
    val newIds: List<Long>,
    val orders: List<Order>,
    val pollSeconds: Int,
    val subscription: Subscription?,
)

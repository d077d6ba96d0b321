package ru.dorrefen.eda.operator.api

import java.io.Serializable

/** Подписка и её баннер. */
data class Subscription(
    val plan: String,
    val planCode: String,
    val status: String,
    val isTrial: Boolean,
    val isLifetime: Boolean,
    val isActive: Boolean,
    val daysLeft: Int?,
    val paidUntilLabel: String,
    val ordersBlocked: Boolean,
    val banner: SubBanner?
) : Serializable

package ru.dorrefen.eda.operator.api

import k2.Restaurant

/** Профиль оператора. */
data class Profile(
    val operatorName: String,
    val operatorPhone: String,
    val scope: String,
    val restaurantId: Long?,
    val restaurants: List<Restaurant>,
    val pollSeconds: Int,
    val versionCode: Int,
    val minVersionCode: Int,
    val subscription: Subscription?
)

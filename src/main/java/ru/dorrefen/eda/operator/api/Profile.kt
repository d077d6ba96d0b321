package ru.dorrefen.eda.operator.api

/** Профиль оператора. */
data class Profile(
    val operatorName: String,
    val operatorPhone: String,
    val scope: String,
    val restaurantId: Long?,
    val restaurants: List<Pair<Long, String>>,
    val pollSeconds: Int,
    val versionCode: Int,
    val minVersionCode: Int,
    val subscription: Subscription?
)

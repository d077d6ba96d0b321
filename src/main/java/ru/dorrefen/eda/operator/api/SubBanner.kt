package ru.dorrefen.eda.operator.api

import java.io.Serializable

/** Баннер подписки. */
data class SubBanner(
    val state: String,
    val level: String,
    val title: String,
    val message: String,
    val key: String,
    val repeatAfterDays: Int
) : Serializable

/*
 * Question-and-answer string pair that implements Serializable, so Java serialization can carry
 * it.
 */
package ru.dorrefen.eda.operator.api

import java.io.Serializable

data class CheckoutField(
    val question: String,
    val answer: String,
) : Serializable

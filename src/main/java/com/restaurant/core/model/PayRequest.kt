/*
 * Serializable payment request: method is required, while amount may be omitted and decodes as
 * null.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PayRequest(
    val method: String,
    val amount: Int? = null,
)

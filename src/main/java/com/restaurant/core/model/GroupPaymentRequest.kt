/*
 * Serializable request to pay several orders together with one method string; both fields are
 * required.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupPaymentRequest(
    val orderIds: List<String>,
    val method: String,
)

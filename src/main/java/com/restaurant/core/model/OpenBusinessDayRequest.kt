/*
 * Serializable request holding an opening cash amount, which becomes zero when the field is
 * absent.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenBusinessDayRequest(
    val openingCash: Int = 0,
)

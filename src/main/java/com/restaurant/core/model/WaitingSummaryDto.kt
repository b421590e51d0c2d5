/*
 * Serializable summary holding a single waiting count.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * The count defaults to zero when input omits it.
 */
@Serializable
data class WaitingSummaryDto(
    val waitingCount: Int = 0,
)

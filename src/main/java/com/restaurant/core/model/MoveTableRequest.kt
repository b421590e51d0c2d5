/*
 * Serializable payload carrying only one table identifier string, nothing else.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MoveTableRequest(val tableId: String)

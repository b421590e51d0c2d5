package com.restaurant.core.model

import kotlinx.serialization.Serializable

/** Request: optionGroupIds 배열 */
@Serializable
data class SetOptionGroupsRequest(
    val optionGroupIds: List<String>
)

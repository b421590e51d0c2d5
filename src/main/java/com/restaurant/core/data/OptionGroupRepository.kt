/*
 * Forwards option group and option operations to OptionGroupApi without caching or transformation.
 * Every call returns an OptionGroupDto from the API, including adding, updating or deleting a
 * single option.
 */
package com.restaurant.core.data

import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.CreateOptionRequest
import com.restaurant.core.model.OptionGroupDto
import com.restaurant.core.model.UpdateOptionGroupRequest
import com.restaurant.core.model.UpdateOptionRequest
import com.restaurant.core.network.OptionGroupApi

class OptionGroupRepository(private val api: OptionGroupApi) {
    /**
     * Defaults to including inactive groups, like the menu list.
     */
    suspend fun list(includeInactive: Boolean = true): List<OptionGroupDto> =
        api.list(includeInactive)

    suspend fun create(body: CreateOptionGroupRequest): OptionGroupDto = api.create(body)

    suspend fun update(id: String, body: UpdateOptionGroupRequest): OptionGroupDto =
        api.update(id, body)

    suspend fun delete(id: String): OptionGroupDto = api.delete(id)

    suspend fun addOption(groupId: String, body: CreateOptionRequest): OptionGroupDto =
        api.addOption(groupId, body)

    /**
     * Options are addressed by their own id here, while addOption takes the owning group's id.
     */
    suspend fun updateOption(optionId: String, body: UpdateOptionRequest): OptionGroupDto =
        api.updateOption(optionId, body)

    suspend fun deleteOption(optionId: String): OptionGroupDto = api.deleteOption(optionId)
}

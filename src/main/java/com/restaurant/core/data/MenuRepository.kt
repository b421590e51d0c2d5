/*
 * Reads the menu list through the API with a cache fallback, and forwards menu writes straight to
 * the API. Only list touches the cache; create, update, sold-out, option-group and delete calls
 * return the server's MenuDto and leave the cached list as it was.
 */
package com.restaurant.core.data

import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.SetOptionGroupsRequest
import com.restaurant.core.model.SoldOutRequest
import com.restaurant.core.model.UpdateMenuRequest
import com.restaurant.core.network.MenuApi
import java.io.IOException

class MenuRepository(
    private val api: MenuApi,
    private val cache: CacheStore,
) {
    /**
     * 메뉴판.
     * - 장애(IOException): 캐시가 있다면 캐시로 폴백.
     * - 캐시가 없으면 예외 전파.
     * - 성공 시 전체를 캐시에 저장하고,
     *   요청한 필터([categoryId]/[includeInactive])를 적용해 반환.
     */
    suspend fun list(categoryId: String?, includeInactive: Boolean = true): List<MenuDto> {
        // One key for the whole unfiltered list, so every filter combination shares the same
        // cached entry.
        val key = CacheStore.menusKey(null)
        val menus = try {
            // Always fetches everything, whatever the arguments, so the cached copy stays
            // complete; filtering happens locally below.
            val fresh = api.list(null, true)
            cache.put(key, fresh)
            fresh
        } catch (e: IOException) {
            // Only IOException falls back, and other exceptions propagate. With no cached entry
            // the original error is rethrown.
            cache.get<List<MenuDto>>(key) ?: throw e
        }
        // Example: categoryId "A" with includeInactive false keeps only active items of category
        // A, while null and true return the full list.
        return menus
            .filter { categoryId == null || it.categoryId == categoryId }
            .filter { includeInactive || it.isActive }
    }

    suspend fun create(body: CreateMenuRequest): MenuDto = api.create(body)

    suspend fun update(id: String, body: UpdateMenuRequest): MenuDto = api.update(id, body)

    suspend fun setSoldOut(id: String, soldOut: Boolean): MenuDto =
        api.setSoldOut(id, SoldOutRequest(soldOut))

    suspend fun setOptionGroups(id: String, optionGroupIds: List<String>): MenuDto =
        api.setOptionGroups(id, SetOptionGroupsRequest(optionGroupIds))

    suspend fun delete(id: String): MenuDto = api.delete(id)
}

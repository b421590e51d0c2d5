/*
 * Serves categories network-first. Each successful fetch stores the full list in the cache, and an
 * I/O error falls back to that cached list. Create, update and delete go straight to the API.
 */
package com.restaurant.core.data

import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.model.CategoryDto
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.UpdateCategoryRequest
import com.restaurant.core.network.CategoryApi
import java.io.IOException

class CategoryRepository(private val api: CategoryApi, private val cache: CacheStore) {

    /** Network-first; falls back to the cached category list when offline. */
    suspend fun list(includeInactive: Boolean = true): List<CategoryDto> = try {
        // This always requests inactive categories too, so the cache holds the complete list and
        // the includeInactive filter is applied locally afterwards.
        val list = api.list(true)
        cache.put(CacheStore.KEY_CATEGORIES, list)
        list
    } catch (e: IOException) {
        // A cache miss rethrows the original network error, and failures other than I/O errors are
        // not caught here.
        cache.get<List<CategoryDto>>(CacheStore.KEY_CATEGORIES) ?: throw e
    }.let { if (includeInactive) it else it.filter { c -> c.isActive } }

    suspend fun create(name: String, displayOrder: Int?) =
        api.create(CreateCategoryRequest(name, displayOrder))

    suspend fun update(id: String, body: UpdateCategoryRequest) = api.update(id, body)
    suspend fun delete(id: String) = api.delete(id)
}

/*
 * Stores typed values as JSON in the kvcache table and reads them back, with the companion
 * building the keys. A row whose JSON no longer decodes reads as null, or is skipped in prefix
 * reads, rather than throwing.
 */
package com.restaurant.core.data.local

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 서버 응답 캐시.
 *
 * 키 스킴:
 *  - tables            → "tables" (단일)
 *  - categories        → "categories" (단일)
 *  - 전체 menus         → "menus:all" / 카테고리 필터 → "menus:<categoryId>"
 *  - openOrder(tableId) → "openOrder:<tableId>" (단일)
 */
class CacheStore(@PublishedApi internal val dao: CacheDao) {

    /**
     * ignoreUnknownKeys lets a cached payload with extra fields still decode; explicitNulls =
     * false leaves null properties out when encoding.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    suspend inline fun <reified T> get(key: String): T? {
        val entry = dao.get(key) ?: return null
        return runCatching { json.decodeFromString<T>(entry.json) }.getOrNull()
    }

    suspend inline fun <reified T> put(key: String, value: T) {
        val payload = json.encodeToString(value)
        dao.put(CacheEntry(key, payload, System.currentTimeMillis()))
    }

    suspend inline fun <reified T> getByPrefix(prefix: String): List<T> =
        dao.getByPrefix(prefix).mapNotNull {
            runCatching { json.decodeFromString<T>(it.json) }.getOrNull()
        }

    suspend fun delete(key: String) = dao.delete(key)

    companion object {
        const val KEY_TABLES = "tables"
        const val KEY_CATEGORIES = "categories"
        // A null categoryId maps to the shared key: menusKey(null) gives "menus:all" and
        // menusKey("7") gives "menus:7".
        fun menusKey(categoryId: String?) = "menus:${categoryId ?: "all"}"
        fun openOrderKey(tableId: String) = "openOrder:$tableId"
        const val OPEN_ORDER_PREFIX = "openOrder:"
    }
}

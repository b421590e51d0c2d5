/*
 * Builds the Retrofit instance the API interfaces use. It holds one OkHttp client with timeouts
 * and three interceptors, plus a kotlinx.serialization JSON converter configured once for both
 * requests and responses. The server URL and the token are passed in as functions and handed on to
 * the interceptors.
 */
package com.restaurant.core.network

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object NetworkFactory {
    // Omit null fields and defaults from request bodies; ignore unknown response keys.
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = false
    }

    fun createRetrofit(
        serverUrlProvider: () -> String,
        tokenProvider: () -> String?,
    ): Retrofit {
        // Interceptors run in the order added, so logging sees the request only after both earlier
        // interceptors have run. BASIC logs request and response lines, not headers or bodies. An
        // unreachable server fails after 5 seconds; a stalled reply fails after 15 seconds without
        // data.
        val client = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(ServerUrlInterceptor(serverUrlProvider))
            .addInterceptor(AuthInterceptor(tokenProvider))
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
            .build()

        return Retrofit.Builder()
            .baseUrl("http://10.0.2.2:3000/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }
}

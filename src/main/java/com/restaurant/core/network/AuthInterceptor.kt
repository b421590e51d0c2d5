/*
 * The provider is called on every request, so a new or cleared token takes effect on the next call
 * without rebuilding the client.
 */
package com.restaurant.core.network

import okhttp3.Interceptor
import okhttp3.Response

/** Adds "Authorization: Bearer <token>" when the provider has a token; otherwise sends as is. */
class AuthInterceptor(private val tokenProvider: () -> String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenProvider() ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}

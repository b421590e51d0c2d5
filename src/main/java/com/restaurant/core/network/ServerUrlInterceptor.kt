/*
 * Rewrites each request's URL to the currently configured server before it goes out, and keeps the
 * request's own query.
 */
package com.restaurant.core.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request to the server URL that the provider gives at call time: its scheme, host and
 * port replace Retrofit's placeholder base URL, and its path is put before the request's path.
 */
class ServerUrlInterceptor(private val serverUrlProvider: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val server = serverUrlProvider().toHttpUrl()
        val original = chain.request().url
        // Example: server path "/api/" trims to "/api", and request path "/orders" becomes
        // "/api/orders"; a server with path "/" trims to empty, so the request path is left
        // unchanged.
        val url = original.newBuilder()
            .scheme(server.scheme)
            .host(server.host)
            .port(server.port)
            .encodedPath(server.encodedPath.trimEnd('/') + original.encodedPath)
            .build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}

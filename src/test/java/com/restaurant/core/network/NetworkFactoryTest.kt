/*
 * Checks that createRetrofit reads its URL and token lambdas on every request. It does this by
 * changing two local variables between calls on one AuthApi instance, covering a missing token, a
 * valid token, a wrong path prefix, an unreachable host and a trailing slash.
 */
package com.restaurant.core.network

import com.restaurant.pos.StubServer
import com.restaurant.pos.signupStore
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The interceptors NetworkFactory installs: server URL and bearer token, both read per call. */
@RunWith(RobolectricTestRunner::class)
class NetworkFactoryTest {

    @Test fun eachCallUsesTheProvidersCurrentUrlAndToken() = runBlocking<Unit> {
        // Creates an account whose access token is kept here but not sent until token is assigned
        // below.
        val account = signupStore(login = false)
        var url = StubServer.url
        // Starts null, so the first call goes out without a bearer token.
        var token: String? = null
        val api = NetworkFactory.createRetrofit({ url }, { token }).create(AuthApi::class.java)

        // Reaches the stub (not the placeholder base URL), and without a token the stub refuses.
        assertEquals(401, assertThrows(HttpException::class.java) { runBlocking { api.staff() } }.code())

        token = account.accessToken
        // The new store's staff list has a single member, 대표.
        assertEquals(listOf("대표"), api.staff().map { it.name })

        // The provider's path goes before the request's path: /api/auth/staff is no route of the stub.
        url = StubServer.url + "/api/"
        assertEquals(404, assertThrows(HttpException::class.java) { runBlocking { api.staff() } }.code())

        // An unreachable URL fails with IOException rather than HttpException, because no response
        // comes back.
        url = StubServer.DOWN_URL
        assertThrows(IOException::class.java) { runBlocking { api.staff() } }

        // A trailing slash alone still reaches the staff route.
        url = StubServer.url + "/"
        assertEquals(1, api.staff().size)
    }
}

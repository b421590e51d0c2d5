/*
 * Wraps the auth API for two sign-in flows: staff sign in by user id and PIN, and accounts sign up
 * or sign in by email and password. Each successful result is written to the session manager
 * before the server response is returned unchanged. Logout for either flow only clears local
 * session state.
 */
package com.restaurant.core.data

import com.restaurant.core.model.AccountAuthResponse
import com.restaurant.core.model.AccountLoginRequest
import com.restaurant.core.model.LoginRequest
import com.restaurant.core.model.LoginResponse
import com.restaurant.core.model.SignupRequest
import com.restaurant.core.model.StaffDto
import com.restaurant.core.network.AuthApi

class AuthRepository(private val api: AuthApi, private val session: SessionManager) {
    suspend fun staff(): List<StaffDto> = api.staff()

    suspend fun login(userId: String, pin: String): LoginResponse =
        api.login(LoginRequest(userId, pin)).also {
            // This runs only when the call returns, so a thrown error leaves the stored session
            // untouched.
            session.saveLogin(it.accessToken, it.user.name, it.user.role)
        }

    fun logout() = session.logout()

    // Account auth
    suspend fun signup(email: String, password: String, storeName: String, ownerPin: String): AccountAuthResponse =
        api.signup(SignupRequest(email, password, storeName, ownerPin)).also {
            // The store name is passed as null when the response carries no store.
            session.saveAccountLogin(it.accessToken, it.email, it.store?.name)
        }

    suspend fun accountLogin(email: String, password: String): AccountAuthResponse =
        api.accountLogin(AccountLoginRequest(email, password)).also {
            session.saveAccountLogin(it.accessToken, it.email, it.store?.name)
        }

    fun accountLogout() = session.accountLogout()
}

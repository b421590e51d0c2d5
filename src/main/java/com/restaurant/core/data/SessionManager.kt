package com.restaurant.core.data

import android.content.Context
import android.content.SharedPreferences

/**
 * 매장 직원의 로그인 세션(토큰·이름·역할)을 디바이스에 저장한다.
 *
 * 관리자 포탈(account_token)과는 별개의 키를 쓰므로 두 세션이 동시에 존재할 수 있다.
 * 매장화면에 계정(관리자) 로그인 상태가 저장돼 있어도 [isLoggedIn]은 false 를 반환한다.
 */
class SessionManager(context: Context) {

    /**
     * Store-staff and account sessions share this one private prefs file under separate keys, so
     * each logout must name the keys it clears.
     */
    private val prefs = context.getSharedPreferences("pos_session", Context.MODE_PRIVATE)

    /** 서버 주소 설정. 저장된 값이 없으면 [SERVER_URL]. */
    var serverUrl: String
        get() = prefs.getString(KEY_SERVER_URL, null) ?: SERVER_URL
        set(value) = prefs.edit().putString(KEY_SERVER_URL, value).apply()

    /** 로그인한 매장 직원 토큰. 매장 로그인 전에는 null. */
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        /**
         * The setter is private, so the token changes only through saveLogin and logout. apply()
         * writes to disk later, but later reads see the new value at once.
         */
        private set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /** 관리자(계정) 토큰. 계정 로그인 전에는 null. 매장 토큰과 별도 키. */
    var accountToken: String?
        get() = prefs.getString(KEY_ACCOUNT_TOKEN, null)
        private set(value) = prefs.edit().putString(KEY_ACCOUNT_TOKEN, value).apply()

    var storeName: String?
        get() = prefs.getString(KEY_STORE_NAME, null)
        private set(value) = prefs.edit().putString(KEY_STORE_NAME, value).apply()

    /**
     * This checks only that an account token is stored. No other field is checked.
     */
    val isAccountLoggedIn: Boolean get() = accountToken != null

    /** 관리자 로그인 성공 시 저장. 기존 매장 토큰이 있으면 자동 로그아웃한다. */
    fun saveAccountLogin(token: String, email: String, storeName: String?) {
        // This runs first so a store-staff session never outlives a new account login. The account
        // keys are then overwritten.
        logout() // 기존 매장 토큰 제거
        accountToken = token
        // Passing null to putString removes the stored store name.
        this.storeName = storeName
        prefs.edit().putString(KEY_ACCOUNT_EMAIL, email).apply()
    }

    /** 관리자 로그아웃. 매장 세션과 계정 토큰, 매장 이름을 함께 제거한다. */
    fun accountLogout() {
        // This clears the store-staff keys first. The remembered email and password settings are
        // kept.
        logout()
        prefs.edit().remove(KEY_ACCOUNT_TOKEN).remove(KEY_STORE_NAME).apply()
    }

    // ── 로그인 화면 기능 ──
    var rememberEmail: Boolean
        get() = prefs.getBoolean(KEY_REMEMBER_EMAIL, false)
        set(value) = prefs.edit().putBoolean(KEY_REMEMBER_EMAIL, value).apply()

    var rememberPassword: Boolean
        get() = prefs.getBoolean(KEY_REMEMBER_PASSWORD, false)
        set(value) = prefs.edit().putBoolean(KEY_REMEMBER_PASSWORD, value).apply()

    var savedEmail: String?
        get() = prefs.getString(KEY_SAVED_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_SAVED_EMAIL, value).apply()

    var savedPassword: String?
        get() = prefs.getString(KEY_SAVED_PASSWORD, null)
        set(value) = prefs.edit().putString(KEY_SAVED_PASSWORD, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_USER_NAME, null)
        private set(value) = prefs.edit().putString(KEY_USER_NAME, value).apply()

    var userRole: String?
        get() = prefs.getString(KEY_USER_ROLE, null)
        private set(value) = prefs.edit().putString(KEY_USER_ROLE, value).apply()

    /** 매장 직원 로그인 여부. 계정(관리자) 로그인과는 무관하다. */
    val isLoggedIn: Boolean get() = token != null

    /**
     * These are three separate apply() commits, not one atomic write. The account token is not
     * touched.
     */
    fun saveLogin(token: String, name: String, role: String) {
        this.token = token
        this.userName = name
        this.userRole = role
    }

    fun logout() {
        // Only store-staff keys are removed. The account token, store name and login-screen values
        // stay.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER_NAME).remove(KEY_USER_ROLE).apply()
    }

    companion object {
        const val SERVER_URL = "https://api.service.example"

        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_TOKEN = "token"
        private const val KEY_ACCOUNT_TOKEN = "account_token"
        private const val KEY_STORE_NAME = "store_name"
        private const val KEY_ACCOUNT_EMAIL = "account_email"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_ROLE = "user_role"
        private const val KEY_REMEMBER_EMAIL = "remember_email"
        private const val KEY_REMEMBER_PASSWORD = "remember_password"
        private const val KEY_SAVED_EMAIL = "saved_email"
        private const val KEY_SAVED_PASSWORD = "saved_password"
    }
}

/*
 * Holds the setup the app tests share. It provides one node stub server per test JVM, API clients
 * against it, and stores created through its API with their sessions saved as the app saves them.
 * It also tracks app launches, which the compose rule closes after each test. The helpers build on
 * one another: openStore uses staffLogin, which uses signupStore, and launchIntoStore uses
 * launchApp.
 */
package com.restaurant.pos

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.restaurant.core.data.SessionManager
import com.restaurant.core.model.AccountAuthResponse
import com.restaurant.core.model.LoginResponse
import com.restaurant.core.model.LoginRequest
import com.restaurant.core.model.SignupRequest
import com.restaurant.core.model.OpenBusinessDayRequest
import com.restaurant.core.network.AuthApi
import com.restaurant.core.network.BusinessDayApi
import com.restaurant.core.network.NetworkFactory
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The stub server (stubs/server.js), started once for the test JVM on a free port. */
object StubServer {
    val url: String by lazy {
        // PORT 0 lets the OS pick a free port. The server's first output line carries it after
        // "listening ", and reading that line blocks until the server is up.
        val process = ProcessBuilder("node", "stubs/server.js").apply { environment()["PORT"] = "0" }.start()
        // The hook stops the node process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().substringAfter("listening ").trim()
    }

    /** An address where nothing listens: the app pointed at it sees the server as down. */
    const val DOWN_URL = "http://127.0.0.1:9"

    /**
     * Builds a new Retrofit client on each call, given the server URL and the token as suppliers.
     */
    fun <T : Any> api(type: Class<T>, token: String? = null): T =
        NetworkFactory.createRetrofit({ url }, { token }).create(type)
}

val context: Context get() = ApplicationProvider.getApplicationContext()
/**
 * Each read creates a new SessionManager over the application context.
 */
val session get() = SessionManager(context)

/** A new store on the stub (owner PIN 1234), with the account session saved as the app does. */
fun signupStore(login: Boolean = true): AccountAuthResponse = runBlocking {
    // A random address makes every call sign up a separate store.
    val email = "owner-${UUID.randomUUID()}@test.kr"
    val api = StubServer.api(AuthApi::class.java)
    api.signup(SignupRequest(email, "password1", "테스트 매장", "1234")).also {
        // With login false the account is created but no session is saved, so the app starts at
        // account login.
        if (login) session.saveAccountLogin(it.accessToken, it.email, it.store?.name)
    }
}

/** Logs the store's owner in as the staff login screen does. */
fun staffLogin(account: AccountAuthResponse): LoginResponse = runBlocking {
    val api = StubServer.api(AuthApi::class.java, account.accessToken)
    // The first staff member of a new store is taken as its owner, whose PIN was set at signup.
    val owner = api.staff().first()
    api.login(LoginRequest(owner.id, "1234")).also { session.saveLogin(it.accessToken, it.user.name, it.user.role) }
}

/** A store with its owner logged in and the business day open, where the store screens start. */
fun openStore(): LoginResponse = staffLogin(signupStore()).also {
    // Opens the business day with the new staff login's token.
    runBlocking { StubServer.api(BusinessDayApi::class.java, it.accessToken).open(OpenBusinessDayRequest(0)) }
}

private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Starts MainActivity against the stub server, as the launcher would. */
fun launchApp(): ActivityScenario<MainActivity> {
    // The URL is saved before launch so that the app reads the server address when it starts.
    session.serverUrl = StubServer.url
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}

/** MainActivity → gate "매장 입장" → store; waits until the table canvas is shown. */
fun launchIntoStore(compose: ComposeTestRule) {
    launchApp()
    compose.waitForText("매장 입장")
    compose.onNodeWithText("매장 입장").performClick()
    compose.waitForText("단체결제")
}

/**
 * The tests' compose rule. It also closes the activities that launchApp() started, so that no
 * view model of one test goes on answering the stub's socket events in the next.
 */
fun appComposeRule(): ComposeTestRule = createEmptyComposeRule().let { rule ->
    object : ComposeTestRule by rule {
        override fun apply(base: Statement, description: Description): Statement = rule.apply(
            object : Statement() {
                override fun evaluate() = try {
                    base.evaluate()
                } finally {
                    // Closing in finally runs even when the test fails, so no activity outlives
                    // its test.
                    launched.forEach { it.close() }
                    launched.clear()
                }
            },
            description,
        )
    }
}

/**
 * Waits up to 20 s by default for any node with the text; waitUntil throws if none ever appears.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

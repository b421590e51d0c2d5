/*
 * Drives the account screen through Compose UI tests against the stub server. The tests cover a
 * login that remembers credentials across an app relaunch, the login error messages, and the order
 * in which the sign-up form validates. Each test makes a store with signupStore(login = false), so
 * the app opens on 계정 로그인. Session flags are then checked after the key steps.
 */
package com.restaurant.pos

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Account login and store sign-up on the account screen. */
@RunWith(RobolectricTestRunner::class)
class AccountAuthTest {
    @get:Rule val compose = appComposeRule()

    /**
     * performTextReplacement clears the field first, so typing into the same label twice replaces
     * the text instead of appending.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)

    /**
     * Clicks the node labelled button, then waits for text, matched whole or, with substring, as
     * part of a node's text.
     */
    private fun pressAndSee(button: String, text: String, substring: Boolean = false) {
        compose.onNodeWithText(button).performClick()
        compose.waitForText(text, substring)
    }

    @Test fun loginRemembersEmailAndPasswordAcrossRelaunch() {
        val email = signupStore(login = false).email
        val app = launchApp()
        compose.waitForText("계정 로그인")
        type("이메일", email)
        type("비밀번호", "password1")
        // Both boxes are ticked, so after the relaunch below the login works without retyping.
        compose.onNodeWithText("이메일 저장").performClick()
        compose.onNodeWithText("비밀번호 저장").performClick()
        pressAndSee("로그인", "대표")
        assertTrue(session.isAccountLoggedIn)

        // Back from the staff login logs the account out.
        compose.onNodeWithContentDescription("뒤로").performClick()
        compose.waitForText("계정 로그인")
        assertFalse(session.isAccountLoggedIn)

        app.close()
        launchApp()
        // The saved email shows as field text after relaunch. Pressing 로그인 without typing works
        // only because the password was saved as well.
        compose.waitForText(email)
        pressAndSee("로그인", "직원 로그인")
    }

    @Test fun loginErrors() {
        val email = signupStore(login = false).email
        launchApp()
        // An empty form and then an email without a password both give the same message.
        pressAndSee("로그인", "이메일과 비밀번호를 입력하세요.")
        type("이메일", email)
        pressAndSee("로그인", "이메일과 비밀번호를 입력하세요.")
        type("비밀번호", "wrong-password")
        // The server's reason follows the 로그인 실패: prefix, so only the prefix is matched.
        pressAndSee("로그인", "로그인 실패:", substring = true)
        assertFalse(session.isAccountLoggedIn)
    }

    @Test fun signupValidatesInOrderThenLogsIn() {
        val taken = signupStore(login = false).email
        launchApp()
        pressAndSee("회원가입", "매장 가입")
        // Each press shows only the first failing rule, in this order: email, password length,
        // confirmation, store name, PIN.
        pressAndSee("가입하기", "이메일을 입력하세요.")
        type("이메일", taken)
        // The taken email passes the local checks; only the server rejects it later.
        type("비밀번호", "short")
        pressAndSee("가입하기", "비밀번호는 8자 이상이어야 합니다.")
        type("비밀번호", "password1")
        type("비밀번호 확인", "password2")
        pressAndSee("가입하기", "비밀번호가 일치하지 않습니다.")
        type("비밀번호 확인", "password1")
        pressAndSee("가입하기", "매장 이름을 입력하세요.")
        type("매장 이름", "새 매장")
        // performTextInput appends, so once 4 is added below the PIN reads 1234, a valid
        // four-digit PIN.
        compose.onNodeWithText("관리자 PIN").performTextInput("123")
        pressAndSee("가입하기", "관리자 PIN은 숫자 4~6자리입니다.")
        // Only the current error is shown; the earlier store-name message has gone.
        compose.onNodeWithText("매장 이름을 입력하세요.").assertDoesNotExist()
        compose.onNodeWithText("관리자 PIN").performTextInput("4")
        pressAndSee("가입하기", "가입 실패:", substring = true)
        assertFalse(session.isAccountLoggedIn)

        // A fresh email lets the same filled form pass the server's check.
        type("이메일", "new-$taken")
        pressAndSee("가입하기", "대표")
        assertTrue(session.isAccountLoggedIn)
        compose.waitForText("직원 로그인")
    }
}

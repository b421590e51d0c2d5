/*
 * Drives the staff login screen of a freshly signed-up store: the owner is picked from the staff
 * list, a PIN is entered and the user logs in. A short PIN is rejected on the screen and a wrong
 * one by the server. After the failure the field is empty, no session is saved, and the right PIN
 * still works.
 */
package com.restaurant.pos

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The owner picked from the staff list logs in with a PIN. */
@RunWith(RobolectricTestRunner::class)
class StaffLoginTest {
    @get:Rule val compose = appComposeRule()

    /**
     * performTextInput appends to what the field already holds, so a later call adds to the
     * earlier digits.
     */
    private fun enterPin(pin: String) = compose.onNodeWithText("PIN").performTextInput(pin)

    @Test fun ownerLogsInWithPin() {
        signupStore()
        launchApp()
        compose.waitForText("대표")
        compose.onNodeWithText("대표").performClick()
        enterPin("1234")
        compose.onNodeWithText("로그인").performClick()
        compose.waitForText("영업 관리")
        compose.waitForText("대표님")
        assertTrue(session.isLoggedIn)
    }

    @Test fun shortAndWrongPinErrors() {
        signupStore()
        launchApp()
        compose.waitForText("대표")
        compose.onNodeWithText("대표").performClick()
        enterPin("123")
        compose.onNodeWithText("로그인").performClick()
        compose.waitForText("PIN은 4자리 이상 입력하세요.")

        enterPin("9") // "1239": not the owner's PIN
        compose.onNodeWithText("로그인").performClick()
        compose.waitForText("로그인 실패: PIN을 확인하세요.", substring = true)
        val pin = compose.onNodeWithText("PIN").fetchSemanticsNode().config[SemanticsProperties.EditableText]
        // The failed attempt clears the field, which is why the later full PIN is not appended to
        // 1239.
        assertEquals("", pin.text)
        assertFalse(session.isLoggedIn)

        enterPin("1234")
        compose.onNodeWithText("로그인").performClick()
        compose.waitForText("영업 관리")
    }
}

/*
 * Checks which screen the app opens on for each saved state. With no session it shows the account
 * login, with an account session alone the staff list, and with a staff session the gate.
 */
package com.restaurant.pos

import com.restaurant.core.data.local.PosDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first screen follows the saved sessions. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = appComposeRule()

    @Test fun noAccountStartsAtAccountLogin() {
        launchApp()
        compose.waitForText("이메일")
    }

    @Test fun accountOnlyStartsAtStaffLogin() {
        signupStore()
        launchApp()
        compose.waitForText("직원 로그인")
        compose.waitForText("대표")
    }

    @Test fun staffSessionStartsAtGate() {
        staffLogin(signupStore())
        // The database an earlier version left (schema 4) is made anew instead of stopping the start.
        context.openOrCreateDatabase("pos.db", 0, null).use { it.version = 4 }
        launchApp()
        compose.waitForText("영업 관리")
        // No business day was opened in this test, so the gate shows 개점 전.
        compose.waitForText("개점 전")
        // The recreated database starts with an empty outbox.
        assertEquals(emptyList<Any>(), runBlocking { PosDatabase.create(context).outboxDao().allOrdered() })
    }
}

package com.restaurant.pos

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J26: the settings screen, from the store's manager menu, shows the server URL in use. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = appComposeRule()

    @Test fun showsServerUrl() {
        openStore()
        launchApp()
        compose.waitForText("매장 입장")
        compose.onNodeWithText("매장 입장").performClick()
        compose.waitForText("매장")
        compose.onNodeWithContentDescription("관리 메뉴").performClick()
        compose.waitForText("설정")
        compose.onNodeWithText("설정").performClick()
        compose.waitForText("서버 주소")
        compose.waitForText(StubServer.url)
    }
}

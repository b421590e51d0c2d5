/*
 * Shared base for Compose tests of the manager screens; subclasses such as HistoryTest inherit the
 * Robolectric runner and the compose rule. open walks from launch to a named screen. tap, tapIcon,
 * see and gone wait for nodes before acting or asserting, while absent checks at once. menus and
 * order seed data on the stub server with a given token.
 */
package com.restaurant.pos

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OrderApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the manager-screen tests: the screens a manager opens from the store's manager menu. */
@RunWith(RobolectricTestRunner::class)
abstract class ManagerScreens {
    /**
     * Declared here so every subclass gets the same rule.
     */
    @get:Rule val compose = appComposeRule()

    /** gate → "매장 입장" → store → manager menu ("관리 메뉴") → [label]. */
    fun open(label: String) {
        launchApp()
        tap("매장 입장")
        tapIcon("관리 메뉴")
        tap(label)
        compose.waitForText(label) // the screen's title
    }

    /**
     * Waits for at least one node with the text, then clicks the index-th one in the order the
     * semantics tree returns them.
     */
    fun tap(text: String, index: Int = 0) {
        compose.waitForText(text)
        compose.onAllNodesWithText(text)[index].performClick()
    }

    fun tapIcon(description: String, index: Int = 0) {
        // Waits until more than index nodes carry the description, so the index exists before the
        // click.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size > index }
        compose.onAllNodesWithContentDescription(description)[index].performClick()
    }

    fun type(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)

    fun see(vararg texts: String, substring: Boolean = false) = texts.forEach { compose.waitForText(it, substring) }

    /**
     * Waits up to 10 seconds until no node carries the text.
     */
    fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Checks at once without waiting, so call it after something has shown the screen has settled;
     * each text doubles as its failure message.
     */
    fun absent(vararg texts: String) =
        texts.forEach { assertEquals(it, 0, compose.onAllNodesWithText(it).fetchSemanticsNodes().size) }

    /** Menus (name to price) in one new category, made through the API. */
    fun menus(token: String, vararg menus: Pair<String, Int>): List<MenuDto> = runBlocking {
        // Every call creates a new 식사 category, so two calls give two categories with that name.
        val category = StubServer.api(CategoryApi::class.java, token).create(CreateCategoryRequest("식사"))
        val api = StubServer.api(MenuApi::class.java, token)
        menus.map { (name, price) -> api.create(CreateMenuRequest(category.id, name, price)) }
    }

    /** An order of one of each menu, on a table or (tableId null) to take out, made through the API. */
    fun order(token: String, tableId: String?, vararg menus: MenuDto): OrderDto = runBlocking {
        // One of each menu at quantity 1; returns the server's order.
        StubServer.api(OrderApi::class.java, token)
            .create(CreateOrderRequest(tableId = tableId, items = menus.map { CreateOrderItemRequest(it.id, 1) }))
    }
}

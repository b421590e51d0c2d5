/*
 * Drives the manager's menu screen through the UI, then reads the stub server back to confirm what
 * each tap stored. The first test seeds an option group and one table over the API. It then
 * creates, renames, hides and edits categories and menus on screen, checks the server's state, and
 * finally checks the order screen of table 1. The second test seeds a hidden option group linked
 * to a menu and checks that an edit keeps that link. Toggles and icons are picked by index in
 * screen order, so adding or reordering controls shifts every index used here.
 */
package com.restaurant.pos

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.SetOptionGroupsRequest
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.model.UpdateOptionGroupRequest
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OptionGroupApi
import com.restaurant.core.network.TableApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Categories and menus managed from the manager menu; the order screen follows. */
class MenuManageTest : ManagerScreens() {
    /**
     * Counts only toggleable nodes inside an open dialog, in screen order, so list-row switches
     * such as the sold-out switch never shift the index.
     */
    private fun checkbox(n: Int) = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[n].performClick()

    /**
     * Keyed by menu name, so the tests need unique names; with duplicates, associateBy keeps only
     * the last menu.
     */
    private fun menusOnServer(token: String) =
        runBlocking { StubServer.api(MenuApi::class.java, token).list(null, true) }.associateBy { it.name }

    @Test fun categoriesAndMenusAreManagedAndTheOrderScreenFollows() {
        val token = openStore().accessToken
        runBlocking {
            StubServer.api(OptionGroupApi::class.java, token).create(CreateOptionGroupRequest("사이즈"))
            StubServer.api(TableApi::class.java, token).setup(SetupTablesRequest(1, 1))
        }
        open("메뉴 관리")
        for (name in listOf("식사", "음료")) {
            tapIcon("카테고리 추가")
            type("이름", name)
            tap("저장")
            see(name)
        }
        // Index 0 is the first category's edit icon, so 식사 becomes 면류; the 면류 메뉴 header shows the
        // renamed category stays selected.
        tapIcon("수정", 0)
        type("이름", "면류")
        tap("저장")
        see("면류 메뉴")
        // Index 1 is 음료's delete icon and the second tap confirms; afterwards the category is
        // still listed, marked hidden, and the server later reports it inactive.
        tapIcon("삭제", 1)
        tap("삭제")
        see("순서 1 · 숨김")

        for ((name, price) in listOf("라면" to "5000", "김밥" to "3000")) {
            tap("메뉴 추가")
            type("이름", name)
            type("가격", price)
            if (name == "라면") checkbox(1) // [추천, 사이즈]
            tap("저장")
            see(name)
        }
        see("옵션: 사이즈")
        tapIcon("수정", 2) // after the two categories' buttons: 라면 [2], 김밥 [3]
        type("가격", "6000")
        checkbox(2) // [추천, 판매(활성), 사이즈]
        tap("저장")
        see("6,000원")
        // Unticking the group drops 라면's only option link, which the server check below sees as
        // zero option groups.
        gone("옵션: 사이즈")
        compose.onAllNodes(isToggleable())[0].performClick() // 라면's 품절 switch
        tapIcon("삭제", 3)
        tap("삭제")

        // The sold-out switch and the delete may reach the server after the screen has moved on,
        // so this polls for up to ten seconds until one menu is sold out and one is inactive; a
        // delete shows up here as deactivation.
        compose.waitUntil(10_000) { menusOnServer(token).values.let { m -> m.any { it.isSoldOut } && m.any { !it.isActive } } }
        val ramen = menusOnServer(token).getValue("라면")
        // Packs three values into one assertion: 6000 from the edit, 0 links after unticking, and
        // true from the switch.
        assertEquals(listOf(6000, 0, true), listOf(ramen.price, ramen.optionGroups.size, ramen.isSoldOut))
        assertEquals(false, menusOnServer(token).getValue("김밥").isActive)
        val categories = runBlocking { StubServer.api(CategoryApi::class.java, token).list(true) }
        assertEquals(listOf("면류" to true, "음료" to false), categories.map { it.name to it.isActive })

        tapIcon("뒤로")
        // Table 1 is the single table from the setup; its order screen must show 라면 marked sold
        // out and leave out both the inactive 김밥 and the hidden 음료.
        tap("1")
        see("라면", "품절")
        absent("김밥", "음료")
    }

    /** The screen opens on the first active category; an edit keeps links to hidden option groups; a price is required. */
    @Test fun menuEditRules() {
        val token = openStore().accessToken
        runBlocking {
            val categories = StubServer.api(CategoryApi::class.java, token)
            // Creating and deleting 휴무 at once leaves an inactive category ahead of 식사, so the
            // screen opening on 식사 shows that it picks the first active one.
            categories.delete(categories.create(CreateCategoryRequest("휴무")).id)
            val category = categories.create(CreateCategoryRequest("식사"))
            val groups = StubServer.api(OptionGroupApi::class.java, token)
            val group = groups.create(CreateOptionGroupRequest("포장용기"))
            // The group is hidden before it is linked, so the edit dialog offers no groups to tick
            // while the menu still carries the link.
            groups.update(group.id, UpdateOptionGroupRequest(isActive = false))
            val api = StubServer.api(MenuApi::class.java, token)
            api.setOptionGroups(api.create(CreateMenuRequest(category.id, "라면", 5000)).id, SetOptionGroupsRequest(listOf(group.id)))
        }
        open("메뉴 관리")
        see("식사 메뉴", "옵션: 포장용기")
        tapIcon("수정", 2)
        see("등록된 옵션 그룹이 없습니다.")
        // With the price cleared, 저장 must be disabled, so a menu can't be saved without a price.
        type("가격", "")
        compose.onNodeWithText("저장").assertIsNotEnabled()
        type("가격", "7000")
        tap("저장")
        see("7,000원")
        // Saving the new price must leave the hidden group linked, although the dialog never
        // showed it.
        assertEquals(listOf("포장용기"), menusOnServer(token).getValue("라면").optionGroups.map { it.optionGroup.name })
    }
}

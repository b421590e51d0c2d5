/*
 * Manages option groups from the manager screen and checks the stub server after each stage. The
 * first test walks one group through creation, adding and deleting options, renaming, a change of
 * bounds, and deletion. The second test seeds two groups over the API and checks that invalid
 * select bounds disable saving. It then hides one group and deletes the other on the server while
 * it is still shown, so adding an option to it fails with a message that names the action.
 */
package com.restaurant.pos

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.network.OptionGroupApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Option groups and their options managed from the manager menu. */
class OptionGroupTest : ManagerScreens() {
    /**
     * Only toggles inside the open dialog count, in screen order, so index 0 and 1 refer to the
     * group dialog's checkboxes.
     */
    private fun checkbox(n: Int) = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[n].performClick()

    /**
     * The exact empty-list text, checked before the first group is added and again after the last
     * one is deleted.
     */
    private val empty = "등록된 옵션 그룹이 없습니다. [그룹 추가]로 등록하세요."

    @Test fun groupsAndOptionsAreManaged() {
        val api = StubServer.api(OptionGroupApi::class.java, openStore().accessToken)
        open("옵션 그룹")
        see(empty)
        tap("그룹 추가")
        type("이름", "맵기")
        checkbox(0) // 필수
        type("최소 선택", "1")
        tap("저장")
        see("필수 · 최소 1 · 최대 1")
        // An empty extra price is accepted for 보통 and shows as +0원.
        for ((name, price) in listOf("보통" to "", "매운맛" to "500")) {
            tap("옵션 추가")
            type("이름", name)
            type("추가 가격", price)
            tap("저장")
            see(name)
        }
        see("+0원", "+500원")
        // Deleting option 0 removes 보통, so only 매운맛 at 500 reaches the server check below.
        tapIcon("옵션 삭제", 0)
        gone("보통")
        tapIcon("수정")
        type("이름", "맵기 단계")
        type("최대 선택", "2")
        tap("저장")
        see("필수 · 최소 1 · 최대 2")
        val group = runBlocking { api.list(true) }.single()
        assertEquals("맵기 단계", group.name)
        assertEquals(listOf("매운맛" to 500), group.options.map { it.name to it.extraPrice })

        tapIcon("삭제")
        tap("삭제")
        see(empty)
        assertEquals(0, runBlocking { api.list(true) }.size)
    }

    /** Select bounds (max ≥ 1, min ≤ max) gate saving; hiding marks the group; a failed action names itself. */
    @Test fun groupRules() {
        val api = StubServer.api(OptionGroupApi::class.java, openStore().accessToken)
        // The test relies on 삭제될 그룹 being listed first, so edit index 1 opens 음료 크기 and 옵션 추가
        // index 0 targets the doomed group.
        val doomed = runBlocking { api.create(CreateOptionGroupRequest("삭제될 그룹")).also { api.create(CreateOptionGroupRequest("음료 크기")) } }
        open("옵션 그룹")
        tapIcon("수정", 1)
        type("최대 선택", "0")
        compose.onNodeWithText("저장").assertIsNotEnabled()
        // A minimum of 3 over a maximum of 2 also disables saving; the following minimum of 2
        // equals the maximum, which is allowed.
        type("최소 선택", "3")
        type("최대 선택", "2")
        compose.onNodeWithText("저장").assertIsNotEnabled()
        type("최소 선택", "2")
        checkbox(1) // 사용
        tap("저장")
        see("선택 · 최소 2 · 최대 2 · 숨김")

        // The group is deleted on the server while its row stays on screen, so the next option add
        // fails.
        runBlocking { api.delete(doomed.id) }
        tap("옵션 추가", 0)
        type("이름", "라지")
        tap("저장")
        see("옵션 추가 실패", substring = true)
    }
}

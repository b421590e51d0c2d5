/*
 * Drives the waiting list screen, registering parties both on screen and through the API, and
 * checks every status change against the server. Rows are acted on by index 0, so each step works
 * on the first party still waiting.
 */
package com.restaurant.pos

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.restaurant.core.model.CreateWaitingRequest
import com.restaurant.core.network.WaitingApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The waiting list: register, call, seat, cancel, no-show, finished ones on demand. */
class WaitingTest : ManagerScreens() {
    private fun typePhone(text: String) = compose.onNodeWithText("고객 전화번호 (010-0000-0000)").performTextInput(text)

    @Test fun partiesAreRegisteredCalledAndFinished() {
        val api = StubServer.api(WaitingApi::class.java, openStore().accessToken)
        open("웨이팅")
        see("대기 중인 팀이 없습니다.")
        typePhone("010-1111-2222")
        tap("등록")
        see("대기번호 1번으로 등록되었습니다.")
        runBlocking { api.register(CreateWaitingRequest("010-3333-4444", 4)); api.register(CreateWaitingRequest("010-5555-6666", 3)) }
        tapIcon("새로고침")
        // Parties added through the API show only after a refresh: one from the screen plus two
        // from the API make 3.
        see("대기 3팀")

        tap("부름", 0)
        see("1번 호출 — 문자(대체발송) 발송 완료", "재호출", "문자 ✓")
        tap("입장", 0)
        see("대기 2팀")
        // With 1번 seated, 취소 hits 2번, and 노쇼 then hits 3번, matching the statuses checked below.
        tap("취소", 0)
        see("대기 1팀")
        tap("노쇼")
        see("대기 중인 팀이 없습니다.")

        tap("입장/노쇼/취소 포함")
        see("1번", "2번", "3번", "입장", "취소", "노쇼")
        absent("부름", "재호출")
        val statuses = runBlocking { api.list(includeFinished = true) }.associate { it.phone to it.status }
        assertEquals(mapOf("010-1111-2222" to "SEATED", "010-3333-4444" to "CANCELED", "010-5555-6666" to "NO_SHOW"), statuses)
    }

    /** Registration needs 10 digits (digits and '-' only) and keeps the party at 1 or more; a failed call says so. */
    @Test fun registrationAndCallRules() {
        val api = StubServer.api(WaitingApi::class.java, openStore().accessToken)
        runBlocking { api.register(CreateWaitingRequest("010-9999-0000", 2)) }
        open("웨이팅")
        see("010-9999-0000")
        typePhone("010-12")
        // Letters are dropped, so the field keeps 010-12.
        typePhone("ab")
        see("010-12")
        compose.onNodeWithText("등록").assertIsNotEnabled()
        // Appended to 010-12, this gives 010-1234-5678, which enables 등록.
        typePhone("34-5678")
        repeat(2) { tap("−") }
        see("1명")
        tap("등록")
        // One party was already waiting, so this one gets number 2.
        see("대기번호 2번으로 등록되었습니다.")
        assertEquals(1, runBlocking { api.list() }.last().partySize)

        // With the server unreachable the call fails on screen, and both parties stay WAITING.
        session.serverUrl = StubServer.DOWN_URL
        tap("부름", 0)
        see("호출 실패", substring = true)
        assertEquals(listOf("WAITING", "WAITING"), runBlocking { api.list() }.map { it.status })
    }
}

package com.restaurant.pos.gate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.restaurant.core.data.AuthRepository
import com.restaurant.core.data.SessionManager
import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.sync.SyncManager
import com.restaurant.core.data.sync.SyncState
import com.restaurant.core.model.BusinessCalendarDto
import com.restaurant.core.model.BusinessDayDto
import com.restaurant.core.model.OpenBusinessDayRequest
import com.restaurant.core.network.BusinessDayApi
import com.restaurant.core.network.SocketManager
import com.restaurant.pos.sales.STORE_ZONE

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.LocalDate

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import retrofit2.HttpException

// 영업일 정보 캐시 키
const val CACHE_KEY_BUSINESS_DAY = "businessDay"

/**
 * 영업일 게이트 ViewModel.
 *
 * 현재 영업일 조회와 개점/마감/개점취소/마감취소, 월별 이력 달력을 다룬다.
 * [STORE_ZONE] 기준으로 오늘 날짜를 본다.
 */
@HiltViewModel
class GateViewModel @Inject constructor(
    private val api: BusinessDayApi,
    private val cache: CacheStore,
    private val session: SessionManager,
    private val authRepository: AuthRepository,
    private val socketManager: SocketManager,
    syncManager: SyncManager,
) : ViewModel() {

    /** 동기화 상태. */
    val syncState: StateFlow<SyncState> = syncManager.state

    data class UiState(
        val loading: Boolean = false,
        /** 현재 영업일. null이면 없음. */
        val current: BusinessDayDto? = null,
        // 이력 달력의 표시 연월
        val year: Int = LocalDate.now(STORE_ZONE).year,
        val month: Int = LocalDate.now(STORE_ZONE).monthValue,
        val calendar: BusinessCalendarDto? = null,
        // 개점 입력
        val openingCashInput: String = "0",
        val message: String? = null,
        val sessionExpired: Boolean = false,
    ) {
        val isOpen: Boolean get() = current?.status == "OPEN"
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /**
     * Must stay below _state. Property initializers and init blocks run in source order, and
     * refresh reads _state.
     */
    init {
        refresh()
        // 다른 기기에서 영업일이 바뀌면 실시간 이벤트로 받아 재조회한다.
        socketManager.connect()
        viewModelScope.launch {
            // Collects for the ViewModel's lifetime and stops when viewModelScope is cancelled.
            socketManager.events.collect { event ->
                if (event.name == "businessday.changed") refresh()
            }
        }
    }

    /** OWNER 또는 MANAGER 역할 여부. */
    val isManager: Boolean
        get() = session.userRole == "OWNER" || session.userRole == "MANAGER"

    /** 로그인 사용자 이름. 없으면 빈 문자열. */
    val userName: String get() = session.userName.orEmpty()

    /** 현재 영업일 조회 후 해당 월 달력도 재조회. */
    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            val currentResult = runCatching { api.current().current }
            currentResult.onSuccess { dto ->
                _state.value = _state.value.copy(loading = false, current = dto)
                // 영업 상태 캐시 갱신(서버의 미개점도 반영).
                if (dto?.status == "OPEN") {
                    // Only an OPEN day is cached, stamped with the write time in milliseconds.
                    cache.put(CACHE_KEY_BUSINESS_DAY, dto)
                } else {
                    cache.delete(CACHE_KEY_BUSINESS_DAY)
                }
            }
            // 401로 실패하면 세션 만료로 표시하고 달력은 부르지 않는다.
            // 그 외 실패는 로딩만 끄고 달력 조회는 계속한다.
            currentResult.onFailure { e ->
                val expired = (e as? HttpException)?.code() == 401
                _state.value = _state.value.copy(loading = false, sessionExpired = expired)
                // Leaves the whole launch, so loadCalendar is skipped. A non-401 failure sets
                // sessionExpired back to false, and success leaves it untouched.
                if (expired) return@launch
            }
            loadCalendar()
        }
    }

    private suspend fun loadCalendar() {
        runCatching { api.calendar(_state.value.year, _state.value.month) }
            .onSuccess { cal -> _state.value = _state.value.copy(calendar = cal) }
            .onFailure { e -> _state.value = _state.value.copy(message = "캘린더 불러오기 실패: ${e.message}") }
    }

    /** 이력 달력의 월 이동. */
    fun moveMonth(delta: Int) {
        // plusMonths rolls over the year: month 1 with delta -1 gives month 12 of the previous
        // year.
        val cur = LocalDate.of(_state.value.year, _state.value.month, 1).plusMonths(delta.toLong())
        // Clearing calendar keeps the previous month's days from showing under the new heading.
        _state.value = _state.value.copy(year = cur.year, month = cur.monthValue, calendar = null)
        viewModelScope.launch { loadCalendar() }
    }

    fun updateOpeningCash(value: String) {
        // An empty string passes all {}, so the field can be cleared.
        if (value.all { it.isDigit() } && value.length <= 9) {
            _state.value = _state.value.copy(openingCashInput = value)
        }
    }

    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }

    private fun run(label: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            // A message set inside block survives refresh, because refresh never clears message.
            runCatching { block() }
                .onSuccess { refresh() } // 개점/마감/취소 후 현재 영업일 + 달력 재조회
                .onFailure { e ->
                    _state.value = _state.value.copy(message = "$label 실패: ${e.message}")
                }
        }
    }

    /** 개점 — 입력한 시재금으로 영업일을 연다. */
    fun open() = run("개점") {
        // At most 9 digits always fits in Int (999,999,999 < 2,147,483,647). An empty input
        // becomes 0.
        val cash = _state.value.openingCashInput.toIntOrNull() ?: 0
        api.open(OpenBusinessDayRequest(openingCash = cash))
        _state.value = _state.value.copy(message = "개점되었습니다. 좋은 영업 되세요!")
    }

    /** 마감 — 현재 영업일을 닫는다. */
    fun close() = run("마감") {
        // error() throws, and run catches it and shows "마감 실패: …" instead of calling the API.
        val id = _state.value.current?.id ?: error("개점 중인 영업일이 없습니다")
        api.close(id)
        _state.value = _state.value.copy(message = "마감되었습니다.")
    }

    /** 개점 취소 — 현재 영업일의 개점을 되돌린다. */
    fun cancelOpen() = run("개점취소") {
        val id = _state.value.current?.id ?: error("개점 중인 영업일이 없습니다")
        api.cancelOpen(id)
        _state.value = _state.value.copy(message = "개점이 취소되었습니다.")
    }

    /** 마감 취소 — 오늘 마감된 영업일을 다시 연다. */
    fun reopen() = run("마감취소") {
        // LocalDate.toString gives the yyyy-MM-dd form, which must match businessDate exactly.
        val today = LocalDate.now(STORE_ZONE)
        // Today's month is fetched here, whatever month is on screen: the calendar shown may be
        // another month, or not have reloaded yet after a close a moment ago.
        val target = api.calendar(today.year, today.monthValue).days
            .firstOrNull { it.businessDate == today.toString() && it.status == "CLOSED" }
            ?: error("오늘 마감된 영업일이 없습니다")
        api.reopen(target.id)
        _state.value = _state.value.copy(message = "마감이 취소되었습니다. 영업을 재개합니다.")
    }

    /** 로그아웃 — 소켓을 끊고 로그아웃한다. */
    fun logout() {
        socketManager.disconnect()
        authRepository.logout()
    }

    /** 계정 로그아웃 — 소켓을 끊고 계정에서 로그아웃한다. */
    fun accountLogout() {
        socketManager.disconnect()
        authRepository.accountLogout()
    }
}

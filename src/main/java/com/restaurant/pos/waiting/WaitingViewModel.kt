/*
 * Holds the waiting-list screen state in one StateFlow and keeps it in step with the server.
 * Construction, the finished-entries toggle, each socket "waiting.changed" event and every
 * successful register, call or status action all end in refresh, which reloads the list through
 * the api. Actions go through run, which turns any thrown error into a message. The UI shows that
 * message and clears it with consumeMessage.
 */
package com.restaurant.pos.waiting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.model.CreateWaitingRequest
import com.restaurant.core.model.UpdateWaitingStatusRequest
import com.restaurant.core.model.WaitingDto
import com.restaurant.core.network.SocketManager
import com.restaurant.core.network.WaitingApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class WaitingViewModel @Inject constructor(
    private val api: WaitingApi,
    socketManager: SocketManager,
) : ViewModel() {

    /**
     * waitingCount counts only WAITING and CALLED entries, so with includeFinished on, finished
     * teams appear in the list but not in the count.
     */
    data class UiState(
        val loading: Boolean = false,
        val waitings: List<WaitingDto> = emptyList(),
        /** 종료된 웨이팅 표시 여부. 기본은 진행 중만. */
        val includeFinished: Boolean = false,
        val message: String? = null,
    ) {
        /** 현재 줄 서 있는 팀 수. */
        val waitingCount: Int get() = waitings.count { it.status == "WAITING" || it.status == "CALLED" }
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /** Counts refreshes, so that only the latest one fills the list. */
    private var refreshes = 0

    /**
     * The first load starts on construction. The socket collector lives as long as viewModelScope
     * and re-fetches on each "waiting.changed" event, ignoring events with other names.
     */
    init {
        refresh()
        viewModelScope.launch {
            socketManager.events.collect { ev ->
                if (ev.name == "waiting.changed") refresh()
            }
        }
    }

    fun toggleIncludeFinished() {
        _state.value = _state.value.copy(includeFinished = !_state.value.includeFinished)
        refresh()
    }

    fun refresh() {
        // Each call takes a ticket. If call A (mine=1) and call B (mine=2) overlap and A answers
        // last, refreshes is already 2, so A's list is dropped and B's list stays.
        val mine = ++refreshes
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            runCatching { api.list(includeFinished = _state.value.includeFinished) }
                .onSuccess { list ->
                    // 더 늦게 시작한 조회가 있으면 결과를 버린다: 그 조회가 목록을 채운다.
                    if (mine == refreshes) _state.value = _state.value.copy(loading = false, waitings = list)
                }
                .onFailure { t ->
                    _state.value = _state.value.copy(loading = false, message = "불러오기 실패: ${t.message}")
                }
        }
    }

    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }

    /**
     * Refresh runs only after the block succeeds, so a failed action leaves the list unchanged and
     * only sets the "<label> 실패" message.
     */
    private fun run(errorLabel: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            runCatching { block() }
                .onSuccess { refresh() }
                .onFailure { t -> _state.value = _state.value.copy(message = "$errorLabel 실패: ${t.message}") }
        }
    }

    fun register(phone: String, partySize: Int) {
        run("웨이팅 등록") {
            val w = api.register(CreateWaitingRequest(phone = phone, partySize = partySize))
            _state.value = _state.value.copy(message = "대기번호 ${w.waitingNumber}번으로 등록되었습니다.")
        }
    }

    fun call(waiting: WaitingDto) {
        run("호출") {
            val res = api.call(waiting.id)
            val last = res.notifications.lastOrNull()
            // The outcome comes from the last notification alone. Any channel other than "SMS",
            // including an empty list, is reported as 알림톡, and any status but SUCCESS reads as a
            // failed send.
            val ch = when (last?.channel) {
                "SMS" -> "문자(대체발송)"
                else -> "알림톡"
            }
            val ok = last?.status == "SUCCESS"
            _state.value = _state.value.copy(
                message = "${res.waitingNumber}번 호출 — $ch ${if (ok) "발송 완료" else "발송 실패"}",
            )
        }
    }

    fun setStatus(waiting: WaitingDto, status: String) {
        run("상태 변경") { api.setStatus(waiting.id, UpdateWaitingStatusRequest(status)) }
    }
}

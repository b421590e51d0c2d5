/*
 * Runs a staff login screen: on creation it loads the staff list from AuthRepository, then the
 * user picks a staff member, types a PIN and submits both to AuthRepository.login. All screen data
 * lives in one immutable UiState held in a MutableStateFlow, and each change replaces it with a
 * modified copy that the UI observes through the read-only state. Login does nothing until a staff
 * member is selected.
 */
package com.restaurant.pos.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.AuthRepository
import com.restaurant.core.data.SessionManager
import com.restaurant.core.model.StaffDto
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val session: SessionManager,
) : ViewModel() {

    data class UiState(
        val staff: List<StaffDto> = emptyList(),
        val selectedStaffId: String? = null,
        val pin: String = "",
        val loading: Boolean = false,
        val error: String? = null,
        val loggedIn: Boolean = false,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    init { loadStaff() }

    fun loadStaff() {
        viewModelScope.launch {
            // Clears any earlier error so a retry does not keep showing a stale message while
            // loading.
            _state.value = _state.value.copy(loading = true, error = null)
            runCatching { authRepository.staff() }
                .onSuccess { list ->
                    _state.value = _state.value.copy(staff = list, loading = false)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        loading = false,
                        error = "직원 목록을 불러오지 못했습니다. 서버 연결을 확인한 뒤 새로고침하세요. (${e.message})",
                    )
                }
        }
    }

    fun selectStaff(id: String) {
        // Picking another staff member wipes the typed PIN and error, so a PIN is never carried
        // over to a different person.
        _state.value = _state.value.copy(selectedStaffId = id, pin = "", error = null)
    }

    fun updatePin(pin: String) {
        // An edit that is longer than six characters or holds any non-digit is dropped whole and
        // the previous PIN is kept; e.g. "12a" leaves "12".
        if (pin.length <= 6 && pin.all { it.isDigit() }) {
            _state.value = _state.value.copy(pin = pin)
        }
    }

    /** Logs out the device account through the auth repository. */
    fun accountLogout() {
        authRepository.accountLogout()
    }

    fun login() {
        val current = _state.value
        // With no staff member selected, login returns without setting an error.
        val staffId = current.selectedStaffId ?: return
        // Together with updatePin, this limits submitted PINs to four to six digits.
        if (current.pin.length < 4) {
            _state.value = current.copy(error = "PIN은 4자리 이상 입력하세요.")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Sends the PIN captured when login was called, not any edit typed while the request
            // runs.
            runCatching { authRepository.login(staffId, current.pin) }
                .onSuccess {
                    _state.value = _state.value.copy(loading = false, loggedIn = true)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        loading = false,
                        error = "로그인 실패: PIN을 확인하세요. (${e.message})",
                        pin = "",
                    )
                }
        }
    }
}

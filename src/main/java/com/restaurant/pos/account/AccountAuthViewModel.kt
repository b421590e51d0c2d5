/*
 * Drives an account login and signup screen, holding every form field, the loading flag, the error
 * message and the authenticated flag in one UiState exposed as a StateFlow. Field setters copy the
 * state through update, and most of them also clear any shown error. login and signup validate a
 * snapshot of the state, then call AuthRepository in viewModelScope. Only after a successful call
 * are the remember choices written back to SessionManager, which also seeds the initial state.
 */
package com.restaurant.pos.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.AuthRepository
import com.restaurant.core.data.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AccountAuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val session: SessionManager,
) : ViewModel() {

    data class UiState(
        val email: String = "",
        val password: String = "",
        val rememberEmail: Boolean = false,
        val rememberPassword: Boolean = false,
        val signupMode: Boolean = false,
        val passwordConfirm: String = "",
        val storeName: String = "",
        val ownerPin: String = "",
        val loading: Boolean = false,
        val error: String? = null,
        val authed: Boolean = false,
    )

    /**
     * The saved email and password are prefilled only when their remember flag is set. A null
     * saved value becomes an empty string.
     */
    private val _state = MutableStateFlow(
        UiState(
            email = if (session.rememberEmail) (session.savedEmail ?: "") else "",
            password = if (session.rememberPassword) (session.savedPassword ?: "") else "",
            rememberEmail = session.rememberEmail,
            rememberPassword = session.rememberPassword,
        )
    )
    val state: StateFlow<UiState> = _state

    fun updateEmail(value: String) {
        // The email is trimmed on every edit, so leading and trailing spaces never reach login or
        // signup.
        update { it.copy(email = value.trim(), error = null) }
    }

    fun updatePassword(value: String) {
        update { it.copy(password = value, error = null) }
    }

    fun updatePasswordConfirm(value: String) {
        update { it.copy(passwordConfirm = value, error = null) }
    }

    fun updateStoreName(value: String) {
        update { it.copy(storeName = value, error = null) }
    }

    fun updateOwnerPin(value: String) {
        // Input that is longer than six characters or contains a non-digit is dropped whole, and
        // the previous PIN stays. For example, "12a" leaves "12" in place. Unlike the other
        // setters, this one does not clear the error.
        if (value.length <= 6 && value.all { it.isDigit() }) {
            update { it.copy(ownerPin = value) }
        }
    }

    fun toggleRememberEmail(checked: Boolean) {
        update { it.copy(rememberEmail = checked) }
    }

    fun toggleRememberPassword(checked: Boolean) {
        update { it.copy(rememberPassword = checked) }
    }

    fun setSignupMode(enabled: Boolean) {
        update { it.copy(signupMode = enabled, error = null) }
    }

    fun login() {
        // The request and the persisted choices both use this snapshot, even if the fields change
        // while the call is running.
        val current = _state.value
        if (current.email.isBlank() || current.password.isBlank()) {
            update { it.copy(error = "이메일과 비밀번호를 입력하세요.") }
            return
        }
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            runCatching {
                authRepository.accountLogin(current.email, current.password)
            }.onSuccess {
                // The remember choices are persisted only after a successful login. On failure,
                // the session stays untouched.
                persistRememberChoices(current)
                update { it.copy(loading = false, authed = true) }
            }.onFailure { error ->
                update { it.copy(loading = false, error = "로그인 실패: ${error.message}") }
            }
        }
    }

    fun signup() {
        val current = _state.value
        // The checks run in order, and only the first failure is reported. For example, password
        // "abc" with confirm "xyz" reports the length rule, not the mismatch.
        val validationError = when {
            current.email.isBlank() -> "이메일을 입력하세요."
            current.password.length < 8 -> "비밀번호는 8자 이상이어야 합니다."
            current.password != current.passwordConfirm -> "비밀번호가 일치하지 않습니다."
            current.storeName.isBlank() -> "매장 이름을 입력하세요."
            // Together with the six-digit cap in updateOwnerPin, this limits the PIN to 4–6
            // digits.
            current.ownerPin.length < 4 -> "관리자 PIN은 숫자 4~6자리입니다."
            else -> null
        }
        if (validationError != null) {
            update { it.copy(error = validationError) }
            return
        }
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            runCatching {
                authRepository.signup(
                    email = current.email,
                    password = current.password,
                    storeName = current.storeName.trim(),
                    ownerPin = current.ownerPin,
                )
            }.onSuccess {
                persistRememberChoices(current)
                update { it.copy(loading = false, authed = true) }
            }.onFailure { error ->
                update { it.copy(loading = false, error = "가입 실패: ${error.message}") }
            }
        }
    }

    private fun persistRememberChoices(current: UiState) {
        session.rememberEmail = current.rememberEmail
        session.rememberPassword = current.rememberPassword
        // Clearing a remember flag also sets the saved value to null, so the next launch starts
        // with an empty field.
        session.savedEmail = if (current.rememberEmail) current.email else null
        session.savedPassword = if (current.rememberPassword) current.password else null
    }

    private fun update(block: (UiState) -> UiState) {
        // Every state change goes through this method, which replaces the whole state with the
        // block's result for the current value.
        _state.value = block(_state.value)
    }
}

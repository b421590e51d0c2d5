/*
 * Renders one form for two flows, account login and store signup, chosen by state.signupMode.
 * Every field is controlled: each edit goes to a view model update method and comes back through
 * state. The submit button calls signup() or login() for the current mode. When state.authed
 * becomes true, the screen calls onLoggedIn.
 */
package com.restaurant.pos.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** 계정 로그인 / 매장 가입. 인증되면 onLoggedIn 으로 넘어간다. */
@Composable
fun AccountAuthScreen(
    onLoggedIn: () -> Unit,
    viewModel: AccountAuthViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // Keyed on authed, the effect restarts whenever it changes and calls onLoggedIn on each switch
    // to true, including when the screen opens already authenticated.
    LaunchedEffect(state.authed) { if (state.authed) onLoggedIn() }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A fixed 420dp column scrolls vertically, so the signup fields stay reachable when the
        // keyboard or a short screen leaves too little height.
        Column(
            modifier = Modifier.width(420.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(if (state.signupMode) "매장 가입" else "계정 로그인", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(
                value = state.email,
                onValueChange = viewModel::updateEmail,
                label = { Text("이메일") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = state.password,
                onValueChange = viewModel::updatePassword,
                label = { Text("비밀번호") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            // The confirmation, store name and owner PIN fields exist only in signup mode.
            if (state.signupMode) {
                OutlinedTextField(
                    value = state.passwordConfirm,
                    onValueChange = viewModel::updatePasswordConfirm,
                    label = { Text("비밀번호 확인") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = state.storeName,
                    onValueChange = viewModel::updateStoreName,
                    label = { Text("매장 이름") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // NumberPassword brings up a numeric keypad, and the transformation masks the
                // digits.
                OutlinedTextField(
                    value = state.ownerPin,
                    onValueChange = viewModel::updateOwnerPin,
                    label = { Text("관리자 PIN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Both remember options are shown in both modes.
            Row {
                CheckRow("이메일 저장", state.rememberEmail, viewModel::toggleRememberEmail)
                CheckRow("비밀번호 저장", state.rememberPassword, viewModel::toggleRememberPassword)
            }
            // A null error shows nothing; any text is drawn in the theme's error color.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The mode is read when the button is clicked, so a tap always submits the form
            // currently on screen. Disabling the button while loading keeps a second tap from
            // starting another request before the first one finishes.
            Button(
                onClick = { if (state.signupMode) viewModel.signup() else viewModel.login() },
                enabled = !state.loading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While loading, a small spinner takes the label's place.
                if (state.loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text(if (state.signupMode) "가입하기" else "로그인")
            }
            // Passing the negation of the current mode toggles it; for example, false becomes true
            // and the signup fields appear.
            TextButton(
                onClick = { viewModel.setSignupMode(!state.signupMode) },
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                Text(if (state.signupMode) "로그인으로 돌아가기" else "회원가입")
            }
        }
    }
}

/** 글자까지 눌러서 켜고 끌 수 있는 체크박스. */
@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable on the whole row with Role.Checkbox lets a tap on the label flip the value, and
    // lets accessibility services read the row as one checkbox.
    Row(
        modifier = Modifier.toggleable(value = checked, role = Role.Checkbox, onValueChange = onChange).padding(end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null so the box itself takes no clicks; the row handles them, so one
        // tap is not handled twice.
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label)
    }
}

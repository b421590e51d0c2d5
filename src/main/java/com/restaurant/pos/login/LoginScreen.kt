/*
 * Staff login: lists staff from the view model in an adaptive grid, lets the user pick one and
 * enter a PIN, then calls login(). Selection, PIN, loading and error all live in the view model's
 * state. The screen only forwards taps and edits, and navigates once state.loggedIn turns true.
 */
package com.restaurant.pos.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.pos.store.roleLabel

/** 직원 선택 + PIN 로그인. 뒤로가기는 계정 로그아웃이다. */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // The effect restarts whenever loggedIn changes and navigates on each switch to true.
    LaunchedEffect(state.loggedIn) { if (state.loggedIn) onLoggedIn() }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // accountLogout() runs before onBack, so the view model is called before the screen
            // leaves.
            IconButton(onClick = { viewModel.accountLogout(); onBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "뒤로")
            }
            Text("직원 로그인", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.weight(1f))
            if (state.loading) CircularProgressIndicator()
            // Refresh stays enabled while loading, so loadStaff can be called again during a load.
            IconButton(onClick = viewModel::loadStaff) {
                Icon(Icons.Filled.Refresh, contentDescription = "새로고침")
            }
        }
        // A null error shows nothing; any text is drawn in the theme's error color.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The empty message waits for loading to finish, so an empty list during a load is not
        // reported as no staff.
        if (state.staff.isEmpty() && !state.loading) Text("직원이 없습니다.")
        // Adaptive(160.dp) fits as many columns of at least 160dp as the width allows; for
        // example, 700dp with 8dp spacing gives 4 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by id keeps each card's identity across reloads. The card whose id matches
            // selectedStaffId is tinted with the primary container color.
            items(state.staff, key = { it.id }) { staff ->
                Card(
                    onClick = { viewModel.selectStaff(staff.id) },
                    colors = if (staff.id == state.selectedStaffId) CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                    ) else CardDefaults.cardColors(),
                ) {
                    Column(Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(12.dp)) {
                        Text(staff.name, style = MaterialTheme.typography.titleMedium)
                        Text(roleLabel(staff.role), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        // The PIN field and button sit centered below the grid, which takes the remaining height.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = state.pin,
                    onValueChange = viewModel::updatePin,
                    label = { Text("PIN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.width(240.dp),
                )
                // Login needs a selected staff member and no load in progress. The PIN is not
                // checked here, so an empty PIN can still be submitted.
                Button(
                    onClick = viewModel::login,
                    enabled = !state.loading && state.selectedStaffId != null,
                ) { Text("로그인") }
            }
        }
    }
}

/*
 * Shows the server address from SettingsViewModel.serverUrl inside a QuickScreen titled 설정; the
 * snackbar state that QuickScreen offers goes unused.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** 설정 화면: 사용 중인 서버 주소를 보여 준다. */
@Composable
fun SettingsRoute(onBack: () -> Unit, viewModel: SettingsViewModel = hiltViewModel()) {
    // A viewModel passed by the caller replaces the default hiltViewModel lookup.
    QuickScreen("설정", onBack) {
        Column(Modifier.padding(16.dp)) {
            Text("서버 주소", style = MaterialTheme.typography.titleMedium)
            Text(viewModel.serverUrl, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

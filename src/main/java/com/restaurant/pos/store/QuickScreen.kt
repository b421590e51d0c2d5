/*
 * Wraps a screen body in a Scaffold with a titled top bar, a back arrow that calls onBack, and a
 * snackbar host. The SnackbarHostState is remembered here and handed to the body. The body can
 * therefore show messages in this host without owning one, and the state lasts as long as
 * QuickScreen stays in composition.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** 제목과 뒤로가기가 있는 상단 바, 스낵바를 갖춘 단순 화면 틀. 본문은 스낵바 상태를 받는다. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickScreen(title: String, onBack: () -> Unit, content: @Composable (SnackbarHostState) -> Unit) {
    val snackbarHostState = remember { SnackbarHostState() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "뒤로")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) { content(snackbarHostState) }
    }
}

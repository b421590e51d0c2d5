/*
 * Business-day gate with three areas. The header shows the user, sync status and logout actions.
 * The left card opens, closes or cancels the current business day, and the right side pages
 * through a monthly sales calendar. All data comes from GateViewModel's state plus the sync state.
 * Messages are shown once and then consumed, and an expired session logs out and returns to POS
 * login.
 */
package com.restaurant.pos.gate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.BusinessCalendarDayDto
import com.restaurant.pos.history.formatTime
import java.time.LocalDate

/**
 * 영업일 게이트: 개점/마감/개점 취소/마감 취소, 월별 매출 달력.
 * 영업 중일 때만 매장에 들어갈 수 있다.
 */
@Composable
fun GateScreen(
    onOpenStore: () -> Unit,
    onPosLogout: () -> Unit,
    onAccountLogout: () -> Unit,
    viewModel: GateViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The online flag and outbox count feed the status text in the header.
    val sync by viewModel.syncState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed, and only then is the message
    // consumed. If a new message arrives first, the effect restarts and the old snackbar is
    // cancelled.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }
    // logout() is called before onPosLogout, the same order the logout button uses.
    LaunchedEffect(state.sessionExpired) { if (state.sessionExpired) { viewModel.logout(); onPosLogout() } }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { innerPadding ->
        Column(Modifier.padding(innerPadding).fillMaxSize().padding(16.dp)) {
            // 헤더: 사용자, 동기화 상태, 새로고침, 로그아웃.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("영업 관리", style = MaterialTheme.typography.titleLarge)
                Text("${viewModel.userName}님", style = MaterialTheme.typography.titleMedium)
                // Example: offline with 3 pending entries reads "오프라인 · 미전송 3건"; with 0 pending,
                // only the online word is shown.
                Text(
                    (if (sync.online) "온라인" else "오프라인") + if (sync.pending > 0) " · 미전송 ${sync.pending}건" else "",
                    color = if (sync.online) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
                // The weighted spacer pushes the refresh and logout buttons to the right edge.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = viewModel::refresh) { Icon(Icons.Filled.Refresh, contentDescription = "새로고침") }
                Button(onClick = { viewModel.logout(); onPosLogout() }) { Text("로그아웃") }
                // Each logout calls its view model method first, then the matching navigation
                // callback.
                Button(onClick = { viewModel.accountLogout(); onAccountLogout() }) { Text("계정 로그아웃") }
            }
            if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            // weight(1f) gives this row all the height left under the header and progress bar.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // 좌측: 현재 영업일과 동작.
                Card(Modifier.width(360.dp)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        val current = state.current
                        // The open layout needs both isOpen and a current record. If either is
                        // missing, the closed layout with the opening cash field is shown.
                        if (state.isOpen && current != null) {
                            Text("영업 중 · ${current.businessDate}", style = MaterialTheme.typography.titleMedium)
                            current.openedAt?.let { Text("개점 시각: ${formatTime(it)}") }
                            current.openedByName?.let { Text("개점자: $it") }
                            // %,d groups thousands with the default locale's separator; for
                            // example, 150000 prints as "150,000원" in a comma locale.
                            Text("시재금: %,d원".format(current.openingCash))
                            Button(onClick = onOpenStore, modifier = Modifier.fillMaxWidth()) { Text("매장 입장") }
                            Button(onClick = viewModel::close, modifier = Modifier.fillMaxWidth()) { Text("마감") }
                            Button(onClick = viewModel::cancelOpen, modifier = Modifier.fillMaxWidth()) { Text("개점 취소") }
                        } else {
                            Text("개점 전", style = MaterialTheme.typography.titleMedium)
                            // The cash amount is held as the raw text typed. The number keyboard
                            // only suggests digits and does not block other characters.
                            OutlinedTextField(
                                value = state.openingCashInput,
                                onValueChange = viewModel::updateOpeningCash,
                                label = { Text("시재금") },
                                suffix = { Text("원") },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Button(onClick = viewModel::open, modifier = Modifier.fillMaxWidth()) { Text("개점") }
                            // Reopen appears only in the not-open layout, next to open.
                            Button(onClick = viewModel::reopen, modifier = Modifier.fillMaxWidth()) { Text("마감 취소") }
                        }
                    }
                }
                // 우측: 월별 달력.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // moveMonth takes a signed offset: -1 for the previous month, 1 for the
                        // next.
                        IconButton(onClick = { viewModel.moveMonth(-1) }) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "이전 달")
                        }
                        Text("${state.year}년 ${state.month}월", style = MaterialTheme.typography.titleMedium)
                        IconButton(onClick = { viewModel.moveMonth(1) }) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "다음 달")
                        }
                        Spacer(Modifier.weight(1f))
                        // The month total appears only once a calendar has loaded.
                        state.calendar?.let { Text("월 합계 %,d원".format(it.monthTotal), style = MaterialTheme.typography.titleMedium) }
                    }
                    // Records are grouped by their businessDate text. With no calendar the map is
                    // empty, and the grid shows bare day numbers.
                    MonthGrid(state.year, state.month, state.calendar?.days.orEmpty().groupBy { it.businessDate })
                }
            }
        }
    }
}

/** 일요일부터 시작하는 7열 달력. 영업한 날엔 매출을 표시한다. */
@Composable
private fun MonthGrid(
    year: Int,
    month: Int,
    daysByDate: Map<String, List<BusinessCalendarDayDto>>,
) {
    // LocalDate.of throws DateTimeException unless the month is 1 to 12 and the year is in range,
    // so state must hold a valid month.
    val first = LocalDate.of(year, month, 1)
    // DayOfWeek.value is 1 (Mon)..7 (Sun), so % 7 gives the number of blank cells before the 1st.
    val blanks = first.dayOfWeek.value % 7
    LazyVerticalGrid(
        columns = GridCells.Fixed(7),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The first seven cells are the weekday header row, Sunday first, which matches the blank
        // count.
        items(7) { i -> Text(listOf("일", "월", "화", "수", "목", "금", "토")[i], Modifier.padding(4.dp)) }
        // Example: a month starting on Wednesday gets 3 % 7 = 3 blank cells (Sun, Mon, Tue); a
        // month starting on Sunday gets 7 % 7 = 0.
        items(blanks) { }
        // Cell i is day i + 1. Its key is LocalDate.toString(), ISO yyyy-MM-dd, so only
        // businessDate strings in that form find a match.
        items(first.lengthOfMonth()) { i ->
            val days = daysByDate[first.plusDays(i.toLong()).toString()]
            // A day is highlighted when any of its records has status OPEN.
            Card(
                colors = if (days?.any { it.status == "OPEN" } == true) CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ) else CardDefaults.cardColors(),
            ) {
                Column(Modifier.fillMaxWidth().height(56.dp).padding(4.dp)) {
                    Text("${i + 1}", style = MaterialTheme.typography.labelMedium)
                    if (days != null) {
                        // Several records can share a date, so their sales are summed; for
                        // example, 120000 and 30000 print as 150,000원.
                        Text("%,d원".format(days.sumOf { it.sales }), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

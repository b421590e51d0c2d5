/*
 * Shows the waiting list for one screen: a header with the count of waiting parties and a filter
 * toggle, a form to register a phone number with a party size, and one card per party with
 * actions. Screen data comes from viewModel.state, while the form text and party size are local
 * Compose state. Every button only calls the view model. The view model's message is shown as a
 * snackbar and then cleared with consumeMessage. A single refresh runs on first composition, and
 * later refreshes come from the header button.
 */
package com.restaurant.pos.waiting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.WaitingDto
import java.time.Duration
import java.time.Instant

@Composable
fun WaitingScreen(
    snackbarHostState: SnackbarHostState,
    viewModel: WaitingViewModel = hiltViewModel(),
) {
    // Each new state value recomposes the screen. The state supplies message, waitingCount,
    // includeFinished, loading and waitings.
    val state by viewModel.state.collectAsState()
    // The form fields survive recomposition but reset when the screen leaves composition. The
    // party size starts at 2, and the register button sets it back to 2.
    var phone by remember { mutableStateOf("") }
    var partySize by remember { mutableStateOf(2) }

    // 마지막 동작 결과를 스낵바로.
    LaunchedEffect(state.message) {
        // The effect is keyed on message, so each new non-null message starts it again.
        // showSnackbar suspends until the snackbar is dismissed, so consumeMessage runs only after
        // the user has seen it. If the message changes first, this run is cancelled and the older
        // message is never consumed by it.
        state.message?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            viewModel.consumeMessage()
        }
    }
    // 최초 표시 시 목록을 한 번 로드한다.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
    ) {
        // 헤더: 제목 + 대기팀 + 종료건 포함 토글 + 새로고침을 한 줄로.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("웨이팅", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(8.dp))
            Text(
                "대기 ${state.waitingCount}팀",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
            )
            // The weighted spacer takes the remaining width, pushing the filter chip and the
            // refresh button to the right edge.
            Spacer(Modifier.weight(1f))
            FilterChip(
                selected = state.includeFinished,
                onClick = viewModel::toggleIncludeFinished,
                label = { Text("입장/노쇼/취소 포함") },
            )
            IconButton(onClick = viewModel::refresh) {
                Icon(Icons.Filled.Refresh, contentDescription = "새로고침")
            }
        }

        // 등록 폼: 입력은 전화번호 + 인원.
        Card(Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // An edit is rejected as a whole, and the field keeps its old text, if any
                // character is not a digit or hyphen or the result is longer than 13 characters.
                // "010-1234-5678" is exactly 13 characters and is accepted. Pasting "010 1234
                // 5678" is refused because of the spaces.
                OutlinedTextField(
                    value = phone,
                    onValueChange = { v ->
                        if (v.all { it.isDigit() || it == '-' } && v.length <= 13) phone = v
                    },
                    label = { Text("고객 전화번호 (010-0000-0000)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.weight(1f),
                )
                // 인원 카운터 (1~30명).
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The two buttons keep partySize within 1 to 30. The minus button does nothing
                    // at 1, and the plus button does nothing at 30.
                    OutlinedIconButton(
                        onClick = { if (partySize > 1) partySize -= 1 },
                        modifier = Modifier.size(36.dp),
                    ) { Text("−") }
                    Text(
                        "${partySize}명",
                        modifier = Modifier.padding(horizontal = 10.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    OutlinedIconButton(
                        onClick = { if (partySize < 30) partySize += 1 },
                        modifier = Modifier.size(36.dp),
                    ) { Text("+") }
                }
                // The button is enabled only when at least 10 digits remain after removing
                // hyphens. "010-123-456" has 9 digits and stays disabled, while "010-1234-567" has
                // 10 and is enabled. The form is cleared right after register is called, without
                // waiting for its result.
                Button(
                    onClick = {
                        viewModel.register(phone.trim(), partySize)
                        phone = ""
                        partySize = 2
                    },
                    enabled = phone.replace("-", "").length >= 10,
                ) {
                    Icon(Icons.Filled.Add, null)
                    Spacer(Modifier.width(6.dp))
                    Text("등록")
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Branch order matters here. While loading is true the spinner replaces the list even if
        // it already has items, and the empty message appears only once loading is false.
        when {
            state.loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            state.waitings.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("대기 중인 팀이 없습니다.")
                }
            }
            else -> {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Keying items by id keeps each row's composition tied to the same party when
                    // the list is reordered or refreshed.
                    items(state.waitings, key = { it.id }) { waiting ->
                        WaitingRow(
                            waiting = waiting,
                            onCall = { viewModel.call(waiting) },
                            onSeated = { viewModel.setStatus(waiting, "SEATED") },
                            onCanceled = { viewModel.setStatus(waiting, "CANCELED") },
                            onNoShow = { viewModel.setStatus(waiting, "NO_SHOW") },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun WaitingRow(
    waiting: WaitingDto,
    onCall: () -> Unit,
    onSeated: () -> Unit,
    onCanceled: () -> Unit,
    onNoShow: () -> Unit,
) {
    // Only WAITING and CALLED count as active. Any other status, including unknown ones, shows no
    // action buttons.
    val isActive = waiting.status == "WAITING" || waiting.status == "CALLED"
    Card {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${waiting.waitingNumber}번",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.width(72.dp),
                )
                Column(modifier = Modifier.width(180.dp)) {
                    Text(waiting.phone, style = MaterialTheme.typography.bodyLarge)
                    // A null createdAt becomes an empty string, which fails to parse, so the
                    // elapsed time shows as 0 minutes.
                    Text(
                        "${waiting.partySize}명 · ${waitedMinutes(waiting.createdAt.orEmpty())}분 경과",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The chip only displays status and does nothing on click. Its label colour
                // follows the status, with unlisted statuses falling back to onSurfaceVariant.
                AssistChip(
                    onClick = {},
                    label = { Text(statusLabel(waiting.status)) },
                    colors = AssistChipDefaults.assistChipColors(
                        labelColor = when (waiting.status) {
                            "WAITING" -> MaterialTheme.colorScheme.primary
                            "CALLED" -> MaterialTheme.colorScheme.tertiary
                            "NO_SHOW", "CANCELED" -> MaterialTheme.colorScheme.error
                            else -> MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    ),
                )
                Spacer(Modifier.weight(1f))
                if (isActive) {
                    Button(onClick = onCall) {
                        // The same onCall handler serves both cases, and only the label differs
                        // between WAITING and CALLED.
                        Text(if (waiting.status == "WAITING") "부름" else "재호출")
                    }
                    Spacer(Modifier.width(8.dp))
                    FilledTonalButton(onClick = onSeated) { Text("입장") }
                    Spacer(Modifier.width(8.dp))
                    OutlinedButton(onClick = onCanceled) { Text("취소") }
                    Spacer(Modifier.width(8.dp))
                    OutlinedButton(
                        onClick = onNoShow,
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                    ) { Text("노쇼") }
                }
            }
            // Each notification becomes a channel label plus a result mark, joined by a dot
            // separator. Only channel "KAKAO" gets its own label; every other channel shares the
            // second one. Any status other than "SUCCESS" is shown as a failure.
            if (waiting.notifications.isNotEmpty()) {
                Text(
                    waiting.notifications.joinToString("  ·  ") {
                        val ch = if (it.channel == "KAKAO") "알림톡" else "문자"
                        "$ch ${if (it.status == "SUCCESS") "✓" else "✗ 실패"}"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/** API 상태값을 한글 라벨로. */
internal fun statusLabel(status: String): String = when (status) {
    "WAITING" -> "대기 중"
    "CALLED" -> "호출됨"
    "SEATED" -> "입장"
    "NO_SHOW" -> "노쇼"
    "CANCELED" -> "취소"
    else -> status
}

/** createdAt(ISO-8601) 기준 대기 경과 분. 파싱 실패 시 0. */
private fun waitedMinutes(createdAt: String): Long = try {
    // toMinutes truncates, so 90 seconds shows as 1 minute. A createdAt later than the device
    // clock gives a negative value.
    Duration.between(Instant.parse(createdAt), Instant.now()).toMinutes()
} catch (e: Throwable) {
    // Catching Throwable turns any parse error, including an empty or malformed timestamp, into 0,
    // so the row still renders.
    0
}

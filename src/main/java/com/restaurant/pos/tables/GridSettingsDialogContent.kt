/*
 * Builds the body of a grid-layout settings dialog. Column and row steppers write straight into
 * MutableState that the caller owns, and each recomposition derives a scaled preview and a
 * cell-shape warning from those values and the screen size in dp. The caller owns dismissal,
 * regeneration confirmation and what applying or creating means. This code only reports the chosen
 * rows and cols through its callbacks.
 */
package com.restaurant.pos.tables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

// ----- 배치 설정 모달 -----

@Composable
internal fun GridSettingsDialogContent(
    cols: MutableState<Int>,
    rows: MutableState<Int>,
    nowMillis: Long,
    hasTables: Boolean,
    onDismiss: () -> Unit,
    onApply: (rows: Int, cols: Int) -> Unit,
    onRegenerate: (rows: Int, cols: Int) -> Unit,
    confirmRegenerate: MutableState<Boolean>,
) {
    Column(
        Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("테이블 배치 설정", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))

        // 열 / 행 스텝
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Columns are offered in 1..12 and rows in 1..8; the new value from Stepper goes
            // straight back into the shared state.
            Stepper("열", cols.value, 1..12) { cols.value = it }
            Spacer(Modifier.width(24.dp))
            Stepper("행", rows.value, 1..8) { rows.value = it }
            Spacer(Modifier.weight(1f))
            Text(
                "총 ${rows.value * cols.value}칸",
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Spacer(Modifier.height(12.dp))

        // 레이아웃 미리보기 — 실제 터미널 비율로 표시
        val metrics = LocalConfiguration.current
        // Screen width over screen height in dp, so the preview card takes the terminal's
        // proportions.
        val previewRatio = metrics.screenWidthDp.toFloat() / metrics.screenHeightDp
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Matching height constraints first sizes the card to the height of the weighted Box
            // and takes its width from the ratio, so a wide ratio does not push the card past the
            // available height.
            OutlinedCard(modifier = Modifier.aspectRatio(previewRatio, matchHeightConstraintsFirst = true)) {
                GridPreview(rows = rows, cols = cols, nowMillis = nowMillis)
            }
        }

        // 배치 미리보기 — 예상 셀 크기 / 경고
        val previewCellAspect =
            (metrics.screenWidthDp.toFloat() / cols.value) /
            (metrics.screenHeightDp.toFloat() / rows.value)
        // A cell shorter than 64 dp sets this flag; for example, a 480 dp tall screen with 8 rows
        // gives 60 dp per row.
        val previewBelowTapReady =
            metrics.screenHeightDp.toFloat() / rows.value < 64f
        // Branches are checked in order, so the low-height warning hides both aspect warnings. The
        // aspect is one cell's width over its height. On a 1280 x 800 dp screen, 6 cols and 4 rows
        // give 213.3 / 200 ≈ 1.07, which raises no warning. With 8 rows it is 213.3 / 100 ≈ 2.13,
        // above 1.8, so the flat-cell warning shows.
        val gridWarning = when {
            previewBelowTapReady -> "⚠ 행이 많아 셀이 매우 낮습니다 — 세로 스크롤이 생길 수 있습니다"
            previewCellAspect > 1.8f -> "⚠ 셀이 납작합니다 — 내용이 가로 한 줄로 표시됩니다"
            previewCellAspect <= 0.9f -> "⚠ 셀이 좁고 깁니다 — 번호와 금액만 표시됩니다"
            else -> null
        }
        // The spacer and text are emitted only when there is a warning, so no gap appears
        // otherwise.
        gridWarning?.let {
            Spacer(Modifier.height(8.dp))
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }

        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (hasTables) {
                // This button only raises the confirmation flag and calls neither callback.
                TextButton(onClick = { confirmRegenerate.value = true }) {
                    RegenerateLabel()
                }
            }
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onDismiss) { DismissLabel() }
            Spacer(Modifier.width(8.dp))
            // Rows and cols are read when the button is clicked. With existing tables they go to
            // onApply; otherwise onRegenerate creates the tables right away.
            Button(
                onClick = {
                    val r = rows.value; val c = cols.value
                    if (hasTables) onApply(r, c) else onRegenerate(r, c)
                },
            ) { ConfirmLabel(hasTables) }
        }
    }
}

/** rows x cols 빈 칸 미리보기. nowMillis is not used: the preview draws empty cells only. */
@Composable
private fun GridPreview(rows: MutableState<Int>, cols: MutableState<Int>, @Suppress("UNUSED_PARAMETER") nowMillis: Long) {
    Column(Modifier.fillMaxSize().padding(4.dp)) {
        // Reading rows.value and cols.value here makes the preview recompose whenever a stepper
        // changes them. Each row and each cell gets an equal weight share.
        repeat(rows.value) {
            Row(Modifier.weight(1f).fillMaxWidth()) {
                repeat(cols.value) {
                    Box(
                        Modifier.weight(1f).fillMaxHeight().padding(2.dp)
                            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(4.dp)),
                    )
                }
            }
        }
    }
}

@Composable
private fun RegenerateLabel() = Text("전체 배치 새로 만들기")

@Composable
private fun DismissLabel() = Text("취소")

/** 테이블이 있으면 크기 적용, 없으면 바로 생성. */
@Composable
private fun ConfirmLabel(hasTables: Boolean) = Text(if (hasTables) "적용" else "테이블 만들기")

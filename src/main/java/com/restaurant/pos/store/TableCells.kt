/*
 * Provides sizing and time helpers plus three cell looks: an empty slot used in edit mode, a table
 * with no order, and a table with an open order. All three fill the space their parent gives them
 * and share one rounded shape. Times come as ISO-8601 strings and are turned into elapsed minutes
 * against a nowMillis the caller supplies, so no cell holds a clock.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.restaurant.core.model.TableDto
import java.time.Instant

/** 칸 높이에 맞춘 본문 글자 크기 (10–18sp). */
internal fun bodyFontSize(height: Dp): TextUnit = (height.value / 6f).coerceIn(10f, 18f).sp

/** ISO-8601 시각의 epoch millis. 없거나 파싱 실패 시 null. */
internal fun isoMillis(iso: String?): Long? =
    iso?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

/** createdAt 부터 nowMillis 까지 경과 분 (음수는 0). 파싱 실패 시 null. */
internal fun elapsedMinutes(createdAt: String?, nowMillis: Long): Long? =
    isoMillis(createdAt)?.let { ((nowMillis - it) / 60_000L).coerceAtLeast(0L) }

/**
 * One shape shared by every cell, so all corners match.
 */
private val cellShape = RoundedCornerShape(8.dp)

/**
 * Selection shows only through the border: 3 dp in the primary color when selected, otherwise a 1
 * dp outline.
 */
@Composable
private fun cellBorder(selected: Boolean): BorderStroke =
    if (selected) BorderStroke(3.dp, MaterialTheme.colorScheme.primary)
    else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)

/** 편집 모드의 빈 칸. 테이블 이동 중이면 "여기로"를 보인다. */
@Composable
internal fun EmptySlotCell(moving: Boolean, textSize: TextUnit, onClick: () -> Unit) {
    // While a table is being moved, the slot is tinted and reads 여기로 instead of +; its border
    // never shows selection.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxSize(),
        shape = cellShape,
        color = if (moving) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                if (moving) "여기로" else "+",
                fontSize = textSize,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** 주문이 없는 테이블. */
@Composable
internal fun EmptyTableCell(table: TableDto, textSize: TextUnit, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxSize(),
        shape = cellShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        border = cellBorder(selected),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // Kept to one line with an ellipsis, so a long name never wraps inside the cell.
            Text(table.name, fontSize = textSize, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** 진행 중 주문이 있는 테이블: 이름, 합계, 수량, 경과 시간. */
@Composable
internal fun OccupiedTableCell(
    table: TableDto,
    width: Dp,
    height: Dp,
    nowMillis: Long,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // openOrder may be null, which leaves only the name. The text size uses the smaller side: a 90
    // × 60 dp cell gets 60 / 6 = 10sp, and a smaller side of 108 dp or more gets the 18sp cap.
    val order = table.openOrder
    // The smaller side sets the text size, so a narrow spanned table does not overflow sideways.
    val textSize = bodyFontSize(minOf(width, height))
    // Null without an order or with an unparsable createdAt, which hides the minutes part below; a
    // createdAt later than nowMillis counts as 0.
    val minutes = elapsedMinutes(order?.createdAt, nowMillis)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxSize(),
        shape = cellShape,
        color = MaterialTheme.colorScheme.primaryContainer,
        border = cellBorder(selected),
    ) {
        Column(
            modifier = Modifier.padding(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                table.name,
                fontSize = textSize,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (order != null) {
                Text("%,d원".format(order.totalAmount), fontSize = textSize, maxLines = 1)
                // The item count, plus · N분 only when the minutes are known, e.g. 3개 · 12분 or just
                // 3개.
                Text(
                    "${order.itemCount}개" + (minutes?.let { " · ${it}분" } ?: ""),
                    fontSize = textSize,
                    maxLines = 1,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

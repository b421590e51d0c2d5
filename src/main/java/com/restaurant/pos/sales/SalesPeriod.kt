package com.restaurant.pos.sales

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** 매출 집계 기준 시간대. 기간 계산에 사용. */
val STORE_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

/** UI용 기간 탭. 운영일 기준 from/to(YYYY-MM-DD) 계산. */
enum class SalesPeriod(val label: String) {
    TODAY("오늘"),
    WEEK("최근 7일"),
    MONTH("이번 달");

    fun dateRange(baseDate: String?): Pair<String, String> {
        // A null or unparseable baseDate falls back to today in STORE_ZONE.
        val today = baseDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: LocalDate.now(STORE_ZONE)
        val start = when (this) {
            TODAY -> today
            WEEK -> today.minusDays(6)            // 오늘 포함 7일
            MONTH -> today.withDayOfMonth(1)
        }
        val fmt = DateTimeFormatter.ISO_LOCAL_DATE
        // Both ends are inclusive calendar dates, and the end is always the base day.
        return start.format(fmt) to today.format(fmt)
    }

    /** KST 기준 ISO offset 범위.
     *  to 는 다음날 00:00으로 두어 오늘 하루를 포함시킨다. */
    fun isoRange(): Pair<String, String> {
        // Unlike dateRange, this takes no business date and always uses today's wall clock.
        val today = LocalDate.now(STORE_ZONE)
        val start = when (this) {
            TODAY -> today
            WEEK -> today.minusDays(6)
            MONTH -> today.withDayOfMonth(1)
        }
        val from = start.atStartOfDay(STORE_ZONE).toOffsetDateTime().toString()
        // The end is exclusive, so the range covers through the end of today.
        val to = today.plusDays(1).atStartOfDay(STORE_ZONE).toOffsetDateTime().toString()
        return from to to
    }
}

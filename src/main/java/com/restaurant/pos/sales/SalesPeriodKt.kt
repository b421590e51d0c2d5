@file:JvmName("SalesPeriodKt")

package com.restaurant.pos.sales

import java.time.ZoneId

/** 매출 집계 기준 시간대. 기간 계산에 사용. */
val STORE_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

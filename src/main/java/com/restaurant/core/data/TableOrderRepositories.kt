package com.restaurant.core.data

/** 오프라인에서 사용 불가 메시지. */
internal const val OFFLINE_UNSUPPORTED = "오프라인 상태에서는 사용할 수 없는 기능입니다."

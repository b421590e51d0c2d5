package com.restaurant.pos.gate

// 영업일 정보 캐시 키
const val CACHE_KEY_BUSINESS_DAY = "businessDay"

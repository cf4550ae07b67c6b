package com.almetro.betsim.android.data.helpers

/**
 * Every field defaults to null or false, so each option is opt-in.
 */
class CacheQuery constructor(
    val delay: Int? = null,
    val orderByChild: String? = null,
    val orderByValue: Boolean = false,
    val orderByKey: Boolean = false,
    val equalTo: Any? = null,
    val startAt: Any? = null,
    val endAt: Any? = null,
    val limitToFirst: Int? = null,
    val limitToLast: Int? = null
)

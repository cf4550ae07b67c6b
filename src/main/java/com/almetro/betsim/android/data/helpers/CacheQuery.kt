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
) {
    /**
     * expiration is the delay in seconds and orderBy the child to order by; wasOpen keeps the
     * entries whose orderBy child is true; unordered sends no ordering.
     */
    constructor(expiration: Int, orderBy: String? = null, startAt: Any? = null, wasOpen: Boolean = false, unordered: Boolean = false) :
        this(expiration, if (unordered) null else orderBy, equalTo = if (wasOpen) true else null, startAt = startAt)
}

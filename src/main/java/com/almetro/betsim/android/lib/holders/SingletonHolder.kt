/*
 * Caches one instance, built by a creator function on the first request.
 */
package com.almetro.betsim.android.lib.holders

/**
 * Lazily creates a single instance from the given creator, using double-checked locking.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        // Lock-free fast path; @Volatile makes an instance published inside the lock visible here.
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val existingLocked = instance
            if (existingLocked != null) {
                existingLocked
            } else {
                // Only the first call's arg is used, and clearing creator afterwards releases the
                // lambda.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}

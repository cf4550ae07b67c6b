/*
 * Starts the given suspending block in a new coroutine on GlobalScope, without returning its Job.
 */
package com.almetro.betsim.android.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun launch(
    block: suspend CoroutineScope.() -> Unit
) {
    GlobalScope.launch {
        block.invoke(this)
    }
}

/*
 * Contract for objects that render themselves as a string-keyed value map.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

interface TaskInterface {

    fun getData(): Map<String, Any>

}

/*
 * Collects the JsonObject's keys into a new list, in entry-set iteration order.
 */
package com.almetro.betsim.android.extensions

import com.google.gson.JsonObject

fun JsonObject.keySet(): List<String> {
    val list = ArrayList<String>()
    this.entrySet().forEach {
        list.add(it.key)
    }
    return list
}

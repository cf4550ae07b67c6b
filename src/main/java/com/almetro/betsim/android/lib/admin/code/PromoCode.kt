/*
 * Reads a promo code from a snapshot and keeps the snapshot so its use count can be written back.
 */
package com.almetro.betsim.android.lib.admin.code

import com.google.firebase.database.DataSnapshot

open class PromoCode (
    val limit: Int,
    val type: String,
    val quantityUse: Int,
    val isEnable: Boolean,
    val itemDataSnapshot: DataSnapshot
) {

    constructor(data: DataSnapshot): this (
        "${data.child("limit").value}".toInt(),
        "${data.child("type").value}",
        "${data.child("use").value}".toInt(),
        "${data.child("enable").value}".toBoolean(),
        data
    )

    fun increaseQuantityUse() {
        val child = itemDataSnapshot.child("use")
        // Writes the count read at construction plus one; the local quantityUse field is not
        // updated.
        child.ref.setValue(quantityUse + 1)
    }
}

/*
 * Holds one version entry read from a Firebase snapshot.
 */
package com.almetro.betsim.android.lib.admin

import com.google.firebase.database.DataSnapshot

class VersionCheck(
    val index: Int,
    val name: String,
    val code: Int,
    val priority: Boolean
) {
    /**
     * Key and code must parse as integers; an absent priority reads false.
     */
    constructor(data: DataSnapshot): this(
        data.key!!.toInt(),
        "${data.child("name").value}",
        "${data.child("code").value}".toInt(),
        "${data.child("priority").value}".toBoolean()
    )
}

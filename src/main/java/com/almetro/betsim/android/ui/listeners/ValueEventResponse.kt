/*
 * Adapts a Firebase ValueEventListener to two lambdas: onDataChange passes the snapshot to
 * onSuccess, and cancellation calls onFailure without the DatabaseError.
 */
package com.almetro.betsim.android.ui.listeners

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ValueEventResponse(val onSuccess: (data: DataSnapshot) -> Unit, val onFailure: () -> Unit): ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        onFailure.invoke()
    }

    override fun onDataChange(data: DataSnapshot) {
        onSuccess.invoke(data)
    }
}

/*
 * Gives database services a root reference derived from whatever FirebaseDatabase the implementer
 * returns; the getter calls getDatabase again on every access.
 */
package com.almetro.betsim.android.data.interfaces

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

interface FirebaseDatabaseService {
    /*
        Reference to root folder
     */
    val reference: DatabaseReference
        get() {
            return getDatabase().reference
        }

    fun getDatabase(): FirebaseDatabase
}

/*
 * Gives each Firestore service subclass one shared FirebaseFirestore instance through a protected
 * field.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.firebase.firestore.FirebaseFirestore

open class BaseFirestoreService {
    protected val firestore = FirebaseFirestore.getInstance()
}

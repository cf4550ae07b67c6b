/*
 * Requires implementers to expose one Firestore collection reference.
 */
package com.almetro.betsim.android.data.interfaces

import com.google.firebase.firestore.CollectionReference

interface FirestoreServiceImplementation {
    val collectionReference: CollectionReference
}

/*
 * Asks the Firestore service for the server timestamp on behalf of the current user and passes it
 * to onComplete as a Long; without a user key it calls onFailure and makes no request.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.services.firestore.UserDatetimeFirestoreService

object UserDatatimeManager: BaseManager() {

    private val firestoreService = UserDatetimeFirestoreService

    /***********************************************************************************************
     * Firebase services functions
     **********************************************************************************************/
    fun getServerTimeStamp(onComplete: (Long) -> Unit, onFailure: () -> Unit = ::onFailureDefault) {
        // current user key
        val currentUserKey = getUserKey()

        if (currentUserKey != null) {
            firestoreService.getServerTimeStamp(currentUserKey, onComplete, onFailure)
        } else {
            onFailure()
        }
    }
}

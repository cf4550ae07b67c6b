package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.extensions.getLongTimestamp
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.DateUtil
import java.util.concurrent.TimeUnit

object UserActivityManager: BaseManager() {

    private val firestoreService = UserActivityFirestoreService
    private val userDatetimeManager = UserDatatimeManager

    /**
     * Always calls onComplete once. With no user or a failed query the list is empty.
     */
    fun getUserActivities(onComplete: (List<UserActivity>) -> Unit) {
        val results = mutableListOf<UserActivity>()
        val userKey = getUserKey()
        if(userKey != null) {
            firestoreService.getQueryUserActivities(userKey).apply {
                addOnSuccessListener {
                    it.documents.forEach { doc ->
                        try {
                            // Documents that UserActivity cannot build from are skipped silently.
                            results.add(UserActivity(doc))
                        } catch (e: Exception) {}
                    }

                    onComplete(results)
                }.addOnFailureListener{ onComplete(results) }
            }
        } else onComplete(results)
    }

    /**
     * It checks the rewarded activities of the given provider. If there is one, it checks if the
     * user must wait a certain number of minutes before being able to perform another
     * rewarded activity.
     *
     * @param timeCountDown Time to wait between rewarded activities of the same provider
     * @param provider The name of the content provider.
     * @param onComplete A callback function that will be called when the operation is complete.
     */
    fun validateDatetimeRangeBetweenVideoRewardedActivity(
        timeCountDown: Int,
        provider: String,
        onComplete: (
            isValidate: Boolean,
            remainingTime: Int,
            isFailed: Boolean
        ) -> Unit
    ) {
        // On failure the check is not valid and the full countdown remains.
        val onFailure = { onComplete(false, timeCountDown, true) }
        val userKey = getUserKey()
        if(userKey != null) {
            userDatetimeManager.getServerTimeStamp({ serverTimeStamp ->
                firestoreService.getQueryByMetadata(userKey, "provider",provider).apply {
                    addOnSuccessListener { querySnapshot ->
                        if(!querySnapshot.isEmpty) {
                            // Only the first document returned is checked; the loop breaks after
                            // it.
                            for(queryDocumentSnapshot in querySnapshot.documents) {
                                val timestamp = queryDocumentSnapshot.getLongTimestamp("timestamp")
                                // The gap is in seconds and timeCountDown is in minutes. With
                                // timeCountDown 30 and a gap of 600 seconds, 600 < 1800 gives not
                                // valid with 20 minutes left. Once the gap passes the countdown,
                                // the remaining time goes negative.
                                val diff = DateUtil.getDiff(DateUtil(timestamp), DateUtil(serverTimeStamp), TimeUnit.SECONDS)
                                onComplete(!(diff < (timeCountDown * 60)), (timeCountDown - diff / 60).toInt(), false)
                                break
                            }
                        } else onComplete(true, 0, false)
                    }.addOnFailureListener { onFailure() }
                }
            }, onFailure)
        } else onFailure()
    }

}

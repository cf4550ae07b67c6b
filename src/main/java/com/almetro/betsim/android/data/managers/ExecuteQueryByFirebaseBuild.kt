package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot

private class ExecuteQueryByFirebaseBuild<T>(
    private val callbackSuccess: (T) -> Unit,
    private val factory: (DataSnapshot) -> T,
    private val callbackFailure: () -> Unit
) : (DataSnapshot) -> Unit {
    /**
     * Execute query from firebase to build object from betfair factory
     * @param data: firebase response
     * @return: success callback with build object
     */
    override fun invoke(data: DataSnapshot) {
        // Unlike the list variants, a missing snapshot calls callbackFailure because there is no
        // single object to build.
        if (data.exists()) {
            callbackSuccess(factory(data))
        } else {
            callbackFailure()
        }
    }
}

/**
 * Maps a single-item result with mapper; a missing snapshot calls onFailure.
 */
internal fun <T> DataSnapshot.mapItem(mapper: (DataSnapshot) -> T, onSuccess: (T) -> Unit, onFailure: () -> Unit) =
    ExecuteQueryByFirebaseBuild(onSuccess, mapper, onFailure)(this)

package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import java.util.ArrayList

private class ExecuteQueryByFirebaseBuildList(
    private val callbackSuccess: (Any) -> Unit,
    private val preProcessor: (Any) -> ArrayList<*>,
    private val factory: BetfairFactory<*>
) : (DataSnapshot) -> Unit {
    /**
     * Build a list from the firebase response
     * @param data: firebase response
     * @return: success callback with list response, empty if there is no data
     */
    override fun invoke(data: DataSnapshot) {
        // A missing snapshot still goes to the success callback, as an empty list; this path never
        // calls a failure callback.
        val list = if (data.exists()) {
            preProcessor(factory.buildList(data))
        } else {
            ArrayList<Any>()
        }
        callbackSuccess(list)
    }
}

package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject
import java.util.ArrayList

private class ExecuteQueryByFirebaseBuilder<T : BetfairObject>(
    private val callbackSuccess: (Any) -> Unit,
    private val preProcessor: (Any) -> ArrayList<*>,
    private val factory: BetfairFactory<T>,
    private val factoryConstructor: (DataSnapshot) -> T
) : (DataSnapshot) -> Unit {
    /**
     * Execute query from firebase to use builder method from factory
     * @param data: firebase response
     * @return: success callback with builder response, empty if there is no data
     */
    override fun invoke(data: DataSnapshot) {
        // Only an existing snapshot goes through the factory's builder and the preprocessor; no
        // data yields an empty list on the success path.
        val list = if (data.exists()) {
            // factoryConstructor is handed to the factory as the snapshot-to-item function.
            preProcessor(factory.builder(data, factoryConstructor))
        } else {
            ArrayList<Any>()
        }
        callbackSuccess(list)
    }
}

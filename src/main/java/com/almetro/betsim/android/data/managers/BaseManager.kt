/*
 * Gives manager singletons shared access to app config, the logged-in user's key and language, and
 * helpers that turn data into typed lists. buildList converts a cached JSON object, and
 * executeQueryByFirebase converts a one-time Firebase query read. Subclasses call one or the other
 * depending on whether the cache answered.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.google.gson.JsonObject
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import com.almetro.betsim.android.lib.config.data.Language
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

open class BaseManager {

    fun <T> getConfig(name: String) = Betsim.app.getConfig<T>(name)

    /**
     * Null whenever no user is logged in.
     */
    fun getUserKey(): String? = if (Betsim.app.isUserLoggedIn()) Betsim.app.userLoggedIn.uid else null
    /**
     * Renames the property getter on the JVM so it does not clash with the explicit getLang()
     * below.
     */
    @get:JvmName("getLangValue")
    val lang: String get() = Language.parseLang(Betsim.app.userLoggedIn.lang)
    fun getLang(): String = lang
    val userLoggedIn: UserAccount get() = Betsim.app.userLoggedIn

    internal fun <CacheObject : Cacheable> buildList(
        clazz: Class<CacheObject>,
        jsonObject: JsonObject
    ): List<CacheObject> {
        val list = ArrayList<CacheObject>()
        // One prototype instance builds every entry
        val cacheable = clazz.newInstance()
        // Each top-level value must be a JSON object. Entries whose conversion or build throws are
        // reported and skipped, so keys a, b and c with b a string give two elements.
        jsonObject.keySet().forEach {
            try {
                val jsonObjectData = jsonObject.getAsJsonObject(it)
                list.add(cacheable.build(jsonObjectData) as CacheObject)
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
        return list
    }

    internal fun <ClassType> executeQueryByFirebase(
        query: Query,
        constructor: (DataSnapshot) -> ClassType,
        callbackSuccess: (List<ClassType>) -> Unit,
        callbackFailure: () -> Unit
    ) {
        query.addListenerForSingleValueEvent(
            ValueEventResponse({ data ->
                val list = ArrayList<ClassType>()
                // Each direct child becomes one element, in snapshot order.
                data.children.forEach { list.add(constructor(it)) }
                callbackSuccess(list)
            }, callbackFailure)
        )
    }

    /**
     * Posts any result, success or error, to the LiveData; postValue allows calls from background
     * threads.
     */
    protected open fun <T> getCallbackResponse(liveData: ResponseLiveData<T>): (Any) -> Unit =
        { result -> liveData.postValue(result) }
}

/**
 * Default failure callback: does nothing.
 */
fun onFailureDefault() {}

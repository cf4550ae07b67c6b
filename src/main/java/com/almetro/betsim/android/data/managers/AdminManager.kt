/*
 * Loads support FAQ topics and promo codes from Firebase database queries supplied by
 * AdminFirebaseDatabaseService, building on the language and list helpers in BaseManager. FAQ
 * requests go through CacheManager first; on a cache miss they read the query once from Firebase,
 * and either path ends in the same success callback.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.firebase.database.Query
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.services.firebase.AdminFirebaseDatabaseService
import com.almetro.betsim.android.lib.admin.code.PromoCode
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.ui.listeners.ValueEventResponse
import kotlin.reflect.KClass

object AdminManager : BaseManager() {

    private val firebaseService = AdminFirebaseDatabaseService
    private val cacheManager = CacheManager

    fun getSyncConfigLiveData(): LiveData<Boolean> = Betsim.app.syncConfigLiveData

    fun getSupportTopicFAQs(
        owner: LifecycleOwner,
        callbackSuccess: (topicFAQs: List<TopicFAQ>) -> Unit,
        callbackFailure: () -> Unit = {}
    ) {
        // When the service gives no query for the user's language, the failure callback runs at
        // once; otherwise the query's reference string is passed to the cache request.
        firebaseService.getSupportTopicFAQs(lang)?.let { query ->
            cacheManager.request(
                owner,
                query.ref.toString(),
                CacheQuery(86400, "order"),
                { jsonResponse ->
                    callbackSuccess(buildList(TopicFAQ::class.java, jsonResponse))
                },
                // Cache miss: read the FAQs straight from Firebase
                { executeQueryByFirebase(query, { TopicFAQ(it) }, callbackSuccess, callbackFailure) }
            )
        } ?: callbackFailure()
    }

    fun <T : PromoCode> getPromoCode(
        entityClass: KClass<T>,
        code: String,
        onSuccess: (code: T) -> Unit,
        onFailure: () -> Unit
    ) {
        // Reads the code once: a snapshot with children yields a T built from its first child, and
        // an empty snapshot or a cancelled read calls onFailure.
        firebaseService.getPromoCode(code).addListenerForSingleValueEvent(
            ValueEventResponse({ data ->
                if (data.hasChildren()) {
                    // The first constructor that reflection lists must accept the single child
                    // DataSnapshot, or call throws.
                    val ctor = entityClass.constructors.first()
                    onSuccess(ctor.call(data.children.first()))
                } else onFailure()
            }, onFailure)
        )
    }
}

/*
 * Builds read queries on a separate admin database for support FAQs, promo codes and the
 * maintenance flag, each starting from reference, which the object gets through
 * FirebaseDatabaseService.
 */
package com.almetro.betsim.android.data.network.services.firebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService

object AdminFirebaseDatabaseService: FirebaseDatabaseService {

    //region Instance
    private val database = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-admin.firebaseio.com/")
    //endregion

    override fun getDatabase(): FirebaseDatabase {
        return database
    }

    /**
     * Children of support/faq/{lang}/topic, sorted ascending by their order field; a lang with no
     * node gives an empty result.
     */
    fun getSupportTopicFAQs(lang: String): Query {
        return reference
                .child("support")
                .child("faq")
                .child(lang)
                .child("topic")
                .orderByChild("order")
    }

    /**
     * Matches every promo entry whose code field equals code exactly, so listeners may get none,
     * one or several.
     */
    fun getPromoCode(code: String): Query {
        return reference
                .child("promocodes")
                .orderByChild("code")
                .equalTo(code)
    }

    fun isMaintenanceEnable(): Query =
        reference
                .child("system")
                .child("maintenance")
                .child("enable")
                .orderByValue()
}

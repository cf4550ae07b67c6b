/*
 * Receives game scores as JSON strings from JavaScript running in a WebView. It parses each string
 * with Gson and passes the result to callbacks that the host assigns; every callback does nothing
 * by default.
 */
package com.almetro.betsim.android.ui.web

import android.webkit.JavascriptInterface
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.almetro.betsim.android.data.network.models.playwin.PlayGameScoreData

class PlayGameWebInterface {
    companion object {
        private const val TYPE_INSTANT = 1
        private const val TYPE_COMPETITION = 2
    }

    var onReceivePlayGameScoreInstant: (playGameScoreData: PlayGameScoreData) -> Unit = {}
    var onReceivePlayGameScoreCompetition: (playGameScoreData: PlayGameScoreData) -> Unit = {}
    var onReceivePlayGameScore: (playGameScoreData: PlayGameScoreData) -> Unit = {}

    @JavascriptInterface
    fun sendPlayGameScore(data: String) {
        // On malformed JSON the exception is recorded in Crashlytics and the method returns
        // without calling any callback.
        val dataObj = try {
            Gson().fromJson(data, PlayGameScoreData::class.java)
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            PlayGameScoreData()
            return
        }
        // The general callback runs first for every parsed score. After it, type 1 also reaches
        // the instant callback and type 2 the competition callback, while any other type reaches
        // only the general one.
        onReceivePlayGameScore(dataObj)
        if (dataObj.type == TYPE_INSTANT) {
            onReceivePlayGameScoreInstant(dataObj)
        } else if (dataObj.type == TYPE_COMPETITION) {
            onReceivePlayGameScoreCompetition(dataObj)
        }
    }
}

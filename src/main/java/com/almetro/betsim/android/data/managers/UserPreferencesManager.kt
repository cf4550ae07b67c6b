/*
 * Keeps small per-user flags and a counter in a private SharedPreferences store: whether an ad
 * should no longer show, an interstitial counter, and three milestone flags. Setters write with
 * apply(), which updates the in-memory values at once and saves to disk in the background, so a
 * read right after a write sees the new value. The companion hands out one shared instance, built
 * on first use.
 */
package com.almetro.betsim.android.data.managers

import android.content.Context
import android.content.SharedPreferences

class UserPreferencesManager(
    private val sharedPreferences: SharedPreferences) {

    /**
     * The flag is only ever set to true here; no method clears it.
     */
    fun saveAdSofascoreShowNoMore() {
        sharedPreferences.edit().putBoolean(PREFERENCE_AD_SOFASCORE_SHOW_NO_MORE, true).apply()
    }

    fun isAdSofascoreShowNoMore(): Boolean {
        return sharedPreferences.getBoolean(PREFERENCE_AD_SOFASCORE_SHOW_NO_MORE, false)
    }

    /**
     * defValue is returned until updateCounterInterstitialPlayWin has stored a count.
     */
    fun getCounterInterstitialPlayWin(defValue: Int): Int {
        return sharedPreferences.getInt(PREFERENCE_COUNTER_INTERSTITIAL_PLAY_WIN, defValue)
    }

    fun updateCounterInterstitialPlayWin(counter: Int) {
        sharedPreferences.edit().putInt(PREFERENCE_COUNTER_INTERSTITIAL_PLAY_WIN, counter).apply()
    }

    /**
     * Each milestone reads false until its setter has run once.
     */
    fun isReached100K(): Boolean {
        return sharedPreferences.getBoolean(PREFERENCE_IS_REACHED_100K, false)
    }

    fun isReached500K(): Boolean {
        return sharedPreferences.getBoolean(PREFERENCE_IS_REACHED_500K, false)
    }

    fun isReached1M(): Boolean {
        return sharedPreferences.getBoolean(PREFERENCE_IS_REACHED_1M, false)
    }

    fun setReached100K() {
        sharedPreferences.edit().putBoolean(PREFERENCE_IS_REACHED_100K, true).apply()
    }

    fun setReached500K() {
        sharedPreferences.edit().putBoolean(PREFERENCE_IS_REACHED_500K, true).apply()
    }

    fun setReached1M() {
        sharedPreferences.edit().putBoolean(PREFERENCE_IS_REACHED_1M, true).apply()
    }

    companion object {

        private const val STORE_NAME = "com.almetro.betsim.android.alt.user.preferences"
        private const val PREFERENCE_AD_SOFASCORE_SHOW_NO_MORE = "ad_sofascore_show_no_more"
        private const val PREFERENCE_COUNTER_INTERSTITIAL_PLAY_WIN = "counter_interstitial_play_win"

        // reached milestones
        private const val PREFERENCE_IS_REACHED_100K = "is_reached_100k"
        private const val PREFERENCE_IS_REACHED_500K = "is_reached_500k"
        private const val PREFERENCE_IS_REACHED_1M = "is_reached_1M"

        /***********************************************************************************************
         * Singleton pattern
         **********************************************************************************************/
        private var instance: UserPreferencesManager? = null

        /**
         * The first call builds the instance from its context; later calls return that same
         * instance and ignore the context passed in.
         */
        fun createInstance(context: Context): UserPreferencesManager {
            val result = instance
            return if (result == null) {
                val sharedPreferences =
                    context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
                val newResult = UserPreferencesManager(sharedPreferences)
                instance = newResult
                newResult
            } else
                result
        }
    }
}

package com.almetro.betsim.android.lib.tasks

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

/**
 * Get the Advertising Id, or the placeholder "android_id" if Advertising Id is not available
 */
class LoadInstanceIdTask(
        internal val context: Context,
        internal val callback: (instanceId: String) -> Unit) : AsyncTask<Void?, Void?, String>() {

    /**
     * getAdvertisingIdInfo blocks on Google Play services, so it has to run here, off the main
     * thread.
     */
    override fun doInBackground(vararg params: Void?): String {
        // Returned unchanged for any of the three Play services errors below. Other exceptions are
        // not caught.
        var adId = "android_id"
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: IOException) {
            return adId
            // Unrecoverable error connecting to Google Play services.
        } catch (e: GooglePlayServicesRepairableException) {
            return adId
            // Encountered a recoverable error connecting to Google Play services.
        } catch (e: GooglePlayServicesNotAvailableException) {
            return adId
            // Google Play services is not available entirely.
        }
        adId = adInfo!!.id
        return adId
    }

    override fun onPostExecute(instanceId: String) {
        // Runs on the main thread with either the advertising id or the fallback.
        callback(instanceId)
    }

}

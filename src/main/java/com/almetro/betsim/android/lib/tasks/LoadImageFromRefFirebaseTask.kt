/*
 * Resolves a Firebase Storage path to a download URL and shows that image in the ImageView.
 * doInBackground only starts the request. The image is loaded later, in the success listener, and
 * only when the URL is HTTPS.
 */
package com.almetro.betsim.android.lib.tasks

import android.os.AsyncTask
import android.util.Log
import android.webkit.URLUtil
import android.widget.ImageView
import com.google.firebase.storage.FirebaseStorage
import com.almetro.betsim.android.extensions.loadImageUrl

class LoadImageFromRefFirebaseTask(internal val imageView: ImageView, internal var ref: String) : AsyncTask<String, Void, Unit?>() {

    override fun doInBackground(vararg params: String?) : Unit? {
        try {
            // Create a storage reference for the given path
            var storageRef = FirebaseStorage.getInstance().getReference(ref)
            storageRef.downloadUrl.addOnSuccessListener {
                if(URLUtil.isHttpsUrl(it.toString())){
                    imageView.loadImageUrl(it.toString())
                }
            }
        } catch (e: Exception) {
            // Errors raised while building the reference or adding the listener are only logged,
            // and the result is null either way.
            Log.d("LoadImageByRefFire",e.message.toString())
        }
        return null
    }

}

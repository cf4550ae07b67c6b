/*
 * Downloads an image from an HTTP or HTTPS URL on a background thread and sets the decoded bitmap
 * on the ImageView on the main thread. Any other string gives a blank 20x20 bitmap instead.
 */
package com.almetro.betsim.android.lib.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.webkit.URLUtil
import android.widget.ImageView
import java.net.URL

class LoadImageFromUrlTask(private var imageView: ImageView?, internal val callbackComplete: () -> Unit = {}) : AsyncTask<String, Void, Bitmap?>() {

    override fun doInBackground(vararg url: String?): Bitmap? {
        // Only the first argument is read, so execute needs at least one string.
        val urldisplay = url[0]
        var bitmap : Bitmap? = null
        if(URLUtil.isHttpsUrl(urldisplay) || URLUtil.isHttpUrl(urldisplay)) {
            try {
                try{
                    bitmap = BitmapFactory.decodeStream(URL(urldisplay).openStream())
                } catch (e: OutOfMemoryError) {
                    // Running out of memory while decoding is handled like a failed download: the
                    // result is null and the view keeps its image.
                    bitmap = null
                }
            } catch (e: Exception) {

            }
        } else {
            val pixelSize = 20
            bitmap = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_4444)
        }
        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        if(imageView != null){
            if(result != null){
                imageView?.setImageBitmap(result)
            }
        }
        // The callback runs whether or not a bitmap was set.
        callbackComplete()

    }
}

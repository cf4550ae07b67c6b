/*
 * Fills a Facebook Audience Network native ad layout from a NativeAd and returns the view for
 * display in a RecyclerView list. The constructor looks up each ad widget once. render then copies
 * the ad's texts into those widgets and registers the root view with the SDK, passing the media
 * and icon views for the SDK to fill and the title and call-to-action button as click targets.
 * render must run for each ad that is bound, because the registration ties one ad to this view.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R

class NativeAdListEventViewHolder(private val adView: View) : RecyclerView.ViewHolder(adView) {
    private val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)
    private val nativeAdIcon: MediaView = adView.findViewById(R.id.native_ad_icon)
    private val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
    private val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)
    private val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
    private val nativeAdBody: TextView = adView.findViewById(R.id.native_ad_body)
    private val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
    private val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

    fun render(nativeAd: NativeAd): View {
        // Set the text
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext

        // Show the call-to-action button only when the ad has one
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction

        // Set the Text
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Register the adView and prepare click handling
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the view for interaction, so only these views will be clickable
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)
        return adView
    }
}

/*
 * Binds a Facebook Audience Network NativeAd to an inflated ad layout. The views are looked up
 * once, at construction, and populate copies the ad's texts into them. It then registers the
 * layout with the ad for clicks and returns the same root view, ready for the caller to insert.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R

class NativeAdContentEventViewHolder(val adView: View){

    val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)
    val nativeAdIcon: MediaView = adView.findViewById(R.id.native_ad_icon)
    val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
    val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)
    val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
    val nativeAdBody: TextView = adView.findViewById(R.id.native_ad_body)
    val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
    val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

    fun populate(nativeAd: NativeAd): View{

        this.nativeAdTitle.text = nativeAd.advertiserName
        this.nativeAdBody.text = nativeAd.adBodyText
        this.nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        this.nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        this.nativeAdCallToAction.text = nativeAd.adCallToAction
        this.sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Only the title and the call-to-action button are passed as clickable. Other child views
        // do not trigger the ad click.
        val clickableViews: MutableList<View> = mutableListOf(nativeAdTitle, nativeAdCallToAction)

        // The whole adView is registered as the ad container, with nativeAdMedia as the media view
        // and nativeAdIcon as the icon view.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)

        return adView
    }
}

/* Stand-in for Facebook Audience Network (not the real SDK). */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}

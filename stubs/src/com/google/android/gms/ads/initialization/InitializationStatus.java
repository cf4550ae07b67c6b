/* Stand-in for Google Mobile Ads (not the real SDK): the status passed on initialisation. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

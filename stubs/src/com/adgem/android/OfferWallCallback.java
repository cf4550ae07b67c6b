/* Stand-in for the AdGem SDK (not the real SDK). */
package com.adgem.android;

public interface OfferWallCallback {

    void onOfferWallStateChanged(int state);
}

/* Stand-in for the OfferToro SDK (not the real SDK): the stand-in offer wall needs no keys. */
package com.offertoro.sdk;

import androidx.annotation.NonNull;

public class OTOfferWallSettings {

    private static final OTOfferWallSettings instance = new OTOfferWallSettings();

    private OTOfferWallSettings() {
    }

    @NonNull
    public static OTOfferWallSettings getInstance() {
        return instance;
    }

    public void configInit(String appId, String secretKey, String userId) {
    }
}

/* Stand-in for the IronSource SDK (not the real SDK): whether offer-wall credits reach the app
 * (client-side callbacks) or only the publisher's server. */
package com.ironsource.adapters.supersonicads;

import androidx.annotation.NonNull;

import standin.StandInData;

public class SupersonicConfig {

    private static final SupersonicConfig configObj = new SupersonicConfig();

    static {
        StandInData.onReset(() -> configObj.clientSideCallbacks = false);
    }

    private boolean clientSideCallbacks;

    private SupersonicConfig() {
    }

    @NonNull
    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}

/* Stand-in for the Facebook SDK (not the real SDK): its request codes are the 100 from 0xface. */
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= 0xface && requestCode < 0xface + 100;
    }
}

/* Stand-in for Google Mobile Ads (not the real SDK): the error of a failed load (loads never fail
 * here). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code) {
        super(code);
    }
}

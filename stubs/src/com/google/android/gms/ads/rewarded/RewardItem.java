/* Stand-in for Google Mobile Ads (not the real SDK): the reward of a rewarded ad. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}

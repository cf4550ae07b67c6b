/* Stand-in for the AdGem SDK (not the real SDK): the app registers it but listens to nothing. */
package com.adgem.android;

public interface AdGemCallback {
}

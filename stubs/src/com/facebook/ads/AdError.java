/* Stand-in for Facebook Audience Network (not the real SDK): the type of a load error (loads never
 * fail here). */
package com.facebook.ads;

public class AdError {
}

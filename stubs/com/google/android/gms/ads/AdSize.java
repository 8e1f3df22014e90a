// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

/**
 * The size of a banner.
 */
public final class AdSize {

    /**
     * Carries no dimensions here; the SDK's BANNER is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

}

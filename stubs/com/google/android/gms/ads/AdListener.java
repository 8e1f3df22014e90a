// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

/**
 * Told how an ad request ends.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

}

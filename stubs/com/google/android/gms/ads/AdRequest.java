// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * A request for an ad. It goes nowhere: there is no ad server.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * The extras are dropped here; the SDK's builder adds them to the request.
         */
        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members this app calls.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Extras sent to the AdMob network with a request.
 */
public final class AdMobExtras {

    /**
     * The bundle is ignored here; the SDK keeps it for the request.
     */
    public AdMobExtras(Bundle extras) {
    }

}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty banner. There is no ad server, so loadAd serves no ad and tells the listener so.
 */
public class AdView extends FrameLayout {

    // The SDK's code for a request that got no ad.
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Always fails at once, synchronously, with code 3. The SDK loads asynchronously and calls the
     * listener later on the main thread.
     */
    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

}

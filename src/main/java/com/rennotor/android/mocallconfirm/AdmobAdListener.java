/*
 * Writes a debug log line for each ad load result under AdmobAd's tag.
 */
package com.rennotor.android.mocallconfirm;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Logs how the banner's ad request ends.
 */
public class AdmobAdListener extends AdListener {

    /**
     * Neither argument is stored or used.
     */
    public AdmobAdListener(ConfirmLockPattern parent, AdmobAd admobAd) {
    }

    @Override
    public void onAdLoaded() {
        Log.d(AdmobAd.TAG, "onAdLoaded()");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d(AdmobAd.TAG, "onAdFailedToLoad(): " + errorCode);
    }

}

package com.rennotor.android.mocallconfirm;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Adds a banner to the activity's FrameLayout with id addlayout. That layout must be findable when
 * this constructor runs, so the activity's content view has to be set first.
 */
public class AdmobAd {
 
   public static final String TAG = "Admob";
   AdmobAdListener mAdmobAdListener;
   
   AdView mAdView;
   
   ConfirmLockPattern parent;

   public AdmobAd(ConfirmLockPattern parent) {
      this.parent = parent;
      mAdmobAdListener = new AdmobAdListener(parent, this);
      Log.d(TAG, "mAdmobAdListener: " + mAdmobAdListener);
      
      // Create the adView
      mAdView = new AdView(parent);
      mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      mAdView.setAdSize(AdSize.BANNER);
      mAdView.setAdListener(mAdmobAdListener);

      // Full width, height wrapping the banner
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT
                );
      mAdView.setLayoutParams(params);
      
      // These extras go to the AdMob network with the request. The colours are six-digit hex
      // strings with no leading #.
      Bundle bundle = new Bundle();
      bundle.putString("color_bg", "AAAAFF");
      bundle.putString("color_text", "808080");
      AdMobExtras extras = new AdMobExtras(bundle);
      AdRequest adRequest = new AdRequest.Builder()
        .addNetworkExtras(extras)
        .build();


      // Initiate a generic request to load it with an ad
      mAdView.loadAd(adRequest);
      // addlayout must be a FrameLayout. The banner is attached after loadAd, so it is already
      // loading when it becomes visible.
      FrameLayout topLayout = parent.findViewById(R.id.addlayout);
      topLayout.addView(mAdView);

      Log.d(TAG, "onCreate()");

   }
 
}

package com.synelix.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsUtils {

    /**
     * The container that LibraryView places into its ads frame; refreshAd fills it.
     */
    public static FrameLayout getView(Activity activity) {
        return new FrameLayout(activity);
    }

    /**
     * Replaces the banner in the container with a newly loaded one, on every resume.
     */
    public static void refreshAd(Activity activity, FrameLayout frameLayout) {
        frameLayout.removeAllViews();
        AdView fAdView = new AdView(activity);
        fAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        frameLayout.addView(fAdView);
        fAdView.loadAd(new AdRequest.Builder().build());
    }
}

// Plain stand-in for Google's ad SDK (an ad service, not rebuilt here): only the members the app
// calls, no network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * loadAd leaves the ad loaded; show displays nothing and uses the ad up.
 */
public class InterstitialAd {
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
    }
}

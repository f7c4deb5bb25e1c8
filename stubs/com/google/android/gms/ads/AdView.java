// Plain stand-in for Google's ad SDK (an ad service, not rebuilt here): only the members the app
// calls, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * A banner placeholder: once loaded it shows the text "Ad".
 */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}

// Plain stand-in for Google's ad SDK (an ad service, not rebuilt here): only the members the app
// calls, no network.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

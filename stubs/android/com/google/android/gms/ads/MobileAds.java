// Stand-in for the AdMob SDK (ad service, not rebuilt): initialisation; there is no service to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Initialises ads for the app id; the stand-in has nothing to set up. */
    public static void initialize(Context context, String appId) {
    }
}

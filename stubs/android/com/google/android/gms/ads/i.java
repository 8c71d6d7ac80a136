// Stand-in for the AdMob SDK (ad service, not rebuilt): initialisation; there is no service to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class i {
    private i() {
    }

    /** Initialises ads for the app id; the stand-in has nothing to set up. */
    public static void a(Context context, String appId) {
    }
}

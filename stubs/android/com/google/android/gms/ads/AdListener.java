// Stand-in for the AdMob SDK (ad service, not rebuilt): callbacks; only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void c() {
    }
}

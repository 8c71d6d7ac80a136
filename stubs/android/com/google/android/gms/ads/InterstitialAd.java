// Stand-in for the AdMob SDK (ad service, not rebuilt): every load answers "no fill" through the
// listener on the main looper, so there is never an interstitial to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers "no fill" on the main looper, to the listener set by then. */
    public void loadAd(AdRequest request) {
        // The SDK throws unless setAdUnitId came first; this stub checks nothing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Nothing is ever loaded, so nothing opens and no close follows. */
    public void show() {
    }
}

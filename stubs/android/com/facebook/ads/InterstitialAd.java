// Stand-in for the Audience Network SDK (ad service, not rebuilt): every load answers onError
// "No fill" on the main looper, so there is never an interstitial to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers "No fill" on the main looper, to the listener set by then. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onError(this, AdError.noFill());
            }
        });
    }

    /** Nothing is ever loaded, so nothing is displayed; returns whether it was. */
    public boolean show() {
        return false;
    }

    /** No callback is given after this. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

// Stand-in for the Audience Network SDK (ad service, not rebuilt): an empty banner view; every load
// answers onError "No fill" on the main looper, and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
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

    /** No callback is given after this. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

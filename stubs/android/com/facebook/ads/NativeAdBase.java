// Stand-in for the Audience Network SDK (ad service, not rebuilt): every load answers onError
// "No fill" on the main looper; no ad content or media is ever had.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        NONE
    }

    private final String placementId;
    private NativeAdListener listener;
    private boolean destroyed;
    private final List<View> clickableViews = new ArrayList<>();

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers "No fill" on the main looper, to the listener set by then. */
    public void loadAd(MediaCacheFlag flag) {
        // The SDK requests an ad for placementId; here nothing is requested and the cache flag is
        // ignored.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onError(this, AdError.noFill());
            }
        });
    }

    /** Never true: every load answers "No fill". */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is loaded, so there is no media to fetch and no onMediaDownloaded follows. */
    public void downloadMedia() {
    }

    /** Clicks on the given views report onAdClicked until unregisterView. */
    void registerClicks(List<View> views) {
        unregisterView();
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            clickableViews.add(view);
        }
    }

    /** No callback is given after this. */
    public void destroy() {
        destroyed = true;
        unregisterView();
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }
}

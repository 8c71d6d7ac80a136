// Stand-in for the AdMob SDK (ad service, not rebuilt): an empty banner view; every load answers
// "no fill" through the listener on the main looper, and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean paused;
    private boolean destroyed;
    /** An answer that arrived while paused, given on resume. */
    private boolean answerPending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // The SDK throws IllegalStateException when the size is set a second time; this stub just
        // replaces it.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers "no fill" on the main looper, to the listener set by then. */
    public void loadAd(AdRequest request) {
        mainHandler.post(this::answerNoFill);
    }

    private void answerNoFill() {
        if (destroyed) {
            return;
        }
        if (paused) {
            answerPending = true;
        } else if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Gives an answer held while paused. */
    public void resume() {
        paused = false;
        if (answerPending) {
            answerPending = false;
            mainHandler.post(this::answerNoFill);
        }
    }

    /** Holds answers until resumed. */
    public void pause() {
        paused = true;
    }

    /** No callback is given after this. */
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

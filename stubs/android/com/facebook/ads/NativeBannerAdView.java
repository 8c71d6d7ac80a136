// Stand-in for the Audience Network SDK (ad service, not rebuilt): renders an empty frame of the
// template's height; no ad content is drawn.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeBannerAdView {
    public enum Type {
        HEIGHT_120(120);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumHeight((int) (type.heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}

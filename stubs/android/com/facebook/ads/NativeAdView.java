// Stand-in for the Audience Network SDK (ad service, not rebuilt): renders an empty frame of the
// template's height; no ad content is drawn.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView {
    public enum Type {
        HEIGHT_300(300);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumHeight((int) (type.heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}

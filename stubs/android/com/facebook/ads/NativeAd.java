// Stand-in for the Audience Network SDK (ad service, not rebuilt): a native ad that never fills,
// so its texts are null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        // Always false here, as no ad loads; the SDK gives true when a loaded ad has a call to
        // action.
        return getAdCallToAction() != null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /** Clicks on clickableViews report onAdClicked; the stand-in has no media or icon to put in. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}

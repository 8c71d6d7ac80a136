// Stand-in for the Audience Network SDK (ad service, not rebuilt): interstitial callbacks; none is ever displayed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

// Stand-in for the Audience Network SDK (ad service, not rebuilt): native-ad callbacks; media never downloads.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}

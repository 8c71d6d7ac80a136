// Stand-in for the AdMob SDK (ad service, not rebuilt): an empty request; no ad is ever fetched.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code every load answers with. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Audience Network SDK (ad service, not rebuilt): the error every load answers with.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The answer to every load: no ad to serve. */
    static AdError noFill() {
        return new AdError(1001, "No fill");
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Stand-in for the Google Mobile Ads service, which is not served here: it never has an ad to show.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error a listener is told when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

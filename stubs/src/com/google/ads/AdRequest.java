/* Stand-in for AdMob (com.google.ads), which can't be had: a request for one ad. */
package com.google.ads;

public class AdRequest {

    /**
     * Only NO_FILL exists here, while AdMob's ErrorCode also has invalid-request, network and
     * internal errors.
     */
    public enum ErrorCode {
        NO_FILL
    }
}

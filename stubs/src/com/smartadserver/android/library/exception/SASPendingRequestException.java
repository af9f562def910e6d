/* Stand-in for Smart AdServer (com.smartadserver), which can't be had: a load refused because
 * another one is still running. */
package com.smartadserver.android.library.exception;

public class SASPendingRequestException extends Exception {
    public SASPendingRequestException(String message) {
        super(message);
    }
}

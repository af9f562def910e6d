/* Stand-in for AdMob (com.google.ads), which can't be had: something that shows an ad. */
package com.google.ads;

public interface Ad {
}

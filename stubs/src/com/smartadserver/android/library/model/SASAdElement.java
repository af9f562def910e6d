/* Stand-in for Smart AdServer (com.smartadserver), which can't be had: a delivered ad. */
package com.smartadserver.android.library.model;

public class SASAdElement {
}

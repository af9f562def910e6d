/*
 * Names the two ad networks a banner can be loaded from and shown.
 */
package pl.wp.ads;

public enum AdNetwork {

	SMART_AD,
	AD_MOB;
	
}

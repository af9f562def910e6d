/*
 * Callbacks fired when an interstitial reaches its default, expanded or hidden state.
 */
package pl.wp.ads;

public interface InterstitialAdListener {

	public abstract void onViewDefault();

	public abstract void onViewExpanded();

	public abstract void onViewHidden();

}

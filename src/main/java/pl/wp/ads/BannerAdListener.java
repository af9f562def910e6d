/*
 * Callbacks for a banner that starts loading, is shown, or is hidden.
 */
package pl.wp.ads;

public interface BannerAdListener {

	public abstract void onBannerAdLoading(AdNetwork network);

	public abstract void onBannerAdShown(AdNetwork network);

	public abstract void onBannerAdHidden();

}

/*
 * Implements every banner callback as a no-op, so subclasses override only those they need.
 */
package pl.wp.ads;

public class BaseBannerAdListener implements BannerAdListener {

	@Override
	public void onBannerAdShown(AdNetwork network) {

	}

	@Override
	public void onBannerAdHidden() {

	}

	@Override
	public void onBannerAdLoading(AdNetwork network) {

	}
}

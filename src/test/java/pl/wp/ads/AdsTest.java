/*
 * Exercises the ad wrappers inside a Robolectric activity. Each wrapper gets a listener that
 * writes its callbacks to a shared list, loadAd is called, and the Device clock is advanced so the
 * networks can report that they have no ad.
 */
package pl.wp.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import pl.wp.cinemabrowser.AppTestRunner;
import pl.wp.cinemabrowser.Device;

/** Job 17: the ad wrappers on the stand-in ad views, which never have an ad. */
@RunWith(AppTestRunner.class)
public class AdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<String>();

    /**
     * Each callback appends a short string, so a whole sequence can be checked with one comparison
     * of events.toString().
     */
    private BannerAdListener recorder() {
        return new BannerAdListener() {
            @Override
            public void onBannerAdLoading(AdNetwork network) {
                events.add("loading " + network);
            }

            @Override
            public void onBannerAdShown(AdNetwork network) {
                events.add("shown " + network);
            }

            @Override
            public void onBannerAdHidden() {
                events.add("hidden");
            }
        };
    }

    @Test
    public void bannerTriesSmartAdThenAdMobAndHidesWhenNeitherHasAnAd() {
        BannerAdWrapper banner = new BannerAdWrapper(activity);
        banner.addBannerAdListener(recorder());
        banner.loadAd(1, "1", 1);
        // The first network's loading callback fires during loadAd itself, before any time passes.
        assertEquals("[loading SMART_AD]", events.toString());
        new Device().idle(100);
        // After 100 ms the first network has failed and the second has been tried and failed too.
        // The wrapper then reports hidden and sets its view to GONE.
        assertEquals("[loading SMART_AD, loading AD_MOB, hidden]", events.toString());
        assertEquals(View.GONE, banner.getView().getVisibility());

        events.clear();
        ToasterAdWrapper toaster = new ToasterAdWrapper(activity); // SmartAd only
        toaster.addBannerAdListener(recorder());
        toaster.loadAd(1, "3", 16571);
        new Device().idle(100);
        assertEquals("[loading SMART_AD, loading AD_MOB, hidden]", events.toString());
        assertEquals(View.GONE, toaster.getView().getVisibility());
    }

    @Test
    public void interstitialStopsLoadingAtItsCap() {
        InterstitialAdWrapper interstitial = new InterstitialAdWrapper(activity, 2);
        // This is a one-element array because the anonymous listener can only capture effectively
        // final locals.
        final int[] hidden = {0};
        interstitial.addListener(new InterstitialAdListener() {
            @Override
            public void onViewDefault() {
            }

            @Override
            public void onViewExpanded() {
            }

            @Override
            public void onViewHidden() {
                hidden[0]++;
            }
        });
        // Three loads against a cap of 2 give two hidden callbacks, so the load beyond the cap
        // reports nothing.
        for (int i = 0; i < 3; i++) interstitial.loadAd(1, "2", 2);
        new Device().idle(100);
        assertEquals(2, hidden[0]);
    }
}

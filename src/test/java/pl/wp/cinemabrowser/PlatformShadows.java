/*
 * Gathers the Robolectric shadows for platform classes that the app's tests need. Five of them
 * only displace Robolectric's own shadows. One widens content-change notices to descendant URIs,
 * and one answers a sandbox check that LocalActivityManager makes while launching tab activities.
 */
package pl.wp.cinemabrowser;

import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric fakes some platform classes that the app relies on: TabActivity and TabHost with a
 * tab list that starts no tab activity, AsyncQueryHandler with a query answered inside startQuery,
 * and ResultReceiver with a result handled inside send rather than on the receiver's handler.
 * These shadows put the platform's behaviour back, so tabs start their activities and answers
 * arrive later on their threads, as on a device. Registered in robolectric.properties.
 */
public class PlatformShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(AsyncQueryHandler.class)
    public static class RealAsyncQueryHandler {
    }

    @Implements(ResultReceiver.class)
    public static class RealResultReceiver {
    }

    /**
     * Robolectric tells a change only to observers of that URI and of its ancestors; the platform
     * also tells the observers of its descendants (a change of film reaches a cursor on
     * film/genre/all).
     */
    @Implements(ContentResolver.class)
    public static class DescendantNotifyingContentResolver extends ShadowContentResolver {
        @Implementation
        @Override
        protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
            // Runs Robolectric's own notification first, which reaches the URI and its ancestors,
            // then adds the descendants.
            super.notifyChange(uri, observer, flags);
            // Reads Robolectric's private static observer list, and each entry's uri and observer
            // fields, by reflection. These names must therefore match those in
            // ShadowContentResolver.
            List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
            for (Object entry : entries) {
                Uri registered = ReflectionHelpers.getField(entry, "uri");
                ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
                // Skips the observer that asked for the notice and matches only the same authority
                // and a path under the changed one plus "/". A change on /film reaches
                // /film/genre/all but not /films, and an observer on /film itself is not told
                // twice, since super already told it.
                if (registeredObserver != observer && uri.getAuthority().equals(registered.getAuthority())
                        && registered.getPath().startsWith(uri.getPath() + "/")) {
                    registeredObserver.dispatchChange(false, uri);
                }
            }
        }
    }

    /** LocalActivityManager's launch asks this of a package manager that Robolectric lacks. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // False makes every intent count as an ordinary activity intent, so the launch goes
            // on.
            return false;
        }
    }
}

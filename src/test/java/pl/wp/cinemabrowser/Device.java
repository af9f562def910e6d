/*
 * Drives the app under Robolectric the way the system would, for tests that span several screens
 * or a background service. launch builds each activity through its controller and keeps the
 * controllers in screens, pausing and stopping the previous top first, so top() is always the
 * latest one. runServices and launchStarted drain the intents that the shadow application
 * recorded. idle advances the main looper while real time passes, so the app's worker threads can
 * post their results before a test asserts.
 */
package pl.wp.cinemabrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part, as the start command and the tests need it: it launches activities (the one
 * below is paused and stopped), runs the services that the app starts and idles the main looper
 * while the app's background threads work.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the launched activities in order, with the last one on top; it is package-private so
     * tests can drive its lifecycle through top().
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Keyed by service class name, so an ordinary service that is started again gets its later
     * commands on the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts up across all commands, so each startCommand gets a new start id.
     */
    private int startId;

    /** The data update that MainTabActivity starts, run to its end. */
    public void update() {
        // The intent is explicit so the shadow records it as started; runServices then builds the
        // service and runs it to its end.
        app.startService(new Intent(Intent.ACTION_RUN, null, app, pl.wp.cinemabrowser.update.UpdateService.class));
        runServices();
    }

    /** Lets the main looper run for about the given time, with the app's threads working. */
    public void idle(long millis) {
        // Each pass advances looper time by 50 ms, then sleeps 20 ms of real time so background
        // threads can progress; the loop runs at least once, even for zero.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the system would: explicit, or resolved by action, data and type. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        if (intent.getComponent() == null) {
            // Sets the MIME type that the app reports for the data URI, so intent filters that
            // match by type can resolve it.
            intent.setDataAndType(intent.getData(), intent.resolveType(app));
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) throw new IllegalStateException("No activity for " + intent);
            intent.setClassName(app, info.activityInfo.name);
        }
        // The previous top is paused and stopped before the new activity is set up, in the order
        // the system uses.
        if (!screens.isEmpty()) top().pause().stop();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the new activity through create, start and resume.
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    ActivityController<? extends Activity> top() {
        return screens.get(screens.size() - 1);
    }

    /** Launches the activities that the app has started since the last call; returns the last. */
    public Activity launchStarted() {
        Activity last = null;
        // Each launch pauses the activity before it, so only the last started activity ends up
        // resumed.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) last = launch(i);
        return last;
    }

    /** Runs the services that the app has started; waits for each intent service to finish. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                ServiceController<? extends Service> controller = services.get(name);
                // Intent services are rebuilt for every intent because they stop themselves after
                // each one; other services reuse their stored controller.
                if (controller == null || IntentService.class.isAssignableFrom(cls)) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
                // Waits up to 10 s of real time, idling 20 ms at a time, for an intent service to
                // stop itself; ordinary services skip this wait.
                long end = System.currentTimeMillis() + 10000;
                while (controller.get() instanceof IntentService && !shadowOf(controller.get()).isStoppedBySelf()
                        && System.currentTimeMillis() < end) {
                    idle(20);
                }
                // A final idle lets the results that the service posted to the main looper be
                // delivered.
                idle(50);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Renders the app as a user would see it. The Device subclass hooks launch so the screen about to
 * be covered is shown first. The main loop repeats idle, runServices and launchStarted until a
 * wall-clock limit passes, then shows the newest screen still running. show lays out the window at
 * display size, prints its texts through print and writes a PNG.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * The start command (see README): runs the stand-in server and the app, with Robolectric as the
 * device. It does the system's part only: it launches MainTabActivity, runs the services and
 * activities that the app starts and idles the loopers. It prints what a screen shows, and saves
 * its screenshot to target/screen-NAME.png, when another screen covers it and, for the top
 * screen, at the end.
 * Not a test: surefire runs it only when asked, with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every launch after the first shows the current top screen before the new one covers it.
     */
    private final Device device = new Device() {
        @Override
        public <T extends Activity> T launch(Intent intent) {
            if (!screens.isEmpty()) {
                idle(300); // what the app has already posted to the screen below
                show(top().get());
            }
            return super.launch(intent);
        }
    };

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(Paths.get("stubs/server/data.txt"));
        // With port 0 the server takes any free port, which the next lines pass to the JVM proxy
        // properties so the app's HTTP requests reach it.
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        device.launch(new Intent(app, MainTabActivity.class).setAction(Intent.ACTION_MAIN));
        // Runs for the number of seconds in the "seconds" system property, 15 by default. The
        // limit is wall-clock time, so 15 gives 15000 ms of real time whatever the idling covers.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 15) * 1000;
        // Each pass idles 100, runs the services the app started, then launches the activities it
        // started. Work queued by one step is picked up by the next pass.
        while (System.currentTimeMillis() < end) {
            device.idle(100);
            device.runServices();
            device.launchStarted();
        }
        // A last idle lets posted work finish before the final screenshot.
        device.idle(500);
        // Walks from the newest screen down and shows only the first one not finishing.
        for (int i = device.screens.size() - 1; i >= 0; i--) {
            if (!device.screens.get(i).get().isFinishing()) {
                show(device.screens.get(i).get());
                break;
            }
        }
        server.stop();
    }

    private void show(Activity activity) {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at the exact display size, since nothing else
        // lays it out before it is drawn.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("=== " + name + " ===");
        print(root);
        // ARGB_8888 keeps alpha. PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a second show of the same activity
        // class overwrites its file.
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // The IOException is wrapped so the run stops at once.
            throw new IllegalStateException(e);
        }
        System.out.println("(screenshot: " + file + ")");
    }

    private void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out and newlines become spaces, giving one line per text view,
            // depth first in child order.
            if (text.length() > 0) System.out.println(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

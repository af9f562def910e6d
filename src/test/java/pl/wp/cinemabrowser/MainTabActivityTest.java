package pl.wp.cinemabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void startsWithFourTabsFilmsFirst() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("noSplash", true);
        ActivityController<MainTabActivity> controller =
                Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainTabActivity activity = controller.get();

        TabHost tabHost = activity.getTabHost();
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertEquals(MainTabActivity.TAB_FILM, tabHost.getCurrentTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maintab_main).getVisibility());
        assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof FilmActivity);
    }
}

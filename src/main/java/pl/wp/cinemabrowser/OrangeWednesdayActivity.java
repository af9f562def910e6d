/*
 * Shows an information text taken from a string resource, and each time the screen comes to the
 * front sends LocationQueryService a cancel-shutdown command.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import pl.wp.cinemabrowser.location.LocationQueryService;

public class OrangeWednesdayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orange_wednesday);

        final TextView tv = (TextView) findViewById(R.id.name);
        // Html.fromHtml turns the markup in the string resource into styled text before it is
        // shown.
        tv.setText(Html.fromHtml(getString(R.string.cinema_info_orange_wednesdays_text)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, sending LocationQueryService COMMAND_CANCEL_SHUTDOWN.
        final Intent intent = new Intent(Intent.ACTION_RUN,null,this, LocationQueryService.class);
        intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
        startService(intent);
    }
}

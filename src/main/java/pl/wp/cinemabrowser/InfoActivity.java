/*
 * Shows the info string resource as an HTML page in the layout's web view. With a null base URL
 * the markup is rendered straight from the string, decoded as UTF-8.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The info screen from the options menu: the info text shown in a web view.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadDataWithBaseURL(null, getString(R.string.info), "text/html", "utf-8", null);
    }
}

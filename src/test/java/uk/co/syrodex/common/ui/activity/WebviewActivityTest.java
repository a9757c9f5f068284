/*
 * Checks WebviewActivity and the BaseActivity helpers it inherits. These cover loading a url or
 * given HTML, the loading layout driven by the WebViewClient callbacks, the progress overlay,
 * orientation requests, and keeping a single fragment after recreation. The open helper builds
 * each screen's intent, adding the orientation extra only when one is asked for.
 */
package uk.co.syrodex.common.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsalix.galsalix_android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import uk.co.syrodex.common.ui.R;
import uk.co.syrodex.common.ui.screen.ScreenOrientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebviewActivityTest extends AppTestBase {

    private static WebviewActivity open(String url, String content, int orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.BUNDLE_WEBVIEW_URL, url).putExtra(WebviewActivity.BUNDLE_WEBVIEW_CONTENT, content);
        // Passing SCREEN_ORIENTATION_UNSPECIFIED leaves the extra out entirely, which is how the
        // first case tests the screen with no orientation given.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) intent.putExtra(WebviewActivity.BUNDLE_SCREEN_ORIENTATION, orientation);
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    @Test
    public void webviewShowsUrlOrHtmlWithProgressWhileLoading() {
        WebviewActivity activity = open("example.org/help", null, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        WebView webview = activity.findViewById(R.id.webview);
        assertEquals("http://example.org/help", shadowOf(webview).getLastLoadedUrl());
        View loading = activity.findViewById(R.id.webview_progress_layout);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // The client's callbacks are called by hand because Robolectric's web view loads nothing.
        // Page start shows the loading layout and page finish hides it.
        client.onPageStarted(webview, "http://example.org/help", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webview, "http://example.org/help");
        assertEquals(View.GONE, loading.getVisibility());

        // BaseActivity's progress overlay and orientation helpers, in portrait.
        activity.showProgress("Opening help");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("Opening help", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        activity.hideProgress();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(ScreenOrientation.PORTRAIT, activity.getScreenOrientation());
        // Robolectric starts in portrait, so asking for portrait while already in it leaves the
        // request unspecified. Asking for landscape sets SCREEN_ORIENTATION_LANDSCAPE.
        activity.requestScreenOrientation(ScreenOrientation.PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        activity.requestScreenOrientation(ScreenOrientation.LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Given HTML, with '%' and '#' kept, is shown instead of the url; in landscape, with the orientation asked for.
        RuntimeEnvironment.setQualifiers("+land");
        // The device is switched to landscape before the screen opens. The portrait extra becomes
        // the requested orientation, while the current configuration still reads landscape.
        activity = open("https://example.org", "<h1>Help</h1><p>100% lead, size #2</p>", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webview = activity.findViewById(R.id.webview);
        // HTML goes through loadDataWithBaseURL as text/html with its text unchanged, and no url
        // is loaded at all.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(webview).getLastLoadDataWithBaseURL();
        assertEquals("<h1>Help</h1><p>100% lead, size #2</p>", html.data);
        assertEquals("text/html", html.mimeType);
        assertNull(shadowOf(webview).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ScreenOrientation.LANDSCAPE, activity.getScreenOrientation());
        assertTrue(activity.isLandscapeOrSquare());

        // Recreated after a configuration change, the screen keeps one web view fragment.
        activity = Robolectric.buildActivity(WebviewActivity.class, activity.getIntent()).setup().recreate().get();
        // One fragment after recreate shows that the screen does not add a second one on top of
        // the restored one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}

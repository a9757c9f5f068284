/*
 * Shows a web page or an HTML string on a screen of its own. It reads a URL, inline content and an
 * optional requested orientation from its intent, and applies the orientation. It then passes the
 * URL and content to a WebviewFragment placed in the activity_webview_content container.
 */
package uk.co.syrodex.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import uk.co.syrodex.common.ui.R;

public class WebviewActivity extends BaseActivity {

    public static final String BUNDLE_WEBVIEW_URL = "webview_url";
    public static final String BUNDLE_WEBVIEW_CONTENT = "webview_content";
    public static final String BUNDLE_SCREEN_ORIENTATION = "screen_orientation";

    private int screenOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        Intent intent = getIntent();
        if (intent != null) {

            // Integer.MIN_VALUE marks a missing orientation extra
            screenOrientation = intent.getIntExtra(WebviewActivity.BUNDLE_SCREEN_ORIENTATION, Integer.MIN_VALUE);
            if (screenOrientation != Integer.MIN_VALUE) {

                // The extra goes straight to setRequestedOrientation, so it should be one of the
                // ActivityInfo SCREEN_ORIENTATION constants.
                setRequestedOrientation(screenOrientation);
            }

            WebviewFragment webviewFragment;

            Bundle bundle;

            bundle = new Bundle();
            // Both extras are copied even when absent. The fragment shows the content when it is
            // non-null and falls back to the URL otherwise.
            bundle.putString(WebviewFragment.BUNDLE_WEBVIEW_CONTENT, intent.getStringExtra(WebviewActivity.BUNDLE_WEBVIEW_CONTENT));
            bundle.putString(WebviewFragment.BUNDLE_WEBVIEW_URL, intent.getStringExtra(WebviewActivity.BUNDLE_WEBVIEW_URL));

            webviewFragment = WebviewFragment.newInstance(bundle);
            // The fragment is tagged with its simple class name. Nothing is added when there is no
            // intent, or when a recreated activity gets its fragment back from the saved state.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.activity_webview_content, webviewFragment, WebviewFragment.class.getSimpleName()).commit();
            }
        }
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.activity_webview;
    }
}

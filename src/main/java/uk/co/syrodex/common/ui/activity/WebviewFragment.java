/*
 * Shows either an HTML string or a web page in a WebView. onCreate reads the content and URL from
 * the arguments, and onCreateView configures the WebView and loads one of them. A WebViewClient
 * shows a progress layout while each page loads and hides it when the page finishes.
 */
package uk.co.syrodex.common.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.syrodex.common.ui.R;

public class WebviewFragment extends Fragment {

    public static final String BUNDLE_WEBVIEW_URL = "webview_url";
    public static final String BUNDLE_WEBVIEW_CONTENT = "webview_content";

    /**
     * Set in onCreateView; setContent and applyContent read it, so they work only once the view
     * exists.
     */
    private WebView webview;
    private String url;
    private String content;

    public static WebviewFragment newInstance(Bundle bundle) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString(BUNDLE_WEBVIEW_CONTENT);
            url = bundle.getString(BUNDLE_WEBVIEW_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);

        webview = (WebView) view.findViewById(R.id.webview);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setSupportZoom(true);

        // The progress layout is looked up in the inflated view on every callback rather than
        // cached.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                View progress = view.findViewById(R.id.webview_progress_layout);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                View progress = view.findViewById(R.id.webview_progress_layout);
                progress.setVisibility(View.GONE);
            }
        });

        //if content provided, use it over url
        if (content != null) {
            applyContent();
        } else if (url != null) {
            String loadUrl;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                loadUrl = "http://" + url;
            } else {
                loadUrl = url;
            }
            webview.loadUrl(loadUrl);
        }

        return view;
    }

    /**
     * Only stores the value. It takes effect the next time onCreateView runs, and only when no
     * content is set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
        applyContent();
    }

    private void applyContent() {
        // Loads the content as UTF-8 HTML with a null base URL and a null history URL.
        webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}

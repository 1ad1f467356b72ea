/*
 * WebViewClient that routes link clicks back into the dialog's WebView.
 */
package app.ui.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that the dialog's WebView opens inside that WebView.
 */
public class DialogWebViewClient extends WebViewClient {
    public final WebViewDialog dialog;

    public DialogWebViewClient(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL is loaded in this same view, and returning true tells the WebView that the
        // navigation has been handled, so no other app opens it.
        view.loadUrl(url);
        return true;
    }
}

/*
 * Keeps browsing of the user guide inside its WebView. The back key steps back through the page
 * history while there is any. Tapped links load in the same view instead of being handed to
 * another app.
 */
package com.taltetro.cloud.pos;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GuideWebViewClient extends WebViewClient {
    final UserGuidingActivity activity;

    GuideWebViewClient(UserGuidingActivity activity_) {
        activity = activity_;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        boolean result = false;
        // With no history left, the key gets the default handling, so back can leave the guide.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
            view.goBack();
            result = true;
        } else {
            result = super.shouldOverrideKeyEvent(view, event);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

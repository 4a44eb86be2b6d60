/*
 * Try-again handler of the connection-error dialog: it closes the dialog and reloads
 * activity.ticketUrl with the client's header map.
 */
package com.galnofen.jakhartravels;

import android.view.View;
import android.webkit.WebView;

class RetryClickListener implements View.OnClickListener {

    final PageWebClient pageClient;

    RetryClickListener(PageWebClient pageClient) {
        this.pageClient = pageClient;
    }

    public void onClick(View view) {
        pageClient.activity.messageDialog.cancel();
        WebView webView = pageClient.activity.ticketWebView;
        // ticketUrl holds the last non-blank address seen by the page callbacks, so this reloads
        // the page that failed, not about:blank.
        webView.loadUrl(pageClient.activity.ticketUrl, pageClient.headers);

    }
}

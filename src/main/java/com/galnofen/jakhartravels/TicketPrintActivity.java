/*
 * Shows the booking's ticket page in a WebView. onCreate reads the ticket address from
 * SessionManager, enables JavaScript, loads the page and hands navigation to PageWebClient. That
 * client reads and updates this activity's package-private fields. Both the back key and the
 * toolbar button leave by restarting SelectJourneyActivity in a cleared task.
 */
package com.galnofen.jakhartravels;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

import session.SessionManager;

import utils.CrashHandler;
import utils.NetworkChecker;

import java.util.HashMap;

/**
 * This Class is use for Ticket Print screen
 */
public class TicketPrintActivity extends BaseActivity {

    WebView ticketWebView;

    SessionManager sessionManager;
    NetworkChecker networkChecker;

    /**
     * ticketUrl starts as the session's ticket address and is then overwritten by PageWebClient
     * with each non-blank page address; targetUrl keeps the first one.
     */
    String ticketUrl, targetUrl;

    /**
     * Set by PageWebClient whenever it shows an error dialog; the click listeners cancel whichever
     * dialog it holds at click time.
     */
    Dialog messageDialog;

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(TicketPrintActivity.this, SelectJourneyActivity.class);
        // The cleared task means back from here never returns to the screens that led to the
        // ticket.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
		try {
			// Called after finish so the slide animation applies to leaving this screen; failures
			// are ignored.
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_print);

        // Installed as the process-wide default, so uncaught exceptions on any thread from now on
        // go to CrashHandler, tagged with this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "TicketPrintActivity"));

        ImageButton menu_Button = (ImageButton) findViewById(R.id.ib_menuButton);
        menu_Button.setImageResource(R.drawable.ic_action_back);
        TextView titleText = (TextView) findViewById(R.id.txtTitle_Base);

        menu_Button.setOnClickListener(new View.OnClickListener() {

            /**
             * Back Button Click functionality
             *
             * @param view
             */
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TicketPrintActivity.this, SelectJourneyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                finish();
				try {
					overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
				} catch (Exception e) {
				}

            }
        });

        titleText.setText("Ticket Print");

        sessionManager = new SessionManager(this);
        networkChecker = new NetworkChecker(TicketPrintActivity.this);

        ticketWebView = (WebView) findViewById(R.id.web_ticket);

        ticketUrl = sessionManager.getTicketUrl();

        // Indeterminate and shown at once; PageWebClient dismisses it on page finish or error and
        // shows it again on each page start.
        final ProgressDialog progressDialog = ProgressDialog.show(TicketPrintActivity.this,
                "", "loading, please wait...", true);

        // Left empty. The same map goes to PageWebClient, so a retry sends the same headers as
        // this first load.
        final HashMap<String, String> headers = new HashMap<String, String>();

        ticketWebView.getSettings().setJavaScriptEnabled(true);

        ticketWebView.setWebChromeClient(new WebChromeClient());

        targetUrl = ticketUrl;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content; the setting exists
            // only from Android 5.0.
            ticketWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ticketWebView.loadUrl(targetUrl, headers);

        /*
         * Handles page navigation
		 */
        ticketWebView.setWebViewClient(new PageWebClient(this, progressDialog, headers));

    }
}

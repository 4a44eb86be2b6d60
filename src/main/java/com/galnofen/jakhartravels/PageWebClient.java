/*
 * Drives the ticket WebView of TicketPrintActivity by page address. Each page start shows the
 * shared progress dialog and records a non-blank address in activity.ticketUrl. Each finish hides
 * that dialog and sorts the address by substring: ticket pages mark the stored booking through
 * SessionManager, while error, index, news, status and cancel pages are replaced by about:blank
 * and a one-button dialog. Load errors blank the view and show a retry-or-exit dialog. The
 * listeners behind these dialogs reach the activity, headers and current messageDialog through
 * this client.
 */
package com.galnofen.jakhartravels;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

class PageWebClient extends WebViewClient {
	final TicketPrintActivity activity;
	final ProgressDialog progressDialog;
	/**
	 * Header map that RetryClickListener reuses when reloading; it is the same map
	 * TicketPrintActivity sent with the first load.
	 */
	final Map<String, String> headers;

	PageWebClient(TicketPrintActivity activity, ProgressDialog dialog, Map<String, String> headers) {
		super();
		this.activity = activity;
		progressDialog = dialog;
		this.headers = headers;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Failures here are swallowed so that the address checks below still run.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}

		try {
			// about:blank is skipped so the blank page loaded after an error or cancel page does
			// not overwrite the address that RetryClickListener reloads.
			if (!url.contains("about:blank")) {
				activity.ticketUrl = url;
			}
		} catch (Exception e) {
		}

		// This tests url, the page that finished, so the about:blank that the error paths load
		// records nothing for a ticket page that failed.
		// Any address containing "Ticket" or "ticket" counts and takes this branch first, even if
		// it also contains "cancel". The stored PNR status, transaction id and operator id are
		// then passed to updateBookingStatus with true.
		if (url.contains("Ticket") || url.contains("ticket")) {
			String PNR_STATUS = activity.sessionManager.getPnrStatus();
			String TXN_ID = activity.sessionManager.getTxnId();
			String OPERATOR_ID = activity.sessionManager.getOperatorId();

			activity.sessionManager.updateBookingStatus(true, PNR_STATUS, TXN_ID, OPERATOR_ID);

			activity.networkChecker.isConnected();

		} else if (url.contains("Error.aspx") || url.contains("error.aspx")
				|| url.contains("LatestNews.aspx") || url.contains("Index.aspx")
				|| url.contains("transtatus.aspx") || url.contains("index.aspx")
				|| url.contains("Cancel_txn.jsp") || url.contains("cancel_txn.jsp")
				|| url.contains("Cancel") || url.contains("cancel")) {

			// The page is cleared before the dialog appears. messageDialog is reassigned so that
			// the listeners, which read it at click time, cancel the dialog now on screen.
			activity.ticketWebView.loadUrl("about:blank");
            activity.messageDialog = new Dialog(activity);
            activity.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.messageDialog.setContentView(R.layout.exitdialog);
            // Not cancelable, so OK, which returns to journey selection, is the only way out.
            activity.messageDialog.setCancelable(false);

            TextView dialogTitle = (TextView) activity.messageDialog.findViewById(R.id.txtTitle);
            dialogTitle.setText(activity.getResources().getString(R.string.cancelerror));

            Button btnOk = (Button) activity.messageDialog.findViewById(R.id.btnPositive);
            btnOk.setText(activity.getResources().getString(R.string.ok));

            Button btnCancel = (Button) activity.messageDialog.findViewById(R.id.btnNegative);
            btnCancel.setVisibility(View.GONE);

            btnOk.setOnClickListener(new CancelClickListener(this));

            activity.messageDialog.show();
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		try {
			if (!url.contains("about:blank")) {
				activity.ticketUrl = url;
			}
		} catch (Exception e) {
		}

		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		try {
			// Loading about:blank replaces the failed page. The onPageFinished for about:blank
			// matches none of the address checks, so it adds no second dialog.
			view.stopLoading();
			view.loadUrl("about:blank");
		} catch (Exception e) {
		}

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

        // A new dialog is built on every error. It is not cancelable, so the user must pick retry
        // or exit.
        activity.messageDialog = new Dialog(activity);
        activity.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.messageDialog.setContentView(R.layout.exitdialog);
        activity.messageDialog.setCancelable(false);

        TextView dialogTitle = (TextView) activity.messageDialog.findViewById(R.id.txtTitle);
        dialogTitle.setText(activity.getResources().getString(R.string.nointernetconnection));

        Button btnOk = (Button) activity.messageDialog.findViewById(R.id.btnPositive);
        btnOk.setText(activity.getResources().getString(R.string.tryagain));

        Button btnCancel = (Button) activity.messageDialog.findViewById(R.id.btnNegative);

        // Retry reloads ticketUrl, which onPageStarted set to the failing address before the error
        // arrived.
        btnOk.setOnClickListener(new RetryClickListener(this));

        btnCancel.setOnClickListener(new ExitClickListener(this));

        activity.messageDialog.show();

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
		// Reject pages with certificate errors
		handler.cancel();
	}

}

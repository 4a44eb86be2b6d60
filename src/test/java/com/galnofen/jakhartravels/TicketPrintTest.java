/*
 * The tests seed the session's shared preferences with a ticket address and booking values, then
 * build TicketPrintActivity. They take the WebViewClient it installed on its web view and call its
 * callbacks by hand, because Robolectric's WebView loads nothing and reports no page events. Each
 * test then checks what the client left behind: the stored booking keys, the URL last loaded into
 * the view, the title and buttons of the activity's message dialog, and the next activity started.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import session.SessionManager;

/** The ticket page and PageWebClient's handling of ticket, cancel and failed pages. */
@RunWith(RobolectricTestRunner.class)
public class TicketPrintTest {

    /**
     * Stored as the ticket address before the activity is built; the first test expects the view's
     * first load to be exactly this string.
     */
    private static final String TICKET = "https://booking.example/Ticket.aspx?order=1001";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);
    private TicketPrintActivity activity;
    private WebView view;
    private ShadowWebView shadowView;
    private WebViewClient client;

    @Before
    public void openTicket() {
        // commit() writes at once, so the address is stored before setup() below creates the
        // activity that loads it.
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_TICKET_URL, TICKET).commit();
        // Gives the session a status, transaction id and operator id, the three values the first
        // test later expects to find stored next to a true booked flag.
        session.updateBookingStatus(false, "Confirmed", "TXN7781", "OP12");
        activity = Robolectric.buildActivity(TicketPrintActivity.class).setup().get();
        view = activity.findViewById(R.id.web_ticket);
        shadowView = shadowOf(view);
        // This is the client the activity itself set on the view; one test casts it to
        // PageWebClient to reach its header map.
        client = shadowView.getWebViewClient();
    }

    /**
     * Home must be SelectJourneyActivity, and the flags mask must include FLAG_ACTIVITY_CLEAR_TASK
     * so the screens below it are dropped; other flags may be set as well.
     */
    private static void assertGoesHome(Intent intent) {
        assertEquals(SelectJourneyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Fails unless the activity's message dialog has this title, then hands the dialog back so the
     * caller can press its buttons.
     */
    private Dialog dialog(String title) {
        assertEquals(title, ((TextView) activity.messageDialog.findViewById(R.id.txtTitle)).getText().toString());
        return activity.messageDialog;
    }

    @Test
    public void ticketPageLoadsAndRecordsTheBooking() {
        assertEquals(TICKET, shadowView.getLastLoadedUrl());
        // The started-then-finished pair for the ticket URL is what makes the client record the
        // booking.
        client.onPageStarted(view, TICKET, null);
        client.onPageFinished(view, TICKET);
        Map<String, ?> stored = app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).getAll();
        assertEquals(true, stored.get(SessionManager.KEY_IS_BOOKED));
        assertEquals("Confirmed", stored.get(SessionManager.KEY_PNR_STATUS));
        assertEquals("TXN7781", stored.get(SessionManager.KEY_TXN_ID));
        assertEquals("OP12", stored.get(SessionManager.KEY_OPERATOR_ID));
    }

    @Test
    public void cancelPageBlanksTheViewAndOkGoesHome() {
        String cancel = "https://booking.example/Cancel_txn.jsp";
        client.onPageStarted(view, cancel, null);
        client.onPageFinished(view, cancel);
        // The client replaces the cancel page with a blank page before it shows the dialog.
        assertEquals("about:blank", shadowView.getLastLoadedUrl());
        dialog("Your transaction was cancelled or failed.").findViewById(R.id.btnPositive).performClick();
        assertGoesHome(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadRetriesTheLastPageWithTheSameHeadersOrGoesHome() {
        // The map that the first load was given, and that PageWebClient keeps for a retry.
        @SuppressWarnings("unchecked")
        Map<String, String> headers = ((PageWebClient) client).headers;
        // A Referer entry is put into the client's own map so that the header comparison after the
        // retry is made against a non-empty set.
        headers.put("Referer", TICKET);
        String payment = "https://booking.example/Payment.aspx";
        client.onPageStarted(view, payment, null);
        // A host-lookup failure blanks the view and brings up the "No internet connection."
        // dialog, whose positive button reads "Try again".
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", payment);
        assertEquals("about:blank", shadowView.getLastLoadedUrl());
        Dialog failed = dialog("No internet connection.");
        assertEquals("Try again", ((TextView) failed.findViewById(R.id.btnPositive)).getText().toString());
        failed.findViewById(R.id.btnPositive).performClick();
        // Try again reloads the payment page whose load failed, not the blank page now showing,
        // and sends the kept headers with it.
        assertEquals(payment, shadowView.getLastLoadedUrl());
        assertEquals(headers, shadowView.getLastAdditionalHttpHeaders());

        // A second failure brings up the same dialog; this time its negative button takes the user
        // home.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", payment);
        dialog("No internet connection.").findViewById(R.id.btnNegative).performClick();
        assertGoesHome(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ticketPageThatFailsToLoadRecordsNoBooking() {
        client.onPageStarted(view, TICKET, null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", TICKET);
        // After the error the view holds about:blank, so the finish event comes for that URL
        // instead of TICKET, and the booked flag must stay false.
        client.onPageFinished(view, "about:blank");
        assertEquals(false, app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).getAll()
                .get(SessionManager.KEY_IS_BOOKED));
    }

    @Test
    public void backGoesHome() {
        // Back does not return to an earlier page; it goes home with the task cleared.
        activity.onBackPressed();
        assertGoesHome(shadowOf(activity).getNextStartedActivity());
    }
}

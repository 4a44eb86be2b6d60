package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tracking a booking's bus through GetBusLocation. */
@RunWith(RobolectricTestRunner.class)
public class TrackMyBusTest {

    @Rule
    public final StandInService service = new StandInService();

    /**
     * Both numbers go in as int extras under the keys "orderNo" and "pnrNo".
     */
    private static TrackMyBusActivity track(int orderNo, int pnrNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackMyBusActivity.class)
                .putExtra("orderNo", orderNo).putExtra("pnrNo", pnrNo);
        return Robolectric.buildActivity(TrackMyBusActivity.class, intent).setup().get();
    }

    @Test
    public void knownBookingLoadsItsTrackingPage() throws Exception {
        service.start();
        TrackMyBusActivity activity = track(1001, 5001);
        WebView view = activity.findViewById(R.id.wvTrackMyBus);
        // The view has no last URL until the reply arrives, so await keeps polling until the
        // booking's tracking address has been loaded.
        assertEquals("https://tracking.example/bus?pnr=5001", TestSupport.await(() -> shadowOf(view).getLastLoadedUrl()));
    }

    @Test
    public void unknownBookingShowsTheServersMessageWhoseOkCloses() throws Exception {
        service.start();
        TrackMyBusActivity activity = track(1001, 5002);
        AlertDialog dialog = (AlertDialog) TestSupport.awaitDialog();
        assertEquals("No tracking is available for this booking.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the click run before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noReplyOpensTheInternetErrorScreenAndCloses() throws Exception {
        // With nothing listening the request fails, which must lead to InternetErrorActivity
        // rather than a dialog.
        service.down();
        TrackMyBusActivity activity = track(1001, 5001);
        Intent next = TestSupport.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(InternetErrorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

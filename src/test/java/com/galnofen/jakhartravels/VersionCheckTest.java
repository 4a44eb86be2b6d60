package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import session.SessionManager;

/** The menu's Update asks the web service for the current version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Rule
    public final StandInService service = new StandInService();

    private Dialog update() {
        SelectJourneyActivity activity = Robolectric.buildActivity(SelectJourneyActivity.class).setup().get();
        activity.findViewById(R.id.ivMenuUpdate).performClick();
        return TestSupport.awaitDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionOffersTheUpdateAndTheSessionKeepsTheReply() throws Exception {
        // The data's VersionCode attribute is rewritten from 1 to 2, and the test expects the app
        // to treat this as a newer version.
        service.start("VersionCode=\"1\"", "VersionCode=\"2\"");
        Dialog dialog = update();
        assertEquals("Update now", text(dialog, R.id.btnPositive));
        assertEquals("Not now", text(dialog, R.id.btnNegative));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("919876543210", session.getWhatsappNumber());
        assertEquals("1", session.getSurchargeFlag());
    }

    @Test
    public void sameVersionSaysItIsTheLatest() throws Exception {
        service.start();
        Dialog dialog = update();
        assertEquals("You are using the latest version.", text(dialog, R.id.txtTitle));
        // When the versions match, the dialog offers only one button, so the negative one is
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnNegative).getVisibility());
    }

    @Test
    public void noReplyShowsTheNoNetworkDialog() throws Exception {
        service.down();
        AlertDialog dialog = (AlertDialog) update();
        // Unlike the update dialogs read by view id, the no-network dialog is a platform
        // AlertDialog, so its text is read through the shadow.
        assertEquals("You are not connected to Active Network Connection.", shadowOf(dialog).getMessage().toString());
    }
}

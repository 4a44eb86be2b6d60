/*
 * Drives the password reset form in Robolectric against the StandInService rule. Each test fills
 * the e-mail and mobile fields through submit and clicks the button, then reads the outcome. A
 * server reply arrives as an AlertDialog, which replyAfterOk reads and confirms. Refused input
 * shows only a toast and no dialog, and a service that is down leads to InternetErrorActivity
 * being started.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The password reset form and its ForgetPassword call. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Rule
    public final StandInService service = new StandInService();

    /**
     * Rebuilt before each test by openForm, so every test starts from empty fields.
     */
    private Activity_ForgotPassword activity;

    @Before
    public void openForm() {
        activity = Robolectric.buildActivity(Activity_ForgotPassword.class).setup().get();
    }

    private void submit(String email, String mobile) {
        ((EditText) activity.findViewById(R.id.et_EmailAddress)).setText(email);
        ((EditText) activity.findViewById(R.id.et_MobileNo)).setText(mobile);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Waits for the reply dialog, keeps its message, then presses OK. Idling the main looper runs
     * whatever the click posted, so isFinishing can be checked afterwards.
     */
    private String replyAfterOk() {
        AlertDialog dialog = (AlertDialog) TestSupport.awaitDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void registeredPairGetsTheServersMessageAndOkCloses() throws Exception {
        service.start();
        submit("rahul.sharma@example.com", "9876543210");
        assertEquals("Your password has been sent to rahul.sharma@example.com and by SMS to 9876543210.",
                replyAfterOk());
        // OK after a successful reset closes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unregisteredPairGetsTheReasonAndTheFormStays() throws Exception {
        service.start();
        submit("rahul.sharma@example.com", "9123456780");
        assertEquals("No account is registered with this e-mail address and mobile number.", replyAfterOk());
        // The same OK leaves the form open when the pair is not registered, so the user can
        // correct it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formIsRefusedBeforeAnyCall() {
        // Each row holds an e-mail, a mobile and the expected toast. The last row has nine digits,
        // one short of the ten the message asks for.
        String[][] cases = {
                {"", "9876543210", "Please enter your e-mail address."},
                {"rahul.sharma@example", "9876543210", "Please enter a valid e-mail address."},
                {"rahul.sharma@example.com", "987654321", "Please enter a valid 10 digit mobile number."},
        };
        for (String[] refused : cases) {
            submit(refused[0], refused[1]);
            assertEquals(refused[2], ShadowToast.getTextOfLatestToast());
        }
        // With no active network the otherwise valid pair is refused too. The service is never
        // started in this test, and no dialog may have appeared for any of the submits.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit("rahul.sharma@example.com", "9876543210");
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noReplyOpensTheInternetErrorScreen() throws Exception {
        service.down();
        submit("rahul.sharma@example.com", "9876543210");
        // After service.down() the test waits for a started activity rather than a dialog.
        Intent next = TestSupport.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(InternetErrorActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Checks the sliding menu that SelectJourneyActivity inherits. Each row starts its screen, and
 * rows can be switched to DisabledActivity through a comma list in the session preferences. The
 * header shows the logged-in user or a guest greeting, and the logout, exit and WhatsApp buttons
 * behave as the session state dictates. Session state is written through SessionManager or
 * straight into its preferences before open() builds the activity, because the menu reads it when
 * the activity is set up.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import session.SessionManager;

/** The sliding menu of BaseActivity, its header and the disabled screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application context as the activity, so whatever it stores is seen by the
     * activity and can be read back after clicks.
     */
    private final SessionManager session = new SessionManager(app);

    private static SelectJourneyActivity open() {
        return Robolectric.buildActivity(SelectJourneyActivity.class).setup().get();
    }

    /**
     * Clicks a view and returns the next intent the activity started, or null if the click started
     * nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity, int row) {
        return click(activity, row).getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes the permission list with commit so it is stored before the next activity is built.
     */
    private void permissions(String list) {
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_MENU_PERMISSIONS, list).commit();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SelectJourneyActivity activity = open();
        int[] rows = {R.id.linearMyBookings, R.id.linearCancellation, R.id.linearGallery, R.id.linearFeedback,
                R.id.linearAboutUs, R.id.linearContactUs, R.id.linearTermsAndCondition};
        Class<?>[] screens = {MyBookingActivity.class, CancellationActivity.class, GalleryActivity.class,
                FeedbackActivity.class, AboutUsActivity.class, Activity_ContactUs.class, TermsConditionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), opened(activity, rows[i]));
        }
        Intent home = click(activity, R.id.linearHome);
        assertEquals(SelectJourneyActivity.class.getName(), home.getComponent().getClassName());
        // Home restarts the journey screen with the clear-task flag and finishes the current one,
        // unlike the other rows, which leave it running.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsWhosePermissionIsZeroOpenTheDisabledScreen() {
        // Under this list the six rows checked below are expected to open DisabledActivity, while
        // Gallery still opens its own screen. A disabled Home does not finish the activity.
        permissions("0,1,0,0,1,1,1,1,1,1,1,1,1,1,0,0,0");
        SelectJourneyActivity activity = open();
        for (int row : new int[]{R.id.linearHome, R.id.linearMyBookings, R.id.linearCancellation,
                R.id.linearAboutUs, R.id.linearFeedback, R.id.linearContactUs}) {
            assertEquals(DisabledActivity.class.getName(), opened(activity, row));
        }
        assertFalse(activity.isFinishing());
        assertEquals(GalleryActivity.class.getName(), opened(activity, R.id.linearGallery));
    }

    @Test
    public void disabledScreenTakesTheSplashImageOnlyWhenAsked() {
        DisabledActivity plain = Robolectric.buildActivity(DisabledActivity.class).setup().get();
        // Launched without extras, the disabled screen has no background. With an Activity extra
        // it takes the splash_screen drawable.
        assertNull(plain.findViewById(R.id.linear_disable_screen).getBackground());
        Intent intent = new Intent(app, DisabledActivity.class).putExtra("Activity", "");
        DisabledActivity splash = Robolectric.buildActivity(DisabledActivity.class, intent).setup().get();
        assertEquals(R.drawable.splash_screen,
                shadowOf(splash.findViewById(R.id.linear_disable_screen).getBackground()).getCreatedFromResId());
    }

    @Test
    public void headerShowsTheUserOrGreetsTheGuest() {
        SelectJourneyActivity guest = open();
        // With no login session the header greets the guest, and the logout button offers Login
        // instead.
        assertEquals("Hi Guest", text(guest, R.id.tv_mobile));
        assertEquals("Login", text(guest, R.id.ivMenuLogout));

        session.createLoginSession(true, "Rahul Sharma", "9876543210", "rahul.sharma@example.com");
        SelectJourneyActivity user = open();
        assertEquals("Rahul Sharma", text(user, R.id.tv_userName));
        assertEquals("9876543210", text(user, R.id.tv_mobile));
        assertEquals("rahul.sharma@example.com", text(user, R.id.tv_email));
        assertEquals("Logout", text(user, R.id.ivMenuLogout));
    }

    @Test
    public void logoutAsksThenLogsOutToTheLoginScreen() {
        session.createLoginSession(true, "Rahul Sharma", "9876543210", "rahul.sharma@example.com");
        session.setMemberId(101);
        SelectJourneyActivity activity = open();
        // The first click only shows the confirmation dialog, so no activity is started yet.
        assertNull(click(activity, R.id.ivMenuLogout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();

        // Confirming clears the logged-in flag and the member id but keeps the stored user name.
        assertFalse(session.isLoggedIn());
        assertEquals(0, session.getMemberId());
        assertEquals("Rahul Sharma", session.getUserName());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestLoginResetsTheSessionAndOpensLogin() {
        // A session created with the logged-in flag false acts as a guest. The same button goes
        // straight to LoginActivity without a dialog, resets the member id and name, and finishes
        // the menu screen.
        session.createLoginSession(false, "Rahul Sharma", "9876543210", "rahul.sharma@example.com");
        session.setMemberId(101);
        SelectJourneyActivity activity = open();
        assertEquals(LoginActivity.class.getName(), opened(activity, R.id.ivMenuLogout));
        assertEquals(0, session.getMemberId());
        assertEquals("", session.getUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAsksAndNoKeepsTheApp() {
        SelectJourneyActivity activity = open();
        activity.findViewById(R.id.ivMenuExit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Answering no dismisses the exit dialog and leaves the activity running.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void whatsAppButtonOpensTheChatOrTheStore() {
        // The button stays hidden until application info carrying a number is saved; that number
        // is the last argument here.
        assertEquals(View.GONE, open().findViewById(R.id.img_whatsapp).getVisibility());

        session.saveApplicationInfo(1, "", 0, "", "0", "919876543210");
        SelectJourneyActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_whatsapp).getVisibility());
        // Without the WhatsApp package, the click opens the store page for it. Once the package
        // manager reports the package installed, the same click opens a chat with the saved
        // number.
        assertEquals("market://details?id=com.whatsapp", click(activity, R.id.img_whatsapp).getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", click(activity, R.id.img_whatsapp).getDataString());
    }
}

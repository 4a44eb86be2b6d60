/*
 * Runs under Robolectric with a service rule that writes the reports it receives to a file. The
 * first test builds a screen, calls the default uncaught exception handler that building the
 * screen left installed, checks the extras of the report intent, and then starts
 * ExceptionHandlerActivity with that intent and waits for exactly one received report. The second
 * test starts the report screen with no extras and checks that back restarts at the splash screen
 * and that nothing is sent.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** A screen's crash handler, and the report screen that sends the report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * The rule ties the service to each test; each test calls start before it builds any screen.
     */
    @Rule
    public final StandInService service = new StandInService();

    /**
     * The mask checks only the two flags, so any other flags on the intent do not affect the
     * result.
     */
    private static void assertRestartsAtSplash(Intent intent) {
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, intent.getFlags() & cleared);
    }

    @Test
    public void uncaughtExceptionOpensTheReportScreenWhichSendsTheReportOnce() throws Exception {
        service.start();
        Activity_ForgotPassword screen = Robolectric.buildActivity(Activity_ForgotPassword.class).setup().get();
        // Setting a known ANDROID_ID lets the received report be matched against it below.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("fares & <seats>"));
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExceptionHandlerActivity.class.getName(), report.getComponent().getClassName());
        for (String extra : new String[]{"DNT_REPORT", "DEVICEINFO_REPORT", "VERSIONNAME_REPORT"}) {
            assertFalse(extra, report.getStringExtra(extra).isEmpty());
        }
        assertEquals("Activity_ForgotPassword", report.getStringExtra("ACTIVITY_NAME"));
        assertTrue(report.getStringExtra("STACKTRACE_REPORT").startsWith("java.lang.IllegalStateException: fares & <seats>"));

        ExceptionHandlerActivity handler = Robolectric.buildActivity(ExceptionHandlerActivity.class, report).setup().get();
        // The lambda returns null while the reports file is still empty, so a non-null value is
        // the report that has arrived.
        String sent = TestSupport.await(() -> {
            try {
                String reports = Files.readString(service.reports);
                return reports.isEmpty() ? null : reports;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(sent.contains("ActivityName: Activity_ForgotPassword\n"));
        assertTrue(sent.contains("AndroidID: a1b2c3d4\n"));
        assertTrue(sent.contains("StackTrace: java.lang.IllegalStateException: fares & <seats>"));
        // Splitting on the label gives one more piece than it has occurrences, for example two
        // pieces for one report, so the result 1 means exactly one report was sent.
        assertEquals(1, sent.split("ActivityName: ").length - 1);

        handler.findViewById(R.id.btn_Retry).performClick();
        assertRestartsAtSplash(shadowOf(handler).getNextStartedActivity());
    }

    @Test
    public void withoutAReportBackRestartsAtSplash() throws Exception {
        service.start();
        ExceptionHandlerActivity handler = Robolectric.buildActivity(ExceptionHandlerActivity.class).setup().get();
        handler.onBackPressed();
        assertRestartsAtSplash(shadowOf(handler).getNextStartedActivity());
        // Running the main looper's pending work before the check means a report queued by the
        // screen would already have been sent, so an empty file shows that none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Files.readString(service.reports).isEmpty());
    }
}

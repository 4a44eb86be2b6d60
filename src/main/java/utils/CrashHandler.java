/*
 * Builds a crash report on the crashing thread, hands it as five string extras to
 * ExceptionHandlerActivity, which it starts in a fresh task, and then kills its own process. It
 * keeps the context and screen name given when it was created and uses them only when an exception
 * arrives.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.galnofen.jakhartravels.ExceptionHandlerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught exception handler of a screen: it opens ExceptionHandlerActivity with the report (time,
 * stack trace, device, screen name and app version) and ends the crashed process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String activityName;

    public CrashHandler(Context context, String activityName) {
        this.context = context;
        this.activityName = activityName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes "class: message" first and then the frames, so the report text
        // starts with, for example, "java.lang.IllegalStateException: fares & <seats>".
        exception.printStackTrace(new PrintWriter(stackTrace));
        // If the package lookup throws, the version stays "", and the report is still sent.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        String deviceInfo = "Brand: " + Build.BRAND + "\nDevice: " + Build.DEVICE + "\nModel: " + Build.MODEL
                + "\nProduct: " + Build.PRODUCT + "\nSDK: " + Build.VERSION.SDK_INT
                + "\nRelease: " + Build.VERSION.RELEASE;

        Intent intent = new Intent(context, ExceptionHandlerActivity.class);
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale is.
        intent.putExtra("DNT_REPORT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        intent.putExtra("STACKTRACE_REPORT", stackTrace.toString());
        intent.putExtra("DEVICEINFO_REPORT", deviceInfo);
        intent.putExtra("ACTIVITY_NAME", activityName);
        intent.putExtra("VERSIONNAME_REPORT", versionName);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // screens of the old task, so back cannot return to the crashed one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // The start request has already gone to the system, so the report screen opens in a new
        // process after this one ends.
        Process.killProcess(Process.myPid());
    }
}

package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user. A toast on the application context still shows when the calling
 * screen finishes right after.
 */
public class AlertUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}

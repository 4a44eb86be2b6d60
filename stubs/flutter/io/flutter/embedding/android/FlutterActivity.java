/*
 * Stand-in for the Flutter engine's FlutterActivity, which can't be had here: a plain Activity
 * whose screen names the Flutter module that the real engine would render in it.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Flutter module (stand-in of the Flutter engine)");
        setContentView(view);
    }
}

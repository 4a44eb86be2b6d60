package com.galnofen.jakhartravels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: shows the splash image and opens the home screen, SelectJourneyActivity.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.splash_screen);
        startActivity(new Intent(this, SelectJourneyActivity.class));
        finish();
    }
}

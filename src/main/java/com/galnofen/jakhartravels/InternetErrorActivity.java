package com.galnofen.jakhartravels;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shown when the web service gives no reply; retry closes it and returns to the screen that opened it.
 */
public class InternetErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_error);
        findViewById(R.id.btn_Retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

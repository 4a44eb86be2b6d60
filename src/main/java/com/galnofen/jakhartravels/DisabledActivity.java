/*
 * Shows the disabled screen, switching its background to the splash image only when the launching
 * intent carries an "Activity" extra.
 */
package com.galnofen.jakhartravels;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

public class DisabledActivity extends Activity {

	private LinearLayout disabledLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disabled);
		
		disabledLayout = (LinearLayout) findViewById(R.id.linear_disable_screen);
		
		 if (getIntent().hasExtra("Activity")) {
			disabledLayout.setBackgroundResource(R.drawable.splash_screen);
		}
		
	}
}

package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Cancellation screen. Only the menu of BaseActivity is part of this program.
 */
public class CancellationActivity extends BaseActivity {
}

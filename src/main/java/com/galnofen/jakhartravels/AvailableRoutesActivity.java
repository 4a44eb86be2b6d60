package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Available routes screen, where the trips are picked. Only the menu of BaseActivity is part of this program.
 */
public class AvailableRoutesActivity extends BaseActivity {
}

package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * About Us screen. Only the menu of BaseActivity is part of this program.
 */
public class AboutUsActivity extends BaseActivity {
}

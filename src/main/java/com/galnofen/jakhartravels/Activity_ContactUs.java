package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Contact Us screen. Only the menu of BaseActivity is part of this program.
 */
public class Activity_ContactUs extends BaseActivity {
}

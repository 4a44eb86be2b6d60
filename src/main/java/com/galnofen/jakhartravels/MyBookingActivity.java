package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * My Bookings screen. Only the menu of BaseActivity is part of this program.
 */
public class MyBookingActivity extends BaseActivity {
}

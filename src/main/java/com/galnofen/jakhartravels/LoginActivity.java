package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Login screen. Only the menu of BaseActivity is part of this program.
 */
public class LoginActivity extends BaseActivity {
}

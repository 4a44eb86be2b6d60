package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Terms and Conditions screen. Only the menu of BaseActivity is part of this program.
 */
public class TermsConditionActivity extends BaseActivity {
}

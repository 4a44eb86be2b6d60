package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Payment selection screen. Only the menu of BaseActivity is part of this program.
 */
public class PaymentSelectionActivityV2 extends BaseActivity {
}

package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Feedback screen. Only the menu of BaseActivity is part of this program.
 */
public class FeedbackActivity extends BaseActivity {
}

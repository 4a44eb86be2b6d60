package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Home screen: the journey search. Only the menu of BaseActivity is part of this program.
 */
public class SelectJourneyActivity extends BaseActivity {
}

package com.galnofen.jakhartravels;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

/**
 * Gallery screen. Only the menu of BaseActivity is part of this program.
 */
public class GalleryActivity extends BaseActivity {
}

/*
 * Walks the app's start path as Robolectric runs it. The package's launch intent must name
 * SplashScreen. The activity SplashScreen asks to start must be SelectJourneyActivity. That
 * screen's sliding panel starts collapsed and expands after a menu click. A second test only
 * checks that MainActivity gets through setup without finishing itself.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWhoseMenuButtonOpensThePanel() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Robolectric records the intent the splash screen started but does not launch it, so the
        // home screen is built below from that same intent.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectJourneyActivity.class.getName(), home.getComponent().getClassName());

        SelectJourneyActivity activity = Robolectric.buildActivity(SelectJourneyActivity.class, home).setup().get();
        assertEquals(PanelState.COLLAPSED, activity.slidingLayout.getPanelState());
        activity.menuButton.performClick();
        // Without settling, the panel would still be mid-slide here and the assertion below would
        // not see EXPANDED.
        TestSupport.settle(activity.slidingLayout);
        assertEquals(PanelState.EXPANDED, activity.slidingLayout.getPanelState());
    }

    @Test
    public void mainActivityStartsOnTheFlutterStandIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity through create, start and resume, so the only check left is
        // that it did not finish itself.
        assertFalse(activity.isFinishing());
    }
}

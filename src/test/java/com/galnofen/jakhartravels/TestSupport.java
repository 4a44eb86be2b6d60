package com.galnofen.jakhartravels;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/** Shared steps of the screen tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the panel's slide to its end: under Robolectric nothing draws, so nothing calls computeScroll. */
    static void settle(SlidingUpPanelLayout panel) {
        int steps = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        } while (panel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING && ++steps < 200);
    }
}

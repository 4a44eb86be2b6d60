package com.galnofen.jakhartravels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.shadows.ShadowDialog;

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

    /** Runs the main looper until probe gives a value, while the screens' tasks run in the background. */
    static <T> T await(Supplier<T> probe) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first dialog shown after a web service call's progress dialog. */
    static Dialog awaitDialog() {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
        });
    }
}

package com.fenrorex.safety_keeper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrorex.safety_keeper.view.StationSearchActivity;
import com.fenrorex.safety_keeper.view.TutorialActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppHost;

/**
 * The Korean first run on a phone of 360 by 740 dp, by touch: each control is tapped at its centre, as a
 * finger does, so one that is 0 px, off its window or under another view stops the walk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenWalkTest {

    @Test
    public void firstRunByTouchReachesTheStationSearch() {
        AppHost host = AppHost.launch(false);
        touch(host, R.id.kor_lang);
        touch(host, R.id.c1switch6);
        touch(host, R.id.c1next);
        touch(host, R.id.resetPermissionButton);
        while (host.grantPermissions() || touchConfirm(host)) {
        }
        assertTrue(host.describe(), host.top() instanceof TutorialActivity);
        touch(host, R.id.backButton);
        touch(host, R.id.btn_close);
        touch(host, R.id.searchButton);
        assertTrue(host.describe(), host.top() instanceof StationSearchActivity);
    }

    /** Touches the OK of the SweetAlert dialog showing; false when none shows. */
    static boolean touchConfirm(AppHost host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof SweetAlertDialog) || !dialog.isShowing()) {
            return false;
        }
        touch(host, dialog.getWindow().getDecorView(), ((SweetAlertDialog) dialog).confirmButton);
        return true;
    }

    /** A finger's tap on the shown view with this id, on the dialog showing or else the top screen. */
    static void touch(AppHost host, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView();
        touch(host, root, root.findViewById(id));
    }

    static void touch(AppHost host, View root, View view) {
        String name = (view == null ? "no view" : view.getId() == View.NO_ID ? view.toString()
                : view.getResources().getResourceEntryName(view.getId())) + " on " + host.top().getClass().getSimpleName();
        assertTrue(name, view != null && view.isShown());
        // a finger first scrolls the view into sight where it lies in a scrolling view
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("0 px: " + name, view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue("off the screen: " + name, at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        assertTrue("not reached by a touch: " + name, view.isPressed());
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }
}

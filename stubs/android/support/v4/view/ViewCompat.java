package android.support.v4.view;

import android.view.View;

/**
 * Stands in for the support library's ViewCompat, which the sliding-up panel needs: the
 * support-compat AAR's resources clash with androidx core's under aapt v1. Hands on to View.
 */
public class ViewCompat {

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}

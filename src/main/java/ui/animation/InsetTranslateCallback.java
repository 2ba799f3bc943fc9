/*
 * Keeps a view visually in place while the soft keyboard animates, then lets it glide to its new
 * spot. onPrepare records the view's screen Y before the layout change. onStart measures the new Y
 * and translates the view back by the difference. onProgress eases that offset to zero as the IME
 * animation runs, and onEnd clears the translation. startY and lastOffset carry state between
 * callbacks, so they rely on this call order.
 */
package ui.animation;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.math.MathUtils;

import android.view.View;

import java.util.List;

/**
 * 随输入法（IME）插入动画平移视图。
 */
public class InsetTranslateCallback extends WindowInsetsAnimationCompat.Callback {

    public final View view;
    /**
     * Reused by both location calls; index 1 holds the screen Y.
     */
    public final int[] locationBuffer = new int[2];

    public int startY;
    public int lastOffset;

    public InsetTranslateCallback(View view) {
        // Dispatch mode 0 is DISPATCH_MODE_STOP, so child views do not receive these animation
        // callbacks.
        super(0);
        this.view = view;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        view.setTranslationY(0);
    }

    @Override
    public void onPrepare(WindowInsetsAnimationCompat animation) {
        view.getLocationOnScreen(locationBuffer);
        startY = locationBuffer[1];
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List runningAnimations) {
        for (WindowInsetsAnimationCompat animation : (List<WindowInsetsAnimationCompat>) runningAnimations) {
            // 当动画运行时，我们实时应用输入更改。
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                // Only the first running animation with the IME bit is used. Example: lastOffset
                // 300 at fraction 0.25 gives 225, reaching 0 at fraction 1.
                float offset = MathUtils.lerp(lastOffset, 0, animation.getInterpolatedFraction());
                view.setTranslationY(offset);
                break;
            }
        }
        return insets;
    }

    @Override
    public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds) {
        view.getLocationOnScreen(locationBuffer);
        int endY = locationBuffer[1];
        // Difference between the screen Y recorded in onPrepare and the new one. For example, startY 1200
        // and endY 900 give 300, which draws the view back at its old spot.
        lastOffset = startY - endY;
        view.setTranslationY(lastOffset);
        return bounds;
    }
}

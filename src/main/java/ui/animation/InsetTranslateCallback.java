package ui.animation;

import V.E0_2;
import V.r0_2;

import android.view.View;

import java.util.List;

/**
 * 随输入法（IME）插入动画平移视图。
 */
public class InsetTranslateCallback extends r0_2.b_2 {

    /**
     * Clears the translation so the view rests at its laid-out position with no leftover offset.
     */
    public final View view;
    public final int[] locationBuffer = new int[2];

    public int startY;
    public int lastOffset;

    public InsetTranslateCallback(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public void b(r0_2 animation) {
        view.setTranslationY(0);
    }

    @Override
    public void c(r0_2 animation) {
        view.getLocationOnScreen(locationBuffer);
        startY = locationBuffer[1];
    }

    @Override
    public E0_2 d(E0_2 insets, List runningAnimations) {
        for (r0_2 animation : (List<r0_2>) runningAnimations) {
            // 当动画运行时，我们实时应用输入更改。
            if ((animation.c() & E0_2.m_2.a()) != 0) {
                float offset = Q1.a_2.c(lastOffset, 0, animation.b());
                view.setTranslationY(offset);
                break;
            }
        }
        return insets;
    }

    @Override
    public r0_2.a_2 e(r0_2 animation, r0_2.a_2 bounds) {
        view.getLocationOnScreen(locationBuffer);
        int endY = locationBuffer[1];
        // Difference between the screen Y recorded in c and the new one. For example, startY 1200
        // and endY 900 give 300, which draws the view back at its old spot.
        lastOffset = startY - endY;
        view.setTranslationY(lastOffset);
        return bounds;
    }
}

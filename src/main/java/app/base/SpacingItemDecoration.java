/*
 * Adds vertical padding between RecyclerView items.
 */
package app.base;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half above and half below, so two neighbours sum to spacing; an odd value loses one
        // pixel.
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}

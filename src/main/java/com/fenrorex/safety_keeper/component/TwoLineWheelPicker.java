/*
 * Vertical wheel picker whose selected item is whichever row the LinearSnapHelper centers.
 * setItems splits each string into a title and an optional parenthesised detail and hands the rows
 * to WheelAdapter. After the first layout it measures one row, pads the list top and bottom so any
 * row can sit in the middle, and scrolls to any stored pendingValue. setValue defers into
 * pendingValue until rows and heights exist; otherwise selectIndex scrolls to the index,
 * adjustToIndex corrects by whole rows, and centerSelectedItem removes the last pixel gap.
 * getValue reads the adapter position of the current snap view.
 */
package com.fenrorex.safety_keeper.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.base.SpacingItemDecoration;

import com.fenrorex.safety_keeper.R;

public class TwoLineWheelPicker extends FrameLayout {

    public interface OnValueChangeListener {
    }

    public RecyclerView recyclerView;   // ✅ findViewById 대상
    public LinearLayoutManager layoutManager;
    public LinearSnapHelper snapHelper;
    public WheelAdapter adapter;

    /**
     * Top and bottom padding that places one row in the vertical middle; set by the layout
     * callback in setItems.
     */
    public int centerOffset = 0;
    /**
     * Height of one row including decoration spacing and margins; zero until the first layout,
     * which setValue and adjustToIndex check before relying on it.
     */
    public int itemHeight = 0;
    /**
     * Index requested before measurement; the setItems layout callback consumes it and clears it.
     */
    public Integer pendingValue = null;

    public TwoLineWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_two_line_wheel_picker, this, true);

        recyclerView = findViewById(R.id.wheelRecyclerView);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WheelAdapter();
        recyclerView.setAdapter(adapter);

        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new SpacingItemDecoration(35));

        // Lets rows draw into the padding above and below the centered row.
        recyclerView.setClipToPadding(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapHelper.findSnapView(layoutManager) != null) {
                    // No listener is kept, so the settled value is not reported.
                }
            }
        });


    }

    /**
     * Returns 0 when nothing is laid out, which cannot be told apart from the first row.
     */
    public int getValue() {
        View c = snapHelper.findSnapView(layoutManager);
        return c == null ? 0 : layoutManager.getPosition(c);
    }

    public void setOnValueChangeListener(OnValueChangeListener l) {

    }

    /**
     * Asks the snap helper for the pixel distance from the snap view to its snapped spot and jumps
     * by it with scrollBy, with no animation.
     */
    public final void centerSelectedItem() {
        View cv = snapHelper.findSnapView(layoutManager);
        if (cv == null) return;

        int[] d = snapHelper.calculateDistanceToFinalSnap(layoutManager, cv);
        if (d == null) return;
        if (d[0] != 0 || d[1] != 0) {
            recyclerView.scrollBy(d[0], d[1]);
        }
    }

    public final void selectIndex(int index) {
        snapToIndex2(index);
    }

    /**
     * Example: now=2, target=5, itemHeight=120 gives scrollBy(0, 360), then a posted recenter
     * absorbs any leftover offset. With no snap view, now is NO_POSITION (-1), so the jump is
     * (target+1) rows.
     */
    public final void adjustToIndex(int target) {
        centerSelectedItem();
        View c = snapHelper.findSnapView(layoutManager);
        int now = (c == null) ? RecyclerView.NO_POSITION : layoutManager.getPosition(c);
        if (now != target && itemHeight > 0) {
            recyclerView.scrollBy(0, (target - now) * itemHeight);
            recyclerView.post(this::centerSelectedItem);
        }
    }

    public final void snapToIndex2(int index) {
        new StringBuilder().append("snapToIndex() req index=").append(index)
                .append(" centerOffset=").append(centerOffset).append(" itemH=").append(itemHeight);
        layoutManager.scrollToPositionWithOffset(index, centerOffset);
        // Posting defers the correction until the scroll above has been laid out, so findSnapView
        // sees the new position.
        recyclerView.post(() -> adjustToIndex(index));
    }

    public void setItems(String[] items) {

        java.util.List<WheelAdapter.WheelItem> parsed = new java.util.ArrayList<>();
        if (items != null) {
            for (String raw : items) {
                // Only a '(' after the first character splits the string: "Fire (Level 2)" gives
                // title "Fire" and detail "(Level 2)" with the parenthesis kept. A leading or
                // missing '(' keeps the whole string as the title with an empty detail.
                int idx = raw.indexOf('(');
                if (idx > 0) {
                    String title = raw.substring(0, idx).trim();
                    String detail = raw.substring(idx);
                    parsed.add(new WheelAdapter.WheelItem(raw, title, detail));
                } else {
                    parsed.add(new WheelAdapter.WheelItem(raw, raw, ""));
                }
            }
        }

        adapter.replaceItems(parsed);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the callback run once per setItems call.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // With no children nothing is measured, and pendingValue stays for a later call.
                if (recyclerView.getChildCount() > 0) {
                    View child = recyclerView.getChildAt(0);
                    Rect r = new Rect();
                    layoutManager.getDecoratedBoundsWithMargins(child, r);
                    itemHeight = r.height();

                    int containerHeight = recyclerView.getHeight();
                    // Example: container 600, row 120 gives centerOffset 240; Math.max keeps it at
                    // 0 when a row is taller than the container.
                    centerOffset = Math.max(0, Math.round((containerHeight - itemHeight) / 2f));
                    recyclerView.setPadding(0, centerOffset, 0, centerOffset);
                    recyclerView.setClipToPadding(false);

                    int target = (pendingValue != null) ? pendingValue : 0;
                    layoutManager.scrollToPositionWithOffset(target, centerOffset);
                    recyclerView.post(() -> centerSelectedItem());
                    pendingValue = null;
                }
            }
        });
    }

    public void setValue(int index) {
        // Any of these unset means positions cannot be centered yet, so the index is stored for
        // the layout callback.
        if (adapter.getItemCount() == 0 || recyclerView.getHeight() == 0 || itemHeight == 0) {
            pendingValue = index;
            return;
        }

        // Posting lets any pending layout finish before the selection scrolls.
        recyclerView.post(() -> selectIndex(index));
    }
}

/*
 * Holds the wheel rows and binds each one to a two-line row layout, with the label in the title
 * view and the detail underneath. replaceItems copies the given rows into its own list and
 * refreshes every row; the picker calls it from setItems.
 */
package com.fenrorex.safety_keeper.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.safety_keeper.R;

public class WheelAdapter extends RecyclerView.Adapter <WheelAdapter.ItemHolder>  {

    /**
     * One wheel row: source is the raw string, while label and detail are the parts shown; all
     * fields are final.
     */
    public static class WheelItem {
        public final String source;
        public final String label;
        public final String detail;

        public WheelItem(String source, String label, String detail) {
            this.source = source;
            this.label = label;
            this.detail = detail;
        }
    }

    /**
     * The field is final, so replaceItems clears and refills it instead of assigning a new list.
     */
    public final java.util.List<WheelItem> items = new java.util.ArrayList<>();

    /**
     * Null data leaves the list empty, and the picker then shows no rows.
     */
    public void replaceItems(java.util.List<WheelItem> data) {
        items.clear();
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView detailView;

        public ItemHolder(@NonNull View v) {
            super(v);
            titleView = v.findViewById(R.id.wheelTitleText);
            detailView = v.findViewById(R.id.wheelDetailText);
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wheel_two_line, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder h, int pos) {
        WheelItem item = items.get(pos);
        h.titleView.setText(item.label);
        // Visibility is set in both branches because holders are recycled, so a row that once
        // showed a detail would otherwise keep showing it. GONE also collapses the row to a single
        // line.
        if (item.detail != null && !item.detail.isEmpty()) {
            h.detailView.setVisibility(View.VISIBLE);
            h.detailView.setText(item.detail);
        } else {
            h.detailView.setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() { return items.size(); }
}

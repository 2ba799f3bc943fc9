/*
 * Shows a list of String arrays as one-line rows, displaying only the second entry of each array;
 * setItems replaces the list and invalidates the view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

public class SimpleTextAdapter extends BaseAdapter {
    public Context context;
    /**
     * Each element is a String array with at least two entries, of which only index 1 is shown.
     */
    public ArrayList items;

    public SimpleTextAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetInvalidated();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Index 0 is ignored, so an array such as {"a", "b"} shows "b".
        String sw = ((String[]) items.get(position))[1];
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_general, null);
        TextView info = (TextView) row.findViewById(R.id.titleTextView);
        info.setText(sw);
        return row;
    }
}

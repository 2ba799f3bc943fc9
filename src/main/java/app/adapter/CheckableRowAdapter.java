/*
 * Shows an array of string pairs as rows, each with a title and a subtitle, and marks each row by
 * whether its title appears in two name lists supplied by the caller. setRows replaces the data
 * and invalidates the list. setFavorites and setChecked only store references, so changes to those
 * lists show on the next redraw. Both lists must be set before any row is drawn, because getView
 * calls contains on each of them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

public class CheckableRowAdapter extends BaseAdapter {
    public Context context;
    public ArrayList favoriteNames;
    public ArrayList checkedNames;
    /**
     * Each inner array needs at least two entries: index 0 is the title and index 1 the subtitle.
     */
    public String[][] rows;

    public CheckableRowAdapter(Context context) {
        this.context = context;
    }

    public void setFavorites(ArrayList names) {
        favoriteNames = names;
    }

    public void setChecked(ArrayList names) {
        checkedNames = names;
    }

    public void setRows(String[][] rows) {
        this.rows = rows;
        notifyDataSetInvalidated();
    }

    public int getCount() {
        // Until setRows is called, rows is null and the list is treated as empty.
        if (rows == null) {
            return 0;
        }
        return rows.length;
    }

    public Object getItem(int position) {
        return rows[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        String[] entry = rows[position];
        String title = entry[0];
        String subtitle = entry[1];
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_elevator, null);

        ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
        // The arrow image is hidden on every row of this list.
        arrow.setVisibility(View.GONE);

        TextView name = (TextView) row.findViewById(R.id.elevatorNameText);
        name.setText(title);
        TextView kind = (TextView) row.findViewById(R.id.kindText);
        kind.setText(subtitle);

        ImageView checked = (ImageView) row.findViewById(R.id.checkbox);
        // Titles are matched with contains, that is by equals. A title found in checkedNames shows
        // the check image; any other title removes it from the layout with GONE.
        if (checkedNames.contains(title)) {
            checked.setVisibility(View.VISIBLE);
        } else {
            checked.setVisibility(View.GONE);
        }

        ImageView favorite = (ImageView) row.findViewById(R.id.favoriteButton);
        // The favorite image follows the same rule, using favoriteNames.
        if (favoriteNames.contains(title)) {
            favorite.setVisibility(View.VISIBLE);
        } else {
            favorite.setVisibility(View.GONE);
        }

        return row;
    }
}

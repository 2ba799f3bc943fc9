/*
 * Shows GeoPoint entries as rows of name and address, each with a delete button. A tap on the
 * button sends the request id R.id.deleteButton and the row's position to the ItemActionListener
 * given at construction. Removing the item and refreshing the list are left to the listener.
 */
package app.adapter;

import app.model.GeoPoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

public class SelectableItemAdapter extends BaseAdapter implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();

    public Context context;
    public ArrayList items;
    public ItemActionListener listener;

    public SelectableItemAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList();
    }

    /**
     * Replaces the list without notifying observers, so the rows change only when the list next
     * redraws or notifyDataSetChanged is called.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_favorite, null);

        TextView favoriteTitle = (TextView) row.findViewById(R.id.favoriteTitle);
        favoriteTitle.setText(((GeoPoint) items.get(position)).getName());

        TextView favoriteDetails = (TextView) row.findViewById(R.id.favoriteDetails);
        favoriteDetails.setText(((GeoPoint) items.get(position)).getAddress());

        ImageView delete = (ImageView) row.findViewById(R.id.deleteButton);
        // The position is stored as a String and parsed back in onClick, so row 3 sends the
        // Integer 3.
        delete.setTag(String.valueOf(position));
        // The button is not focusable, so it does not stop the list row from taking item clicks.
        delete.setFocusable(false);
        delete.setOnClickListener(this);

        return row;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deleteButton:
                listener.onItemAction(R.id.deleteButton, Integer.parseInt((String) view.getTag()));
                break;
        }
    }

    /**
     * Interface to handle UI events from within adapter
     */
    public interface ItemActionListener {
        /**
         * request names the action, here the delete button's id; value carries the row position as
         * an Integer.
         */
        void onItemAction(int request, Object value);
    }
}

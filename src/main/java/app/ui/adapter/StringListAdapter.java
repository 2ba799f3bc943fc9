/*
 * Shows a list of String items in a ListView, one per item_string_list row, and forwards row taps
 * by position to an optional StringClickListener. getView reuses convertView when given and
 * otherwise inflates a row. It then sets the click listener and text again on every call, so a
 * recycled row always reflects its current position. Items must be Strings; any other type fails
 * the cast in getView.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter implements View.OnClickListener
{
    public final String   logTag       = getClass().getSimpleName();

    public interface StringClickListener
    {
        void onItemClick(int position);
    }

    public Context         context;
    public LayoutInflater  inflater;
    public ArrayList       items;

    /**
     * Optional; taps are ignored while it is null.
     */
    public StringClickListener clickListener;

    public StringListAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public void setClickListener(StringClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so they are not stable when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = this.inflater.inflate(LayoutRes.item_string_list, null);
        }

        // Set again on every call so the captured position matches the item a recycled row now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        String property = (String)this.items.get(position);
        TextView text = (TextView)convertView.findViewById(IdRes.item_text);

        text.setText(property);

        return convertView;
    }

    @Override
    public void onClick(View v)
    {

    }
}

package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.train.model.ScheduleItem;

import java.util.ArrayList;

/**
 * Stops of one train: the time over the station id, the stop the schedule was opened from in bold.
 * A tap reports the row position.
 */
public class ScheduleAdapter extends BaseAdapter
{
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public Context         context;
    public LayoutInflater  inflater;
    public ArrayList<ScheduleItem> items;

    public OnItemClickListener clickListener;

    public ScheduleAdapter(Context context, ArrayList<ScheduleItem> items)
    {
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = this.inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        ScheduleItem item = this.items.get(position);
        TextView timeText = (TextView)convertView.findViewById(android.R.id.text1);
        TextView stationText = (TextView)convertView.findViewById(android.R.id.text2);

        timeText.setText(item.startTime);
        stationText.setText(item.siId);
        timeText.setTypeface(null, item.selected ? Typeface.BOLD : Typeface.NORMAL);

        return convertView;
    }
}

/*
 * Shows CategoryInfo items as rows with a colored line badge and a title, reusing recycled row
 * views. The badge, the title and the row each send the row position to OnItemClickListener.
 * Because views are recycled, every bind resets the listeners and title color, and the title's
 * view tag keeps the layout's original text colors for rows with no region.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helper.LineButtonFactory;
import app.model.CategoryInfo;
import com.fenrorex.safety_keeper.R;
import compat.ColorCompat;

import java.util.ArrayList;

public class StationListAdapter extends BaseAdapter implements OnClickListener {
    public final String tag = this.getClass().getSimpleName();
    public Context context = null;
    public LayoutInflater inflater = null;
    public ArrayList items = null;
    public OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public StationListAdapter(Context context, ArrayList items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list by reference. It must not be null, because getCount calls size()
        // on it.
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
        // The id is the position itself, so ids change when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled view still carries the previous row's listeners and colors, which is why
        // everything below is set again on each call.
        if (convertView == null) {
            view = inflater.inflate(R.layout.entry_subway_list_item, null);
        } else {
            view = convertView;
        }

        // setOnClickListener replaces any earlier listener, so the assignment further down is the
        // one in effect. Both report the same position.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        final CategoryInfo info = (CategoryInfo) items.get(position);
        view.setContentDescription(info.name);

        Button badge = (Button) view.findViewById(R.id.ss_subway_list_item_badge);

        int color;
        // A null label gives black. A label Color.parseColor cannot read, such as "blue1", throws
        // IllegalArgumentException.
        if (info.label == null) {
            color = Color.parseColor("#000000");
        } else {
            color = Color.parseColor(info.label);
        }

        // A new LineButtonFactory is made for each row. styleLineButton returns the button, so the
        // click listener is chained onto it.
        new LineButtonFactory(context)
                .styleLineButton(badge, color, info.name, 0.75f, true, false)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });

        TextView title = (TextView) view.findViewById(R.id.desc_body);
        String region = info.region;
        // With a null region the title gets back the color it had when the row was inflated.
        if (title.getTag() == null) {
            title.setTag(title.getTextColors());
        }
        if (region != null) {
            // Region "05" gets light blue, and any other non-null region gets the line_seoul
            // color.
            if (region.equals("05")) {
                title.setTextColor(ColorCompat.getColor(context, R.color.light_blue));
            } else {
                title.setTextColor(ColorCompat.getColor(context, R.color.line_seoul));
            }
        } else {
            title.setTextColor((ColorStateList) title.getTag());
        }
        title.setText(info.name);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ss_subway_list_desc);
        // The description container gets the same spoken label as the row.
        layout.setContentDescription(info.name);
        return view;
    }

    @Override
    public void onClick(View v) {

    }
}

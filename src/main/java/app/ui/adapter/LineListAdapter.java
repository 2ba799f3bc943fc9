/*
 * Shows AddressInfo items in a ListView, each as a colored line button next to station text.
 * getView reuses or inflates an item_line_list row, then sets up the row, the button and the text.
 * Each of these three forwards the row position to the LineClickListener. The button color comes
 * from parsing zip as a color string. The text uses the highlight color when phone is "05". The
 * content description gets an English line name from SubwayRepository, keyed by city, when phone
 * is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ButtonStyler;
import app.history.SubwayRepository;
import app.train.model.AddressInfo;
import compat.ColorCompat;
import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.ArrayList;

public class LineListAdapter extends BaseAdapter implements View.OnClickListener
{
    public final String   logTag       = getClass().getSimpleName();

    public interface LineClickListener
    {
        void onItemClick(int position);
    }

    public Context             context;
    public LayoutInflater      inflater;
    public final int           viewTypes = 1;

    public ArrayList              items;
    /**
     * Optional; every click handler checks it for null, so taps are ignored until setClickListener
     * is called.
     */
    public LineClickListener   clickListener;

    public boolean             highlighted = false;
    /**
     * Created in the constructor and used only to look up the English line name for the content
     * description.
     */
    public SubwayRepository formatter = null;

    public LineListAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.formatter = new SubwayRepository(context);
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public void setClickListener(LineClickListener listener)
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
        // Ids equal positions, so they do not follow an item when the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            convertView = this.inflater.inflate(LayoutRes.item_line_list, null);
        }

        ButtonStyler styler = null;

        // Listeners are set again on every call, including for recycled rows, so the captured
        // position always matches the item now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        AddressInfo info = (AddressInfo) this.items.get(position);

        // Style the line button with the line color
        Button lineBtn = (Button)convertView.findViewById(IdRes.line_button);
        // A null zip falls back to black. A non-null value that is not a valid color string makes
        // Color.parseColor throw IllegalArgumentException.
        int lineColor = info.zip == null ? Color.parseColor("#000000") : Color.parseColor(info.zip);

        styler = new ButtonStyler(this.context);
        // The click listener is attached to the value styleButton returns, and it forwards the
        // same position as the row listener.
        styler.styleButton(lineBtn,
                lineColor,
                info.state,
                0.75f,
                true,
                false).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(position);
                        }
                    }
                });

        TextView station = (TextView)convertView.findViewById(IdRes.item_text);

        // The color is set on every path because a recycled row keeps whatever text color it had
        // before. Only the exact value "05" gets the highlight color; any other value or null gets
        // the default.
        if (info.phone != null)
        {
            if(info.phone.equals("05"))
            {
                station.setTextColor(ColorCompat.getColor(this.context, ColorIds.highlight_text));
            }
            else
            {
                station.setTextColor(ColorCompat.getColor(this.context, ColorIds.default_text));
            }
        }
        else
        {
            station.setTextColor(ColorCompat.getColor(this.context, ColorIds.default_text));
        }

        station.setText(info.street);

        station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        LinearLayout line_layout= convertView.findViewById(IdRes.line_layout);

        if(info.phone == null)
        {
            // With no phone value, the description has no line name. For example, street "Main"
            // gives "Main, button".
            line_layout.setContentDescription(info.street + ", button");
        }
        else
        {
            // The city value is the key for the English line name. For example, name "Blue" and
            // street "Main" give "Blue,Main, button".
            line_layout.setContentDescription( formatter.getLineNameEn(info.city) + "," + info.street + ", button");
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }
}

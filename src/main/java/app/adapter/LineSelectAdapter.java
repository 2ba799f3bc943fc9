/*
 * Lists selectable lines from the CategoryInfo list given at construction, each row showing a
 * colored line button and the line's kind text. A tap on the button, the text or the row reports
 * the row position to the SelectListener, when one is set.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.helper.LineButtonFactory;
import app.model.CategoryInfo;

import java.util.ArrayList;

public class LineSelectAdapter extends BaseAdapter implements View.OnClickListener {
    public final String simpleName = getClass().getSimpleName();
    public LayoutInflater inflater = null;
    public 		    ArrayList   items = null;
    public SelectListener listener;
    public Context context;

    public LineSelectAdapter(Context context, ArrayList items) {
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list passed in is held as it is and there is no setter, so changes to it show only
        // after the caller notifies the adapter.
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every text and listener below is set again on each bind and never
        // keeps an old position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_line_history, null);
        }
        CategoryInfo info = (CategoryInfo) items.get(position);

        Button lineButton = (Button) convertView.findViewById(R.id.btn_line_item);
        // A null label falls back to black; a non-null label that is not a valid color string
        // makes parseColor throw.
        int color = (info.label != null ? Color.parseColor(info.label) : Color.parseColor("#000000"));
        LineButtonFactory lineButtonFactory = new LineButtonFactory(context);
        lineButton = lineButtonFactory.styleLineButton(lineButton, color, info.kind, 0.75f, true, false);
        // The button, the text and the row each get a handler with the same body, so a tap on any
        // of them reports the same position.
        lineButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onSelect(position);
                }
            }
        });
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_transfer);
        txtName.setText(info.kind);
        txtName.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onSelect(position);
                }
            }
        });

        convertView.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onSelect(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Left empty; the rows use their own listeners.
     */
    public void onClick(View view) {
    }

    public void setListener(SelectListener listener){
        this.listener = listener;
    }

    public interface SelectListener{
        void onSelect(int position);
    }

}

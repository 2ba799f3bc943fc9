/*
 * Shows one styled button per AddressInfo in a RecyclerView and reports taps by position. setItems
 * supplies the list and the selected code. Each bind colours the button from the item's zip
 * string, labels it with state and gives it street as its spoken description. It also shows the
 * indicator on the item whose city equals selectedCode. Margins are set per position so the first
 * and last items get a wider outer gap.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AccessibilityUtil;
import app.common.ButtonStyler;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.train.model.AddressInfo;

import java.util.ArrayList;

public class LineSelectorAdapter extends RecyclerView.Adapter<LineSelectorAdapter.ViewHolder> {
    public final String tag = this.getClass().getSimpleName();

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public OnItemSelectedListener listener;

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public Context context;
    public ArrayList items = new ArrayList();
    /**
     * Compared with each item's city on bind; the empty default matches only an item whose city is
     * empty.
     */
    public String selectedCode = "";

    public LineSelectorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and redraws it. items must hold AddressInfo objects; until the first call
     * the list is empty.
     */
    public void setItems(String selectedCode, ArrayList items) {
        this.selectedCode = selectedCode;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Set on bind to the position of a row whose city matches selectedCode. It stays -1 until such
     * a row is bound, and setItems does not reset it.
     */
    public int selectedPosition = -1;
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LineSelectorAdapter.ViewHolder arg0, final int arg1) {
        bindItem(arg0, arg1);
    }

    @Override
    public LineSelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.lineSelectorItem, arg0, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    public void bindItem(ViewHolder v, final int position) {
        final AddressInfo info = (AddressInfo) items.get(position);
        v.button.setContentDescription(info.street);
        // Reports the position captured at bind time; setListener must be called before any tap.
        v.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(position);
            }
        });

        // zip must hold a colour string that Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        int color = Color.parseColor(info.zip);

        // The last styleButton flag is true only while an accessibility service is running.
        if(AccessibilityUtil.isAccessibilityServiceEnabled(context)) {
            v.button = new ButtonStyler(context).styleButton(v.button, color, info.state, 1.0f, true, true);
        } else {
            v.button = new ButtonStyler(context).styleButton(v.button, color, info.state, 1.0f, true, false);
        }

        if (info.city.equals(selectedCode)) {
            v.indicator.setVisibility(View.VISIBLE);
            selectedPosition = position;
            v.button.setSelected(true);
        } else {
            v.indicator.setVisibility(View.INVISIBLE);
            v.button.setSelected(false);
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.container.getLayoutParams();

        // 16dp and 10dp converted to pixels for this screen. The first item gets 16dp on the left,
        // middle items 10dp on the left, and the last item 10dp left plus 16dp right. A one-item
        // list takes only the first case and gets no right margin.
        int firstLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, context.getResources().getDisplayMetrics());
        int defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());

        if (position == 0) {
            lp.setMargins(firstLeftMargin, 0, 0, 0);
        } else if (position == (items.size() - 1)) {
            lp.setMargins(defaultMargin, 0, firstLeftMargin, 0);
        } else {
            lp.setMargins(defaultMargin, 0, 0, 0);
        }
        v.container.setLayoutParams(lp);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public View indicator;
        public LinearLayout container;

        /**
         * Looks up the three views once per holder, so later binds don't search the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(IdRes.lineButton);
            indicator = (View) itemView.findViewById(IdRes.selectedIndicator);
            container = (LinearLayout) itemView.findViewById(IdRes.lineButtonContainer);
        }
    }
}

/*
 * Shows line chips in a RecyclerView, one CategoryInfo per chip. Each chip is colored from its
 * label and marked when its code matches selectedId. Binding records the matching position in
 * selectedIndex, and taps go to the ChipClickListener with the position the chip was bound at.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.AccessibilityUtil;
import app.helper.LineButtonFactory;
import app.model.CategoryInfo;

import java.util.ArrayList;

public class LineChipAdapter extends RecyclerView.Adapter {
    public final String simpleName = getClass().getSimpleName();
    public Context context;
    public ChipClickListener listener;

    public ArrayList items = new ArrayList();
    public String 	  selectedId = "";
    /**
     * Stays -1 until the row whose code matches selectedId is bound, and setItems does not reset
     * it, so it can still hold a position from the previous list.
     */
    public int selectedIndex = -1;

    public LineChipAdapter(Context context) {
        this.context = context;
    }

    public void setItems(String selectedLineId, ArrayList items)  {
        this.selectedId = selectedLineId;
        this.items = items;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public class ChipViewHolder extends RecyclerView.ViewHolder {
        public Button chipButton;
        public View selectedMark;
        public LinearLayout chipContainer;

        public ChipViewHolder(View itemView) {
            super(itemView);
            this.chipButton = (Button) itemView.findViewById(R.id.btn_line_chip);
            this.selectedMark = (View) itemView.findViewById(R.id.view_check);
            this.chipContainer = (LinearLayout) itemView.findViewById(R.id.linear_button_container);
        }
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_line_chip, parent, false);
        return new ChipViewHolder(view);
    }

    public void bindItem(final ChipViewHolder chipHolder, final int position) {
        CategoryInfo info = (CategoryInfo) items.get(position);

        chipHolder.chipButton.setContentDescription(info.kind);
        // The click uses listener directly, so setListener has to be called before the first tap.
        chipHolder.chipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChipClick(position);
            }
        });
        // Color.parseColor throws IllegalArgumentException when label is not a color string of a
        // form like "#RRGGBB".
        int color = Color.parseColor(info.label);
        // The last styleLineButton argument is true only while TalkBack is on, and the returned
        // button replaces the holder's reference.
        if (AccessibilityUtil.isTalkBackEnabled(context)){
            LineButtonFactory lineButtonFactory = new LineButtonFactory(context);
            chipHolder.chipButton = lineButtonFactory.styleLineButton(chipHolder.chipButton, color, info.name, 1.0f, true,true);
        } else {
            LineButtonFactory lineButtonFactory = new LineButtonFactory(context);
            chipHolder.chipButton = lineButtonFactory.styleLineButton(chipHolder.chipButton, color, info.name, 1.0f, true,false);
        }

        if (info.code.equals(selectedId)) {
            chipHolder.selectedMark.setVisibility(View.VISIBLE);
            selectedIndex = position;
            chipHolder.chipButton.setSelected(true);
        } else {
            chipHolder.selectedMark.setVisibility(View.INVISIBLE);
            chipHolder.chipButton.setSelected(false);
        }

        // The cast holds only if the container is the item root laid out by RecyclerView, since
        // only its direct children get RecyclerView.LayoutParams.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) chipHolder.chipContainer.getLayoutParams();

        // 16dp and 10dp are converted using the screen density, e.g. 32 and 20 pixels at density
        // 2.0.
        int endMarginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        // The first chip gets a 16dp start margin, the last gets 10dp start and 16dp end, and the
        // rest get 10dp start; a single chip takes the first branch and gets no end margin.
        if (position == 0) {
            params.setMargins(endMarginPixel, 0, 0, 0);
        } else if (position == items.size() - 1) {
            int startMarginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            params.setMargins(startMarginPixel, 0, endMarginPixel, 0);
        } else {
            int startMarginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            params.setMargins(startMarginPixel, 0, 0, 0);
        }
        chipHolder.chipContainer.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChipViewHolder chipHolder = (ChipViewHolder) holder;
        bindItem(chipHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ChipClickListener{
        void onChipClick(int position);
    }

    public void setListener(ChipClickListener listener) {
        this.listener = listener;
    }

}

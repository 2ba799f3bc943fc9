/*
 * A five-entry line selector. A click on an entry's row or on its button makes that entry the only
 * selected one: its label is colored, its check icon is shown, and the row's layout id is reported
 * to the LineSelectListener. Every other entry is cleared in the same pass. Each entry is held as
 * index-matched ids across four arrays, and resetSelection and resetItem clear entries without
 * notifying the listener.
 */
package app.ui;

import app.base.BaseFragment;
import com.fenrorex.safety_keeper.R;
import compat.ColorCompat;
import compat.PermissionCompat;
import app.location2.PermissionRequester;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LineSelectFragment extends BaseFragment implements View.OnClickListener {

    public final String logTag = getClass().getSimpleName();
     public LineSelectListener listener;
     public View rootView;
     /**
      * The four arrays are parallel: index i in each one names the row, button, check icon and
      * label of the same entry. They must keep the same length and order, because every loop takes
      * its bound from layoutIds.length.
      */
     public int[] layoutIds = new int[]{R.id.b1_l_RelativeLayout, R.id.b2_l_RelativeLayout, R.id.b3_l_RelativeLayout, R.id.b5_l_RelativeLayout, R.id.b6_l_RelativeLayout};
     public int[] buttonIds = new int[]{R.id.bb1_l_ImageButton, R.id.bb2_l_ImageButton, R.id.bb3_l_ImageButton, R.id.bb5_l_ImageButton, R.id.bb6_l_ImageButton};
    public int[] iconIds = new int[]{R.id.i1_l_ImageView, R.id.i2_l_ImageView, R.id.i3_l_ImageView, R.id.i5_l_ImageView, R.id.i6_l_ImageView};
    public int[] labelIds = new int[]{R.id.t5_l_TextView, R.id.t6_l_TextView, R.id.t7_l_TextView, R.id.t10_l_TextView, R.id.t11_l_TextView};

    public LineSelectFragment() {
        super(R.layout.fragment_line_select);
    }

    @Override
    public void onInit(Bundle args) {

    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = view;
        // The row and its button both use this fragment as their listener, so onClick can tell
        // them apart only by view id.
        for (int i = 0; i < this.layoutIds.length; i++) {
            ((ImageButton) view.findViewById(this.buttonIds[i])).setOnClickListener(this);
            view.findViewById(this.layoutIds[i]).setOnClickListener(this);
        }

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {
        
    }

    public void setListener(LineSelectListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void onClick(View v) {
        // Every entry except index 3 needs the permissions before it can be selected
        if (this.layoutIds[0] == v.getId() || this.layoutIds[1] == v.getId() || this.layoutIds[2] == v.getId() || this.layoutIds[4] == v.getId() || this.buttonIds[0] == v.getId() || this.buttonIds[1] == v.getId() || this.buttonIds[2] == v.getId() || this.buttonIds[4] == v.getId()) {
            String[] permissions = PermissionRequester.getPermissions();
            // If the permissions are missing, they are requested and this click is dropped, so the
            // current selection stays as it was.
            if (!PermissionRequester.hasPermissions(getContext(), permissions)) {
                PermissionCompat.requestPermissions(getActivity(), permissions, 0);
                return;
            }
        }
        // Every entry is visited, so selecting one entry also clears all the others in the same
        // loop.
        for (int i = 0; i < this.layoutIds.length; i++) {
            ImageButton button = (ImageButton) this.rootView.findViewById(this.buttonIds[i]);
            TextView label = (TextView) this.rootView.findViewById(this.labelIds[i]);
            ImageView icon = (ImageView) this.rootView.findViewById(this.iconIds[i]);
            RelativeLayout layout = (RelativeLayout) this.rootView.findViewById(this.layoutIds[i]);
            if (v.getId() == this.layoutIds[i] || v.getId() == this.buttonIds[i]) {
                // An entry is selected and reported only if its icon is hidden. Clicking the entry
                // that is already selected changes nothing and does not call the listener again.
                if (icon.getVisibility() == View.GONE) {
                    // While selected, index 2 uses new_line_shupan_origin and every other index
                    // uses new_line5.
                    if (i == 2) {
                        label.setTextColor(ColorCompat.getColor(getContext(), R.color.new_line_shupan_origin));
                    } else {
                        label.setTextColor(ColorCompat.getColor(getContext(), R.color.new_line5));
                    }
                    button.setSelected(true);
                    icon.setVisibility(View.VISIBLE);
                    // Reports the row's layout id, not the index, even when the click came from
                    // the button. The listener must be set before the first click.
                    this.listener.onLineSelected(this.layoutIds[i]);
                }
            } else {
                setLabelColor(i, label);
                button.setSelected(false);
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colors used when an entry is not selected. Index 1 gets new_line5, index 2 gets
     * new_line_shupan_origin, and the rest get ash gray. As a result, entries 1 and 2 look the
     * same selected or not, while entries 0, 3 and 4 turn gray.
     */
    public final void setLabelColor(int i, TextView label) {
        if (i == 1) {
            label.setTextColor(ColorCompat.getColor(getContext(), R.color.new_line5));
        } else if (i == 2) {
            label.setTextColor(ColorCompat.getColor(getContext(), R.color.new_line_shupan_origin));
        } else {
            label.setTextColor(ColorCompat.getColor(getContext(), R.color.new_line_ash_gray));
        }
    }


    /**
     * Receives the layout id of the row that has just become selected.
     */
    public interface LineSelectListener {
        void onLineSelected(int i);
    }

    /**
     * Clears every entry without calling the listener. setupView must have run first, because
     * rootView is read.
     */
    public void resetSelection() {
        for (int i = 0; i < this.layoutIds.length; i++) {
            ImageButton button = (ImageButton) this.rootView.findViewById(this.buttonIds[i]);
            TextView label = (TextView) this.rootView.findViewById(this.labelIds[i]);
            ImageView icon = (ImageView) this.rootView.findViewById(this.iconIds[i]);
            button.setSelected(false);
            icon.setVisibility(View.GONE);
            setLabelColor(i, label);
        }
    }

    /**
     * Clears one entry, index 0 to 4, leaving the others untouched and not calling the listener.
     * An index outside the arrays throws.
     */
    public void resetItem(int index) {
        ImageButton button = (ImageButton) this.rootView.findViewById(this.buttonIds[index]);
        TextView label = (TextView) this.rootView.findViewById(this.labelIds[index]);
        ImageView icon = (ImageView) this.rootView.findViewById(this.iconIds[index]);
        button.setSelected(false);
        icon.setVisibility(View.GONE);
        setLabelColor(index, label);
    }
}

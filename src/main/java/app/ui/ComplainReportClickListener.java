/*
 * Holds one option's id and its three views, given at construction. On click it hands them,
 * together with the clicked view, to the static ComplainReportActivity.forwardHighlight. This lets
 * the activity attach a separate listener to each option row.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.view.ComplainReportActivity;

public final class ComplainReportClickListener implements View.OnClickListener {
    public final ComplainReportActivity activity;
    public final int optionId;
    public final LinearLayout optionLayout;
    public final RelativeLayout optionRow;
    public final TextView optionText;

    public ComplainReportClickListener(ComplainReportActivity activity2, int optionId2, LinearLayout optionLayout2, RelativeLayout optionRow2, TextView optionText2) {
        this.activity = activity2;
        this.optionId = optionId2;
        this.optionLayout = optionLayout2;
        this.optionRow = optionRow2;
        this.optionText = optionText2;
    }

    @Override
    public final void onClick(View view) {
        // The activity is passed explicitly as the first argument because the target method is
        // static.
        ComplainReportActivity.forwardHighlight(this.activity, this.optionId, this.optionLayout, this.optionRow, this.optionText, view);
    }
}

/*
 * Flattens sections of ServiceRecord entries into header and item RouteCandidate rows for a
 * pinned-section list. setSections stores the region names used as header titles and rebuilds the
 * rows. Each header reads the name at its section index. Each item row shows a record's agency and
 * route and carries its section index as the view tag.
 */
package app.adapter;

import app.model.RouteCandidate;
import app.model.ServiceRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

public class SectionedTextAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener {
    public final String tag = getClass().getSimpleName();

    public Context context;
    /**
     * Header titles indexed by section. setSections replaces this with the regions list, which
     * needs one entry per section.
     */
    public ArrayList items;

    public SectionedTextAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        items = new ArrayList();
    }

    // Section headers (view type 1) are pinned
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }


    public void setSections(ArrayList routes, ArrayList regions) {
        items = regions;
        this.clear();
        this.notifyDataSetInvalidated();
        int global = 0;
        int local = 0;

        // global is the section index shared by a header and its items; local numbers only item
        // rows, across all sections.
        for (int i = 0; i < routes.size(); i++) {
            ArrayList tokens = (ArrayList) routes.get(i);

            RouteCandidate q = new RouteCandidate(1);
            q.count = global;
            q.setEntries(tokens);
            this.add(q);

            for (int j = 0; j < q.getEntries().size(); j++) {
                ServiceRecord route = (ServiceRecord) q.getEntries().get(j);

                RouteCandidate row = new RouteCandidate(0);
                row.count = global;
                row.index = local++;
                row.setTarget(route);
                this.add(row);
            }
            global++;
        }

        this.notifyDataSetInvalidated();
    }

    @Override
    public int getItemViewType(int pos) {
        return ((RouteCandidate) getItem(pos)).id;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        RouteCandidate q = (RouteCandidate) getItem(pos);

        if (q.id == 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.page_branch_header, null);
            TextView tv = (TextView) v.findViewById(R.id.nameText);
            // q.count is the header's section index, so the first header reads entry 0 of the
            // regions list.
            tv.setText((CharSequence) items.get(q.count));
        }

        if (q.id == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.page_branch_row, null);
            // The tag holds the section index as an Integer, so every item of the second section
            // carries 1.
            v.setTag(Integer.valueOf(q.count));
            ServiceRecord place = q.getTarget();
            TextView tv = (TextView) v.findViewById(R.id.branch_name);
            tv.setText(place.getAgency());
            TextView distance = (TextView) v.findViewById(R.id.listDistance);
            // The view named listDistance shows the record's route value.
            distance.setText(place.getRoute());
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}

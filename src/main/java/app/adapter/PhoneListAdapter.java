/*
 * Flattens groups of token arrays into one ArrayAdapter list of header items and entry items for a
 * PinnedSectionListView. populate adds a header for each group, then one entry per token array,
 * and collects station codes for the entries whose first token matches a known station. getView
 * draws headers from the shared region-name table and entries as phone rows or an "inquire more"
 * row. Tapping an entry passes the comma-separated string in its view tag to the
 * OnTagClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.model.FacilityDirectory;
import app.model.RouteTokens;
import app.model.SubwayStation;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

public class PhoneListAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener  {
	public final String tag = getClass().getSimpleName();
    public OnTagClickListener listener = null;
    public LineButtonFactory styler = null;
    public SubwayDao formatter = null;
    public Context context = null;
    /**
     * Holds one codes array for each entry whose station was found. Entries with no match add
     * nothing, so positions here need not line up with entry order.
     */
    public ArrayList<String[]> sections = null;

    @Override
    public boolean isPinnedViewType(int viewType) {
        // View type 1 is the header type, so headers are the rows that stay pinned.
        return viewType == 1 || false;

    }

    public interface OnTagClickListener {
        void onTagClick(String tagInfo);
    }

    /**
     * The resource id goes only to the superclass, because getView inflates its own layouts.
     */
    public PhoneListAdapter(Context context, int resource, OnTagClickListener listener) {
        super(context, resource);

        this.context = context;
        this.listener = listener;

        formatter = new SubwayDao(context);
        styler = new LineButtonFactory(context);
    }

    /**
     * Appends to whatever the adapter already holds, while sections is always replaced with a
     * fresh list.
     */
    public void populate(ArrayList<ArrayList<String[]>> requests) {
        RouteTokens request;
        RouteTokens entry;
        sections = new ArrayList<String[]>();

        // region starts at -1, so the first group is tagged -1 and later groups 0, 1 and so on.
        // getView reads regionNames[count + 1], so group i uses name index i.
        int i, j, region = -1, count = 0;

        for (i=0; i<requests.size(); i++) {
            ArrayList<String[]> input = requests.get(i);
            // getView and isPinnedViewType treat an item whose id is 1 as a group header.
            request = new RouteTokens(1);
            request.count = region;
            request.setEntries(input);
            this.add(request);

            for (j=0; j<input.size(); j++) {
                String[] temp = (String[]) request.getEntries().get(j);
                entry = new RouteTokens(0);
                entry.count = region;
                // count runs across all groups and is never reset. With groups of sizes 2 and 3
                // the entries get indexes 0 through 4, so only the very first entry of the whole
                // list has index 0.
                entry.index = count;
                count++;
                entry.setTokens(temp);
                this.add(entry);

                // The first token is the code used to look up the station across all lines.
                String requestCode = entry.tokens[0];

                SubwayStation tmp = StationUtils.findStation(StationUtils.getLinesForRegion("ALL"), 0, requestCode);

                if (tmp != null) {
                    String[] temp34 = tmp.getCodes();

                    sections.add(temp34);
                }

            }

            region++;
        }
        notifyDataSetChanged();


    }

    @Override
    public int getItemViewType(int position) {
        RouteTokens item = (RouteTokens) getItem(position);

        // id must be 0 or 1 to stay within the two view types declared below.
        return item.id;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //view를 그리는 메소드

        RouteTokens request = (RouteTokens) getItem(position);
        LayoutInflater inflater;



        // Items with id 0 or 1 always get a freshly inflated view. convertView is returned only
        // for any other id.
        View view = convertView;

        if (request.id == 1) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.entry_phone_header, null);

            TextView regionName = (TextView) view.findViewById(R.id.station_category);
            // request.count starts at -1, so the +1 keeps the index at 0 or above. An empty name
            // hides the whole header.
            String name = FacilityDirectory.regionNames[request.count + 1];

            if (name.equals("")) {
                RelativeLayout root = (RelativeLayout) view.findViewById(R.id.station_category_root);
                root.setVisibility(View.GONE);
            } else {
                regionName.setText(name);
            }

        }

        if (request.id == 0) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (request.index == 0) {
                view = inflater.inflate(R.layout.entry_inquire_more, null);
                // The tag has two empty fields before the position. For position 3 the listener
                // gets ",,3".
                view.setTag(",," + position);
            } else {
                view = inflater.inflate(R.layout.entry_phone_list_item, null);
                String transCnt, transTel, subrTel;
                String[] transNames;

                // An entry needs at least five tokens: the displayed name, the phone number, a
                // third token, a line code and a comma-separated list of line tokens.
                transCnt = request.tokens[0];
                transTel = request.tokens[1];
                subrTel = request.tokens[2];
                 String linecd = request.tokens[3];

                transNames = request.tokens[4].split(",");

                // The tag reads phone, name and position. For example, phone "0212" with name "A"
                // at position 5 gives "0212,A,5".
                view.setTag(transTel + "," + transCnt + "," + position);

                TextView transCntView = (TextView) view
                        .findViewById(R.id.ss_name);
                String sublineNames = "";
                transCntView.setText(transCnt);

                for (int a = 0; a < transNames.length; a++) {
                    // Each line name gets a trailing space, and the result feeds the spoken
                    // content description below.
                    sublineNames = sublineNames + formatter.getLineName(transNames[a], linecd) + " ";
                }
                transCntView.setContentDescription(transCnt + " " + sublineNames + " 전화번호:" + transTel);

                TextView transTelView = (TextView) view
                        .findViewById(R.id.ss_subr_num);
                transTelView.setText(transTel);

                LinearLayout view_phone_badges = (LinearLayout) view.findViewById(R.id.ss_phone_badges);
                styler.addStationButtons(view_phone_badges, transNames, 0.8f, linecd);
            }

            view.setOnClickListener(tagClickListener);
        }

        return view;
    }

    public View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be a String, and the listener passed to the constructor must be
            // non-null.
            String tagInfo = (String) v.getTag();
            listener.onTagClick(tagInfo);
        }
    };

}

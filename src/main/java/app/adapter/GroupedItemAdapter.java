/*
 * Flattens a list of sections into header and item RouteGroup rows for a pinned-section list, and
 * binds each row to its own layout. setSections rebuilds every row. getItemViewType returns the
 * row's id, so headers (1) are pinned and items (0) use the item layout. Header clicks go to the
 * optional HeaderListener set with setListener. An item's call button reports its row's adapter
 * position to the ItemButtonListener given at construction. setSelectedPosition changes which
 * station name every header shows, taking effect on the next redraw.
 */
package app.adapter;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.model.RouteGroup;
import app.model.StationDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

/**
 * Builds a flat list for PinnedSectionListView. Each section is one header row (id 1) followed by
 * one item row (id 0) for each of its StationDetail entries.
 */
public class GroupedItemAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener, View.OnClickListener {
    public final String tag = getClass().getSimpleName();

    public LineButtonFactory layoutHelper;
    public SubwayDao labelFormatter;
    public Context context;
    public HeaderListener listener;
    public ItemButtonListener callback;
    /**
     * -1 means no selection, and each header shows the station name at its own section index. Any
     * other value makes every header show the first station name.
     */
    public int selectedPosition = -1;

    public GroupedItemAdapter(Context context, int resource, ItemButtonListener callback) {
        super(context, resource);
        this.context = context;
        this.callback = callback;
        layoutHelper = new LineButtonFactory(context);
        labelFormatter = new SubwayDao(context);
    }

    // Section headers (view type 1) are pinned
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    public RouteGroup getRow(int pos) {
        return (RouteGroup) getItem(pos);
    }

    /**
     * count runs over every row, headers included, so it equals the row's adapter position. For
     * sections of sizes 2 and 1, the header counts are 0 and 3 and the item counts are 1, 2 and 4.
     * position holds the section index.
     */
    public void setSections(ArrayList sections, ArrayList stations) {
        // The rows are emptied before rebuilding; the invalidate at the end tells the list that
        // the new rows are in place.
        this.clear();
        this.notifyDataSetInvalidated();

        int global = 0;
        for (int i = 0; i < sections.size(); i++) {
            ArrayList transfers = (ArrayList) sections.get(i);
            RouteGroup p = new RouteGroup(1);
            p.position = i;
            p.count = global++;
            p.setTransfers(transfers);
            // Every header gets the same stations list, and getView indexes it by the header's
            // section index.
            p.setStations(stations);
            this.add(p);

            // Item rows are added straight after their header, so sections of sizes 2 and 1 give
            // the order header, item, item, header, item.
            for (int j = 0; j < p.getTransfers().size(); j++) {
                StationDetail obj = (StationDetail) p.getTransfers().get(j);

                RouteGroup row = new RouteGroup(0);
                row.count = global++;
                row.setLine(obj);
                this.add(row);
            }
        }

        this.notifyDataSetInvalidated();
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * The id must be 0 or 1, because getViewTypeCount reports two types.
     */
    public int getItemViewType(int pos) {
        return getRow(pos).id;
    }

    public View getView(int pos, View v, ViewGroup parent) {
        RouteGroup obj = getRow(pos);

        if (obj.id == 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.station_group_header, null);
            TextView title = (TextView) v.findViewById(R.id.nameText);
            Button btnStationInfoMore = (Button) v.findViewById(R.id.buttonStationInfoMore);

            // With no listener, the header title and the more button get no click handler, and the
            // button keeps the visibility set in the layout.
            if (listener != null) {
                title.setOnClickListener(this);
                btnStationInfoMore.setVisibility(View.VISIBLE);
                btnStationInfoMore.setOnClickListener(this);
            }
            if (selectedPosition == -1) {
                title.setText((CharSequence) obj.getStations().get(obj.position));
            } else {
                title.setText((CharSequence) obj.getStations().get(0));
            }

        }
        if (obj.id == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.station_group_item, null);
            final StationDetail line = obj.getLine();
            TextView nameText = (TextView) v.findViewById(R.id.elevatorFloorTitle);
            nameText.setText(line.getFloor());
            // The content description joins the line name from labelFormatter with the floor text.
            nameText.setContentDescription(labelFormatter.getLineName(line.getRegion(), "CA") + " " + line.getFloor());

            // Each image is hidden only when its flag equals exactly "N". Any other value,
            // including an empty one, leaves the image as the layout sets it.
            if (line.getKind().equals("N") == true) {
                ImageView barrierFreeInfoCertonlyImage = (ImageView) v.findViewById(R.id.barrierFreeInfoCertonlyImage);
                // 인증
                barrierFreeInfoCertonlyImage.setVisibility(View.GONE);
            }
            if (line.getNote().equals("N") == true) {
                ImageView barrierFreeInfoDuplienconImage = (ImageView) v.findViewById(R.id.barrierFreeInfoDuplienconImage);
                barrierFreeInfoDuplienconImage.setVisibility(View.GONE);
            }
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.routeGroupView);
            layoutHelper.addStationButtons(layout, line.getTags(), 0.8f, "CA");
            Button callButton = (Button) v.findViewById(R.id.callButton);

            // An empty address hides the call button. Otherwise the button carries the row's
            // count, which equals its adapter position. In the setSections example, the only item
            // of the second section carries 4.
            if (line.getAddress().equals("")) {
                callButton.setVisibility(View.GONE);
            } else {
                callButton.setOnClickListener(this);
                callButton.setTag(obj.count);
                callButton.setContentDescription(
                        labelFormatter.getLineName(line.getRegion(), "CA") + " " + line.getFloor() + " " + "전화걸기");
            }

        }
        return v;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.nameText:
            case R.id.buttonStationInfoMore:
                // listener is non-null here, because these views get this handler only when a
                // listener is set.
                listener.onHeaderClick();
                break;

            case R.id.callButton:
                // getView stored the tag as an Integer, and it is unboxed here.
                int eqpmnCount = (Integer) view.getTag();
                callback.onItemButtonClick(eqpmnCount);
                break;
        }
    }

    /**
     * Receives taps on a section header's title or its more button.
     */
    public interface HeaderListener {
        void onHeaderClick();
    }

    /**
     * Receives the adapter position of the item whose call button was tapped.
     */
    public interface ItemButtonListener {
        void onItemButtonClick(int eqpCount);
    }
}

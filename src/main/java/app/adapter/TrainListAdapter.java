/*
 * Turns branch lists of stations into one flat list of pinned section headers and station rows,
 * then draws each station row as a segment of a colored line diagram with live train markers.
 * setData builds the rows, setItems supplies TrainInfo records that getView matches to each
 * station by normalized name and line group, and setType chooses the line color from colorMap.
 * onClick sends taps on train markers to listener.onTrainClick, and taps on interchange badges to
 * listener.onStationClick with a row index resolved through nodePositions. setType and setData
 * must run before views are drawn, because the color lookup and the index lookup both depend on
 * them.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.view.TrainInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.model.SubwayStation;
import app.model.VehicleFindResult;
import app.train.model.TrainInfo;
import app.transit.RouteLabels;
import compat.ColorCompat;
import utils.CSLog;

public class TrainListAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener, View.OnClickListener {
    public Context context;
    public LineAdapterListener listener;
    public ArrayList items;
    public String logTag = this.getClass().getSimpleName();

    public interface LineAdapterListener {
        public void onTrainClick(TrainInfo train);
        public void onStationClick(SubwayStation station, int index);
    }

    public SubwayDao dataStore;
    /**
     * Maps a line code to a color int. getView unboxes the value for the current type, so type
     * must be a key in this map.
     */
    public HashMap colorMap;
    /**
     * Counts station rows only; section headers do not advance it. It therefore differs from list
     * positions once a header has been added.
     */
    public int itemCount = 0;
    public String type = "";
    public int offset = 0;
    public RouteLabels helper = new RouteLabels();
    /**
     * Maps a station description to its station-row index from setData. If a description appears
     * twice, the later index replaces the earlier one.
     */
    public HashMap nodePositions;
    public LineButtonFactory stationBadgeDrawer;

    public TrainListAdapter(Context context, int resource){
        super(context, resource);
        this.context = context;
        dataStore = new SubwayDao(context);
        colorMap = dataStore.getLineColorMap(RouteLabels.fallbackCode);
        nodePositions = new HashMap();
        stationBadgeDrawer = new LineButtonFactory(context);
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        // Only section headers (view type 1) stay pinned at the top while the list scrolls.
        if (viewType == 1) return true; else return false;
    }

    public void setListener(LineAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the live train records and redraws every row, so the markers reflect the new data
     * on the next getView.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Headers carry the branch number in count and the full branchNames list. A header is added
     * only when its name is not empty, so branchNames needs at least as many entries as
     * stationList. Example: names ["", "B"] with 3 and 2 stations give the rows s0,s1,s2,header
     * B,s3,s4, with station indexes 0 to 4.
     */
    public void setData(ArrayList stationList, ArrayList branchNames) {

        clear();

        notifyDataSetInvalidated();
        // The index is reset so that each rebuild numbers stations from 0 again and nodePositions
        // gets matching values.
        itemCount = 0;

        for (int currentBranch = 0; currentBranch < stationList.size(); currentBranch++) {
            ArrayList currentNodeList = (ArrayList)stationList.get(currentBranch);
            VehicleFindResult sectionSource = new VehicleFindResult(1);
            sectionSource.count = currentBranch;
            sectionSource.setBranches(currentNodeList);
            sectionSource.setEntries(branchNames);

            if (!branchNames.get(currentBranch).equals(""))
                this.add(sectionSource);

            for (int currentStation = 0; currentStation < currentNodeList.size(); currentStation++) {
                SubwayStation nodeObj = (SubwayStation)currentNodeList.get(currentStation);
                VehicleFindResult nodeSource = new VehicleFindResult(0);
                nodeSource.index = itemCount++;
                nodeSource.setVehicle(nodeObj);
                nodePositions.put(nodeObj.getDescription(), nodeSource.index);
                this.add(nodeSource);
            }

        }
        notifyDataSetInvalidated();

    }


    public void setType(String lineCd) {
        type = lineCd;
    }

    /**
     * Returns the entry's id (0 for a station, 1 for a header), which matches the two types
     * declared in getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position)
    {
        VehicleFindResult source = (VehicleFindResult)getItem(position);

        return source.id;
    }


    public View getView(final int position, View v, ViewGroup vg) {

        // Both kinds of row are inflated anew on each call: headers here, and stations in the
        // branch below. The recycled view is therefore never reused for ids 0 or 1.
        View detail = null;

        VehicleFindResult source = (VehicleFindResult)getItem(position);

        // sections have a id switch of 1
        if (source.id == 1) {

            LayoutInflater inflater = (LayoutInflater)this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            detail = inflater.inflate(R.layout.train_line_header, null);

            // The header text is the branch name at this header's branch number.
            String branchName = (String)source.getEntries().get(source.count);
            TextView detailInfoName = (TextView) detail.findViewById(R.id.sectionName);
            detailInfoName.setText(branchName);

        } else {
            detail = v;
        }


        if (source.id == 0) {
            LayoutInflater inflater = (LayoutInflater)this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            detail = inflater.inflate(R.layout.train_line_item, null);

            // The item is read again at click time from the captured position, so the click uses
            // whatever sits at that position when the tap happens.
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubwayStation currentStation = ((VehicleFindResult)getItem(position)).getVehicle();

                    String stationName = currentStation.getDisplayName();
                    // stations that are not open yet have no train info
                    if (stationName.equals("구성(미개통)"))
                        return;

                    Intent data = IntentFactory.getInstance().createIntent(getContext(), TrainInfoActivity.class) ;
                    data.putExtra("stationName", stationName);
                    data.putExtra("node", currentStation.getDescription());
                    // Passes the line code at the station's current index, the same index used for
                    // the suffix and alt-name lookups below.
                    data.putExtra("lineCd", currentStation.getCodes()[currentStation.getIndex()]);
                    contextOf(TrainListAdapter.this).startActivity(data);
                }

            });

            SubwayStation vehicle = source.getVehicle();

            int index = vehicle.getIndex();

            String lineColorCd;

            // Every station row uses the single color of the current type, whatever lines the
            // station itself belongs to.
            int badgeColor = (int)colorMap.get(this.type);
            // A suffix of "2" at the current index selects line group "1", otherwise "0". Train
            // records whose group differs from this value are skipped below.
            if (vehicle.getSuffixes()[index].equals("2")) lineColorCd = "1";
            else lineColorCd = "0";
            String stationName = vehicle.getDisplayName();

            Button altBadge1 = null;
            Button altBadge2 = null;

            // interchange buttons for stations shared with other lines
            if (this.type.equals("2") && vehicle.getDescription().equals("288")) {
                altBadge1 = (Button)detail.findViewById(R.id.ewha);
                altBadge1.setSelected(true);
                altBadge1.setTag(Integer.valueOf(position));
                altBadge1.setOnClickListener(this);
                altBadge1.setVisibility(View.VISIBLE);
                altBadge2 = (Button)detail.findViewById(R.id.kyeongui);
                altBadge2.setSelected(true);
                altBadge2.setTag(Integer.valueOf(position));
                altBadge2.setOnClickListener(this);
                altBadge2.setVisibility(View.VISIBLE);

            } else if (this.type.equals("2") && vehicle.getDescription().equals("158")) {
                altBadge1 = (Button)detail.findViewById(R.id.city);
                altBadge1.setSelected(true);
                altBadge1.setTag(Integer.valueOf(position));
                altBadge1.setOnClickListener(this);
                altBadge1.setVisibility(View.VISIBLE);
                altBadge2 = (Button)detail.findViewById(R.id.deoksu);
                altBadge2.setSelected(true);
                altBadge2.setTag(Integer.valueOf(position));
                altBadge2.setOnClickListener(this);
                altBadge2.setVisibility(View.VISIBLE);
            } else if (this.type.equals("1") && vehicle.getDescription().equals("161")) {
                altBadge1 = (Button)detail.findViewById(R.id.dong2);
                altBadge1.setSelected(true);
                altBadge1.setTag(Integer.valueOf(position));
                altBadge1.setOnClickListener(this);
                altBadge1.setVisibility(View.VISIBLE);
                altBadge2 = (Button)detail.findViewById(R.id.line5);
                altBadge2.setSelected(true);
                altBadge2.setTag(Integer.valueOf(position));
                altBadge2.setOnClickListener(this);
                altBadge2.setVisibility(View.VISIBLE);
            }

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            ImageView lineView = (ImageView) detail.findViewById(R.id.lineView2);
            ImageView dotMainView = (ImageView) detail.findViewById(R.id.statinoview);
            dotMainView.setBackgroundColor(badgeColor);
            TextView stationId = (TextView) detail.findViewById(R.id.stationid);
            // Shows only the text before the first "%": "A%B" is shown as "A", while the content
            // description keeps the whole string.
            String stationId1 = vehicle.getAltNames()[index].split("%")[0];
            stationId.setText(stationId1);
            stationId.setContentDescription("No " + vehicle.getAltNames()[index]);

            // mutate() gives this row its own drawable state, so a color change here does not
            // repaint the same shape in other rows. Each segment gets a white fill and a 2dp
            // stroke converted to pixels.
            GradientDrawable lineTop = (GradientDrawable) ((ImageView) detail.findViewById(R.id.lineTop)).getBackground().mutate().getCurrent();
            lineTop.setColor(Color.parseColor("#ffffff"));
            lineTop.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics), badgeColor, 0.0F, 0.0F);

            GradientDrawable lineMiddle = (GradientDrawable) ((ImageView) detail.findViewById(R.id.lineMiddle)).getBackground().mutate().getCurrent();
            lineMiddle.setColor(Color.parseColor("#ffffff"));
            lineMiddle.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics), badgeColor, 0.0F, 0.0F);

            GradientDrawable lineBottom = (GradientDrawable) ((ImageView) detail.findViewById(R.id.lineBottom)).getBackground().mutate().getCurrent();

            // the first six rows of line 6 are drawn in gray
            if (this.type.equals("6") && (position >= 0 && position <= 5)) {
                lineView.setBackgroundColor(ColorCompat.getColor(context, R.color.cast));
                lineBottom.setColor(Color.parseColor("#ffffff"));
                lineBottom.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics), Color.parseColor("#adb5bd"), 0.0F, 0.0F);
            } else {
                lineView.setBackgroundColor(badgeColor);
                lineBottom.setColor(Color.parseColor("#ffffff"));
                lineBottom.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics), badgeColor, 0.0F, 0.0F);
            }

            TextView stationNameTxt = (TextView) detail.findViewById(R.id.station);
            stationNameTxt.setSelected(true);
            stationNameTxt.setText(vehicle.getDisplayName());

            // Without train data the row shows only the station and its line segments, with no
            // markers.
            if (items != null) {

                RelativeLayout directionUp = (RelativeLayout) detail.findViewById(R.id.up);
                RelativeLayout directionDown = (RelativeLayout) detail.findViewById(R.id.down);

                // Each train matching this station and line group moves the marker for its
                // direction. When several trains match, the last one in the list decides that
                // direction's marker.
                for (int i = 0; i < items.size(); i++) {
                    TrainInfo data = (TrainInfo)items.get(i);

                    String trainStationName = StationUtils.addStationSuffix(StationUtils.expandSeoulStation(data.getStationName()));

                    // station
                    if (!trainStationName.equals(stationName)) continue;
                    // line group
                    if (!data.getLineGroup().equals(lineColorCd)) continue;

                    // These are vertical offsets in dp. A train that matches nothing in the status
                    // chains below still moves its marker to the value set in its branch.
                    int up = 45;
                    int down = 10;
                    String upString = "";
                    String downString = "";

                    // Upside subway
                    if (data.getUpdownLine().equals("2") || (data.getUpdownLine().equals("4") || data.getUpdownLine().equals("5"))) {

                        if (data.getTrainStatus().equals("1")) {
                            up = 0;
                            upString = "접근중";
                        }
                        else if (data.getTrainStatus().equals("2")) {
                            up = 20;
                            lineMiddle.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics), Color.parseColor("#000000"), 0.0F, 0.0F);
                            upString = "도착";
                        }
                        else if (data.getTrainStatus().equals("3")) {
                            up = 45;
                            upString = "출발";
                        } else {
                            up = 55;
                            upString = "출발";
                        }

                        directionUp.setVisibility(View.VISIBLE);
                        // setY takes pixels, so the dp offset is converted first; for example,
                        // 20dp on a display with density 2 becomes 40px.
                        directionUp.setY(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, up, metrics)));
                        TextView downTxt = (TextView) detail.findViewById(R.id.dtxt);
                        downTxt.setSelected(true);

                        // The literal string "null" stands for a missing destination, and in that
                        // case the label comes from the direction code.
                        String destinationStation = StationUtils.addStationSuffix(data.getStationTname().equals("null")
                                ? RouteLabels.getBoundLabel(data.getUpdownLine())
                                : data.getStationTname());
                        downTxt.setText(destinationStation);

                        directionUp.setContentDescription(destinationStation + "행 ," + data.getTrainNo() + "열차, " + trainStationName + "역 " + upString);
                        RelativeLayout up2 = (RelativeLayout) detail.findViewById(R.id.up);
                        // The marker and its circle icon both carry the TrainInfo as their tag,
                        // which onClick passes on to onTrainClick.
                        up2.setTag(data);
                        up2.setOnClickListener(this);

                        ImageView circleImage = (ImageView) detail.findViewById(R.id.icon2);
                        circleImage.setTag(data);
                        circleImage.setOnClickListener(this);

                        // express trains are shown in red
                        if (data.getDirectAt().equals("1")) {
                            downTxt.setTextColor(Color.parseColor("#ff0000"));
                            directionUp.setContentDescription(destinationStation + "행 ," + data.getTrainNo() + "급행열차, " + trainStationName + "역 " + upString);
                        }
                    }

                    // Downside subway
                    else if (data.getUpdownLine().equals("1") || data.getUpdownLine().equals("3") || data.getUpdownLine().equals("6")) {

                        // For down trains, status "1" gives 63dp, "2" gives 45dp and thickens the
                        // bottom segment, "3" gives 15dp, and any other status gives 10dp. A train
                        // approaching from below therefore sits lowest in the row.
                        if (data.getTrainStatus().equals("1")) {
                            down = 63;
                            downString = "접근중";
                        }
                        else if (data.getTrainStatus().equals("2")) {
                            down = 45;
                            lineBottom.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics), Color.parseColor("#000000"), 0.0F, 0.0F);
                            downString = "도착";
                        }
                        else if (data.getTrainStatus().equals("3")) {
                            down = 15;
                            downString = "출발";
                        } else {
                            down = 10;
                            downString = "출발";
                        }

                        directionDown.setVisibility(View.VISIBLE);
                        directionDown.setY(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, down, metrics)));

                        TextView downNum = (TextView) detail.findViewById(R.id.dnum1);
                        // Shows the train number and its raw status code together, for example
                        // "1234,2".
                        downNum.setText(data.getTrainNo() + "," + data.getTrainStatus());
                        TextView downTxt = (TextView) detail.findViewById(R.id.dtxt2);
                        downTxt.setSelected(true);

                        // With no destination name, the terminal id "226" is labeled with a fixed
                        // name; any other id falls back to the direction's bound label.
                        String destinationStation = StationUtils.addStationSuffix(data.getStationTname().equals("null")
                                ? "226".equals(data.getStationTid()) ? "일산" : RouteLabels.getBoundLabel(data.getUpdownLine())
                                : data.getStationTname());
                        downTxt.setText(destinationStation);
                        directionDown.setContentDescription(destinationStation + downString);
                        directionDown.setContentDescription(destinationStation + "행 ," + data.getTrainNo() + "열차, " + trainStationName + "역 " + downString);
                        RelativeLayout down2 = (RelativeLayout) detail.findViewById(R.id.down);
                        down2.setTag(data);
                        down2.setOnClickListener(this);

                        ImageView circleImage = (ImageView) detail.findViewById(R.id.icon1);
                        circleImage.setTag(data);
                        circleImage.setOnClickListener(this);

                        // express trains are shown in red
                        if (data.getDirectAt().equals("1")) {
                            downNum.setTextColor(Color.parseColor("#ff0000"));
                            downTxt.setTextColor(Color.parseColor("#ff0000"));
                            directionDown.setContentDescription(destinationStation + "행 ," + data.getTrainNo() + "급행열차, " + trainStationName + "역 " + downString);
                        }
                    }

                }
            }


            LinearLayout lineLayout = (LinearLayout) detail.findViewById(R.id.linelayout);
            try {
                // Transfer badges are drawn only for stations listed under more than one line
                // code. A NullPointerException from missing station data is logged, and the row is
                // returned without badges.
                if (vehicle.getCodes().length > 1) {
                    stationBadgeDrawer.addStationButtons(lineLayout, vehicle.getCodes(), (float) 0.65, vehicle.getName());
                }
            } catch (NullPointerException e) {
                CSLog.e(logTag, "station data null 468");
            }
        }

        return detail;

    }

    /*
     * we have two different view types on screen
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Interchange buttons resolve a target index from the position in their tag. Inside the fixed range a
     * constant is used; otherwise the stored index of the station description is used, which
     * throws if that description was never added by setData. The city and deoksu buttons use the
     * next index after their station.
     */
    public void onClick(View view){
        int index;
        switch (view.getId()) {
            case R.id.dong2:
            case R.id.line5:
                // A tag from 74 to 81 gives a fixed index of 39; any other position uses the
                // stored index of station "161".
                if ((Integer)view.getTag() >= 74 && (Integer)view.getTag() <= 81)
                    index = 39;
                else
                    index = (Integer)nodePositions.get("161");
                break;
            case R.id.city:
            case R.id.deoksu:
                if ((Integer)view.getTag() >= 46 && (Integer)view.getTag() <= 54)
                    index = 10;
                else
                    index = (Integer)nodePositions.get("158") + 1;
                break;
            case R.id.kyeongui:
            case R.id.ewha:
                if ((Integer)view.getTag() >= 44 && (Integer)view.getTag() <= 48)
                    index = 33;
                else
                    index = (Integer)nodePositions.get("288");
                break;
            // The tags on train markers hold a TrainInfo, not a position. The early return keeps
            // the integer cast of the tag below from running.
            case R.id.up:
            case R.id.down:
            case R.id.icon2:
            case R.id.icon1:
                if (listener != null) {
                    TrainInfo item = (TrainInfo)view.getTag();
                    listener.onTrainClick(item);
                }
                return;
            // Views not listed above fall through with index -1, and their tag is still cast to an
            // Integer for the station lookup.
            default:
                index = -1;
        }
        // interchange buttons carry their list position as tag
        if (listener != null) {
            // The badge's tag gives the list position of the row that holds it, so the station
            // sent to the listener is the interchange station itself. Only the index depends on
            // which badge was tapped.
            SubwayStation station = ((VehicleFindResult)getItem((Integer)view.getTag())).getVehicle();
            listener.onStationClick(station, index);
        }
    }

    /**
     * Lets the anonymous row click listener reach the adapter's context to start
     * TrainInfoActivity.
     */
    public static Context contextOf(TrainListAdapter adapter) {
        return adapter.context;
    }

}

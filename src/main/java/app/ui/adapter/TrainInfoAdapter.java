/*
 * Draws one subway line as a list of optional section headers and one row per station. Each row
 * has a line bar, circles, station code, name, transfer line buttons and markers for live trains
 * near it. buildRows flattens grouped StationInfo lists and records in rowIndexes the station
 * counter for each station code. setTrains supplies TrainInfo records, which are matched to rows
 * by normalized station name and direction group, while setMode picks the lineColors entry that
 * paints every row. Taps on branch buttons and train markers go through onClick to the
 * TrainInfoListener; a tap elsewhere on a station row opens the train info screen directly.
 */
package app.ui.adapter;

import app.common.ButtonStyler;
import app.common.FileUtil;
import app.history.SubwayRepository;
import app.location.AppLauncher;
import app.train.model.DisplayConfig;
import app.train.model.ItemResult;
import app.train.model.StationInfo;
import app.train.model.TrainInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import com.fenrorex.safety_keeper.en.activity.TrainInfoActivityEn;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

import compat.ColorCompat;
import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import utils.CSLog;

public class TrainInfoAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener, View.OnClickListener {

    public String logTag = getClass().getSimpleName();
    public TrainInfoListener listener;
    public Context context;
    public int itemType = 1;
    public SubwayRepository stationResolver;
    /**
     * Counts station rows only, not headers, within one buildRows call. Each station row stores
     * its count in pageSize.
     */
    public int rowCounter = 0;
    /**
     * Key into lineColors, and the switch for branch buttons and the mode "6" coloring. setMode
     * must set a key present in lineColors before station rows render, because getView unboxes the
     * value found there.
     */
    public String mode = "";
    /**
     * Loaded once in the constructor for textHelper's country code and looked up by mode to get
     * the row color.
     */
    public HashMap lineColors = null;
    /**
     * Maps a station code to its station counter. buildRows fills it and onClick reads it as a
     * jump target. Entries from earlier builds stay until the same code is written again.
     */
    public HashMap rowIndexes;
    public ButtonStyler buttonFactory;
    public DisplayConfig textHelper = new DisplayConfig();


    /**
     * onTrainClick receives the TrainInfo tagged on a tapped marker. onStationClick receives the
     * station at the tapped branch button's row and the index to jump to.
     */
    public interface TrainInfoListener {
        void onTrainClick(TrainInfo train);
        void onStationClick(StationInfo station, int pos);
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    /**
     * Branch buttons carry their adapter position as tag and train markers carry their TrainInfo,
     * so the view id decides how the tag is read.
     */
    @Override
    public void onClick(View view) {
        int targetIndex = -1;
        // branch buttons jump to a fixed row while the tapped button's row lies in the branch range
        switch (view.getId()) {
            case IdRes.branch_161_first:
            case IdRes.branch_161_second:
                // For example, a branch_161 button on the row at position 76 falls in 74..81 and
                // asks for index 39. At position 20 it asks instead for the counter stored for
                // station code "161".
                if ((Integer) view.getTag() >= 74 && (Integer) view.getTag() <= 81) {
                    targetIndex = 39;
                } else {
                    targetIndex = (Integer) rowIndexes.get("161");
                }
                break;
            case IdRes.branch_158_first:
            case IdRes.branch_158_second:

                if ((Integer) view.getTag() >= 46 && (Integer) view.getTag() <= 54) {
                    targetIndex = 10;
                } else {
                    // Unlike the other two branches, the 158 fallback targets one past the stored
                    // counter.
                    targetIndex = (Integer) rowIndexes.get("158") + 1;
                }
                break;
            case IdRes.branch_288_first:
            case IdRes.branch_288_second:

                if ((Integer) view.getTag() >= 44 && (Integer) view.getTag() <= 48) {
                    targetIndex = 33;
                } else {
                    targetIndex = (Integer) rowIndexes.get("288");
                }
                break;
            case IdRes.up_train_layout:
            case IdRes.down_train_layout:
            case IdRes.up_train_icon:
            case IdRes.down_train_icon:
                // Train markers return here and never reach the station callback below.
                if (listener != null) {
                    TrainInfo item = (TrainInfo) view.getTag();
                    listener.onTrainClick(item);
                }
                return;
        }
        if (listener != null) {
            // The tag is the adapter position, so getItem returns the ItemResult of the row whose
            // branch button was tapped.
            int stationIndex = ( Integer ) view.getTag();
            ItemResult item = (ItemResult) getItem( stationIndex );
            StationInfo station = item.getItem();
            listener.onStationClick(station, targetIndex);
        }
    }

    /**
     * lineColors is read here using textHelper's country code, so the map reflects that value as
     * it was at construction.
     */
    public TrainInfoAdapter(Context context, int resouce ) {
        super( context, resouce );
        this.context = context;
        stationResolver = new SubwayRepository( context );
        lineColors = stationResolver.getLineColorMap(textHelper.countryCode);
        rowIndexes = new HashMap();
        buttonFactory = new ButtonStyler(context);
    }

    public void setListener( TrainInfoListener listener ) {
        this.listener = listener;
    }

    public ArrayList trains;
    /**
     * Stores the list itself and triggers a redraw; markers are recomputed from this list in every
     * getView.
     */
    public void setTrains(ArrayList trainS) {
        trains = trainS;
        notifyDataSetChanged();
    }
    /**
     * result holds one list of StationInfo per group, and section holds one label per group, with
     * at least as many labels as groups. A group with an empty label gets no header, but its
     * stations are still added.
     */
    public void buildRows(ArrayList result, ArrayList section) {
        clear();
        notifyDataSetInvalidated();
        rowCounter = 0;
        for (int i = 0; i < result.size(); i++) {

            ArrayList temp = (ArrayList) result.get(i);
            ItemResult header = new ItemResult(1);
            // Headers keep their group index so getView can find their label.
            header.pageIndex = i;
            header.setStops(temp);
            header.setSegments(section);

            if (!( section.get(i)).equals("")) {
                this.add(header);
            }

            for (int j = 0; j < temp.size(); j++) {
                StationInfo item = (StationInfo) temp.get(j);
                ItemResult result1 = new ItemResult(0);
                // For groups of three stations and two stations, the rows get 0,1,2,3,4 no matter
                // how many headers sit between them, so these counters can differ from adapter
                // positions.
                result1.pageSize = rowCounter++;
                result1.setItem(item);
                // If a station code appears twice, the later row's counter is kept.
                rowIndexes.put(item.getStationCode(), result1.pageSize);
                this.add(result1);
            }

        }
        notifyDataSetInvalidated();
    }
    public void setMode(String mode) {
        this.mode = mode;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ItemResult item = ( ItemResult ) getItem( position );
        return item.resultType;
    }

    /**
     * A new view is always inflated instead of reusing convertView, so branch buttons, train
     * markers and colors start from the layout each time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemResult info = (ItemResult) getItem(position);
        View v =  convertView;
        LayoutInflater vi = null;

        if (info.resultType == 1) {
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(app.resources.LayoutRes.train_section_header, null);
            String s = (String) info.getSegments().get(info.pageIndex);
            TextView title = (TextView) v.findViewById(IdRes.train_section_title);
            title.setText(s);
        }

        if (info.resultType == 0) {

            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(app.resources.LayoutRes.train_station_item, null);

            // Reads the item by position when clicked and opens the English train info screen,
            // passing the station's search name and the line code at its current index.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemResult info = (ItemResult) getItem( position );
                    StationInfo station = (StationInfo) info.getItem();
                    Intent intent = AppLauncher.getInstance().createClassIntent(TrainInfoAdapter.this.getContext(), TrainInfoActivityEn.class);
                    intent.putExtra("stationName", station.getSearchName());
                    String lineCode = station.getNames()[station.getCurrentIndex()];
                    intent.putExtra("lineCd", lineCode);
                    context.startActivity(intent);
                }
            });

            StationInfo item = (StationInfo) info.getItem();
            int index = item.getCurrentIndex();

            // Every station row uses the one color of the line chosen by mode, not a color per
            // station.
            int color = (int) lineColors.get(mode);

            // ud is the direction group a train must match: "1" when the station's value at its
            // current index is "2", otherwise "0".
            String ud = "0";
            if (item.getValues()[index].equals("2")) {
                ud = "1";
            }

            String name = item.getPlatform();

            // Branch buttons appear in only three cases: stations 288 and 158 in mode "2", and
            // station 161 in mode "1". Both buttons get the row position as tag and this adapter
            // as listener; on other rows they stay as inflated.
            if (mode.equals("2") && item.getStationCode().equals("288")) {
                Button bn1 = (Button) v.findViewById(IdRes.branch_288_second);
                bn1.setSelected(true);
                bn1.setTag(position);
                bn1.setOnClickListener(this);
                bn1.setVisibility(View.VISIBLE);
                Button bn2 = (Button) v.findViewById(IdRes.branch_288_first);
                bn2.setSelected(true);
                bn2.setTag(position);
                bn2.setOnClickListener(this);
                bn2.setVisibility(View.VISIBLE);
            } else if (mode.equals("2") && item.getStationCode().equals("158")) {
                Button bn1 = (Button) v.findViewById(IdRes.branch_158_first);

                bn1.setSelected(true);
                bn1.setTag(position);
                bn1.setOnClickListener(this);
                bn1.setVisibility(View.VISIBLE);
                Button bn2 = (Button) v.findViewById(IdRes.branch_158_second);

                bn2.setSelected(true);
                bn2.setTag(position);
                bn2.setOnClickListener(this);
                bn2.setVisibility(View.VISIBLE);
            } else if (mode.equals("1") && item.getStationCode().equals("161")) {
                Button bn1 = (Button) v.findViewById(IdRes.branch_161_first);

                bn1.setSelected(true);
                bn1.setTag(position);
                bn1.setOnClickListener(this);
                bn1.setVisibility(View.VISIBLE);
                Button bn2 = (Button) v.findViewById(IdRes.branch_161_second);

                bn2.setSelected(true);
                bn2.setTag(position);
                bn2.setOnClickListener(this);
                bn2.setVisibility(View.VISIBLE);

            }


            ImageView line = (ImageView) v.findViewById(IdRes.line_bar);

            ImageView rtCir = (ImageView) v.findViewById(IdRes.line_connector);
            rtCir.setBackgroundColor(color);

            TextView code = (TextView) v.findViewById(IdRes.station_code);
            // Only the part before the first "%" is shown, so "A%B" displays as "A", while the
            // spoken description keeps the full code.
            String chunks[] = item.getCodes()[index].split("%");

            code.setText(chunks[0]);
            code.setContentDescription("No " + item.getCodes()[index]);

            ImageView upIcon = (ImageView) v.findViewById(IdRes.up_circle);
            GradientDrawable upDraw = (GradientDrawable) upIcon.getBackground().getCurrent();
            upDraw.setColor(Color.parseColor("#ffffff"));
            // Strokes are 2dp converted to pixels, which is 4px at a density of 2.0.
            upDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), color, 0f, 0f);

            ImageView gdIcon = (ImageView) v.findViewById(IdRes.middle_circle);
            GradientDrawable gdDraw = (GradientDrawable) gdIcon.getBackground().getCurrent();
            gdDraw.setColor(Color.parseColor("#ffffff"));
            gdDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), color, 0f, 0f);

            ImageView dlIcon = (ImageView) v.findViewById(IdRes.down_circle);
            GradientDrawable dlDraw = (GradientDrawable) dlIcon.getBackground().getCurrent();

            // In mode "6", positions 0 to 5 draw the bar in the inactive color with a grey down
            // circle; all other rows use the line color.
            if (mode.equals("6")) {
                if (position >= 0 && position <= 5) {
                    line.setBackgroundColor(ColorCompat.getColor(context, ColorIds.line_inactive));
                    dlDraw.setColor(Color.parseColor("#ffffff"));
                    dlDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), Color.parseColor("#adb5bd"), 0f, 0f);
                } else {
                    line.setBackgroundColor(color);
                    dlDraw.setColor(Color.parseColor("#ffffff"));
                    dlDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), color, 0f, 0f);
                }

            } else {
                line.setBackgroundColor(color);
                dlDraw.setColor(Color.parseColor("#ffffff"));
                dlDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), color, 0f, 0f);
            }

            TextView location = (TextView) v.findViewById(IdRes.station_name);
            location.setSelected(true);
            location.setText(item.getPlatform());

            // No markers are drawn until setTrains is called. Each train is matched against this
            // row's platform name by its normalized station name, and by direction group. When
            // several trains match the same direction, the last one in the list decides the
            // marker.
            if (trains != null) {
                RelativeLayout upTrain = (RelativeLayout) v.findViewById(IdRes.up_train_layout);
                RelativeLayout dlTrain = (RelativeLayout) v.findViewById(IdRes.down_train_layout);

                for (int i = 0; i < trains.size(); i++) {
                    TrainInfo train = (TrainInfo) trains.get(i);
                    String stationName = FileUtil.normalizeStationName( train.getStationName() );
                    if (stationName.equals(name) && train.getLineGroup().equals(ud)) {

                        // Codes 2, 4 and 5 place the up marker and codes 1, 3 and 6 the down
                        // marker; any other code draws nothing.
                        if (train.getUpdownLine().equals("2") || train.getUpdownLine().equals("4") || train.getUpdownLine().equals("5")) {
                            // The up marker's vertical offset follows trainPlan: 1 gives 0dp, 2
                            // gives 20dp plus a 4dp black ring on the middle circle, 3 gives 45dp,
                            // and anything else gives 55dp.
                            int dp = 45;
                            String stopInfo = "Moving";
                            if (train.getTrainPlan().equals("1")) {
                                dp = 0;
                                stopInfo = "Access";
                            } else if (train.getTrainPlan().equals("2")) {
                                dp = 20;
                                stopInfo = "Arrive";
                                gdDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()), Color.parseColor("#000000"), 0f, 0f);
                            } else if (train.getTrainPlan().equals("3")) {
                                dp = 45;
                                stopInfo = "Depart";
                            } else {
                                dp = 55;
                                stopInfo = "Moving";
                            }

                            upTrain.setVisibility(View.VISIBLE);
                            // setY takes pixels, so 20dp at a density of 2.0 places the marker
                            // 40px down.
                            upTrain.setY((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
                            TextView trainNo = (TextView) v.findViewById(IdRes.up_train_destination);

                            trainNo.setSelected(true);
                            String stationName2 = "";
                            // A destination stored as the text "null" is replaced by a label
                            // derived from the direction code.
                            if (train.getStationTname().equals("null")) {
                                stationName2 = DisplayConfig.toDirectionLabel(train.getUpdownLine());
                            } else {
                                stationName2 = train.getStationTname();
                            }
                            trainNo.setText(stationName2);

                            RelativeLayout upLayout = (RelativeLayout) v.findViewById(IdRes.up_train_layout);
                            upLayout.setTag( train );
                            upLayout.setOnClickListener(this);
                            String tts = train.getStationTname() + "," + "No " + train.getTrainNo() + " " + "train" + ", " + train.getStationName() + " " + "station" + ", " + stopInfo;
                            upLayout.setContentDescription(tts);

                            ImageView normInd = (ImageView) v.findViewById(IdRes.up_train_icon);
                            normInd.setTag( train );
                            normInd.setOnClickListener(this);
                            // directAt "1" colors the train red and changes the spoken text to say
                            // "express train".
                            if (train.getDirectAt().equals("1")) {
                                trainNo.setTextColor(Color.parseColor("#ff0000"));
                                normInd.setContentDescription(stationName2);

                                String tts1 = train.getStationTname() + "," + "No " + train.getTrainNo() + " " + "express train" + ", " + train.getStationName() + " " + "station" + ", " + stopInfo;
                                upLayout.setContentDescription(tts1);
                            }


                        } else if (train.getUpdownLine().equals("1") || train.getUpdownLine().equals("3") || train.getUpdownLine().equals("6")) {
                            // Down markers use their own offsets: trainPlan 1 gives 63dp, 2 gives
                            // 45dp plus a 4dp black ring on the down circle, 3 gives 15dp, and
                            // anything else gives 10dp.
                            int dp = 10;
                            String stopInfo;
                            if (train.getTrainPlan().equals("1")) {
                                dp = 63;
                                stopInfo = "Access";
                            } else if (train.getTrainPlan().equals("2")) {
                                dp = 45;
                                stopInfo = "Arrive";
                                dlDraw.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()), Color.parseColor("#000000"), 0f, 0f);
                            } else if (train.getTrainPlan().equals("3")) {
                                dp = 15;
                                stopInfo = "Depart";
                            } else {
                                dp = 10;
                                stopInfo = "Moving";
                            }
                            dlTrain.setVisibility(View.VISIBLE);
                            dlTrain.setY((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
                            TextView trainNo = (TextView) v.findViewById(IdRes.down_train_number);
                            // Shows the train number and its trainPlan code together, for example
                            // "1234,2".
                            trainNo.setText(train.getTrainNo() + "," + train.getTrainPlan());
                            TextView ts = (TextView) v.findViewById(IdRes.down_train_destination);
                            ts.setSelected(true);
                            String stationName2 = "";
                            if (train.getStationTname().equals("null")) {
                                stationName2 = DisplayConfig.toDirectionLabel(train.getUpdownLine());
                            } else {
                                stationName2 = train.getStationTname();
                            }
                            ts.setText(stationName2);


                            RelativeLayout dlLayout = (RelativeLayout) v.findViewById(IdRes.down_train_layout);
                            dlLayout.setTag( train );
                            dlLayout.setOnClickListener(this);
                            String tts = train.getStationTname() + "," + "No " + train.getTrainNo() + " " + "train" + ", " + train.getStationName() + " " + "station" + ", " + stopInfo;
                            dlLayout.setContentDescription(tts);

                            ImageView normInd = (ImageView) v.findViewById(IdRes.down_train_icon);
                            normInd.setTag( train );
                            normInd.setOnClickListener(this);

                            if (train.getDirectAt().equals("1")) {
                                ts.setTextColor(Color.parseColor("#ff0000"));
                                trainNo.setTextColor(Color.parseColor("#ff0000"));
                                normInd.setContentDescription(stationName2);
                                String tts1 = train.getStationTname() + "," + "No " + train.getTrainNo() + " " + "express train" + ", " + train.getStationName() + " " + "station" + ", " + stopInfo;
                                dlLayout.setContentDescription(tts1);
                            }
                        }

                    }
                }

            }
            LinearLayout layout = (LinearLayout) v.findViewById(IdRes.transfer_line_container);
            try {
                // Transfer buttons appear only for stations on more than one line. The view
                // returned by addButtons gets one description listing every English line name,
                // followed by "transfer available".
                if (item.getNames() != null && item.getNames().length > 1) {
                    View btn = buttonFactory.addButtons(layout, item.getNames(), 0.65f, item.getName());
                    String lineName = "";
                    for (int j = 0; j < item.getNames().length; j++) {
                        String name1 = item.getNames()[j];
                        String n1 = stationResolver.getLineNameEn(name1);
                        lineName += n1 + ",";
                    }
                    btn.setContentDescription(lineName + "transfer available");
                }
            } catch (NullPointerException e){
                // A missing name list or missing line data is logged here, and the row is still
                // returned.
                CSLog.e(logTag , "station data null 468");
            }
        }
        return v;
    }


}

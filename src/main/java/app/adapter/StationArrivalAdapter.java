/*
 * Draws route steps as timeline rows, one RouteSegment per row. Data arrives through update: the
 * segments, plus two maps keyed by a segment's stationName, one holding transfer records and one
 * holding segment lists. pathType picks the layout. Non-tpath/vpath rows show departure time,
 * direction, stop count, travel time and congestion badges. tpath/vpath rows with no start time
 * show an image, the door side, the transfer walk time and a train's last time taken from
 * RouteListFragment.segments. Tapping a row sends its stationName to OnStationClickListener, and
 * tapping the destination text opens TrainInfoActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helper.StationUtils;
import app.helper.TimeUtils;
import app.location2.IntentFactory;
import app.model.RouteSegment;
import app.model.SimpleRecord;
import app.model.SubwayStation;
import app.ui.RouteListFragment;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.view.TrainInfoActivity;

import compat.ColorCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class StationArrivalAdapter extends BaseAdapter implements OnClickListener {
    public final String tag = this.getClass().getSimpleName();
    public Context context = null;
    public ArrayList items = null;
    /**
     * Maps a segment's stationName to a SimpleRecord. The phone field is shown as the
     * quick-transfer hint and the code field as the walk minutes.
     */
    public HashMap arrivalInfoMap = null;
    public OnStationClickListener listener = null;
    /**
     * Maps a segment's stationName to an ArrayList of RouteSegments whose runTime values are
     * summed for the row.
     */
    public HashMap trainListMap = null;
    /**
     * Maps stationName to an Integer color for region "CA". It is filled once in the constructor.
     */
    public HashMap lineColorMap = null;
    public HashMap lineNameMap = null;

    public interface OnStationClickListener {
        void onCodeSelected(String code);
    }

    public void setListener(OnStationClickListener listener) {
        this.listener = listener;
    }

    public StationArrivalAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        SubwayStation ins = new SubwayStation();
        lineColorMap = ins.lineColors(this.context, "CA");
        // Both lookup maps are built once here and never refreshed by update.
        lineNameMap = ins.lineNameMap(this.context);
    }

    /**
     * Replaces the references without copying. getView reads both maps without null checks, so
     * call this before the list holds any items.
     */
    public void update(ArrayList items, HashMap arrivalInfoMap, HashMap trainListMap) {
        this.items = items;
        this.arrivalInfoMap = arrivalInfoMap;
        this.trainListMap = trainListMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and the recycled itemView is ignored.
        View convertView = inflater.inflate(R.layout.entry_trainlist_item, null);
        final RouteSegment result = (RouteSegment) items.get(position);

        TextView arrival_time_remainder = (TextView) convertView.findViewById(R.id.zz_arrival_time_remainder);


        RelativeLayout main_layout = (RelativeLayout) convertView.findViewById(R.id.zz_train_list_item);
        main_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCodeSelected(result.stationName);
                }
            }
        });

        ImageView subway_icon_child = (ImageView) convertView.findViewById(R.id.subr_img2);
        TextView arrival_hour_minute = (TextView) convertView.findViewById(R.id.zz_arrival_time_hour_minute);

        TextView arrival_detail = (TextView) convertView.findViewById(R.id.zz_arrival_text);
        ImageView subway_icon = (ImageView) convertView.findViewById(R.id.zz_destination_icon);
        // mutate() gives this row its own drawable state, so setting the color does not recolor
        // other rows that share the same background.
        GradientDrawable drawable_logo = (GradientDrawable) subway_icon.getBackground().mutate().getCurrent();

        ImageView vertical_line_img = (ImageView) convertView.findViewById(R.id.zz_vertical_line_img);

        int color = 0;
        // A missing color makes the Integer unboxing throw. The catch then leaves color at 0,
        // which is transparent ARGB and is also used for the logo below.
        try {
            color = (Integer) lineColorMap.get(result.stationName);
            vertical_line_img.setBackgroundColor(color);
        } catch (Exception e) {
            vertical_line_img.setBackgroundColor(color);
        }

        TextView line_name = (TextView) convertView.findViewById(R.id.zz_line_name);
        // Throws NullPointerException if the map has no name for this stationName.
        String file_name = lineNameMap.get(result.stationName).toString();
        // "호선" is removed before "선" so that no stray "호" is left. replace removes every
        // occurrence, not only a suffix.
        file_name = file_name.replace("호선", "");
        file_name = file_name.replace("선", "");
        file_name = file_name.replace("라인", "");
        // Short names get larger text. A name longer than three characters is split after its
        // first two characters, so a five-character name becomes two lines of two and three
        // characters.
        if (file_name.length() < 3) {
            line_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else if (file_name.length() == 3) {
            line_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else if (file_name.length() > 3) {
            line_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            String splits1 = file_name.substring(0, 2); // 앞 부분2글자분리
            String splits2 = file_name.substring(2); // 나머지
            file_name = splits1 + "\n" + splits2;
        }

        line_name.setText(file_name);

        TextView zz_destination_text = (TextView) convertView.findViewById(R.id.zz_destination_text);
        zz_destination_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetName = result.startStationCode;
                // result.startStationCode must resolve to a station here, as target is dereferenced
                // directly.
                final SubwayStation target = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, targetName);
                // Passes the station's display name, its description and the line code found at
                // the station's own index in its codes array.
                Intent intent = IntentFactory.getInstance().createIntent(context, TrainInfoActivity.class);
                intent.putExtra("stationName", target.getDisplayName());
                intent.putExtra("node", target.getDescription());
                intent.putExtra("lineCd", target.getCodes()[target.getIndex()]);
                context.startActivity(intent);

            }
        });
        zz_destination_text.setText(result.startStationName);

        // 이미지 뷰 색상 변경
        drawable_logo.setColor(color);

        // pathType picks between a ride step and a tpath/vpath step.
        if (!result.pathType.equals("tpath") && !result.pathType.equals("vpath")) {
            // Compares against the text "null", not a null reference. A null startTime would throw
            // here.
            if (!result.startTime.equals("null")) {
                String arrivalTime = TimeUtils.toHourMinute(result.startTime);
                arrival_hour_minute.setText(arrivalTime);


                SimpleRecord res = (SimpleRecord) arrivalInfoMap.get(result.stationName);
                if (res != null) {
                    arrival_detail.setText(result.directionLabel + " | 빠른 환승 " + res.phone);
                } else {
                    arrival_detail.setText(result.directionLabel);
                }

                // With no list for this station, the duration, congestion and extra-icon views
                // keep their inflated state.
                ArrayList trainList = (ArrayList) trainListMap.get(result.stationName);
                if (trainList != null) {
                    int hour = 0;
                    int min = 0;

                    for (int a = 0; a < trainList.size(); a++) {
                        RouteSegment aas = (RouteSegment) trainList.get(a);
                        String kk = aas.runTime;
                        // Each runTime must be "number:number" or parseInt throws. The two parts
                        // are summed separately.
                        String splitTemp[] = kk.split(":");
                        hour = hour + Integer.parseInt(splitTemp[0]);
                        min = min + Integer.parseInt(splitTemp[1]);
                    }

                    // Example: durations "1:30" and "2:45" give hour 3 and min 75. Then 3 * 60 +
                    // 75 = 255 and 255 / 60 = 4, shown as "2개역(약 4분)".
                    int totalTime = hour * 60 + min;
                    totalTime = totalTime / 60;
                    arrival_time_remainder.setText(trainList.size() + "개역(약 " + totalTime + "분)");


                    final RelativeLayout confusion_layout = (RelativeLayout) convertView.findViewById(R.id.confusion_layout);
                    // Hidden first. It is shown again only when confusions is non-empty and the
                    // confusion text is not "null".
                    confusion_layout.setVisibility(View.GONE);

                    try {
                        JSONObject details = result.ttcInfo;
                        // isNull is true both for a missing key and for a JSON null value.
                        if (details == null || details.isNull("confusions")) {
                            confusion_layout.setVisibility(View.GONE);
                        } else {
                            JSONArray confusions = details.getJSONArray("confusions");
                            // If "confusion" is missing, getString throws before anything is made
                            // visible, and the catch below leaves the layout hidden.
                            String ccs = details.getString("confusion");
                            TextView confusion_info = (TextView) convertView.findViewById(R.id.confusion_info);
                            confusion_info.setVisibility(View.VISIBLE);

                            LinearLayout st_badge_list_layout = (LinearLayout) convertView.findViewById(R.id.st_badge_list_layout);
                            if (confusions.length() > 0) {
                                LayoutInflater Layoutinflater;
                                Layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                if (!ccs.equals("null")) {
                                    confusion_layout.setVisibility(View.VISIBLE);
                                    confusion_info.setVisibility(View.VISIBLE);
                                    confusion_info.setText(ccs);

                                    // Only these four labels get a color. Any other label keeps
                                    // the layout's default text color.
                                    if (ccs.equals("여유")) {
                                        confusion_info.setTextColor(ColorCompat.getColor(context, R.color.colorH));
                                    } else if (ccs.equals("보통")) {
                                        confusion_info.setTextColor(ColorCompat.getColor(context, R.color.colorM));
                                    } else if (ccs.equals("혼잡")) {
                                        confusion_info.setTextColor(ColorCompat.getColor(context, R.color.colorL));
                                    } else if (ccs.equals("주의")) {
                                        confusion_info.setTextColor(ColorCompat.getColor(context, R.color.colorA));
                                    }
                                } else {
                                    confusion_layout.setVisibility(View.GONE);
                                }
                                for (int a = 0; a < confusions.length(); a++) {
                                    RelativeLayout name_layoutw = (RelativeLayout) Layoutinflater.inflate(R.layout.entry_badge, null);
                                    // Each element must be an Integer for this unboxing cast.
                                    // Levels 0 to 3 map to the same four colors as the text
                                    // labels, and other levels leave the badge uncolored.
                                    int level = (int) confusions.get(a);
                                    TextView cutStationView = null;
                                    ImageView cutStationView_me = null;
                                    // The first badge uses the "_1" views and every later badge
                                    // uses the plain ones. Badge text is 1-based, so the third
                                    // element shows "3".
                                    if (a == 0) {
                                        RelativeLayout cutStationLayout = (RelativeLayout) name_layoutw.findViewById(R.id.stationListItemBadgeLayout_1);
                                        cutStationLayout.setVisibility(View.VISIBLE);

                                        cutStationView_me = (ImageView) name_layoutw.findViewById(R.id.stationListItemBadge_1);
                                        cutStationView = (TextView) name_layoutw.findViewById(R.id.badge_txt_1);

                                    } else {
                                        RelativeLayout cutStationLayout = (RelativeLayout) name_layoutw.findViewById(R.id.stationListItemBadgeLayout);
                                        cutStationLayout.setVisibility(View.VISIBLE);

                                        cutStationView_me = (ImageView) name_layoutw.findViewById(R.id.stationListItemBadge);
                                        cutStationView = (TextView) name_layoutw.findViewById(R.id.badge_txt);
                                    }
                                    GradientDrawable cutStationBadgeDrawable = (GradientDrawable) cutStationView_me.getBackground().mutate().getCurrent();
                                    if (level == 0) {
                                        cutStationBadgeDrawable.setColor(ColorCompat.getColor(context, R.color.colorH));
                                    } else if (level == 1) {
                                        cutStationBadgeDrawable.setColor(ColorCompat.getColor(context, R.color.colorM));
                                    } else if (level == 2) {
                                        cutStationBadgeDrawable.setColor(ColorCompat.getColor(context, R.color.colorL));
                                    } else if (level == 3) {
                                        cutStationBadgeDrawable.setColor(ColorCompat.getColor(context, R.color.colorA));
                                    }

                                    cutStationView.setText((a + 1) + "");

                                    st_badge_list_layout.addView(name_layoutw);
                                }
                            } else {
                                confusion_layout.setVisibility(View.GONE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The extra train icon appears only when the list holds more than one segment.
                    if (trainList.size() > 1) {
                        subway_icon_child.setVisibility(View.VISIBLE);
                    } else {
                        subway_icon_child.setVisibility(View.GONE);
                    }
                }


            } else {
                // With no start time, the time texts and line name are hidden and the icon is
                // moved down 12dp with a different background.
                arrival_hour_minute.setVisibility(View.INVISIBLE);
                arrival_detail.setVisibility(View.GONE);
                arrival_time_remainder.setVisibility(View.GONE);
                line_name.setVisibility(View.GONE);
                subway_icon_child.setVisibility(View.GONE);
                RelativeLayout.LayoutParams subway_icon_layout = (RelativeLayout.LayoutParams) subway_icon.getLayoutParams();
                subway_icon_layout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                subway_icon.setLayoutParams(subway_icon_layout);
                subway_icon.setBackgroundResource(2131231014);
                zz_destination_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        } else {
            // Only steps whose startTime is "null" are redrawn here. Other tpath/vpath steps keep
            // the inflated layout apart from the color, line name and destination set above.
            if (result.startTime.equals("null")) {
                // The icon becomes a 24 by 28 dp image chosen by station name, with its circle
                // background removed.
                int resource_id = SubwayStation.getInstance().getResourceId(result.stationName);
                ViewGroup.LayoutParams motion_pic_layout = subway_icon.getLayoutParams();
                motion_pic_layout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
                motion_pic_layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
                subway_icon.setLayoutParams(motion_pic_layout);
                subway_icon.setImageResource(resource_id);
                subway_icon.setBackground(null);

                line_name.setText("");
                arrival_hour_minute.setVisibility(View.INVISIBLE);
                arrival_hour_minute.setText("");



                if (result.trainNo != null && result.trainNo.length()>0) {

                    if (!result.trainNo.equals("null") && RouteListFragment.segments != null && !RouteListFragment.segments.isEmpty()) {
                        // Every segment with the same trainNo overwrites the time, so the last
                        // match in RouteListFragment.segments wins. A lastTime of "083000" is read
                        // as HHmmss and shown as "08:30". A parse failure leaves the time hidden.
                        for (int a = 0; a < RouteListFragment.segments.size(); a++) {
                            RouteSegment r = (RouteSegment) RouteListFragment.segments.get(a);
                            if (r != null && r.trainNo != null && r.trainNo.equals(result.trainNo)) {

                                try {
                                    String tt = r.lastTime;
                                    if (tt != null && !tt.isEmpty()) {
                                        SimpleDateFormat format = new SimpleDateFormat("HHmmss", java.util.Locale.getDefault());
                                        Date date = format.parse(tt);
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(date);
                                        SimpleDateFormat format2 = new SimpleDateFormat("HH:mm", Locale.KOREA);
                                        String formatted = format2.format(cal.getTime());

                                        arrival_hour_minute.setText(formatted);
                                        arrival_hour_minute.setVisibility(View.VISIBLE);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                }
                arrival_detail.setText("내리는문 " + result.sideName);
                // A transfer record turns the connector into a 4dp-wide, 48dp-tall circle-line
                // drawable and shows the walk minutes from its code field. Without a record the
                // connector is hidden.
                SimpleRecord res = (SimpleRecord) arrivalInfoMap.get(result.stationName);
                if (res != null) {
                    arrival_time_remainder.setText("환승 (도보 " + res.code + "분)");
                    vertical_line_img.setBackgroundResource(R.drawable.station_list_line_circle);
                    RelativeLayout.LayoutParams vertical_line_img_layout = (RelativeLayout.LayoutParams) vertical_line_img.getLayoutParams();
                    vertical_line_img_layout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                    vertical_line_img_layout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
                    vertical_line_img_layout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                    vertical_line_img_layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
                    vertical_line_img.setLayoutParams(vertical_line_img_layout);
                } else {
                    vertical_line_img.setVisibility(View.GONE);
                }

                subway_icon_child.setVisibility(View.GONE);
            }


        }

        return convertView;
    }

    /**
     * Static accessors that return the adapter's listener and context fields.
     */
    public static OnStationClickListener getListener(StationArrivalAdapter adapter ) {
        return adapter.listener;
    }

    public static Context getContext(StationArrivalAdapter adapter) {
        return adapter.context;
    }
    /**
     * The adapter's own click handler does nothing. Row clicks go through the listeners attached
     * in getView.
     */
    @Override
    public void onClick(View v) {

    }
}

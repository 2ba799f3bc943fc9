/*
 * Builds the last-train timetable shown in a bottom sliding panel, from a route JSON object that
 * the owner passes through setRouteData before the view is set up. setupView reads the "lastTime"
 * array and inflates one item row for each entry whose station name is not the text "null". It
 * fills each row with the weekday, Saturday and Sunday times and appends the row to the container.
 * After the rows are added, the scroll view is handed to the sliding panel if one was assigned, so
 * drags inside the list scroll it instead of moving the panel.
 */
package app.ui;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseFragment;

/**
 * 마지막 열차 정보를 바텀 패널에 표시하는 프래그먼트입니다.
 *
 */
public class LastTimeFragment extends BaseFragment {

    /**
     * Holds the simple class name of the runtime class, so a subclass gets its own name here.
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Receives one inflated row per shown entry, in the order of the "lastTime" array.
     */
    public LinearLayout lastTimeContainer;
    public JSONObject routeData;
    public JSONObject timetableData;
    /**
     * Assigned directly by the owner; when it is left null, setupView skips registering the scroll
     * view.
     */
    public SlidingUpPanelLayout slidingPanel;

    public LastTimeFragment() {
        super(R.layout.fragment_item_lastimetable);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    public void initWithContext(Context context) {

    }


    @Override
    public void setupView(View fragmentLayout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastTimeContainer = (LinearLayout) fragmentLayout.findViewById(R.id.container);

        // Rows are inflated with a null parent, so the layout_ attributes on each row's root only
        // take effect once addView gives the row its parent's params.
        LayoutInflater juge = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONArray jsonArray = null;
        JSONObject json = null;
        String weekdays, saturday, holyday, stationName;

        try {
            // routeData (setRouteData) must be set before setupView. If it is null, the exception
            // is caught and the container stays empty.
            if (routeData.isNull("lastTime") == false) {
                // Reached only when "lastTime" exists and is not JSON null. Each element must hold
                // the four string keys, or getString throws and the loop stops, which skips the
                // remaining entries.
                jsonArray = routeData.getJSONArray("lastTime");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = (JSONObject) jsonArray.get(i);
                    weekdays = json.getString("lastTimeDay");
                    saturday = json.getString("lastTimeSat");
                    holyday = json.getString("lastTimeSun");
                    stationName = json.getString("stationName");
                    // optString returns an empty string when "type" is missing, so later entries
                    // are still shown.
                    json.optString("type");

                    // getString turns a JSON null into the text "null", so this check drops
                    // entries that have no station name while their neighbours still get rows.
                    if (!stationName.equals("null")) {
                        FrameLayout fl = (FrameLayout) juge.inflate(R.layout.item_lastimetable, null);

                        TextView mStationNameTextView = (TextView) fl.findViewById(R.id.stationName);
                        mStationNameTextView.setText(stationName);

                        TextView mTimeWeekdaysTextView = (TextView) fl.findViewById(R.id.timeWeekdays);
                        mTimeWeekdaysTextView.setText("평일 : " + weekdays);

                        TextView mTimeSaturdayTextView = (TextView) fl.findViewById(R.id.timeSaturday);
                        mTimeSaturdayTextView.setText("토요일 : " + saturday);

                        TextView mTimeHolidayTextView = (TextView) fl.findViewById(R.id.timeHoliday);
                        mTimeHolidayTextView.setText("일요일 : " + holyday);

                        lastTimeContainer.addView(fl);
                    }
                }
            }
        } catch (JSONException e) {
            // Each failure only logs the stack trace; rows added before the failure stay in the
            // container.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed, so the panel is still linked to the list, which may be
        // empty.
        if (this.slidingPanel != null) {
            this.slidingPanel.setScrollableView(fragmentLayout.findViewById(R.id.lastimetable_scrollview));
        }
    }


    @Override
    public void releaseResources() {

    }

    /**
     * Stores the reference only; setupView reads it once, so a later call does not redraw the
     * rows.
     */
    public void setRouteData(JSONObject routeObject) {
        this.routeData = routeObject;
    }
}

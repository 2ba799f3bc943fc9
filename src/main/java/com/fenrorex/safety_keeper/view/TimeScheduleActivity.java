/*
 * Shows a scrollable list of per-station times from a JSON array passed in the launching Intent's
 * "data" extra. initScreen parses each JSON object into a RouteEntry and hands the list to
 * RouteListAdapter. The entry whose SI_ID matches the "startCode" extra is marked selected, and
 * the list scrolls to it.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.RouteListAdapter;
import app.base.BaseActivity;
import app.model.RouteEntry;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeScheduleActivity extends BaseActivity
{
    public final String tag = getClass().getSimpleName();

    public ListView listView;
    public RouteListAdapter adapter;
    public String startCode;
    /**
     * Stays 0, which keeps the list at the top, when no entry matches startCode. When several
     * entries match, the last one wins because each match overwrites it.
     */
    public int selectedIndex = 0;

    @Override
    public void loadData()
    {

    }

    public TimeScheduleActivity()
    {
        super(R.layout.activity_list_schedule);
    }

    @Override
    public void initScreen(Bundle savedInstanceState)
    {
        Intent i = getIntent();
        startCode = i.getStringExtra("startCode");
        setTitleText("역별 도착 시각");

        ArrayList groups = new ArrayList();
        try{
            JSONArray data = new JSONArray(i.getStringExtra("data"));
            for(int ix = 0; ix< data.length();ix++ )
            {
                JSONObject item = data.getJSONObject(ix);
                RouteEntry cursition = new RouteEntry();
                cursition.stationId = item.getString("SI_ID");

                // A null startCode matches nothing, because equals is called on the parsed id.
                if(cursition.stationId.equals(startCode))
                {
                    this.selectedIndex = ix;
                    cursition.isSelected = true;
                }else
                {
                    cursition.isSelected = false;
                }
                // START_TIME needs at least four characters for the second insert to fit. For
                // example, "083015" becomes "08:3015" and then "08:30:15". A shorter value throws
                // StringIndexOutOfBoundsException, which the JSONException handler below does not
                // catch.
                StringBuffer time = new StringBuffer(item.getString("START_TIME"));
                time.insert(2,":");
                time.insert(5,":");
                cursition.startTime = String.valueOf(time);
                cursition.codeDiv = item.getString("CODE_DIV");
                cursition.endTime = item.getString("END_TIME");
                cursition.line = item.getString("LINE");
                cursition.basicDate = item.getString("BASIC_DATE");
                cursition.endStation = item.getString("END_STATION");
                cursition.weekTag = item.getString("WEEKTAG");
                cursition.inOutTag = item.getString("INOUTTAG");
                cursition.trainNo = item.getString("TRAIN_NO");
                cursition.startStation = item.getString("START_STATION");

                groups.add(cursition);
            }

        }catch(JSONException exception)
        {
            // A bad or missing key ends parsing at that item. Entries already added are kept and
            // are still shown.
            exception.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.listView);
        adapter = new RouteListAdapter(this, groups);
        listView.setAdapter(adapter);
        // Scrolls so the matched entry is visible.
        listView.setSelection(selectedIndex);
    }

    @Override
    public void releaseResources()
    {

    }

}

/*
 * Lists one train's stops, parsed from a JSON array in the "data" extra, and scrolls to the stop
 * whose SI_ID matches the startCode extra. When a start code was given, tapping a stop returns it
 * to the caller. initViews titles the screen from the lang and trainY extras, turns each JSON
 * object into a ScheduleItem, hands the list to ScheduleAdapter and installs the click listener
 * that finishes with a result.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.ui.adapter.ScheduleAdapter;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.train.model.ScheduleItem;

import app.resources.IdRes;
import app.resources.LayoutRes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeScheduleActivity
  extends BaseActivity
{
  public ListView listView;
  public ScheduleAdapter listAdapter;
  public String startCode;
  public final String TAG = getClass().getSimpleName();
  public int cur = 0;
  public String language = "en";
  
  public TimeScheduleActivity()
  {
    super(LayoutRes.activity_timeschedule_en);
  }
  
  @Override
  public void initViews(Bundle bundle)
  {
    Intent intent = getIntent();
    intent.getStringArrayListExtra("sche");
    intent.getStringArrayListExtra("sche2");
    this.startCode = intent.getStringExtra("startCode");
    // The lang extra must be present, since a null value makes the equals check below throw; only
    // "kr" selects the Korean title.
    this.language = intent.getStringExtra("lang");
    String trainNo = intent.getStringExtra("trainY");
    if (this.language.equals("kr")) {
      setTitleText("열차번호. " + trainNo);
    } else {
      setTitleText("Train No. " + trainNo);
    }
    final ArrayList<ScheduleItem> items = new ArrayList<>();
    try
    {
      JSONArray array = new JSONArray(intent.getStringExtra("data"));
      for (int i = 0; i < array.length(); i++)
      {
        JSONObject jsonObject = array.getJSONObject(i);
        ScheduleItem scheduleItem = new ScheduleItem();
        scheduleItem.siId = jsonObject.getString("SI_ID");
        // If several rows match startCode, cur ends on the last one. With no match, cur stays 0
        // and the list starts at the top.
        if (scheduleItem.siId.equals(this.startCode))
        {
          this.cur = i;
          scheduleItem.selected = true;
        }
        else
        {
          scheduleItem.selected = false;
        }
        // START_TIME is expected as HHMMSS: "053000" becomes "05:3000" after the first insert and
        // "05:30:00" after the second. A value shorter than four characters makes the second
        // insert throw StringIndexOutOfBoundsException.
        StringBuffer buffer = new StringBuffer(jsonObject.getString("START_TIME"));
        buffer.insert(2, ":");
        buffer.insert(5, ":");
        scheduleItem.startTime = String.valueOf(buffer);
        scheduleItem.codeDiv = jsonObject.getString("CODE_DIV");
        scheduleItem.endTime = jsonObject.getString("END_TIME");
        scheduleItem.line = jsonObject.getString("LINE");
        scheduleItem.basicDate = jsonObject.getString("BASIC_DATE");
        scheduleItem.endStation = jsonObject.getString("END_STATION");
        scheduleItem.weekTag = jsonObject.getString("WEEKTAG");
        scheduleItem.inOutTag = jsonObject.getString("INOUTTAG");
        scheduleItem.trainNo = jsonObject.getString("TRAIN_NO");
        scheduleItem.startStation = jsonObject.getString("START_STATION");
        items.add(scheduleItem);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    this.listView = ((ListView)findViewById(IdRes.schedule_list));
    this.listAdapter = new ScheduleAdapter(this, items);
    this.listAdapter.setOnItemClickListener(new ScheduleAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int position)
      {
        // Taps do nothing without a start code. Otherwise the result carries RESULT_OK (-1), the
        // original startCode, and the tapped stop's SI_ID as endCode.
        if (TimeScheduleActivity.this.startCode != null)
        {
          ScheduleItem selectedItem = items.get(position);
          Intent result = new Intent();
          result.putExtra("startCode", TimeScheduleActivity.this.startCode);
          result.putExtra("endCode", selectedItem.siId);
          TimeScheduleActivity.this.setResult(-1, result);
          TimeScheduleActivity.this.finish();
        }
      }
    });
    this.listView.setAdapter(this.listAdapter);
    this.listView.setSelection(this.cur);
  }
  
  @Override
  public void release() {}
  
  @Override
  public void afterResume() {}
  
  @Override
  public void onClick(View view) {}
}

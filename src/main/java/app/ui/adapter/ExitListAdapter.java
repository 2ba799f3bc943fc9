/*
 * Shows one row per station exit with its number, its description, an optional coloured bus list
 * and an optional inner-route button, and passes taps to an OnExitClickListener. items is a raw
 * list whose entries must be StationExit objects. The showBusInfo and innerRouteEnabled flags are
 * read each time a row is drawn, so changing them affects only rows drawn afterwards. Bus data
 * comes from each exit's stationName, parsed as a JSON array of objects holding busType and busNo.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AccessibilityUtil;
import compat.ColorCompat;
import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.train.model.StationExit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class ExitListAdapter extends BaseAdapter {
    /**
     * Callbacks for a tap on a whole exit row and for a tap on its inner-route button; both are
     * skipped while no listener is set.
     */
    public interface OnExitClickListener {
        void onExitClick(StationExit exit);

        void onInnerRouteClick(StationExit exit);
    }

    public OnExitClickListener listener;

    public void setListener(OnExitClickListener listener) {
        this.listener = listener;
    }

    public final String TAG = this.getClass().getSimpleName();
    public Context context;
    public ArrayList items;

    public boolean innerRouteEnabled = false;
    public void setInnerRouteEnabled(boolean enabled) {
        this.innerRouteEnabled = enabled;
    }

    public boolean showBusInfo = true;
    public void setShowBusInfo(boolean show) {
        this.showBusInfo = show;
    }

    public ExitListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row's position doubles as its id, so ids shift whenever items move.
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        final StationExit exit = (StationExit) items.get(arg0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so the bus text appended below starts from the layout's
        // own text.
        View v = inflater.inflate(LayoutRes.exitItemRow, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onExitClick(exit);
                }
            }
        });

        Button exit_number = (Button) v.findViewById(IdRes.exitNumber);
        exit_number.setText(exit.exitNo);

        TextView exit_info = (TextView) v.findViewById(IdRes.exitInfo);
        exit_info.setText(exit.exitInfo);

        TextView bus_info = (TextView) v.findViewById(IdRes.busInfo);

        // With an accessibility service on, the bus list wraps over several lines. Otherwise the
        // view is selected, which is what lets a single-line TextView scroll when its layout uses
        // marquee ellipsizing.
        if (AccessibilityUtil.isAccessibilityServiceEnabled(context)) {
            bus_info.setSingleLine(false);
        } else {
            bus_info.setSelected(true);
        }

        if(!showBusInfo) {
            bus_info.setVisibility(View.GONE);
	        exit_info.setContentDescription("exit number " + exit.exitNo + "," + exit.exitInfo);
        } else {
            try {
                // For [{"busType":"2","busNo":"740"}] the view gets "740, " coloured with
                // busType2. Each entry appends its number and a comma, so the text keeps a
                // trailing ", ".
                JSONArray stn_name_arr = new JSONArray(exit.stationName);
                int length = stn_name_arr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject bus = (JSONObject) stn_name_arr.getJSONObject(i);
                    String busType = bus.getString("busType");
                    String busNo = bus.getString("busNo")+", ";
                    SpannableStringBuilder spanStr = new SpannableStringBuilder(busNo);

                    // Types "1" to "9" pick their own colour; any other value keeps
                    // busTypeDefault.
                    int color = ColorIds.busTypeDefault;
                    if(busType.equals("1")) {
                        color = ColorIds.busType1;
                    } else if(busType.equals("2")) {
                        color = ColorIds.busType2;
                    } else if(busType.equals("3")) {
                        color = ColorIds.busType3;
                    } else if(busType.equals("4")) {
                        color = ColorIds.busType4;
                    } else if(busType.equals("5")) {
                        color = ColorIds.busType5;
                    } else if(busType.equals("6")) {
                        color = ColorIds.busType6;
                    } else if(busType.equals("7")) {
                        color = ColorIds.busType7;
                    } else if(busType.equals("8")) {
                        color = ColorIds.busType8;
                    } else if(busType.equals("9")) {
                        color = ColorIds.busType9;
                    } else if(busType.equals("8")) {
                        color = ColorIds.busType8Alt;
                    }

                    ForegroundColorSpan fcs = new ForegroundColorSpan(ColorCompat.getColor(context, color));
                    spanStr.setSpan(fcs, 0, busNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bus_info.append(spanStr);
                }
	            // The spoken description is set only after every entry has parsed. A JSONException
	            // leaves the earlier bus entries appended but sets no description on exit_info,
	            // and only logs the error.
	            exit_info.setContentDescription("exit number " + exit.exitNo + "," + exit.exitInfo + ", bus information "+bus_info.getText().toString());
            } catch (JSONException e) {
                CSLog.e(TAG, e.toString());
            }
        }

        // When disabled, the inner-route button keeps whatever visibility the layout gives it and
        // gets no click handler.
        if (innerRouteEnabled) {
            ImageView inner_mall_button = (ImageView) v.findViewById(IdRes.innerRouteButton);
            inner_mall_button.setVisibility(View.VISIBLE);
            inner_mall_button.setContentDescription("exit number " + exit.exitNo + " inner route");
            inner_mall_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onInnerRouteClick(exit);
                    }
                }
            });
        }

        return v;
    }
}

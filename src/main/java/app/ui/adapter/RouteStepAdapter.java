/*
 * Draws one ListView row per RouteDetail of a route: a line color strip, line name, station name,
 * departure time, direction and transfer text, stop count with summed run time, and on the first
 * and last rows a play button for bookmarked stations. The constructor loads the line color and
 * line name maps for keys.countryCode. updateRoutes supplies the steps plus the transfer and
 * stop-group maps, both keyed by lineCode, which getView reads. Rows branch on pathType and
 * startTime into get-off, ride and end-of-route layouts. Taps on the station or direction text
 * reach this adapter's onClick, which opens TrainInfoActivityEn. The direction buttons and
 * direction area forward to the optional listeners.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.DateUtil;
import app.history.SubwayRepository;
import app.location.AppLauncher;
import app.train.model.DisplayConfig;
import app.train.model.RouteDetail;
import app.train.model.RouteTransfer;
import app.train.model.SearchData;
import app.train.model.StationInfo;
import com.fenrorex.safety_keeper.en.activity.InnerRouteActivity;
import com.fenrorex.safety_keeper.en.activity.TrainInfoActivityEn;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import app.route.RouteApiClient;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class RouteStepAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Receives the row's lineCode, not a station code, when the up/down area is tapped.
     */
    public interface StationListener {
        void onStationSelected(String code);
    }

    /**
     * Receives the literal "up" or "down" from the buttons, which are only wired on the first row.
     */
    public interface DirectionListener {
        void onDirectionSelected(String direction);
    }

    public final String logTag = getClass().getSimpleName();

    public StationListener stationListener = null;
    public DirectionListener directionListener = null;

    public Context context = null;

    public SubwayRepository dataStore = null;
    /**
     * Both maps are keyed by normalized line code. lineColors holds int colors, and stationNames
     * holds the text shown as the line name.
     */
    public HashMap lineColors = null;
    public HashMap stationNames = null;

    /**
     * Starts empty, so getCount is 0 and getView is never reached before updateRoutes supplies
     * steps and the two lookup maps.
     */
    public ArrayList routeSteps = null;
    /**
     * transfers and stationGroups stay null until updateRoutes. getView calls get on both, so they
     * must be set together with the steps.
     */
    public HashMap transfers = null;
    public HashMap stationGroups = null;
    /**
     * Optional. It is shown only on get-off rows that have no transfer entry, and when it is null
     * those rows hide the route strip.
     */
    public SearchData walkInfo = null;

    public boolean selectable = false;
    public boolean hideArrows = false;
    public boolean focusable = false;

    /**
     * Its countryCode selects which color and name maps the constructor loads.
     */
    public DisplayConfig keys = new DisplayConfig();

    public RouteStepAdapter(Context context)
    {
        this.context = context;
        this.dataStore = new SubwayRepository(context);
        this.routeSteps = new ArrayList();
        this.lineColors = this.dataStore.getLineColorMap(this.keys.countryCode);
        this.stationNames = this.dataStore.getLineNameEnMap(this.keys.countryCode);
    }

    // Maps split train lines back to the shared display line key.
    public final String normalizeLineCode(String lineCode)
    {
        // "1-1" and "1-2" both become "1", so both branches share one color and name. Other codes
        // pass through unchanged, and a null code throws NullPointerException.
        if (lineCode.equals("1-1") || lineCode.equals("1-2"))
        {
            return "1";
        }

        return lineCode;
    }

    // Converts route timing data in seconds to whole minutes.
    public final int toWholeMinutes(int totalSeconds)
    {
        // Integer division truncates: 59 seconds gives 0 and 119 gives 1.
        return totalSeconds / 60;
    }

    @Override
    public int getCount()
    {
        return this.routeSteps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.routeSteps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored. Many views are only
        // set on some paths, such as the direction buttons on row 0 or the play button on the
        // first and last rows, so a recycled row would keep the state of the item it showed
        // before.
        convertView = mInflater.inflate(LayoutRes.item_route_step, null);

        if(this.focusable) {
            convertView.setFocusable(true);
        } else {
            convertView.setFocusable(false);
        }

        final RouteDetail routeDetail = (RouteDetail)this.routeSteps.get(position);

        TextView stops = (TextView)convertView.findViewById(IdRes.stops_text);
        ImageView arrow = (ImageView)convertView.findViewById(IdRes.arrow_image);

        RelativeLayout upAndDown = (RelativeLayout)convertView.findViewById(IdRes.up_down_layout);

        upAndDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (stationListener != null)
                {
                    stationListener.onStationSelected(routeDetail.lineCode);
                }
            }
        });

        RelativeLayout upButton     = (RelativeLayout)convertView.findViewById(IdRes.up_button);
        RelativeLayout downButton   = (RelativeLayout)convertView.findViewById(IdRes.down_button);

        // Only the first row shows and wires the direction buttons. Other rows keep the layout's
        // default visibility.
        if(position == 0)
        {
            upButton.setVisibility(View.VISIBLE);
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(directionListener != null) {
                        directionListener.onDirectionSelected("up");
                    }
                }
            });

            downButton.setVisibility(View.VISIBLE);
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(directionListener != null) {
                        directionListener.onDirectionSelected("down");
                    }
                }
            });

        }

        // Applied after the position check, so hiding wins over the first row's visible buttons.
        if(this.hideArrows == true)
        {
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
        }

        TextView runTime = (TextView)convertView.findViewById(IdRes.run_time_text);
        TextView upAndDownText = (TextView)convertView.findViewById(IdRes.up_down_text);
        // The tag carries the step to the shared onClick, which reads startStationCode from it.
        // The station text is tagged the same way.
        upAndDownText.setTag(routeDetail);
        upAndDownText.setOnClickListener(this);

        ImageView line = null;
        ImageView route = null;
        ImageView playBtn = null;

        line = (ImageView)convertView.findViewById(IdRes.line_image);
        // mutate() gives this row's drawable its own state, so the later setColor does not recolor
        // other rows that share the same background.
        GradientDrawable lineDrawable = ((GradientDrawable)line.getBackground().mutate().getCurrent());

        route = (ImageView)convertView.findViewById(IdRes.route_image);

        playBtn = (ImageView)convertView.findViewById(IdRes.play_button);

        // The play button appears only on the first or last row, and only when its start station
        // is bookmarked. The first row opens the place route directly. Middle rows leave the
        // button at its layout default.
        if (position == 0)
        {
            if (StationInfo.isBookmarked(routeDetail.startStationCode))
            {
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteApiClient searchClient = new RouteApiClient();
                        searchClient.openPlaceRoute(context, routeDetail);
                    }
                });
            }
            else
            {
                playBtn.setVisibility(View.GONE);
            }
        }
        else if (position == this.routeSteps.size() - 1)
        {
            if (StationInfo.isBookmarked(routeDetail.startStationCode))
            {
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteApiClient searchClient = new RouteApiClient();

                        // The callback provides the raw JSON array, a route list for the dialog
                        // and the station code. The dialog's chosen value is then used as an index
                        // into the array, so it relies on both being in the same order.
                        searchClient.loadRouteList(context, routeDetail.startStationCode, new RouteApiClient.RouteListener() {
                            @Override
                            public void onRoutes(final JSONArray array, ArrayList routes, final String stationCode) {

                                TrainSelectDialog dialog = new TrainSelectDialog(context);

                                dialog.showDestinationDialog(routes, new TrainSelectDialog.OnResultListener() {
                                    @Override
                                    public void onResult(DialogInterface dialog, int type, Object value) {
                                        // The dialog must deliver an Integer here; any other type
                                        // fails the cast.
                                        int idx = (int)value;

                                        try {
                                            JSONObject row = array.getJSONObject(idx);

                                            // Open the inner route screen for the selected exit.
                                            Intent intent = AppLauncher.getInstance().createClassIntent(context, InnerRouteActivity.class);
                                            intent.putExtra("stationCode", stationCode);
                                            intent.putExtra("exitInfo", row.toString());
                                            context.startActivity(intent);

                                        } catch (JSONException e) {
                                            // An index outside the array lands here; it is only
                                            // logged and no screen opens.
                                            CSLog.e(logTag, "exception error log");
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
            else
            {
                playBtn.setVisibility(View.GONE);
            }
        }

        // Stays 0, which is transparent, when the map has no entry for the line. The null from get
        // fails unboxing, and the catch paints the strip with 0.
        int lineColor = 0;
        try
        {
            lineColor = (int)this.lineColors.get(this.normalizeLineCode(routeDetail.lineCode));
            route.setBackgroundColor(lineColor);
        }
        catch(NullPointerException ex)
        {
            route.setBackgroundColor(lineColor);
        }
        catch(Exception e)
        {
            route.setBackgroundColor(lineColor);
        }
        TextView lineNm = (TextView)convertView.findViewById(IdRes.line_name_text);
        // Unlike the color lookup, this one is unguarded: a line code missing from the map throws
        // NullPointerException from toString.
        String name = this.stationNames.get(this.normalizeLineCode(routeDetail.lineCode)).toString();
        lineNm.setText(name);

        TextView station = (TextView)convertView.findViewById(IdRes.station_text);
        station.setOnClickListener(this);
        station.setTag(routeDetail);
        station.setText(routeDetail.startStationName);
        station.setContentDescription("line "+ name + " , " + routeDetail.startStationName );
        // The line shape takes the same color, or 0 when the lookup failed.
        lineDrawable.setColor(lineColor);

        // Missing times arrive as the text "null", not a Java null. tpath or vpath rows with a
        // real start time get no extra styling beyond the color, name and station set above.
        if (routeDetail.pathType.equals("tpath") || routeDetail.pathType.equals("vpath"))
        {
            if (!routeDetail.startTime.equals("null"))
            {

            }
            else
            {
                // The last row is described as arriving, and any earlier one as a transfer.
                if (position == this.routeSteps.size() - 1)
                {
                    station.setContentDescription("arrive get off line "+ name + " , " + routeDetail.startStationName );
                }
                else
                {
                    station.setContentDescription("transfer get off line "+ name + " , " + routeDetail.startStationName );
                }

                lineNm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                lineNm.setText("GET\nOFF");
                runTime.setVisibility(View.INVISIBLE);

                upAndDownText.setText("Door " + routeDetail.downInfo);
                route.setBackgroundResource(DrawableIds.get_off_route);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)route.getLayoutParams();
                // The dp values become pixels through the display density, truncated by the cast.
                // For example, 4 dp at density 2.0 gives 8 px and 30 dp at density 1.5 gives 45
                // px.
                params.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.context.getResources().getDisplayMetrics());
                params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.context.getResources().getDisplayMetrics());
                params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.context.getResources().getDisplayMetrics());


                params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, this.context.getResources().getDisplayMetrics());
                route.setLayoutParams(params);

                // A transfer entry for this line shows the walking time. Without one, walkInfo
                // decides what is shown.
                RouteTransfer transfer = (RouteTransfer)this.transfers.get(routeDetail.lineCode);

                if (transfer != null)
                {
                    // For these two end station codes the strip is hidden and no walk text is set.
                    if (routeDetail.endStationCode.equals("1750") || routeDetail.endStationCode.equals("1749"))
                    {
                        route.setVisibility(View.GONE);
                    }
                    else
                    {
                        stops.setText("Transfer (Walk " + transfer.averageTime + " min)");
                    }
                }
                else
                {
                    if (this.walkInfo != null)
                    {
                        try
                        {
                            // A distance of exactly "0m" suppresses the walk text, but the walk
                            // card and place name are still shown.
                            if (!this.walkInfo.dist.equals("0m"))
                            {
                                stops.setText("Walk " + this.walkInfo.dist);
                            }

                            LinearLayout cardLayout = (LinearLayout)convertView.findViewById(IdRes.walk_layout);
                            cardLayout.setVisibility(View.VISIBLE);

                            TextView amenity = (TextView)convertView.findViewById(IdRes.walk_place_text);
                            amenity.setText(this.walkInfo.plceCnNm);
                        }
                        catch(NullPointerException ex)
                        {
                            // If walkInfo fields or views are missing, the row is left as far as
                            // it got, with no walk card or name.
                            CSLog.e(this.logTag, "data null error 356");
                        }
                        catch(Exception e)
                        {
                            CSLog.e(this.logTag, "exception error 359");
                        }
                    }
                    else
                    {
                        // With no transfer entry and no walkInfo, nothing links this step to the
                        // next, so the strip is hidden.
                        route.setVisibility(View.GONE);
                    }
                }

                arrow.setVisibility(View.GONE);
            }
        }
        else
        {
            if (!routeDetail.startTime.equals("null"))
            {
                // Ride row: it shows the formatted departure time and the direction, with the
                // transfer door appended when the line has a transfer entry.
                station.setContentDescription("ride line"+ name + " , " + routeDetail.startStationName );

                runTime.setText(DateUtil.formatTime(routeDetail.startTime));

                RouteTransfer transfer = (RouteTransfer)this.transfers.get(routeDetail.lineCode);

                if (transfer != null)
                {
                    upAndDownText.setText(routeDetail.upDown + " | Transfer " + transfer.door);
                }
                else
                {
                    upAndDownText.setText(routeDetail.upDown);
                }

                // Each group entry is one stop on this line and carries a runTime in "m:s" form.
                // Without a group, the stops text and arrow keep their layout defaults.
                ArrayList groups = (ArrayList)this.stationGroups.get(routeDetail.lineCode);

                if (groups != null)
                {
                    int minutes = 0;
                    int seconds = 0;

                    for (int idx = 0; idx < groups.size(); idx++)
                    {
                        RouteDetail detail = (RouteDetail)groups.get(idx);

                        // A runTime without a colon throws ArrayIndexOutOfBoundsException, and
                        // non-digits throw NumberFormatException. Neither is caught, so getView
                        // fails for that row.
                        String[] times = detail.runTime.split(":");

                        minutes += Integer.parseInt(times[0]);
                        seconds += Integer.parseInt(times[1]);
                    }

                    // Example: "2:30" and "1:45" sum to 3 minutes and 75 seconds, which is 255
                    // seconds, and toWholeMinutes gives 4. Leftover seconds are dropped.
                    int spentTime = minutes * 60 + seconds;
                    int minuteTime = this.toWholeMinutes(spentTime);
                    // Only sizes above 1 read "stops"; both 1 and 0 read "stop".
                    String stopUnit = groups.size() > 1 ? "stops" : "stop";

                    stops.setText(groups.size() + " " + stopUnit + " (" + DateUtil.formatMinutes(minuteTime) + ")");

                    if (groups.size() > 1)
                    {
                        arrow.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        arrow.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                // End-of-route row: the time, direction, stop count and line name are hidden. The
                // line strip is moved down 12 dp and its background replaced.
                runTime.setVisibility(View.INVISIBLE);
                upAndDownText.setVisibility(View.GONE);
                stops.setVisibility(View.GONE);
                lineNm.setVisibility(View.GONE);

                arrow.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)line.getLayoutParams();
                params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.context.getResources().getDisplayMetrics());
                line.setLayoutParams(params);
                // This replaces the mutated GradientDrawable that was colored earlier, so the line
                // color no longer applies to this row.
                line.setBackgroundResource(DrawableIds.route_end_line);


                station.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            }
        }

        return convertView;
    }

    /**
     * Like setWalkInfo and setHideArrows, this only sets a field without notifying, so it takes
     * effect on the next getView, for example when updateRoutes calls notifyDataSetChanged.
     */
    public void setFocusable(boolean isFocusable) {
        this.focusable = isFocusable;
    }

    public void setDirectionListener(DirectionListener listener) {
        this.directionListener = listener;
    }

    public void setStationListener(StationListener listener)
    {
        this.stationListener = listener;
    }

    /**
     * All three collections are stored as passed and swapped together before the list is redrawn.
     */
    public void updateRoutes(ArrayList routes, HashMap transfers, HashMap groups)
    {
        this.routeSteps = routes;
        this.transfers = transfers;
        this.stationGroups = groups;
        this.notifyDataSetChanged();
    }

    public void setWalkInfo(SearchData data)
    {
        this.walkInfo = data;
    }

    public void setHideArrows(boolean hide)
    {
        this.hideArrows = hide;
    }

    @Override
    public void onClick(View v)
    {
        // Only the station text and up/down text register this adapter as listener; clicks from
        // any other view do nothing.
        if (v.getId() == IdRes.station_text || v.getId() == IdRes.up_down_text)
        {
            RouteDetail detail = (RouteDetail)v.getTag();
            // Looks up the tapped step's start station in the shared stop list. When no station is
            // found, only a log entry is written.
            StationInfo data = StationInfo.findStation(StationInfo.getInstance().stopList, 2, detail.startStationCode);

            if (data != null)
            {
                Intent intent = AppLauncher.getInstance().createClassIntent(this.context, TrainInfoActivityEn.class);
                intent.putExtra("stationName",data.getSearchName());
                // The line passed on is the name at the station's current index in getNames().
                intent.putExtra("lineCd",data.getNames()[data.getCurrentIndex()]);
                this.context.startActivity(intent);
            }
            else
            {
                CSLog.e(this.logTag, "station data null 470");
            }
        }
    }
}

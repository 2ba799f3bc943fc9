/*
 * Fills a route summary card from one route JSON object. The card shows start and end times, the
 * start, via and arrival stations with their line buttons, total time, fares, a count of
 * intermediate entries, and the transfer list. setRouteData must be called before setupView, which
 * reads everything inside one try block, so an exception stops the filling at that point. A
 * "vpath" entry switches the card to show a via pair and puts the arrival in the second row.
 * Without one, the arrival takes the via row and the transfer layout is hidden.
 */
package app.ui;

import com.fenrorex.safety_keeper.R;
import app.transit.RouteLabels;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helper.TimeUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseFragment;
import app.helper.LineButtonFactory;
import app.helper.AccessibilityUtil;
import app.helper.StationUtils;
import app.model.SubwayStation;

/**
 * 요약된 경로 요약 정보를 표시하는 프래그먼트입니다.
 */
public class RouteSummaryFragment extends BaseFragment {
    public final String tag = getClass().getSimpleName();

    public JSONObject routeData;
    /**
     * When true, setupView hides the walkStationLayout row before it reads any data.
     */
    public boolean hideFirstRow = false;
    /**
     * Created in onInit with the fragment's context, so onInit must run before setupView styles
     * any button.
     */
    public LineButtonFactory buttonStyler;

    public RouteSummaryFragment() {
        super(R.layout.fragment_route_summary);
    }


    @Override
    public void onInit(Bundle savedInstanceState) {
        buttonStyler = new LineButtonFactory(getContext());
    }

    @Override
    public void initWithContext(Context context) {

    }


    @Override
    public void setupView(View fragmentLayout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String startStationName = null;
        String startStationCode = null;
        String time = null;
        String endStationName = null;
        String endStationCode = null;
        TextView mTotalTimeTextView = null;
        String resultTime = null;
        TextView mFareTextView = null;
        TextView mTransferCountTextView = null;
        TextView mTransferStationsTextView = null;
        int index = 0;
        JSONObject json = null;
        String pathType, transferStationName, walkStation, lastTimeStation;
        String fromStation = null, viaStation = null, viaDoorMarker = "";
        SubwayStation subsubwayStation = null, subsubwayStation2 = null;
        String startStationTime, endTime, sdoorMarker, transferNum;
        String price, price2, regular, regularStep, value;

        // noHandicapWalk counts the "spath" and "vpath" entries; transferCount is the next key to
        // use in tcode.
        int noHandicapWalk = 0, transferCount = 0;
        // Suffixed transfer station names keyed 0, 1, 2 and so on, in path order, for matching
        // with transferList by position.
        HashMap<Integer, String> tcode = new HashMap<Integer, String>();

        try {
            // Hidden before any read, so the row stays hidden even if a later read throws.
            if (hideFirstRow) { LinearLayout layout = (LinearLayout) fragmentLayout.findViewById(R.id.walkStationLayout); layout.setVisibility(View.GONE); }
            startStationName = routeData.getString("startStationName");
            startStationCode = routeData.getString("startStationCode");
            endStationName = routeData.getString("endStationName");
            endStationCode = routeData.getString("endStationCode");
            transferNum = routeData.getString("transferNum");
            time = routeData.getString("totalTime");
            price = routeData.getString("price");
            price2 = routeData.getString("price2");
            regular = routeData.getString("regular");
            regularStep = routeData.getString("regularStep");

            // Both lookups pass region "CA", 2 and a station code; labelForPaddedCode then gives
            // the label drawn on the line buttons.
            SubwayStation startSubwayStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, startStationCode);
            SubwayStation endSubwayStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, endStationCode);
            walkStation = startSubwayStation.labelForPaddedCode(startStationCode);
            lastTimeStation = endSubwayStation.labelForPaddedCode(endStationCode);

            // The arrival station's side marker; it stays empty when the station has no exit
            // codes.
            sdoorMarker = "";
            if (endSubwayStation.getExitCodes() != null) {
                sdoorMarker = endSubwayStation.getExitCodes()[endSubwayStation.getIndex()];
            }

            JSONObject sPath = routeData.getJSONObject("sPath");
            JSONArray pathList = sPath.getJSONArray("pathList");
            // An empty pathList makes get(0) throw, which skips the rest of the card.
            JSONObject firstPathListObject = (JSONObject) pathList.get(0);
            JSONObject lastPathListObject = (JSONObject) pathList.get(pathList.length() - 1);
            startStationTime = firstPathListObject.getString("startTime");
            // getString returns the text "null" for JSON null; such times fall back to "00:00"
            // before AM/PM formatting.
            if ("null".equals(startStationTime)) {
                startStationTime = "00:00";
            }

            endTime = lastPathListObject.getString("endTime");
            if ("null".equals(endTime)) {
                endTime = "00:00";
            }

            TextView mStartTimeTextView = (TextView) fragmentLayout.findViewById(R.id.startTime);
            mStartTimeTextView.setText(TimeUtils.toAmPm(startStationTime));

            TextView mEndTimeTextView = (TextView) fragmentLayout.findViewById(R.id.endTime);
            mEndTimeTextView.setText(TimeUtils.toAmPm(endTime));

            // Each "vpath" entry overwrites fromStation, viaStation and both station lookups, so
            // only the last one is shown.
            for (index = 0; index < pathList.length(); index++) {
                json = (JSONObject) pathList.get(index);
                pathType = json.getString("pathType");

                if (pathType.equals("tpath")) {
                    transferStationName = StationUtils.addStationSuffix(json.getString("endStationName"));
                    // The post-increment gives key 0 to the first "tpath" entry and 1 to the next.
                    tcode.put(transferCount++, transferStationName);
                } else if (pathType.equals("spath")) {
                    noHandicapWalk += 1;
                } else if (pathType.equals("vpath")) {
                    fromStation = json.getString("startStationCode");
                    viaStation = json.getString("endStationCode");
                    subsubwayStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, fromStation);
                    fromStation = subsubwayStation.labelForPaddedCode(fromStation);
                    viaDoorMarker = subsubwayStation.getExitCodes() != null ? subsubwayStation.getExitCodes()[subsubwayStation.getIndex()] : "";
                    subsubwayStation2 = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, viaStation);
                    viaStation = subsubwayStation2.labelForPaddedCode(viaStation);
                    noHandicapWalk += 1;
                }
            }

            // Converts 20dp to pixels for the display's density; at density 2.0 this gives 40 px.
            int lineDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

            Button mStationNoTextView = (Button) fragmentLayout.findViewById(R.id.stationNo1);
            buttonStyler.bindStationButton(RouteLabels.fallbackCode, mStationNoTextView, walkStation, 0.8f, true, true);

            TextView mStartingStationTextView = (TextView) fragmentLayout.findViewById(R.id.startingStation);
            mStartingStationTextView.setText(startStationName);
            mStartingStationTextView.setContentDescription("출발역" + startStationName);

            LinearLayout mTransferTextView = (LinearLayout) fragmentLayout.findViewById(R.id.transferStationLayout);
            // subsubwayStation is set only by a "vpath" entry, so it decides which of the two
            // layouts is used.
            if (subsubwayStation != null) {
                Button mTransferNoTextView1 = (Button) fragmentLayout.findViewById(R.id.viaStationNo1);
                buttonStyler.bindStationButton(RouteLabels.fallbackCode, mTransferNoTextView1, fromStation, 0.8f, true, true);
                TextView mViaStationTextView1 = (TextView) fragmentLayout.findViewById(R.id.viaStation1);
                enableMarquee(mViaStationTextView1);
                mViaStationTextView1.setText(subsubwayStation.getDisplayName() + " " + StationUtils.describeSide(viaDoorMarker));
                mViaStationTextView1.setContentDescription("경유역" + subsubwayStation.getDisplayName() + " " + StationUtils.describeSide(viaDoorMarker));
                mTransferTextView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(getDividerWidth(viaStation) , lineDividerHeight );


                Button mTransferNoTextView2 = (Button) fragmentLayout.findViewById(R.id.viaStationNo2);
                buttonStyler.bindStationButton(RouteLabels.fallbackCode, mTransferNoTextView2, viaStation, 0.8f, true, true);
                TextView mViaStationTextView2 = (TextView) fragmentLayout.findViewById(R.id.viaStation2);
                mViaStationTextView2.setText(subsubwayStation2.getDisplayName());
                mViaStationTextView2.setContentDescription("경유역" + subsubwayStation2.getDisplayName());

                Button mLastTimeStationNoTextView = (Button) fragmentLayout.findViewById(R.id.stationNo2);
                buttonStyler.bindStationButton(RouteLabels.fallbackCode, mLastTimeStationNoTextView, lastTimeStation, 0.8f, true, true);
                TextView mLastTimeStationTextView = (TextView) fragmentLayout.findViewById(R.id.lastTime);
                enableMarquee(mLastTimeStationTextView);
                // The arrival text adds a side description taken from the arrival station's exit
                // marker.
                mLastTimeStationTextView.setText(endStationName + " " + StationUtils.describeSide(sdoorMarker));
                mLastTimeStationTextView.setContentDescription("도착역" + endStationName + " " + StationUtils.describeSide(sdoorMarker));
            } else {
                // With no via stop, the arrival station is drawn in the first via row and the
                // transfer layout is hidden.
                Button mLastTimeStationNoTextView = (Button) fragmentLayout.findViewById(R.id.viaStationNo1);
                buttonStyler.bindStationButton(RouteLabels.fallbackCode, mLastTimeStationNoTextView, lastTimeStation, 0.8f, true, true);
                TextView mLastTimeStationTextView = (TextView) fragmentLayout.findViewById(R.id.viaStation1);
                enableMarquee(mLastTimeStationTextView);
                mLastTimeStationTextView.setText(endStationName + " " + StationUtils.describeSide(sdoorMarker));
                mLastTimeStationTextView.setContentDescription("도착역" + endStationName + " " + StationUtils.describeSide(sdoorMarker));
                mTransferTextView.setVisibility(View.GONE);
            }

            mTotalTimeTextView = (TextView) fragmentLayout.findViewById(R.id.totalTime);
            // For example, totalTime "35" is shown as "35분".
            resultTime = time + "분";
            mTotalTimeTextView.setText(resultTime);

            mFareTextView = (TextView) fragmentLayout.findViewById(R.id.fare);
            // resultTime is reused for the fare text: card and cash prices on one line, then the
            // pass price and step on the next.
            resultTime = price + "(카드) | " + price2 + "(현금)";
            resultTime = resultTime + "\n" + regular + "원 정기권 " + regularStep + "단계";
            mFareTextView.setText(resultTime);

            JSONArray transferListArray = null;
            value = "";
            String transferStationNames = "";
            JSONObject sTransfer = routeData.getJSONObject("sTransfer");
            if (sTransfer.isNull("transferList") == false) {
                transferListArray = sTransfer.getJSONArray("transferList");
                for (index = 0; index < transferListArray.length(); index++) {
                    // Picks the name of the index-th "tpath" entry to pair with the index-th
                    // transfer entry.
                    transferStationName = tcode.get(index);
                    // Unlike the code-based lookups above, this one passes a station name and 0.
                    SubwayStation subwayStation2 = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, StationUtils.addStationSuffix(transferStationName));
                    json = (JSONObject) transferListArray.get(index);
                    // lookupName maps the previous line to a label, and indexOfCode uses that
                    // label to pick the exit code.
                    fromStation = subwayStation2.lookupName(getActivity(), json.getString("beforeLine"));

                    String exitCode = json.getString("door");
                    String train = json.getString("train");
                    sdoorMarker = "";

                    if (subwayStation2.getExitCodes() != null) {
                        sdoorMarker = subwayStation2.getExitCodes()[subwayStation2.indexOfCode(fromStation)];
                    }

                    // Each transfer appends " | name train-door side". Two transfers give " | A
                    // 3-2 (오른쪽) | B 5-1 양쪽", and substring(3) later drops the leading " | ".
                    value = value + " | " + transferStationName + " " + train + "-" + exitCode + " " + getSideLabel(sdoorMarker);
                    transferStationNames = transferStationNames + "," + transferStationName;
                }   //end of for
            }

            TextView stationCountTextView = (TextView) fragmentLayout.findViewById(R.id.stationCount);
            // Shows the number of "spath" and "vpath" entries with the unit "개 역".
            stationCountTextView.setText(noHandicapWalk + "개 역");

            mTransferCountTextView = (TextView) fragmentLayout.findViewById(R.id.transferCount);
            // transferNum "0" shows "없음"; any other value is shown with the unit, so "2" becomes
            // "2개 역".
            if (transferNum.equals("0")) {
                mTransferCountTextView.setText("없음");
            } else {
                mTransferCountTextView.setText(transferNum + "개 역");
            }

            mTransferStationsTextView = (TextView) fragmentLayout.findViewById(R.id.transferStations);
            // An empty value means no transfer entry was processed, which includes a missing or
            // null transferList.
            if (value.equals("")) {
                mTransferStationsTextView.setText("환승없음");
            } else {
                mTransferStationsTextView.setText(value.substring(3));
            }

        } catch (Exception e) {
            // Any exception only logs its stack trace; views filled before it keep their values.
            e.printStackTrace();
        }

    }

    /**
     * "R" and "L" get bracketed labels; anything else, including an empty marker, gets "양쪽"
     * without brackets.
     */
    public final String getSideLabel(String sdoorMarker) {
        if (sdoorMarker.equals("R")) {
            return "(오른쪽)";
        }
        return sdoorMarker.equals("L") ? "(왼쪽)" : "양쪽";
    }

    /**
     * The single-character labels "1" to "9" get a 20dp width and every other label gets 45dp,
     * both converted to pixels. At density 3.0, "2" gives 60 px and "K1" gives 135 px.
     */
    public final int getDividerWidth(String viaStation) {
        int lineDividerWidth = 45;
        if (viaStation.equals("1") || viaStation.equals("2") || viaStation.equals("3") ||
                viaStation.equals("4") || viaStation.equals("5") || viaStation.equals("6") ||
                viaStation.equals("7") || viaStation.equals("8") || viaStation.equals("9")) {
            lineDividerWidth = 20;
        }

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineDividerWidth, getResources().getDisplayMetrics());
    }

    public final void enableMarquee(TextView view) {
        // Marquee scrolling applies only when TalkBack is off. A repeat limit of -1 repeats
        // forever, and setSelected(true) is what starts the scrolling.
        if (!AccessibilityUtil.isTalkBackEnabled(getActivity())) {
            view.setMarqueeRepeatLimit(-1);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            view.setSelected(true);
            view.setFocusable(true);
        }
    }


    @Override
    public void releaseResources() {

    }

    public void setHideFirstRow(boolean hideFirstRow) {
        this.hideFirstRow = hideFirstRow;
    }

    /**
     * Stores the reference only; setupView reads it once, so a later call does not refresh the
     * card.
     */
    public void setRouteData(JSONObject jsonObject) {
        this.routeData = jsonObject;
    }
}

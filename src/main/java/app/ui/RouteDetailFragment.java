/*
 * Composes a route detail screen from two child fragments: a transfer summary in the upper frame
 * and a path-detail fragment in the lower frame. The owner sets the route JSON, timetable JSON,
 * three lists and the sliding panel through the setters before setupView runs. setupView passes
 * these values on unchanged to the children and commits one replace transaction for each frame.
 */
package app.ui;

import com.fenrorex.safety_keeper.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import app.base.BaseFragment;

/**
 * 경로 요약 정보를 바텀 시트에 보여주는 프래그먼트입니다.
 *
 */
@SuppressLint("ValidFragment")
public class RouteDetailFragment extends BaseFragment {

    public final String tag = getClass().getSimpleName();

    public SlidingUpPanelLayout slidingPanel;
    public JSONObject routeData;
    public JSONObject timetableData;
    public FrameLayout summaryContainer;
    public FrameLayout detailContainer;
    /**
     * These three raw lists are handed as they are to HandicapPathFragment.setRouteData; they stay
     * null unless setLists is called.
     */
    public ArrayList firstList = null;
    public ArrayList secondList = null;
    public ArrayList thirdList = null;


    public RouteDetailFragment() {
        super(R.layout.fragment_transpath);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    public void initWithContext(Context context) {

    }


    @Override
    public void setupView(View fragmentLayout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        summaryContainer = (FrameLayout) fragmentLayout.findViewById(R.id.frame_summary);
        TransferInfoFragment summaryFragment = new TransferInfoFragment();
        summaryFragment.setRouteInfo(routeData);
        // replace removes any fragment already in the frame, so running setupView again leaves a
        // single summary child rather than stacking them; commit schedules the transaction instead
        // of running it at once.
        getChildFragmentManager().beginTransaction().replace(summaryContainer.getId(), summaryFragment).commit();

        detailContainer = (FrameLayout) fragmentLayout.findViewById(R.id.frame_databar);

        HandicapPathFragment areaFragment = new HandicapPathFragment();
        // The child is told to hide its own header but still receives routeData as header info and
        // timetableData as route info.
        areaFragment.setShowHeader(false);
        // Passes the panel on to the child; if setSlidingPanel was never called, null is passed.
        areaFragment.setSlidingPanel(slidingPanel);
        areaFragment.setHeaderInfo(routeData);
        areaFragment.setRouteInfo(timetableData);
        areaFragment.setRouteData(firstList, secondList, thirdList);
        getChildFragmentManager().beginTransaction().replace(detailContainer.getId(), areaFragment).commit();
    }


    @Override
    public void releaseResources() {

    }

    /**
     * Stores references, not copies, so changes the caller makes to these lists before setupView
     * are seen by the child.
     */
    public void setLists(ArrayList firstList, ArrayList secondList, ArrayList thirdList) {
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    public void setTimetable(JSONObject timetableObject) {
        this.timetableData = timetableObject;
    }

    public void setRouteData(JSONObject routeObject) {
        this.routeData = routeObject;
    }
}

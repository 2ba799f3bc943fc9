/*
 * Turns grouped search results into a flat list of section headers and result rows for a list
 * whose headers stay pinned, and passes a tapped result to a LoadListener. setItems flattens the
 * groups and records on each entry which group it belongs to. getView uses that group index to
 * pick a header's title from the section labels. For result rows, it builds line buttons with the
 * station repository and the button styler.
 */
package app.ui.adapter;

import app.common.AccessibilityUtil;
import app.common.ButtonStyler;
import app.history.SearchHistoryDb;
import app.history.SubwayRepository;
import app.map.js.LoadListener;
import app.train.model.DisplayConfig;
import app.train.model.SearchData;
import app.train.model.SearchResult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

import app.resources.IdRes;
import app.resources.LayoutRes;
import utils.CSLog;

/**
 * Adapter for search results grouped under pinned section headers. Each row is a SearchResult
 * whose resultType is 1 for a header and 0 for a result row. getViewTypeCount and isPinnedViewType
 * rely on exactly these two values.
 */
public class PinnedStationAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener {
    public final String logTag = getClass().getSimpleName();
    public Context context = null;
    public LoadListener listener;
    /**
     * Its countryCode is passed to every line button built in getView.
     */
    public DisplayConfig textHelper = new DisplayConfig();
    /**
     * Used in this adapter only to turn a line code into its English line name for button
     * descriptions.
     */
    public SubwayRepository stationResolver;
    public SearchHistoryDb lineResolver;
    public ButtonStyler buttonFactory;

    /**
     * Headers, whose view type is 1, stay pinned at the top while their section scrolls.
     */
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    /**
     * The repositories and the button styler are built once here from the given context and reused
     * for every row.
     */
    public PinnedStationAdapter(Context con, int viewResourceId) {
        super(con, viewResourceId);
        this.context = con;
        stationResolver = new SubwayRepository(context);
        lineResolver = new SearchHistoryDb(context);
        buttonFactory = new ButtonStyler(context);
    }

    /**
     * result holds one list of SearchData per group, and section holds the group titles. section
     * needs an entry for every group, because header views look up their title by group index. All
     * current entries are replaced.
     */
    public void setItems(ArrayList result, ArrayList section) {
        clear();
        // pageSize is a running position over headers and rows together, and pageIndex counts
        // groups. For groups of two stops and one stop, the entries get pageSize 0,1,2,3,4 and
        // pageIndex 0,0,0,1,1.
        int pageSize = 0;
        int pageIndex = 0;
        for (int i = 0; i < result.size(); i++) {
            ArrayList temp = (ArrayList) result.get(i);
            SearchResult header = new SearchResult(1);
            header.pageIndex = pageIndex;
            header.pageSize = pageSize;
            header.setStops(temp);
            // Every header gets the whole section list, but only the entry at its own pageIndex is
            // read later.
            header.setSegments(section);
            this.add(header);
            pageSize++;
            for (int j = 0; j < header.getStops().size(); j++) {
                SearchData observation = (SearchData) header.getStops().get(j);
                SearchResult result1 = new SearchResult(0);
                result1.pageIndex = pageIndex;
                result1.pageSize = pageSize;
                pageSize++;
                result1.setSearch(observation);
                this.add(result1);

            }
            pageIndex++;
        }
        // The list is invalidated rather than just changed, since it has been rebuilt from
        // scratch.
        notifyDataSetInvalidated();
    }

    public void setListener( LoadListener listener ) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Entries built by setItems only carry resultType 0 or 1, which matches the two view types
     * declared above.
     */
    @Override
    public int getItemViewType(int position) {
        SearchResult item = ( SearchResult ) getItem( position );
        return item.resultType;
    }



    /**
     * A new view is always inflated and convertView is ignored, so line containers never keep
     * buttons added for an earlier row. On any exception the error is logged and convertView is
     * returned as given, which may be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            SearchResult item = (SearchResult) getItem(position);
            LayoutInflater vi;
            if (item.resultType == 1) {
                vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(LayoutRes.search_section_header, null);
                // The title comes from the section list by group index. If the section list is
                // shorter than the number of groups, this throws and the exception is caught
                // below.
                String s = (String) item.getSegments().get(item.pageIndex);
                TextView heard = (TextView) v.findViewById(IdRes.search_section_title);
                heard.setText(s);
                heard.setContentDescription(s + ", " + "heading");
            }
            if (item.resultType == 0) {
                SearchData data = item.getSearch();
                vi = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                v = vi.inflate( LayoutRes.search_result_item, null );
                v.setTag(data);
                TextView title = (TextView) v.findViewById(IdRes.search_result_title);
                title.setSelected(true);
                // Landmarks show the place name as title plus a station sub-row. Station results
                // hide that sub-row and use the station name. Any other searchType leaves the
                // title text and the containers as inflated.
                if ("LAND_MARK".equals(data.searchType)) {
                    title.setText(data.plceCnNm);
                    // While an accessibility service is running, the title may wrap instead of
                    // staying on one line.
                    if (AccessibilityUtil.isAccessibilityServiceEnabled(this.context)) {
                        title.setSingleLine(false);
                    }
                    RelativeLayout wrapper = (RelativeLayout) v.findViewById(IdRes.landmark_station_wrapper);
                    wrapper.setVisibility(View.VISIBLE);
                    TextView stationNm = (TextView) v.findViewById(IdRes.landmark_station_name);
                    stationNm.setSelected(true);
                    stationNm.setText(data.stationNameEn);
                    LinearLayout station = (LinearLayout) v.findViewById(IdRes.landmark_line_container);
                    String lineName = "";
                    for (int j = 0; j < data.stationLine.length; j++) {
                        String name = data.stationLine[j];
                        String n = stationResolver.getLineNameEn(name);
                        View btn = buttonFactory.bindButton(textHelper.countryCode, new Button(getContext()), name, 0.6f, true, true);
                        btn.setContentDescription(n);
                        // Builds a spoken list such as "Line A, Line B, ", which is read for the
                        // whole container with ", link" appended.
                        lineName += n + ", ";
                        station.addView(btn);
                    }
                    station.setContentDescription(lineName + ", " + "link");
                } else if ("SEARCH_STATION".equals(data.searchType)) {
                    RelativeLayout wrapper = (RelativeLayout) v.findViewById(IdRes.landmark_station_wrapper);
                    wrapper.setVisibility(View.GONE);
                    title.setText(data.stationNameEn);
                    title.setContentDescription(data.stationNameEn + ", " + "link");
                    if (AccessibilityUtil.isAccessibilityServiceEnabled(this.context)) {
                        title.setSingleLine(false);
                    }
                    LinearLayout station = (LinearLayout) v.findViewById(IdRes.station_line_container);
                    station.setVisibility(View.VISIBLE);
                    String lineName = "";
                    for (int j = 0; j < data.stationLine.length; j++) {
                        String name = data.stationLine[j];
                        String n = stationResolver.getLineNameEn(name);
                        // Station rows use larger buttons (0.8 scale) than the landmark sub-row
                        // (0.6).
                        View btn = buttonFactory.bindButton(textHelper.countryCode, new Button(getContext()), name, 0.8f, true, true);
                        btn.setContentDescription(n);
                        lineName += n + ", ";
                        station.addView(btn);
                    }
                    station.setContentDescription(lineName);
                }
                // The click reads the SearchData back from the row's tag, so each row reports its
                // own result. Nothing is sent until setListener has supplied a listener.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            SearchData data = (SearchData) v.getTag();
                            listener.onResult(data);
                        }
                    }
                });

            }
        } catch (NullPointerException e){
            CSLog.e(logTag , "data null error 187" );
        }
          catch (Exception e){
            CSLog.e(logTag , "exception error 190" );
        }

        return v;
    }

}

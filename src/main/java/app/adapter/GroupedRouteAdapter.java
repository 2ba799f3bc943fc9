/*
 * Flattens sections of GuideInfo entries into header and content FacilityFindResult rows for a
 * pinned-section list. Each header shows a station button built from the branch name at its
 * section index. Each content row shows a label chosen by the mode string from setMode, plus a
 * title and a call button. Taps on a header's open button or background, and on a call button, go
 * to the RouteListener given at construction. setMode does not notify the list, so a new mode
 * shows only when rows are next drawn.
 */
package app.adapter;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.model.FacilityFindResult;
import app.model.GuideInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

import utils.CSLog;

public class GroupedRouteAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener, View.OnClickListener {
    public final String tag = getClass().getSimpleName();

    public Context context;
    public RouteListener listener;
    public LineButtonFactory layoutHelper;
    public SubwayDao labelFormatter;
    /**
     * Selects which GuideInfo field fills each content row's label. Any value not matched in
     * getView leaves the label as the layout sets it. The default is empty.
     */
    public String mode = "";

    public GroupedRouteAdapter(Context context, int resource, RouteListener listener) {
        super(context, resource);
        this.context = context;
        this.listener = listener;
        layoutHelper = new LineButtonFactory(context);
        labelFormatter = new SubwayDao(context);
    }

    // Section headers (view type 1) are pinned
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    public void setSections(ArrayList routes, ArrayList regions) {
        this.clear();
        this.notifyDataSetInvalidated();

        int global = 0;
        // local runs across all sections and is shared by headers and content rows. Sections of
        // sizes 2 and 1 get indexes 0, 1, 2 in the first section and 3, 4 in the second, while
        // count stays the section index.
        int local = 0;
        for (int i = 0; i < routes.size(); i++) {
            ArrayList entries = (ArrayList) routes.get(i);
            FacilityFindResult q = new FacilityFindResult(1);
            q.count = global;
            q.index = local++;
            q.setEntries(entries);
            // Every header shares the same regions list and reads the entry at its own count.
            q.setBranches(regions);
            this.add(q);

            for (int j = 0; j < q.getEntries().size(); j++) {
                GuideInfo target = (GuideInfo) q.getEntries().get(j);
                FacilityFindResult row = new FacilityFindResult(0);
                row.count = global;
                row.index = local++;
                row.setGuide(target);
                this.add(row);
            }
            // global moves on once per section, after all of that section's content rows are
            // added.
            global++;
        }
        this.notifyDataSetInvalidated();
    }

    public void setMode(String mode) {
        this.mode = mode;

    }

    @Override
    public int getItemViewType(int pos) {
        return ((FacilityFindResult) getItem(pos)).id;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        final FacilityFindResult q = (FacilityFindResult) getItem(pos);

        if (q.id == 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.card_row_header, null);

            // A failure while wiring the open button is logged, and the header is still built.
            try {
                ImageView btnHeaderMenu = (ImageView) v.findViewById(R.id.buttonOpen);
                btnHeaderMenu.setOnClickListener(this);
            } catch (Exception e) {
                CSLog.e(tag, e.toString());
            }

            LinearLayout backgroundButton = (LinearLayout) v.findViewById(R.id.line_info_layout);
            backgroundButton.setOnClickListener(this);
            // The regions list needs an entry for every section index, or this get throws.
            String stationName = (String) q.getBranches().get(q.count);
            Button lineButton = (Button) v.findViewById(R.id.line_button);
            layoutHelper.bindStationButton("CA", lineButton, stationName, 0.8f, true, false);
            backgroundButton.setContentDescription(labelFormatter.getLineName(stationName, "CA"));
        }

        if (q.id == 0) {

            final GuideInfo guideInfo = q.getGuide();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.card_row_content, null);

            TextView label = (TextView) v.findViewById(R.id.line_region);

            if (mode.equals("7")) {
                v.setTag(guideInfo.getRegion());
                label.setText(guideInfo.getRegion());
                applyDescription(v, guideInfo, guideInfo.getRegion());
            } else if (mode.equals("6")) {
                CSLog.i(tag, "wheelChargeDataVO : " + guideInfo + ", " + pos + " , " + guideInfo.getEmail());

                v.setTag(guideInfo.getWebsite());
                label.setText(guideInfo.getWebsite());
                applyDescription(v, guideInfo, guideInfo.getWebsite());

            } else if (mode.equals("9")) {
                v.setTag(guideInfo.getCode());
                label.setText(guideInfo.getCode());
                applyDescription(v, guideInfo, guideInfo.getCode());

            } else if (mode.equals("10")) {
                // The label is the note, followed by the memo and the zone. The memo and the zone
                // are each used as they are, or replaced by a fixed Korean label when they equal
                // "Y". For example, note "", memo "Y" and zone "X" give the memo label followed by
                // "X". Unlike the other modes, this one sets no content description on the row.
                String modifiedStr = "";

                if (!guideInfo.getNote().equals("")) {
                    modifiedStr = guideInfo.getNote();
                }

                if (guideInfo.getMemo().equals("Y")) {
                    modifiedStr += "대합실 , ";
                } else {
                    modifiedStr += guideInfo.getMemo();
                }

                if (guideInfo.getZone().equals("Y")) {
                    modifiedStr += "승강장(내부계단)";
                } else {
                    modifiedStr += guideInfo.getZone();
                }

                v.setTag(modifiedStr);
                label.setText(modifiedStr);

                // A district value of "Y" shows the certificate image; other values leave the
                // layout default.
                if (guideInfo.getDistrict().equals("Y")) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.poem_certOnly);
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            TextView route = (TextView) v.findViewById(R.id.elevatorFloorTitle);
            route.setText(guideInfo.getEmail());
            route.setContentDescription(labelFormatter.getLineName(guideInfo.getPhone(), "CA") + " " + guideInfo.getEmail());

            Button button = (Button) v.findViewById(R.id.callButton);
            button.setOnClickListener(this);
            button.setFocusable(false);
            // The tag packs the address with its dashes removed and the email text, joined by a
            // comma. For example, "02-123-4567" and "Gate 1" give "021234567,Gate 1", which
            // onClick splits back on the comma.
            button.setTag(guideInfo.getAddress().replace("-", "") + "," + guideInfo.getEmail());
            button.setContentDescription(labelFormatter.getLineName(guideInfo.getPhone(), "CA") + " " + guideInfo.getEmail() + " 전화걸기");
        }

        return v;
    }

    public final void applyDescription(View v, GuideInfo guideInfo, String str) {
        // Builds the row's spoken description from the phone field, a fixed suffix, the email
        // field and str, with each dash in str replaced by a fixed Korean word.
        v.setContentDescription(guideInfo.getPhone() + "호선, " + guideInfo.getEmail() + str.replace("-", "다시"));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonOpen:
            case R.id.line_info_layout:
                // The header tap is dropped when no listener was given.
                if (listener != null) {
                    listener.onHeaderClick();
                }
                break;

            case R.id.callButton:
                String tag = view.getTag().toString();
                // The number is the part before the first comma and the message is the part after
                // it. listener must be non-null for this branch.
                String[] transfers = tag.split(",");
                listener.onCallClick(transfers[0], transfers[1]);
                break;
        }
    }

    /**
     * Interface to handle UI events from within adapter
     */
    public interface RouteListener {
        /**
         * Receives taps on a header's open button or its background.
         */
        void onHeaderClick();
        /**
         * Receives the number with its dashes removed and the row's title text from a content
         * row's call button.
         */
        void onCallClick(String number, String message);
    }
}

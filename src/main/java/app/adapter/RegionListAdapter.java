/*
 * Flattens sections of string-array contacts into header and contact ContactRow rows for a
 * pinned-section list. Headers take their titles from a fixed list of region names. Each contact
 * row shows an image looked up by name, the name, a call button and, when an SMS value is present,
 * an SMS button. Button taps send the stored phone or SMS value to the ContactListener given at
 * construction.
 */
package app.adapter;

import app.model.ContactRow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RegionListAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener, View.OnClickListener {
    public ContactListener listener;
    public Context context;

    /**
     * Maps a contact's name to its image; each setSections call replaces it.
     */
    public HashMap bitmaps;
    /**
     * Header titles indexed by section index, so a section count above the length of this array
     * makes the header lookup throw.
     */
    public String[] regions = {"수도권", "부산", "대구", "광주", "대전"};
    /**
     * -1 means each header shows the region at its own section index. Any other value makes every
     * header show that one region.
     */
    public int selectedIndex = -1;

    public RegionListAdapter(Context context, int resource, ContactListener listener) {
        super(context, resource);
        this.context = context;
        this.listener = listener;
    }

    // Section headers (view type 1) are pinned
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    public void setSections(ArrayList sections, HashMap bitmaps) {
        this.bitmaps = bitmaps;
        this.clear();
        this.notifyDataSetInvalidated();

        int global = 0;
        int local = 0;

        for (int i = 0; i < sections.size(); i++) {
            // Each section is a list of String arrays, each with at least three entries: name,
            // phone and SMS value.
            ArrayList tokens = (ArrayList) sections.get(i);
            ContactRow q = new ContactRow(1);
            q.count = global;
            q.setEntries(tokens);
            this.add(q);

            for (int j = 0; j < q.getEntries().size(); j++) {
                String[] item = (String[]) q.getEntries().get(j);

                ContactRow row = new ContactRow(0);
                row.count = global;
                row.index = local++;
                row.setTokens(item);
                this.add(row);
            }
            // global counts sections, so every row in a section carries that section's index in
            // count.
            global++;
        }
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getItemViewType(int pos) {
        return ((ContactRow) getItem(pos)).id;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        ContactRow q = (ContactRow) getItem(pos);

        if (q.id == 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.page_ride_header, null);
            TextView title = (TextView) v.findViewById(R.id.line_info_region);

            if (selectedIndex == -1) {
                title.setText(regions[q.count]);
            } else {
                title.setText(regions[selectedIndex]);
            }
        }

        if (q.id == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.line_info_row, null);
            final String[] tokens = q.getTokens();

            // Extract tokens from item
            String branchName = tokens[0];
            String phone = tokens[1];
            String sms = tokens[2];

            ImageView icon = (ImageView) v.findViewById(R.id.agentAvatar);
            // A name missing from bitmaps gives a null bitmap, which leaves the image empty.
            icon.setImageBitmap((Bitmap) bitmaps.get(branchName));

            TextView branchLabel = (TextView) v.findViewById(R.id.agentBranch);
            branchLabel.setText(branchName);

            Button callButton = (Button) v.findViewById(R.id.agentCallButton);
            callButton.setContentDescription("전화걸기, " + branchName);
            callButton.setTag(phone);
            // The button is not focusable, so it does not stop the list row from taking item
            // clicks.
            callButton.setFocusable(false);
            callButton.setOnClickListener(this);

            Button smsButton = (Button) v.findViewById(R.id.smsButton);
            smsButton.setContentDescription("문자전송, " + branchName);

            // Only a non-empty SMS value makes the button visible and clickable, and the value is
            // stored as its tag for onClick.
            if ("".equals(sms) == false) {
                smsButton.setVisibility(View.VISIBLE);
                smsButton.setTag(sms);
                smsButton.setFocusable(false);
                smsButton.setOnClickListener(this);
            }
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agentCallButton:
                String phone = (String) view.getTag();
                listener.onCallClick(phone);
                break;

            case R.id.smsButton:
                String sms = (String) view.getTag();
                listener.onMessageClick(sms);
                break;
        }
    }

    /**
     * Interface to handle UI events from within adapter
     */
    public interface ContactListener {
        /**
         * Receives the phone value of the tapped contact.
         */
        void onCallClick(String path);
        /**
         * Receives the SMS value of the tapped contact.
         */
        void onMessageClick(String message);
    }
}

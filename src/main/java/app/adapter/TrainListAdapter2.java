/*
 * Builds a pinned-section list: setData adds one header (type 1) per group followed by one row per
 * item of that group, with no merging. Headers show the group's title with a line suffix, or the
 * first title once a position has been selected. Item rows draw a station button, code, status
 * note and location colored by status, and pass row taps and call taps to the SectionListener.
 * SubwayDao supplies the line name spoken with each row's subtitle.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.model.MenuItem2;
import app.model.SectionElevator3;
import compat.ColorCompat;

public class TrainListAdapter2 extends ArrayAdapter implements PinnedSectionListView.SectionPinListener {
	public String logTag = getClass().getSimpleName();
	
	/**
	 * Used only to look up the line name for the subtitle's accessibility text.
	 */
	public SubwayDao formatter;
	public Context context;
	
	public SectionListener listener;
	/**
	 * -1 means no selection; any other value switches every header to the first section title.
	 */
	public int selectedPosition = -1;

	/**
	 * Callbacks for the call button and row selection.
	 */
	
	public interface SectionListener {
		public void onCall(MenuItem2 item);
		public void onSelect(MenuItem2 item);
	}
	
	public TrainListAdapter2(Context context, int textViewResourceId, SectionListener lis) {
		super(context, textViewResourceId);
		this.context = context;
		this.listener = lis;
		formatter = new SubwayDao(context);

	}
	
	@Override
	public boolean isPinnedViewType(int viewType) {
		if (viewType == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds the rows: one header per group, then one row per item.
	 * @param data item lists, one per section
	 * @param sectionList section titles
	 */
	public void setData(ArrayList data, ArrayList sectionList) {
		// The list is cleared and invalidated before refilling, then invalidated again once all
		// rows are added.
		this.clear();
		notifyDataSetInvalidated();
		for (int s = 0; s < data.size(); s++) {
			ArrayList<MenuItem2> e = (ArrayList<MenuItem2>) data.get(s);

			// count stores the group index so getView can read this header's title from
			// sectionList.
			SectionElevator3 se = new SectionElevator3(1);
			se.count = s;
			se.setBranches(e);
			se.setEntries(sectionList);

			this.add(se);

			for (int ee = 0; ee < e.size(); ee++) {
				MenuItem2 elevator = e.get(ee);
				SectionElevator3 see = new SectionElevator3(0);
				// index is the item's position within its group, not its adapter position.
				see.index = ee;
				see.setElevator(elevator);
				this.add(see);
			}
		}
		notifyDataSetInvalidated();
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public final void applyColor(final TextView tv,String status){
		
		if(status.equals("점검중")){
    		tv.setTextColor(ColorCompat.getColor(context, 2131099717));
    	}else if(status.equals("공사중")){
    		tv.setTextColor(ColorCompat.getColor(context, 2131100552));
    	}else if(status.equals("보수중")){
    		tv.setTextColor(ColorCompat.getColor(context, 2131099716));
    	}
		
	}
	
	@Override 
	public int getItemViewType(int position) {
		
		SectionElevator3 se = (SectionElevator3) this.getItem(position);
		return se.type;
	}
	/**
	 * @return returns number of item types to be displayed
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SectionElevator3 e = (SectionElevator3) this.getItem(position);
        if (e.type == 1) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Header views are reused; because there are two view types, the list only offers a
            // recycled header view here.
            if (convertView == null) {
            	convertView = vi.inflate(2131558522, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.header_text);
            // E.g. with entries [2, 4] and selectedPosition -1, the second header reads 4호선; after
            // setSelectedPosition(3), every header shows the first entry without the suffix.
            if(selectedPosition == -1){
            	title.setText(e.getEntries().get(e.count) +"호선");
            }else{
            	title.setText((CharSequence) e.getEntries().get(0));
            }

            return convertView;
        }else if(e.type == 0){
        	final MenuItem2 item = e.getElevator();
        	// Item rows always inflate a new view and drop any recycled one, so listeners and
        	// colors never carry over.
        	convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131558521, null);
	        convertView.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        		listener.onSelect(item);
	        	}
	        });
	        
	        LinearLayout buttons = (LinearLayout) convertView.findViewById(R.id.routeIllust);
            String stationName = item.getTitle();
            // Fixed line code CA, passed both to the button factory and to the line-name lookup
            // below.
            String lineCode = "CA";
	        
	        String[] stations = new String[1];
	        stations[0] = stationName;
	        
	        LineButtonFactory fac = new LineButtonFactory(context);
	        fac.addStationButtons(buttons, stations, 0.8f, lineCode); 
	        
	        /**
	         * set subtitle with line information.
	         */
	        
	        TextView subtitle = (TextView)convertView.findViewById(R.id.treat);
	        subtitle.setText(item.getSubtitle());
	        subtitle.setContentDescription(formatter.getLineName(item.getTitle(), lineCode)+" " +item.getSubtitle());
	        
	        
	        
	        TextView id = (TextView) convertView.findViewById(R.id.id);
	        id.setText(item.getCode());
	        // A note other than the three status values keeps the default colors, while a null
	        // note throws inside applyColor.
	        applyColor(id,item.getNote());
	        
	        TextView detail = (TextView) convertView.findViewById(R.id.detail);
	        detail.setText("("+item.getNote()+")");
	        applyColor(detail,item.getNote());
	        
	        TextView time = (TextView) convertView.findViewById(R.id.time);
	        time.setText("위치 : " + item.getStartTime());
	        applyColor(time,item.getNote());
	        
	        Button call = (Button) convertView.findViewById(R.id.button2);
	        call.setContentDescription(item.getSubtitle() +",전화걸기");
            call.setFocusable(false);
            call.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				listener.onCall(item);
    			}
            });
            
        	return convertView;
        }
        // Reached only for a type other than 0 or 1, returning the given view unchanged.
        return convertView;
	}
}

/*
 * Builds a pinned-section list of elevator rows: setData flattens the groups into header items
 * (type 1) and one item per station (type 0), with favorites-typed entries shown once and marking
 * later rows of the same station as checked. getView renders both kinds and registers each item
 * row's sub-ListView and expand button by position. toggleSection uses those maps to open one
 * row's sublist, filled by populateSublist, and close the rest, and childVisibility keeps that
 * state so rebuilt rows restore it. Favorite, call and header taps go to the ItemListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.helper.AppUtils;
import app.helper.LineButtonFactory;
import app.model.MenuItem2;
import app.model.SectionElevator3;

public class RouteSectionAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener ,View.OnClickListener{
	
	public String logTag = getClass().getSimpleName();
	public Context context;
	public HashMap sectionOf;
	/**
	 * Maps a station label to the notes of its elevators; getView searches these notes to choose
	 * the row's status icon.
	 */
	public HashMap namesByStation;
	public HashMap expandedKeys;
	/**
	 * Raw groups from the last setData, scanned again by populateSublist each time a sublist
	 * opens.
	 */
	public ArrayList groups = null;
	/* sublist visibility by row position */
	public HashMap childVisibility;
	/**
	 * Keyed by adapter position, holding the sub-ListView of the latest item row built there;
	 * sectionButtons holds the matching expand button under the same key.
	 */
	public HashMap sectionLists;
	public HashMap sectionButtons;
	/**
	 * Detail button of the most recently built item row.
	 */
	public Button showDetail;

	/**
	 * listener for row and header actions
	 */
	public ItemListener listener;
	
	/**
	 * Callbacks for favorite toggles, calls and header clicks.
	 */
	public interface ItemListener {
		/**
		 * pos is the adapter position of the row, and v's checked state has already flipped by the
		 * time this is called.
		 */
		public void onFavoriteToggled(int pos, CheckBox v,MenuItem2 item);
		public void onCall(MenuItem2 item);
		public void onStatusClick();
	}
	
	/**
	 * The row maps are created in setData, which is also the only place items are added, so every
	 * row getView draws finds them ready.
	 */
	public RouteSectionAdapter(Context context, int textViewResourceId, ItemListener lis) {
		super(context, textViewResourceId);
		this.context = context;
		this.listener = lis;
	}
	
	@Override
	public boolean isPinnedViewType(int viewType) {
		// Type 1 marks section headers, the only rows the pinned list keeps at the top.
		if (viewType == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Collects every elevator across all groups whose label equals the parent's label, skipping
	 * favorites-typed entries, so a station's sublist can span sections; the list height is then
	 * adjusted to fit its rows inside the outer row.
	 */
	public final void populateSublist(ListView lv, MenuItem2 parent){
		String stationName = parent.getLabel();
		ArrayList<MenuItem2> subData = new ArrayList<MenuItem2>();
		for(int g =0;g<groups.size();g++){
			ArrayList<MenuItem2> group = (ArrayList<MenuItem2>)groups.get(g);
			for(int s=0; s< group.size();s++){
				MenuItem2 m = group.get(s);
				/* skip favorites */
				if(m.getType().equals("즐겨찾기")){
					continue;
				}
					
				if(m.getLabel().equals(stationName)){
					subData.add(m);
				}
			}
		}
		StationListAdapter3 st2 = new StationListAdapter3(context, subData);
		lv.setAdapter(st2);
		new app.helper.AppUtils(context).adjustListViewHeight(lv);
	}
	
	/**
	 * Rebuilds the rows: one header per group, then one row per station.
	 * @param groups elevator lists, one per section
	 * @param stationNames section titles
	 */
	public void setData(ArrayList groups, ArrayList stationNames) {
		ArrayList processedStation = new ArrayList();
		ArrayList processedFavorites = new ArrayList();
		ArrayList favStationNames = new ArrayList();
		
		namesByStation = new HashMap();
		ArrayList station = null;
		sectionOf = new HashMap();
		
		expandedKeys = new HashMap();
		childVisibility = new HashMap();
		sectionLists = new HashMap();
		sectionButtons = new HashMap();
		// The maps are reset along with the items because their keys are positions of the previous
		// rows.
		clear();
		this.groups = groups;
		for (int g = 0; g < groups.size(); g++) {
			ArrayList<MenuItem2> elevators = (ArrayList<MenuItem2>) groups.get(g);
			// count holds the group index, which getView uses to read this header's title from the
			// entries list.
			SectionElevator3 s = new SectionElevator3(1);
			s.count = g;
			s.setBranches(elevators);
			s.setEntries(stationNames);
			this.add(s);
			
			String name = "";
			station = new ArrayList();
			// Consecutive elevators with the same label share one note list, and a new list starts
			// when the label changes. E.g. labels A, A, B with notes x, y, z give A→[x, y] and
			// B→[z]; a label seen again later, or in a later group, is overwritten by its newer
			// run.
			for (int e = 0; e < elevators.size(); e++) {
				
				MenuItem2 elevator = elevators.get(e);
				if (!name.equals("") && !name.equals(elevator.getLabel())) {
					station = new ArrayList();
				}
				station.add(elevator.getNote());
				name = elevator.getLabel();
				namesByStation.put(elevator.getLabel(), station);

			}

			/* regular elevators */
			for (int e = 0; e < elevators.size(); e++) {

				MenuItem2 elevator = elevators.get(e);
				
				// favStationNames persists across groups, so a regular row of the same station is
				// checked only if its favorite entry was met earlier in the loop.
				if (elevator.getType().equals("즐겨찾기")){
					favStationNames.add(elevator.getLabel());
					/* for favorites */
					if (!processedFavorites.contains(elevator.getLabel())) {
						processedFavorites.add(elevator.getLabel());
						/* mark favorite's checkbox as checked */
						elevator.setChecked(true);
						SectionElevator3 se = new SectionElevator3(0);
						se.index = e;
						se.setElevator(elevator);
						this.add(se);
					}		
				}else{
					
					// processedStation spans all groups, so each regular station label gets one
					// row in the whole list; se.index keeps the elevator's position inside its
					// group.
					if (!processedStation.contains(elevator.getLabel())){
						processedStation.add(elevator.getLabel());
						
						/* mark favorite's checkbox as checked */
						if(favStationNames.contains(elevator.getLabel())){
							elevator.setChecked(true);
						}
						SectionElevator3 se = new SectionElevator3(0);
						se.index = e;
						se.setElevator(elevator);
						this.add(se);
					}
						
						
				}

				/* end of regular elevators */
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks every position but only acts where a sub-ListView was registered, which excludes
	 * headers. The tapped row flips open or closed and every other row closes, so at most one
	 * sublist is open, and each result is saved in childVisibility.
	 */
	public final void toggleSection(int position, MenuItem2 elevator){
		for(int i = 0; i< getCount(); i++){
			ListView lv = (ListView)sectionLists.get(i);
			View b = (Button)sectionButtons.get(i);
			if(lv != null){
				if(position == i){
					if(lv.getVisibility() == View.VISIBLE){
						lv.setVisibility(View.GONE);
						b.setBackgroundResource(2131755090);
						b.setContentDescription("상세정보 펼침");
					}
					else{
						lv.setVisibility(View.VISIBLE);
						b.setBackgroundResource(2131755092);
						/* populate subSection */
						populateSublist(lv,elevator);
						b.setContentDescription("상세정보 닫힘");
					}
				}else{
					lv.setVisibility(View.GONE);
					b.setBackgroundResource(2131755090);
				}
					
				childVisibility.put(i, lv.getVisibility());
			}
				
		}
		
		notifyDataSetChanged();
	}
	
	@Override 
	public int getItemViewType(int position) {
		
		// Every item added by setData is a SectionElevator3 of type 0 or 1, matching the two view
		// types declared below.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
    	View v = null;
    	/* false when every elevator of the station is available */
    	boolean hasStatus = true;
		final SectionElevator3 e = (SectionElevator3) this.getItem(position);
		
        if (e.type == 1) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Headers are inflated anew on each call and the recycled view is ignored.
            v = vi.inflate(2131558519, null);
            final TextView title = (TextView) v.findViewById(R.id.header_text);
            final LinearLayout ll = (LinearLayout) v.findViewById(R.id.hl);
            ImageView img = (ImageView) v.findViewById(R.id.stateIc);
            // Title, frame and icon taps all go to onClick, which forwards them to onStatusClick.
            title.setOnClickListener(RouteSectionAdapter.this);
            ll.setOnClickListener(RouteSectionAdapter.this);
            img.setOnClickListener(RouteSectionAdapter.this);
            /*
             * favorites header gets a white background,
             * line headers hide the frame and add the line suffix
             */
            
            if(e.getEntries().get(e.count).equals("즐겨찾기")){
            	ll.setBackgroundColor(Color.parseColor("#ffffff"));
            	title.setText((CharSequence) e.getEntries().get(e.count));
            	
            }else{
            	View f = v.findViewById(R.id.flt);
            	f.setVisibility(View.GONE);
            	title.setText(e.getEntries().get(e.count) +"호선");
            	
            }
        }
        
        
        if(e.type == 0){
        	final MenuItem2 elevator = e.getElevator();
        	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// A new row view replaces whatever was registered under this position before, and
        	// toggleSection acts on these latest views.
        	v = vi.inflate(2131558517, null);
        	final ListView sectionList = (ListView)v.findViewById(R.id.sublst);
        	sectionLists.put(position, sectionList);
        	/* expand/collapse button */
        	Button expandButton = (Button)v.findViewById(R.id.sectionBtn);
        	this.showDetail = expandButton;
        	sectionButtons.put(position, showDetail);
        	
        	ArrayList names = (ArrayList) this.namesByStation.get(elevator.getLabel());
        	
        	TextView testView = (TextView)v.findViewById(R.id.treat);
        	
        	testView.setText(elevator.getSubtitle());
        	
        	 final Button call = (Button) v.findViewById(R.id.button2);
             call.setContentDescription(elevator.getSubtitle() +" 전화걸기");
             call.setFocusable(false);
             call.setOnClickListener(new View.OnClickListener() {

     			@Override
     			public void onClick(View arg0) {
     				listener.onCall(elevator);
     			}
             });
            
            final CheckBox favorites = (CheckBox)v.findViewById(R.id.favorites);
            favorites.setTag(elevator);
            

            // Shows the checked flag set during setData or later through the listener, so the
            // state survives rebuilding the row.
            favorites.setChecked(elevator.isChecked());
            favorites.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				// The elevator comes back from the tag, giving the callback the item bound to
    				// this checkbox.
    				MenuItem2 eve = (MenuItem2) favorites.getTag();
    				
    				listener.onFavoriteToggled(position,favorites,eve);
    			}
            	
            	
            });
            
            
            // illustration
            LinearLayout buttons = (LinearLayout) v.findViewById(R.id.routeIllust);
            String status = "";
            
        	// Favorite rows show a single station button built from the elevator's title with line
        	// code CA at scale 0.7.
        	if(elevator.getType().equals("즐겨찾기")){
        		favorites.setContentDescription(elevator.getSubtitle() + " 즐겨찾기");
        		
        		String stationName = elevator.getTitle();
        		String lineCode = "CA";
        		
                String[] stations = new String[1];
                
                stations[0] = stationName;

                LineButtonFactory fac = new LineButtonFactory(context);
                fac.addStationButtons(buttons, stations, 0.7f, lineCode); 
        	}else{
        		favorites.setContentDescription(elevator.getSubtitle());
        	}

            ImageView stateIcon = (ImageView) v.findViewById(R.id.stateIcon);
            stateIcon.setOnClickListener(this);
            
            // The first match in this order wins: e.g. notes [점검중, 공사중] show the 공사중 icon. With
            // none of the three, the status is 사용가능 and both the expand button and icon are
            // hidden, so the row cannot be expanded.
            if(names.contains("공사중")){
            	stateIcon.setImageResource(2131755034);
            	stateIcon.setContentDescription("공사중");
            	status = "공사중";
            }else if(names.contains("보수중")){
            	stateIcon.setImageResource(2131755033);
            	stateIcon.setContentDescription("보수중");
            	status = "보수중";
            }else if(names.contains("점검중")){
            	stateIcon.setImageResource(2131755032);
            	stateIcon.setContentDescription("점검중;");
            	status = "점검중;";
            	
            }else{
            	this.showDetail.setVisibility(View.GONE);
            	stateIcon.setVisibility(View.GONE);
            	status = "사용가능";
            	hasStatus = false;
            }

            LinearLayout ltm = (LinearLayout) v.findViewById(R.id.wk);
            // Spoken summary for accessibility: subtitle, then title with the line suffix, then
            // status.
            ltm.setContentDescription(elevator.getSubtitle()+ " , " +elevator.getTitle()+"호선, "+ status);
           
            // Only rows with a status get expand handlers, on both the button and the whole row.
            if(hasStatus){
            	this.showDetail.setContentDescription("상세정보");
            		
	        this.showDetail.setOnClickListener(new View.OnClickListener() {
	    				
	    			@Override
	    			public void onClick(View v) {
	    				toggleSection(position,elevator);
	    			}
	    		});
	        
	        /* entire row click event */ 
	        v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleSection(position,elevator);
				}
			});
        }
        
        
        /* restore the sublist state when the row is rebuilt */
        if(childVisibility.get(position)!=null){
        	int chv = (Integer)childVisibility.get(position);
    		sectionList.setVisibility(chv);
    		
    		if(chv == View.VISIBLE){
    			Button b = (Button)sectionButtons.get(position);
    			b.setBackgroundResource(2131755092);
    			populateSublist(sectionList,elevator);
    		}
        }
        	
        }
        return v;
	}
	@Override
	public void onClick(View v) {
		// Item-row state icons also route here, but their id matches no case, so only header taps
		// reach onStatusClick.
		switch (v.getId()) {
			case R.id.hl :
			case R.id.header_text :
			case R.id.stateIc:
				listener.onStatusClick();

				break;
		}
		
	}
}

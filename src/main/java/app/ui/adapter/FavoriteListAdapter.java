/*
 * Builds a flat list of section headers and search-history rows for a pinned-section list, and
 * lets each row act on the history table. setData clears the adapter and adds a header
 * HistoryResult per group, followed by one item per SearchHistoryRecord, then invalidates the
 * list. getView draws a record row by its historyType (route, favorite station or recent station),
 * with line badges from ButtonStyler and English line names from SubwayRepository. Its star button
 * promotes a recent search to a favorite or deletes the record through SearchHistoryDb. Both that
 * button and a row tap report back through the LoadListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ButtonStyler;
import app.common.DateUtil;
import app.history.SearchHistoryDb;
import app.history.SubwayRepository;
import app.map.js.LoadListener;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.train.model.DisplayConfig;
import app.train.model.HistoryResult;
import app.train.model.SearchHistoryRecord;

import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Same flattened header/item structure as the call list, holding search-history records. Header
 * rows are resultType 1 and record rows are resultType 0.
 */
public class FavoriteListAdapter extends ArrayAdapter<HistoryResult> implements PinnedSectionListView.SectionPinListener{
	public Context context = null;
	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Looks up English line names for the badges' spoken descriptions.
	 */
	public SubwayRepository stationNames;
	public SearchHistoryDb historyDb;

	public ButtonStyler buttonFactory;
	/**
	 * A fresh DisplayConfig whose countryCode is passed to every badge the styler binds.
	 */
	public DisplayConfig state = new DisplayConfig();

	public FavoriteListAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		this.stationNames = new SubwayRepository(context);
		this.historyDb = new SearchHistoryDb(context);
		this.buttonFactory = new ButtonStyler(context);
	}
	 @Override 
	 public boolean isPinnedViewType(int position) {
		 if (position == 1) {
			 return true;
		 }else{
			 return false;
		 }
		 
	 }
	  
	 /**
	  * Same row layout as the call list: pageIndex is the group index and pageSize the flat row
	  * position. Groups [[r1],[r2,r3]] give header(0,0), r1(0,1), header(1,2), r2(1,3), r3(1,4).
	  * sections needs an entry for each group index.
	  */
	 public void setData(ArrayList<ArrayList<SearchHistoryRecord>> stops,ArrayList<String> sections) {

		  // clear the data
		  clear();
		  // add section header
		  // add all items in this section
		  int index=0;
		  int cont = 0;
		  for(int i=0;i<stops.size();i++){
			  ArrayList<SearchHistoryRecord> sedata = stops.get(i);
			  int line_no = i;
			  cont = index;
			  HistoryResult heardata = new HistoryResult(1);
			  heardata.pageIndex = line_no;
			  heardata.pageSize = cont;
			  heardata.setStops(sedata);
			  heardata.setSegments(sections);
			  add(heardata);
			  index++;
			  for (int j = 0; j < heardata.getStops().size(); j++) {
				  SearchHistoryRecord stop = (SearchHistoryRecord) heardata.getStops().get(j);
				    
				    cont=index;
				    HistoryResult data = new HistoryResult(0);
				    data.pageIndex=line_no;
				    data.pageSize=cont;
				    index++;
					data.setHistory(stop);
				    add(data);
		     }
		  }
		  
		  // Tells observers the data is invalid, on top of the change notices that ArrayAdapter's
		  // clear and add send by default.
		  notifyDataSetInvalidated();
	}
	 
	/**
	 * Receives onResult when a record row is tapped, and onFinished after the star button has
	 * updated or deleted a record.
	 */
	public LoadListener listener;
	
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	 @Override
	public int getItemViewType(int position) {
		HistoryResult data = getItem(position);
		return data.resultType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi;
		
		HistoryResult data =  (HistoryResult) getItem(position);
		
		if(data.resultType == 1){
			HistoryResult outData = (HistoryResult)data;

			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(LayoutRes.historySectionRow, null);
			
			String sedata = (String) outData.getSegments().get(outData.pageIndex);
			
			
			TextView name = (TextView)v.findViewById(IdRes.historySectionTitle);
			name.setText(sedata);
		}
		
		if(data.resultType == 0){
			
			final SearchHistoryRecord beanData = ((HistoryResult)data).getHistory();
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(LayoutRes.historyItemRow, null);
			// The record is stored as the row's tag so the row click handler can read it back from
			// the clicked view.
			v.setTag(beanData);
			
			String statname = "";
			String viewtext = "";

			
			TextView stname = (TextView)v.findViewById(IdRes.historyStationName);
			RelativeLayout	checked_station_layout = (RelativeLayout)v.findViewById(IdRes.checkedStationLayout);
			checked_station_layout.setSelected(true);
			ImageButton fav_button = (ImageButton)v.findViewById(IdRes.favoriteButton);
			fav_button.setSelected(false);
			Button deleteRoute = (Button)v.findViewById(IdRes.deleteRouteButton);
			LinearLayout rowLine = (LinearLayout)v.findViewById(IdRes.lineBadgeLayout);
			// ROUTE rows show the start and end names and hide the line badges. This is the only
			// case where the delete-route button keeps the layout's visibility.
			if("ROUTE".equals(beanData.historyType)){
				stname.setText(beanData.startStationNameEn+" ~ "+beanData.endStationNameEn);
				rowLine.setVisibility(View.GONE);
				checked_station_layout.setContentDescription("Route,"+beanData.startStationNameEn+" ~ "+beanData.endStationNameEn);
				fav_button.setContentDescription("save route delete");
			}else if("FAVORITE".equals(beanData.historyType)){
				stname.setText(beanData.favoriteStationNameEn);
				// The line field is a comma-separated list of line codes, with one badge per code.
				// "A,B" gives two badges and viewtext "nameA, nameB, ", where each name comes from
				// getLineNameEn. An empty field still yields one badge, for the empty code.
				String[] linef = beanData.favoriteStationLine.split("\\,");
				for(int i=0 ; i < linef.length ; i++){
				
					statname = linef[i];
					String translate_station_name = stationNames.getLineNameEn(statname);

					View stationButton = buttonFactory.bindButton(state.countryCode,new Button(getContext()),statname,0.8f,true,true);
					stationButton.setContentDescription(translate_station_name);
					viewtext += translate_station_name+", ";
					rowLine.addView(stationButton);
				}
				
				deleteRoute.setVisibility(View.GONE);
				checked_station_layout.setContentDescription("favorite,"+viewtext+" , "+beanData.favoriteStationNameEn);
				fav_button.setContentDescription(beanData.favoriteStationNameEn +",favorite station delete");
			}else if("RECENTS".equals(beanData.historyType)){
				// Recent rows are drawn like favorites but take their name and lines from the
				// recents columns.
				stname.setText(beanData.recentsStationNameEn);
				String[] lines = beanData.recentsStationLine.split("\\,");
				for(int i=0 ; i < lines.length ; i++){
				
					statname = lines[i];
					String translate_station_name = stationNames.getLineNameEn(statname);
					View stationButton = buttonFactory.bindButton(state.countryCode,new Button(getContext()),statname,0.8f,true,true);
					stationButton.setContentDescription(translate_station_name);
					viewtext += translate_station_name+", ";
					rowLine.addView(stationButton);

				}
				deleteRoute.setVisibility(View.GONE);
				checked_station_layout.setContentDescription("favorite,"+viewtext+" , "+beanData.recentsStationNameEn);
				fav_button.setContentDescription("add favorite");
			}
			
			fav_button.setImageResource(beanData.iconLast);
			fav_button.setTag(beanData);
			fav_button .setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reads the record back from the button's tag set above. A RECENTS record is
					// turned into a FAVORITE in place; a record of any other type is deleted by
					// IDX.
					SearchHistoryRecord beanData = (SearchHistoryRecord)v.getTag();
					Hashtable<String, String> map = new Hashtable<String, String>();
					if ("RECENTS".equals(beanData.historyType)) {
						// Promote the recent search to a favorite and clear its recent-search columns
						Hashtable<String, String> where = new Hashtable<String, String>();
						// The row with this IDX gets its recents columns copied into the matching
						// favorite columns and then blanked, with UPDATE_DT set to now. Hashtable
						// refuses null values, so each copied recents field and idx must be
						// non-null, or put throws NullPointerException.
						map.put("HISTORY_TYPE", "FAVORITE");
						map.put("FAVORITE_STATION_CODE",
								beanData.recentsStationCode);
						map.put("FAVORITE_STATION_NAME_EN",
								beanData.recentsStationNameEn);
						map.put("FAVORITE_STATION_INDEX",
								beanData.recentsStationIndexText);
						map.put("FAVORITE_STATION_LINE",
								beanData.recentsStationLine);
						map.put("FAVORITE_STATION_NODE",
								beanData.recentsStationIndex);
						map.put("UPDATE_DT", DateUtil.now());

						map.put("RECENTS_STATION_CODE", "");
						map.put("RECENTS_STATION_NAME_EN", "");
						map.put("RECENTS_STATION_INDEX", "");
						map.put("RECENTS_STATION_LINE", "");
						map.put("RECENTS_STATION_NODE", "");

						where.put("IDX", beanData.idx);

						historyDb.updateRows("SEARCH_HISTORY_MST", map, where);

						Toast.makeText(context, "Registered.", Toast.LENGTH_SHORT).show();
					} else {

						Hashtable<String, String> where = new Hashtable<String, String>();
						where.put("IDX", beanData.idx);
						historyDb.deleteRows("SEARCH_HISTORY_MST", where);

						Toast.makeText(context, "Deleted.", Toast.LENGTH_SHORT).show();
					}

					// The adapter does not reload its own rows after the change; the listener
					// hears of it through onFinished.
					if (listener != null) {
						listener.onFinished();
					}

				}
			});

			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no listener set, tapping a row does nothing.
					if (listener != null) {
						
						SearchHistoryRecord beanData = (SearchHistoryRecord)v.getTag();
						listener.onResult(beanData);
					}
				}
			});
		
		}
		
		return v;
		
	}

}

/*
 * Lists route entries, looking up each entry's station by id among the stations for a fixed
 * fallback line code, then showing its alternate name, display name and start time. Selected
 * entries get the highlight background and are recorded in clickedPosition, and the call button is
 * always hidden.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

import app.helper.StationUtils;
import app.model.RouteEntry;
import app.model.SubwayStation;
import app.transit.RouteLabels;
import compat.ColorCompat;

public class RouteListAdapter extends BaseAdapter implements View.OnClickListener {

	public LayoutInflater inflater;
	public ArrayList items;
	public final String logTag = getClass().getSimpleName();
	/**
	 * Set inside getView, so it only reflects a selected row that has already been drawn; with
	 * several selected entries the last one drawn wins.
	 */
	public int clickedPosition = 0; // by default first position is set
	public Context context;
	
	
	public RouteListAdapter(Context context, ArrayList arr){
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = arr;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ImageButton btn = null;
		String statLineCode = RouteLabels.fallbackCode;
		
		if (v == null) {
            // Recycled rows are reused, and every step below resets text, background and button
            // visibility, so nothing from an earlier row carries over.
            v = inflater.inflate(2131558792, null);
        }
		
		RouteEntry e = (RouteEntry)items.get(position);
		new StringBuilder().append("getView: ").append(e.stationId);
		ArrayList<SubwayStation> stations = StationUtils.getLinesForRegion(statLineCode);
		int type = 2;
		// The search uses the fixed type 2 and the entry's station id; the result is dereferenced
		// next, so the id must match a station in this list.
		SubwayStation station = StationUtils.findStation(stations, type, e.stationId);
		
		TextView nameView = (TextView) v.findViewById(R.id.text2);
		String name = station.getAltNames()[station.getIndex()]; 
		nameView.setText(name);
		
		TextView descView = (TextView) v.findViewById(R.id.flabel);
		descView.setText(station.getDisplayName());
		
		TextView lineView = (TextView) v.findViewById(R.id.text4);
		lineView.setText(e.startTime);
		
		if(e.isSelected){
			clickedPosition = position;
			v.setBackgroundColor(ColorCompat.getColor(context, 2131099761)); // highlight color
		}else{
			v.setBackgroundColor(ColorCompat.getColor(context, 2131100577));
		}
		
		btn = (ImageButton)v.findViewById(R.id.callbtn);
		btn.setVisibility(View.GONE);
		
		return v;
	}
	@Override
	public void onClick(View v) {
	}
	
	
}

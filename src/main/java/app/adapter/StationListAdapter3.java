/*
 * Shows a sublist of elevator entries, one fresh row per item with its code, its note in
 * parentheses and its location time, each text colored by the note's status.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

import app.model.MenuItem2;
import compat.ColorCompat;

public class StationListAdapter3 extends BaseAdapter {

	
	public Context context ;
	public ArrayList items;
	
	
	public StationListAdapter3(Context cx, ArrayList menuList){
		this.context = cx;
		this.items = menuList;
	}
	

	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public String[] getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	/**
	 * Only the three known status notes change the color; any other note keeps the layout's
	 * default, and since rows are never reused no earlier color remains.
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = null;
		View v = null;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);               
        // A new row is inflated on every call and convertView is ignored.
        v = inflater.inflate(2131558518, null);
        
        // Binding errors are printed and the partly filled row is still returned, so one bad item
        // does not stop the list from drawing.
        try {
        	MenuItem2 item = (MenuItem2)items.get(position);
            // 제목 텍스트 입력
            TextView titleTextView = (TextView) v.findViewById(R.id.id);
            titleTextView.setText(item.getCode());
            // A null note throws inside applyColor and is caught below, leaving the remaining
            // texts of this row unset.
            applyColor(titleTextView,item.getNote());

            TextView dTextView = (TextView) v.findViewById(R.id.detail);
            dTextView.setText(" ("+item.getNote() + ")");
            applyColor(dTextView,item.getNote());

            TextView tTextView = (TextView) v.findViewById(R.id.time);
            tTextView.setText("위치 : " + item.getStartTime());
            applyColor(tTextView,item.getNote());

        } catch (Exception e) {
            e.printStackTrace();
        }
		return v;
	}

}

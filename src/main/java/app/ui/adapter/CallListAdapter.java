/*
 * Turns a list of stop groups and a list of section titles into one flat row list for a
 * pinned-section list view, then draws each row by its resultType. setData must run first. It
 * clears the adapter, then adds a header RouteResult (type 1) for each group, followed by one item
 * RouteResult (type 0) per LabelPair. getView reads a header's title from the shared sections list
 * by its group index, and wires each item's call button to a phone call dialog.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.PhoneCallUtil;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.train.model.LabelPair;
import app.train.model.RouteResult;

import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

/**
 * Flattens grouped stops into one list of header rows (resultType 1) and stop rows (resultType 0), so
 * one ArrayAdapter can feed the pinned-section list.
 */
public class CallListAdapter extends ArrayAdapter<RouteResult> implements PinnedSectionListView.SectionPinListener{
	public Context context = null;
	public final String TAG = this.getClass().getSimpleName();
	

	public CallListAdapter(Context context, int resource) {
		super(context, resource);

		this.context = context;
		
	}
	 /**
	  * True only for an argument of 1, which is also the resultType that setData gives header
	  * rows.
	  */
	 @Override 
	 public boolean isPinnedViewType(int position) {
		 if (position==1) {
			 return true;
		 }else{
			 return false;
		 }
		 
	 }
	  
	 /**
	  * pageIndex holds the group index and pageSize the row's flat position. For stops [[a,b],[c]]
	  * the rows are header(0,0), a(0,1), b(0,2), header(1,3), c(1,4). Every header shares the same
	  * sections list, which needs an entry for each group index.
	  */
	 public void setData(ArrayList<ArrayList<LabelPair>> stops,ArrayList<String> sections) {

		  // clear the data
		  clear();
		  // add section header
		  // add all items in this section
		  int index=0;
		  int cont = 0;
		  for(int i=0;i<stops.size();i++){
			  ArrayList<LabelPair> sedata = stops.get(i);
			  int line_no = i;
			  cont = index;
			  RouteResult heardata = new RouteResult(1);
			  heardata.pageIndex = line_no;
			  heardata.pageSize = cont;
			  heardata.setStops(sedata);
			  heardata.setSegments(sections);
			  add(heardata);
			  index++;
			  for (int j = 0; j < heardata.getStops().size(); j++) {
				    LabelPair stop = (LabelPair) heardata.getStops().get(j);
				    
				    cont=index;
				    RouteResult data = new RouteResult(0);
				    data.pageIndex=line_no;
				    data.pageSize=cont;
				    index++;
					data.setLabel(stop);
				    add(data);
		     }
		  }
	}
	 @Override
	public int getItemViewType(int position) {
		RouteResult data = getItem(position);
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
		
		RouteResult data =  getItem(position);
		
		if(data.resultType == 1){
			RouteResult outData = (RouteResult)data;

			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(LayoutRes.callSectionRow, null);
			
			// The header title is sections[pageIndex], so a sections list shorter than the number
			// of groups throws here.
			String sedata = (String) outData.getSegments().get(outData.pageIndex);			
			TextView name = (TextView)v.findViewById(IdRes.callSectionTitle);
			name.setText(sedata);
			
			String	talkback_text = sedata + ", heading";
			name.setContentDescription(talkback_text);			
		}
		
		if(data.resultType == 0){
			final LabelPair beanData = ((RouteResult)data).getLabel();
			
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(LayoutRes.callItemRow, null);
			TextView code = (TextView)v.findViewById(IdRes.callCode);
			code.setText(beanData.code);
			TextView info = (TextView)v.findViewById(IdRes.callName);
			info.setText(beanData.name);
			ImageButton call_button = (ImageButton)v.findViewById(IdRes.callButton);
			
			String talkback_text = beanData.code + ", make a call";
			call_button.setContentDescription(talkback_text);
			
			call_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The dialog gets the stop's name, while the button's spoken description uses
					// its code.
					PhoneCallUtil.showCallDialog(context,beanData.name);
				}
			});
		}

		return v;
		
	}

}

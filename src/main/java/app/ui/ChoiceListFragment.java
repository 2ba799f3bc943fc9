/*
 * Shows a closable list of choices inside a fragment and reports the user's pick through a
 * ChoiceListener. The owner must call setSubtitles, setTitles, setDetails and setListener before
 * the view is built, because setupView hands those values to a CheckableRowAdapter only once. A
 * row tap reports that row's position. The close image and a released back key both report -1, so
 * the listener can treat -1 as leaving without a choice.
 */
package app.ui;

import app.adapter.CheckableRowAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.base.BaseFragment;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ChoiceListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	final private String tag = this.getClass().getSimpleName();
	
	/**
	 * Receives the result: item is the tapped row position, or -1 when the list is closed without
	 * a pick.
	 */
	public interface ChoiceListener {
		public void onChoiceSelected(int item);
	}
	
	private ImageView closeView;
	private ChoiceListener listener;
	private ArrayList subtitles;
	private ArrayList titles;
	/**
	 * The brackets are split between type and name, but this is a two-dimensional String array, as
	 * setDetails shows.
	 */
	private String []details[];
	private CheckableRowAdapter adapter;
	
	public ChoiceListFragment() {
		super(R.layout.layout_choice);
	}
	
	@Override
	public void initWithContext(Context context) {
	}
	
	@Override
	public void onInit(Bundle bundle) {
	}

	@Override
	public void setupView(View layout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		closeView = (ImageView) layout.findViewById(R.id.image_close);
		closeView.setOnClickListener(this);
		
		// The data fields are read only here, so setter calls made after setupView never reach
		// this adapter.
		adapter = new CheckableRowAdapter(getContext());
		adapter.setFavorites(subtitles);
		adapter.setChecked(titles);
		adapter.setRows(details);
		
		ListView listView = (ListView) layout.findViewById(R.id.list_choice);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
		
		// The root view must be focusable in touch mode and hold focus, or it receives no key
		// events and the back-key listener below never fires.
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		
		layout.setOnKeyListener( new View.OnKeyListener() {
	            @Override
	            public boolean onKey( View v, int keyCode, KeyEvent event ) {
	                // Only the release of BACK is handled, so the press and release of one tap
	                // report -1 once; returning true consumes it, and every other key returns
	                // false and passes through.
	                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
	            		listener.onChoiceSelected(-1);
	                    return true;
	                }
	                return false;
	            }
	        } );
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_close:
			listener.onChoiceSelected(-1);
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		listener.onChoiceSelected(position);
	}

	
	public void setSubtitles(ArrayList subtitles) {
		this.subtitles = subtitles;
	}
	
	public void setTitles(ArrayList titles) {
		this.titles = titles;
	}
	
	public void setDetails(String [][]details) {
		this.details = details;
	}
	
	
	public void setListener(ChoiceListener listener) {
		this.listener = listener;
	}

}

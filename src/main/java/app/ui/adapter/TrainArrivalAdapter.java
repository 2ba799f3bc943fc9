/*
 * Draws a route as a vertical list of RouteDetail legs. Each row shows the line name and colour
 * from maps loaded in the constructor, the station name, direction or door text, and a train icon
 * placed from the latest VoiceEntry. A receiver registered in the constructor listens on the local
 * broadcast manager. Location updates replace trainInfo and clear the off-route flag. The
 * alarm-end and off-route actions unregister the receiver, and off-route also switches the train
 * icon. setData supplies the items, transferMap and a fresh walkIndexes together. Tapping a
 * station name or direction text opens the station info screen.
 */
package app.ui.adapter;

import app.history.SubwayRepository;
import app.location.AppLauncher;
import app.train.model.DisplayConfig;
import app.train.model.RouteDetail;
import app.train.model.RouteTransfer;
import app.train.model.StationInfo;
import app.train.model.VoiceEntry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.en.activity.TrainInfoActivityEn;

import java.util.ArrayList;
import java.util.HashMap;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import utils.CSLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TrainArrivalAdapter extends BaseAdapter implements View.OnClickListener {
	public final String logTag = this.getClass().getSimpleName();

	public Context context;
	/**
	 * Elements are cast to RouteDetail in both getView and onClick.
	 */
	public ArrayList items;
	public SubwayRepository dbHelper;
	/**
	 * Keyed by raw line code and read only for legs whose endTime is "null", to build the transfer
	 * door and walk-time text.
	 */
	public HashMap transferMap;
	/**
	 * Positions of rows that directly follow a get-off-for-transfer leg. It is filled while rows
	 * are drawn, so a row's look depends on the row before it having been drawn. Example: a
	 * transfer leg at position 3 adds 4, and row 4 then shows its line name and direction like a
	 * new boarding.
	 */
	public ArrayList walkIndexes;

	public VoiceEntry trainInfo;

	/**
	 * Line colour and English line name per line code, loaded once for settings.countryCode.
	 * Lookups always go through normalizeLine.
	 */
	public HashMap colorMap = null;
	public HashMap nameMap = null;

	/**
	 * Set by the off-route broadcast and cleared by location updates. getView uses it only to
	 * choose the train icon.
	 */
	public boolean highlighted = false;

	public BroadcastReceiver alarmReceiver =  new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if("ACTION_ARRIVE_ALARM_EN".equals(intent.getAction())) {

			} else if("ACTION_ALARM_END".equals(intent.getAction())){
				unregisterReceiver();
			} else if("ACTION_LOCATION_UPDATE".equals(intent.getAction())) {
				// The extra "ttvVo" must hold a VoiceEntry. If it is absent, trainInfo becomes
				// null and every row hides its train icon area.
				VoiceEntry info = (VoiceEntry) intent.getSerializableExtra("ttvVo");
				setTrainInfo(info);
				setOffRoute(false);
			} else if("ACTION_ARRIVE_ALARM_OFF_ROUTE".equals(intent.getAction())) {
				unregisterReceiver();
				setOffRoute(true);
			}
		}
	};

	public DisplayConfig settings = new DisplayConfig();

	
	public TrainArrivalAdapter(Context context) {
		this.context = context;
		this.dbHelper = new SubwayRepository(context);
		this.items = new ArrayList();
		this.colorMap = dbHelper.getLineColorMap(settings.countryCode);
		this.nameMap = dbHelper.getLineNameEnMap(settings.countryCode);
		registerReceiver();
	}

	public final String normalizeLine(String lineCd) {
		if(lineCd.equals("1-1") || lineCd.equals("1-2")) {
			return "1";
		} else {
			return  lineCd;
		}
	}

	/**
	 * Any dir other than exactly "DOWN" gives "Going Up".
	 */
	public final String directionLabel(RouteDetail route) {
		return route.dir.equals("DOWN") ? "Going Down" : "Going Up";
	}
	
	public final void registerReceiver() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ARRIVE_ALARM_EN");
        filter.addAction("ACTION_LOCATION_UPDATE");
        filter.addAction("ACTION_ALARM_END");
        filter.addAction("ACTION_ARRIVE_ALARM_OFF_ROUTE");
		LocalBroadcastManager.getInstance(context).registerReceiver(alarmReceiver, filter);
	}
	
	public void setOffRoute(boolean highlight) {
		this.highlighted = highlight;
		this.notifyDataSetChanged();
	}

	/**
	 * walkIndexes is replaced because its positions belong to the previous item list.
	 */
	public void setData(ArrayList inputDataList, HashMap transMap) {

		this.items = inputDataList;
		this.transferMap = transMap;
		this.walkIndexes = new ArrayList();
		this.notifyDataSetChanged();
		
	}
	
	public void setTrainInfo(VoiceEntry ttvVo) {

		this.trainInfo = ttvVo;		
        this.notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater viewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// Each call inflates a fresh row, so every layout change below starts from the XML
		// defaults and never leaks from another row.
		view = viewInflater.inflate(LayoutRes.train_route_item, null);

		RouteDetail routeLeg = (RouteDetail)items.get(position);		
		ImageView walkIcon = (ImageView)view.findViewById(IdRes.walk_icon);
		walkIcon.setVisibility(View.GONE); 
		// station_name is looked up again at 529 as the same view, so the text set here is
		// replaced by startStationName.
		TextView td = (TextView)view.findViewById(IdRes.station_name);
		td.setOnClickListener(this);
		td.setTag(routeLeg);
		td.setText(routeLeg.startStationCode + " [" + routeLeg.startStationCode + "]");
		final TextView directionText = (TextView)view.findViewById(IdRes.direction_text);
		directionText.setOnClickListener(this);
		directionText.setTag(routeLeg);
		directionText.setVisibility(View.INVISIBLE);
		TextView walkToTransferText = (TextView)view.findViewById(IdRes.transfer_text);
		walkToTransferText.setVisibility(View.INVISIBLE);
		ImageView nodeCircle = (ImageView)view.findViewById(IdRes.node_circle);
		// mutate() gives this row its own drawable state, so setColor does not recolour the shared
		// background used by other rows.
		GradientDrawable gRound = (GradientDrawable) nodeCircle.getBackground().mutate().getCurrent();
		TextView lineName = (TextView)view.findViewById(IdRes.line_name);
		// nameMap must contain the normalised code of every leg, because a missing key makes
		// toString fail outside any catch.
		lineName.setText(nameMap.get(normalizeLine(routeLeg.lineCode)).toString() );
		TextView stationName = (TextView)view.findViewById(IdRes.station_name);
		stationName.setOnClickListener(this);
		stationName.setTag(routeLeg);
		stationName.setText(routeLeg.startStationName);
		ImageView trackLine = (ImageView)view.findViewById(IdRes.track_line);
		// lineColor stays 0, which is fully transparent, when the colour lookup fails. For
		// example, a missing key makes the unboxing cast throw and the catch paints the track with
		// 0.
		int lineColor = 0;
		try {
			lineColor = (int) colorMap.get(normalizeLine(routeLeg.lineCode));
			trackLine.setBackgroundColor(lineColor);
		} catch (NullPointerException e) {
			trackLine.setBackgroundColor(lineColor);
		} catch (Exception e) {
			trackLine.setBackgroundColor(lineColor);
		}

		/*
		 * 음영의 색은 라인 색이다.
		 */
		gRound.setColor(lineColor);
				
		// tpath/vpath 구간 처리
		if (routeLeg.pathType.equals("tpath") || routeLeg.pathType.equals("vpath")) {	
			// Transfer-type legs ("tpath" or "vpath") get a track 4 dp wide and 48 dp tall that
			// starts 30 dp down. dp values are converted to pixels for the screen density, e.g. 30
			// dp at density 2.0 is 60 px.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trackLine.getLayoutParams();
	         params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
	         params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
	         params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
	         params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
	         trackLine.setLayoutParams(params);
	
			trackLine.setBackgroundResource(DrawableIds.transfer_track);
			// The text "null" in startTime marks a final get-off: the track is hidden and the row
			// shows GET OFF with the door from downInfo.
			if (routeLeg.startTime.equals("null")) {
				trackLine.setVisibility(View.GONE);
				lineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8); 
		        lineName.setText("GET\nOFF");
				directionText.setVisibility(View.VISIBLE); 
				directionText.setText("Door " + routeLeg.downInfo);
			} else if (routeLeg.endTime.equals("null")) {
				// A "null" endTime marks a get-off before a transfer. transferMap must hold this
				// leg's line code or building the walk text fails. Position+1 is recorded so the
				// next row is drawn as a new boarding.
				RouteTransfer routeTransfer = (RouteTransfer) transferMap.get(routeLeg.lineCode);				
				directionText.setVisibility(View.VISIBLE); 
				directionText.setText("Door " + routeLeg.downInfo);
				walkToTransferText.setVisibility(View.VISIBLE);
				String walkTransferText = "Transfer " + routeTransfer.door + " ( Walk " + routeTransfer.averageTime + "min)" ;
				walkToTransferText.setText(walkTransferText);
				trackLine.setVisibility(View.VISIBLE);
				lineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8); 
		        lineName.setText("GET\nOFF");
		        // The contains check keeps walkIndexes free of duplicates when the same row is
		        // redrawn.
		        if (walkIndexes.contains(position+1)==false) {
		        	walkIndexes.add(position+1);
		        }
			} else {
				trackLine.setVisibility(View.VISIBLE); 
			}
		} else {
			
			// In a normal leg, the first row and rows after a transfer show their direction. Other
			// rows become intermediate stops: the line name is hidden, and the node becomes a
			// white circle with a 3 dp outline in the line colour, pushed 5 dp down.
			if (position == 0) {
				directionText.setVisibility(View.VISIBLE); 
				directionText.setText(directionLabel(routeLeg));
			} else {			
				directionText.setVisibility(View.VISIBLE);
				if (walkIndexes.contains(position)) {
					lineName.setVisibility(View.VISIBLE);
					directionText.setText(directionLabel(routeLeg));
				} else {
					lineName.setVisibility(View.GONE);
					trackLine.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nodeCircle.getLayoutParams();
					params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
					nodeCircle.setLayoutParams(params);
					nodeCircle.setBackgroundResource(DrawableIds.station_circle);
					GradientDrawable gRoundStation = (GradientDrawable) nodeCircle.getBackground().mutate().getCurrent();
					gRoundStation.setColor(Color.parseColor("#ffffff"));
					gRoundStation.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()) , lineColor, 0, 0);			
					stationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);							
				}
			}	
		}
				
		ImageView trainIcon = (ImageView) view.findViewById(IdRes.train_icon);		
		RelativeLayout imgArea = (RelativeLayout) view.findViewById(IdRes.train_icon_area);
		if (this.highlighted) {
			trainIcon.setBackgroundResource(DrawableIds.train_off_route);
		} else {
			trainIcon.setBackgroundResource(DrawableIds.train_on_route);
		}
		// The icon area is shown only on the row whose start station code equals
		// trainInfo.stationCode. Status 1 or 2 puts it at the top of the row, 3 or 4 moves it 30
		// dp down, and any other status leaves its position unchanged. Rows that do not match keep
		// the area's inflated visibility.
		if (this.trainInfo != null) {
			if (routeLeg.startStationCode.equals(this.trainInfo.stationCode)) {
				int currStatus = this.trainInfo.status;
				if (currStatus == 1 || currStatus == 2) { 
					imgArea.setY(0);
				} else if (currStatus == 3 || currStatus == 4) {
					int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
					imgArea.setY(offset);
				}
				imgArea.setVisibility(View.VISIBLE);
			} 
		} else {
			imgArea.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Only a NullPointerException is caught, and it is logged.
	 */
	public void unregisterReceiver() {
		try {
			LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.alarmReceiver);
		} catch (NullPointerException e) {
			CSLog.e(logTag, e.toString());
		}
	}


	@Override
	public void onClick(View view) {
		// Both clickable views carry the row's RouteDetail as their tag, set in getView. The
		// station is searched in the shared stopList by code. If none is found, nothing starts and
		// the miss is logged. The lineCd extra is the station's name at its current index.
		if (view.getId() == IdRes.station_name || view.getId() == IdRes.direction_text) {	
			String stationCode = ((RouteDetail) view.getTag()).startStationCode; 
			StationInfo station = null;
			station = StationInfo.findStation(StationInfo.getInstance().stopList, 2, stationCode); 
			if (station != null) { 
				Intent intent = AppLauncher.getInstance().createClassIntent(context, TrainInfoActivityEn.class);
				intent.putExtra("stationName",station.getSearchName());
				intent.putExtra("lineCd", station.getNames()[station.getCurrentIndex()]);
				context.startActivity(intent);
			} else {
				CSLog.e(logTag, "station data null 221");
			}
		} 
		
	}
	
}

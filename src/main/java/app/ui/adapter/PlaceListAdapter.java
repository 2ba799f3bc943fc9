/*
 * Lists places along a route as rows, each showing the place name, its description, category and
 * facility icons, the distance to the next place, and a direction icon. setPlaces supplies the
 * JSON array and must come before any drawing, since getCount reads its length. setStationCount,
 * setRotateFixed and setHideEnd choose which row is the current one and how the current and end
 * rows look. setHeading stores the device heading and redraws, so the current row's arrow turns
 * from that heading toward the next place.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorCompat;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class PlaceListAdapter extends BaseAdapter {
	public final String TAG = this.getClass().getSimpleName();
	public Context context;
	public LayoutInflater inflater;
	public JSONArray places;
	public String label = "";
	public String note = "";
	public float heading = 0;
	/**
	 * Rows from index stationCount onward draw the route line in the passed colour. Row
	 * stationCount-1 is the current row and row stationCount is the end row.
	 */
	public int stationCount = 0;
	public boolean rotateFixed = false;
		
	public PlaceListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public JSONObject getPlace(int position) throws JSONException {
		return (JSONObject)places.get(position);
	}
	
	public void setRotateFixed(boolean flag){
		this.rotateFixed = flag;
	}
	
	public void setStationCount(int i){
		this.stationCount = i;
	}
	
	@Override
	public String[] getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getCount() {
		return places.length();
	}
	
	public boolean hideEnd = false;

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		View view = inflater.inflate(LayoutRes.placeItemRow, null);
		try {
			JSONObject place = this.getPlace(i);
			// The next place supplies both the distance label and the current row's turn angle.
			// The last row has no next place, so both default to 0.
			JSONObject nextPlace = (i+1)==this.places.length() ? null : this.places.getJSONObject(i+1);
			
			TextView name = (TextView)view.findViewById(IdRes.placeName);
			TextView dist = (TextView)view.findViewById(IdRes.placeDistance);
			
			String minor = place.getString("PLACE_MINOR");
			String major = place.getString("PLACE_MAJOR");
			String desc = place.isNull("PLACE_DESC") ? "" : place.getString("PLACE_DESC");
			int distance = place.getInt("DISTANCE");
			String floor = place.getString("IS_FLOOR");
			String toilet = place.getString("IS_TOILET");
			String info = place.getString("IS_INFORMATION");
			String elevator = place.getString("IS_EL");
			String placeName = place.getString("PLACE_NAME");
			String placeCode = place.getString("PLACE_CODE");
			
			float angle = place.getInt("DEGREE");
			
			float nextAngle = 0;
			int nextDistance = 0;
			if (nextPlace != null) {
				nextAngle = nextPlace.getInt("DEGREE");
				nextDistance = nextPlace.getInt("DISTANCE");
			}
			
			name.setText(placeName);
			// Shows the gap to the following place, not this place's own DISTANCE.
			dist.setText(toMeters(nextDistance) + "m");
			
			TextView detailNameView = (TextView) view.findViewById(IdRes.placeDescription);
			detailNameView.setText(desc);
			
			ImageView categoryImage = (ImageView) view.findViewById(IdRes.placeCategoryImage);
			// Codes "01" to "08" pick a category icon; any other code leaves the layout's
			// background.
			if(placeCode.equals("01")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode01);
			}else if(placeCode.equals("02")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode02);
			}else if(placeCode.equals("03")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode03);
			}else if(placeCode.equals("04")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode04);
			}else if(placeCode.equals("05")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode05);
			}else if(placeCode.equals("06")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode06);
			}else if(placeCode.equals("07")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode07);
			}else if(placeCode.equals("08")){
				categoryImage.setBackgroundResource(DrawableIds.placeCode08);
			}
			
			
			if (floor.equals("Y")) {
				ImageView floorImage = (ImageView) view.findViewById(IdRes.floorImage);
				floorImage.setVisibility(View.VISIBLE);
				floorImage.setBackgroundResource(DrawableIds.floorIcon);
			}
			
			if (elevator.equals("Y")) {
				ImageView elevatorImage = (ImageView) view.findViewById(IdRes.elevatorImage);
				elevatorImage.setVisibility(View.VISIBLE);
				elevatorImage.setBackgroundResource(DrawableIds.elevatorIcon);
			}
			
			if (toilet.equals("Y")) {
				ImageView elevatorImage = (ImageView) view.findViewById(IdRes.toiletImage);
				elevatorImage.setVisibility(View.VISIBLE);
				elevatorImage.setBackgroundResource(DrawableIds.toiletIcon);
			}
			
			if (info.equals("Y")) {
				ImageView infoImage = (ImageView) view.findViewById(IdRes.informationImage);
				infoImage.setVisibility(View.VISIBLE);
				infoImage.setBackgroundResource(DrawableIds.informationIcon);
			}
			

			ImageView lineView = (ImageView)view.findViewById(IdRes.routeLine);

			// With stationCount 3, rows 3 onward get the passed colour. The last row hides both
			// its line and its distance.
			if(i > (this.stationCount -1 )) { 
			   lineView.setBackgroundColor(ColorCompat.getColor(context, ColorIds.routeLinePassed));
			}
			
			if (i == (places.length() - 1)) {
				lineView.setVisibility(View.GONE);
				dist.setVisibility(View.GONE);
			}
			
			ImageView directionView = (ImageView)view.findViewById(IdRes.directionImage);
			// Branch order matters. With stationCount 1, row 0 is drawn as current, not start.
			// With stationCount 0, no row is current, and row 0 is drawn as start before the end
			// check is reached.
			if((this.stationCount-1) == i){
				directionView.setBackgroundResource(DrawableIds.directionCurrent);
				if(rotateFixed){
					directionView.setRotation(0);
				}else{
					directionView.setRotation(angleDelta(nextAngle));
					name.setTypeface(name.getTypeface(), Typeface.BOLD);
				}
			}else if(i == 0){			
				directionView.setBackgroundResource(DrawableIds.directionStart);
				name.setTypeface(name.getTypeface(), Typeface.NORMAL);
			}else if(i==this.stationCount){
				if(hideEnd){
					// hideEnd hides the end icon, but the icon still gets its background set.
					directionView.setVisibility(View.GONE);
				}
				directionView.setBackgroundResource(DrawableIds.directionEnd);
				name.setTypeface(name.getTypeface(), Typeface.NORMAL);
			}else{
				// Middle rows rotate the arrow by the place's own DEGREE, not relative to the
				// heading.
				directionView.setBackgroundResource(DrawableIds.directionArrow);
				directionView.setRotation(angle);
				name.setTypeface(name.getTypeface(), Typeface.NORMAL);
			}
		} catch (NullPointerException e) {						
			CSLog.e(TAG, "data null error 293");
		} catch (JSONException e) {
			CSLog.e(TAG, "data json null error 296");
		} catch (Exception e) {
			CSLog.e(TAG, "exception error log 299");
		}
		return view;
	}
	public final strictfp int toMeters(int distance) {
		// Integer division by 100: 1250 gives 12 and 99 gives 0.
		return distance / 100;
	}

	
	// Clockwise rotation from the current heading to the given angle
	public final float angleDelta(float angle) {
		// The result lies in [0,360) when both inputs do. Heading 350 and angle 10 give 360-340 =
		// 20; heading 10 and angle 350 give 340.
		if (heading < angle) {
			return angle - heading;
		} else if (heading > angle) {		
			return 360 - (heading - angle);
		} else {
			return 0;
		}
	}
	
	/**
	 * Stores the array without notifying observers, unlike setHeading.
	 */
	public void setPlaces(JSONArray places) {
		this.places = places;
	}
	
	public void setHeading(float degree) {
		this.heading = degree;
		notifyDataSetChanged();
	}
	
	public void setHideEnd(boolean hide) {
		this.hideEnd = hide;		
	}
}

/*
 * Works out which train car or station the user is in and shows it, using a passed-in row, a
 * Bluetooth beacon scan, manual car entry or GPS. initScreen either shows a row from the intent
 * through showLocationInfo, or loads UUID filters and starts the beacon scan. beaconListener then
 * routes by beacon type: "S" rows go to showLocationInfo and loadTrainInfo, which ends in
 * addTrainLocationFragment; "K" switches to the GPS view (showMyLocation, then onLocation); "Y"
 * asks a server for a station message and its facility list. A failed scan lets the user type a
 * car number, and dataHandlerCallback feeds the result back into showLocationInfo. The fields
 * metroDatabase, locationRow, apiClient and dialog are shared between these callbacks and replaced
 * at each step.
 */
package com.fenrorex.safety_keeper.view;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.NearbyStationAdapter;
import app.adapter.SectionedTextAdapter;
import app.base.BaseActivity;
import app.beacon2.BeaconCallback;
import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;
import app.dialog.SelectionDialogFragment;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.DataUtil;
import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.location2.GpsLocationManager;
import app.location2.IntentFactory;
import app.model.ContactCenter;
import app.model.RouteCandidate;
import app.model.ServiceRecord;
import app.model.SubwayStation;
import app.model.TrainInfo;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import app.ui.CarNumberDialog;
import app.ui.MyLocationFragment;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class MyLoactionBroadcastActivity extends BaseActivity implements View.OnClickListener, GpsLocationManager.GpsCallback {

	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	public final String logTag = getClass().getSimpleName();

	public final int refreshInterval = 1000;

	
	/**
	 * Created in initScreen with this activity as callback, so fixes arrive in onLocation and
	 * onError; releaseResources stops it.
	 */
	public GpsLocationManager locationProvider = null;
	public LinearLayout locationLayout;
	public LinearLayout searchingLayout;
	public RelativeLayout mapContainer;
	public FrameLayout detailContainer;
	public RelativeLayout refreshLayout;
	public ProgressBar progressBar;
	public FrameLayout fragmentHost;
	public RelativeLayout arriveAlarmLayout;
	public TextView arriveAlarmText;
	/**
	 * Registered in loadData and unregistered in onStop.
	 */
	public LocationReceiver locationReceiver = new LocationReceiver();

	public AppUtils userSession = null;
	public MessageDialog dialog;
	public LoadingDialog loadingDialog;
	/**
	 * Stays null unless showMyLocation runs with TalkBack off; onLocation checks for null before
	 * placing the map.
	 */
	public StationMapFragment locationFragment;
	public BleScanner beaconManager = null;

	public MyLoactionBroadcastActivity() {
		super(R.layout.activity_my_location_broadcast);
	}

	/**
	 * An inner class, so it can reach the alarm banner views. Only the "action.location.receiver"
	 * action, which is the only one registered, changes the banner.
	 */
	public class LocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("action.location.receiver")){
				boolean yn = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
				if(yn){
					String msg = intent.getStringExtra("ARRIVE_MSG_KEY");
					// Even with the flag set, showArriveAlarmText hides the banner unless
					// AppState.pendingFlag is true and AppState.pendingUrl is non-null.
					showArriveAlarmText(msg);
					
				}else{
					// A false or missing ARRIVE_ALARM_YN extra hides the banner.
					arriveAlarmLayout.setVisibility(View.GONE);
				}
			}
		}
		
	}
	

	//주변역정보 변수
	public ListView stationListView;
	/**
	 * Local lookups of beacon rows by major/minor, by current station, and by line and car number.
	 */
	public SubwayDao trainRepository = null;
	public LinearLayout stationLayout;
	
	/**
	 * Binds views and builds the helpers that every later callback uses. nearbyStations is created
	 * first so that onLocation can clear it.
	 */
	@Override
	public void initScreen(Bundle savedInstanceState) {

		nearbyStations = new ArrayList<SubwayStation>();
		stationListView = (ListView)findViewById(R.id.stationListView);
		
		stationLayout = (LinearLayout)findViewById(R.id.stationLayout);
		mapContainer = (RelativeLayout)findViewById(R.id.mapLayout);
		refreshLayout = (RelativeLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnClickListener(this);

		noResultLayout = (LinearLayout)findViewById(R.id.noResultLayout);
		
		detailContainer = (FrameLayout)findViewById(R.id.detailContainer);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		fragmentHost = (FrameLayout)findViewById(R.id.fragmentHost);
		
		arriveAlarmLayout = (RelativeLayout)findViewById(R.id.arriveAlarmLayout);
		arriveAlarmText = (TextView)findViewById(R.id.arriveAlarmText);
		
		locationLayout = (LinearLayout)findViewById(R.id.locationLayout);
		searchingLayout = (LinearLayout)findViewById(R.id.searchingLayout);

		dialog = new MessageDialog(this);

		loadingDialog = new LoadingDialog(this);
		trainRepository = new SubwayDao(this);
		
		locationProvider = new GpsLocationManager(this);
		locationProvider.setCallback(this);
		
		userSession = new AppUtils(this);
		apiClient = new SubwayApi();
		
		// Set before any station lookup; showStationInfo and the "Y" beacon branch both read it
		// through getLinesForRegion.
		RouteLabels.fallbackCode = "CA";
		
		Button exitBtn = (Button)findViewById(R.id.btnClose);
		// The close button is hidden while AppState.alertInfo is set, though its listener is still
		// attached.
		if(AppState.alertInfo != null){
			exitBtn.setVisibility(View.GONE);
		}
		exitBtn.setOnClickListener(this);
		
		// Built before the branch because both paths use it, including the cancel listener's
		// stopBeaconScan.
		beaconManager = new BleScanner(this, beaconListener);
		// A row passed by the caller skips scanning entirely.
		HashMap<String, Object> row = (HashMap<String, Object>)getIntent().getSerializableExtra("locationRow");
		
		CSLog.d(logTag, "[내위치]: apdb " + row);
		
		if(row != null){
			// Only these nine keys are copied, so showLocationInfo's get("mac") returns null for
			// this path.
			LinkedHashMap map = new LinkedHashMap();
			map.put("area_cd", row.get("area_cd"));
			map.put("train_c_idx", row.get("train_c_idx"));
			map.put("major", row.get("major"));
			map.put("minor", row.get("minor"));
			map.put("line", row.get("line"));
			map.put("train_p", row.get("train_p"));
			map.put("battery", row.get("battery"));
			map.put("train_c_cnt", row.get("train_c_cnt"));
			map.put("train_c", row.get("train_c"));
			
			showLocationInfo(map);
			
		}else{
			apiClient = new SubwayApi();
			// On resultCode 200, each UUID is lowercased and its dashes are removed before it
			// becomes a scan filter, e.g. "ABCD-EF01" becomes "abcdef01".
			SubwayApi.ResultListener api = new SubwayApi.ResultListener() {
				
				@Override
				public void onSuccess(int requestCode, int resultCode, Object result) {
					JSONObject resultObject = (JSONObject)result;
					try {
						int resultCode2 = resultObject.getInt("resultCode");
						if(resultCode2 == 200){
							JSONArray uuidList = resultObject.getJSONArray("uuidList");
							for(int i=0; i<uuidList.length(); i++){
								Object obj = uuidList.get(i);
								String uuid = obj.toString().toLowerCase();
								beaconManager.addUuidFilter(uuid.replace("-", ""));
							}
						}
					} catch (JSONException e) {
						// A parse failure is only logged; control still reaches startBeaconScan
						// with whatever filters were added so far.
						CSLog.e(logTag, "yap api error :[1] "+e.toString());
					}

					// Called after the loop so the filters are in place first. onError also starts
					// the scan, so a failed filter request never blocks scanning.
					startBeaconScan();
				}
				
				@Override
				public void onError(int requestCode, String msg) {
					CSLog.e(logTag, "yap api error :[2] "+msg);
					startBeaconScan();
				}
			};
			apiClient.executeUrl("https://app.transit.example/ttota/beacon/uuid.do", null, api);

			// The progress dialog is cancelable; cancelling stops the scan and closes the
			// activity.
			loadingDialog.showProgress("현재 위치를 찾는 중 입니다.", true);
			loadingDialog.setCancelListener(new MessageDialog.CancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					stopBeaconScan();
					finish();
				}
			});
			
		}

		// Shown here; showMyLocation hides it again.
		ImageView infoButton = (ImageView)findViewById(R.id.selectButton);
		infoButton.setVisibility(View.VISIBLE);
		
		infoButton.setOnClickListener(this);
	}
	
	/**
	 * A LocalBroadcastManager receiver, so only broadcasts sent inside this process reach it.
	 */
	private void registerLocationReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.location.receiver");
		LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, filter);
	}
	private void unregisterLocationReceiver(){
		// Any exception is printed and swallowed so that onStop always reaches super.onStop.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the pending alarm using AppState.pendingUrl as the message text, then starts listening
	 * for alarm broadcasts.
	 */
	@Override
	public void loadData() {
		
		showArriveAlarmText(AppState.pendingUrl);

		registerLocationReceiver();
	}

	/**
	 * Holds the SubwayStation entries matched from AppState.nearbyStations for the latest GPS
	 * response.
	 */
	public ArrayList nearbyStations;
	public LinearLayout noResultLayout;
	/**
	 * Type 0 only logs. Type 1 places the map on the first fix and requests the nearby-station
	 * list. Type -1 shows the no-result view. The progress bar is hidden for every type.
	 */
	@Override
	public void onLocation(int type, final Location location) {
		progressBar.setVisibility(View.GONE);
		
		switch (type) {
		case 0:
			CSLog.d(logTag, "GPS OK :: " + location.getLatitude() +" , "+location.getLongitude());
			break;
		case 1:
			CSLog.d(logTag, "GPS OK_UPDATE :: " + location.getLatitude() +" , "+location.getLongitude());
			// Checking locationFragment.location limits the map placement to the first update;
			// later fixes skip it.
			if (locationFragment != null && locationFragment.location == null) {
				locationFragment.setLocation(location);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(fragmentHost.getId(), locationFragment);
				fragmentTransaction.commit();
			}
			
			try {
				
				SubwayApi.ResultListener listener = new SubwayApi.ResultListener() {
					
					@Override
					public void onSuccess(int requestCode, int resultCode, Object result) {

						JSONObject resultObject = (JSONObject)result;
						ArrayList<String> lineCodes = new ArrayList<String>();
						ArrayList<Integer> distances = new ArrayList<Integer>();

						try {

							boolean isValid = (Boolean)resultObject.get("isValid");
							if (isValid) {

								// Cleared on each response so repeated fixes do not pile up
								// entries.
								nearbyStations.clear();

								JSONArray stationVOList = resultObject.getJSONArray("stationVOList");

								if(stationVOList.length() > 0){

									for(int i=0; i<stationVOList.length(); i++){
										JSONObject obj = (JSONObject)stationVOList.get(i);

										// Three-digit codes are zero-padded: "123" becomes "0123".
										// Codes of any other length are used as is.
										String stationCode = obj.getString("stationCode").length() == 3 ? "0" + obj.getString("stationCode") : obj.getString("stationCode");
										String stationName = obj.getString("stationName");
										String lineCode = obj.getString("lineCode");
										int distance = obj.getInt("distance");

										SubwayStation station;
										// Codes with no match in AppState.nearbyStations are
										// dropped together with their line code and distance. This
										// keeps the three lists index-aligned for adapter.setData.
										station = StationUtils.findStation(AppState.nearbyStations, 2, stationCode);

										if(station != null){
											nearbyStations.add(station);
											lineCodes.add(lineCode);
											distances.add(distance);

										}

									}

									// The list is shown even if no code matched, in which case the
									// adapter is empty.
									stationLayout.setVisibility(View.VISIBLE);
									noResultLayout.setVisibility(View.GONE);
									final NearbyStationAdapter adapter;
									adapter = new NearbyStationAdapter(MyLoactionBroadcastActivity.this.getApplicationContext());
									adapter.setListener(new NearbyStationAdapter.StationClickListener() {

										@Override
										public void onStationClick(SubwayStation station, int position) {
											// The tapped row's label selects which of the
											// station's codes becomes its index; that index then
											// picks lineCd.
											station.setIndex(station.indexOfCode(adapter.getLabel(position)));

											Intent i = IntentFactory.getInstance().createIntent(MyLoactionBroadcastActivity.this.getApplicationContext(), TrainInfoActivity.class);
											i.putExtra("stationName", station.getDisplayName());
											i.putExtra("lineCd", station.getCodes()[station.getIndex()]);
											i.putExtra("index", station.getIndex());
											i.putExtra("node", station.getDescription());
											startActivity(i);	
										}
									});


									adapter.setData(nearbyStations, lineCodes, distances);
									stationListView.setAdapter(adapter);

								}else{

									noResultLayout.setVisibility(View.VISIBLE);
									stationLayout.setVisibility(View.GONE);
								}

							}else{

								noResultLayout.setVisibility(View.VISIBLE);
								stationLayout.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}


						// Updates stop after any successful response, even a failed parse, so each
						// refresh produces one list. The refresh button restarts tracking.
						locationProvider.stopUpdates();
					}

					@Override
					public void onError(int requestCode, String msg) {
						
						noResultLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						
					}
				};
				
				SubwayApi stationApi = new SubwayApi();
				stationApi.setListener(listener);
				Hashtable<String, String> params = new Hashtable<String, String>();
				// gpsX carries the latitude and gpsY the longitude.
				params.put("gpsX", String.valueOf(location.getLatitude()));
				params.put("gpsY", String.valueOf(location.getLongitude()));

				params.put("osType", "A");

				ContactCenter center = new ContactCenter();
				String userPhone = center.findCenter(ContactCenter.centerNameFifth).getPhoneNumber();
				params.put("userPhone", userPhone);

				stationApi.requestApi(0, 1120, params);

				
			}catch (Exception e) {
				e.printStackTrace();
				
				noResultLayout.setVisibility(View.VISIBLE);
				stationLayout.setVisibility(View.GONE);
			}
			
			break;
		case -1:
			noResultLayout.setVisibility(View.VISIBLE);
			stationLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}


	/**
	 * Any GPS error switches to the no-result view; the progress bar is not hidden here.
	 */
	@Override
	public void onError(int type, int error) {
		stationLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void releaseResources() {
		locationProvider.stopUpdates();
		beaconManager.stopScanAndTimers();
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btnExit:
			// Replaces the shared dialog field. Only type 10001 exits, returning result 3000;
			// other types leave the activity open.
			dialog = new MessageDialog(this);
			dialog.showActionDialog("알림", "앱을 종료하시겠습니까", "");

			dialog.setResultListener(new MessageDialog.ResultListener() {

				@Override
				public void onResult(DialogInterface dialog, int type, int btnCount, Object extra) {
					if(type == 10001){						
						setResult(3000, new Intent());
						finish();
					}
				}

			});
			break;

		case R.id.refreshLayout:
			// Restarts tracking; the next type-1 fix requests the station list again.
			locationProvider.startTracking(1000L);
			progressBar.setVisibility(View.VISIBLE);
			break;
			
		//닫기
		case R.id.btnClose:
			// Returns the same result code, 3000, as the confirmed exit.
			setResult(3000, new Intent());
			finish();	
			break;
			
		case R.id.selectButton:

			// This local variable shadows the dialog field, and the selection result is ignored.
			SelectionDialogFragment dialog = new SelectionDialogFragment();
			dialog.setSelectionListener(new SelectionDialogFragment.SilentButtonClickListener(){

				@Override
				public void onSelected(int res) {
				}
			});
			dialog.show(getSupportFragmentManager(), dialog.getTag());
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		CSLog.i(logTag, "onActivityResult [내위치] 권한 : "+requestCode +", "+resultCode);
		// Request code 1000 is the one showLocationInfo uses to open overlay settings. The
		// permission itself is checked, not resultCode.
		if (requestCode == REQUEST_OVERLAY_PERMISSION) {
		    CSLog.i(logTag, "[내위치] 권한 : " + Settings.canDrawOverlays(this) + " , "+dialog);
		    
		    if(Settings.canDrawOverlays(this)){
		    	dialog.dismissAlert();
		    }
		    
		}
	}
	
	/**
	 * Fills the header with the station name, line icons and neighbouring stations. The codes,
	 * prevStations and nextStations arrays are indexed in parallel by the station's current index.
	 */
	private void showStationInfo(SubwayStation info) {
		ImageView primaryLineImageView = (ImageView) findViewById(R.id.imagePrimaryLine);
		ImageView backupLineImageView = (ImageView) findViewById(R.id.imageBackupLine);
		TextView nextStationTextView = (TextView) findViewById(R.id.textNext);
		TextView displayNameTextView	= (TextView) findViewById(R.id.textStationName);
		TextView prevTextView	= (TextView) findViewById(R.id.textPrev);
		
		if(info != null){
			displayNameTextView.setText(info.getDisplayName());
			displayNameTextView.setSelected(true);

			// The code at the station's index selects which line's icons are drawn.
			String line = info.getCodes()[info.getIndex()];

			LineButtonFactory factory2 = new LineButtonFactory(this);
			factory2.colorLineIcons(primaryLineImageView, backupLineImageView, line, info.getName());

			if(info.getPrevStations() == null){
				prevTextView.setText("-");
			}
			else{
				
				String prevName = info.getPrevStations()[info.getIndex()].getDisplayName();
				
				prevTextView.setText(prevName);
				prevTextView.setSelected(true);
				
				CSLog.i(logTag, "다음역 : "+prevName);
			
				
				// If the previous station has alternate codes, its own prevStations are rebuilt by
				// looking each code up in the fallback region.
				SubwayStation prev = info.getPrevStations()[info.getIndex()];
				if(prev.getAlternateCodes() != null){
					SubwayStation[] altPrevStations = new SubwayStation[prev.getAlternateCodes().length];
					for(int i = 0 ; i < prev.getAlternateCodes().length; i++){
						// The placeholder is overwritten at once by the lookup result, which may
						// be null.
						altPrevStations[i] = new SubwayStation();
						altPrevStations[i] = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 1, prev.getAlternateCodes()[i]);
					}
					
					prev.setPrevStations(altPrevStations);

					// set index
					for(int i = 0; i < prev.getPaddedCodes().length ; i++){
						if(prev.getCodes()[i].equals(info.getCodes()[info.getIndex()])){
							prev.setIndex(i);
							break;
						}
					}
				}
			}

			if(info.getNextStations() == null){
				nextStationTextView.setText("-");
			}
			else{
				nextStationTextView.setText(info.getNextStations()[info.getIndex()].getDisplayName());
				nextStationTextView.setSelected(true);
			}
			
		}else {
			CSLog.e(logTag, "[역정보 없음]");
		}
	}

	private void showArriveAlarmText(String msg){
		// A null message leaves the banner as it is. Otherwise the banner shows only while both
		// AppState pending values are set, and is hidden in every other case.
		if(msg == null) return;
		
		if(AppState.pendingFlag && AppState.pendingUrl != null){
			arriveAlarmLayout.setVisibility(View.VISIBLE);
			arriveAlarmText.setText(msg);
			
		}else{
			arriveAlarmLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This is the fallback view: GPS tracking with the nearby-station list. With TalkBack on, the
	 * map fragment is skipped and mapContainer fills its parent; otherwise StationMapFragment in
	 * mode 1 is placed in fragmentHost with the first fix.
	 */
	private void showMyLocation(){
		ImageView selectButton = (ImageView)findViewById(R.id.selectButton);
		selectButton.setVisibility(View.INVISIBLE);
		setTitleText("내 위치");
		// Dismisses the searching dialog that initScreen showed.
		loadingDialog.dismiss();
		
		searchingLayout.setVisibility(View.GONE);
		locationLayout.setVisibility(View.GONE);
		fragmentHost.setVisibility(View.VISIBLE);
		
		// Tracking starts before the TalkBack check, so the spinner covers the wait in both
		// layouts.
		locationProvider.startTracking(1000L);
		progressBar.setVisibility(View.VISIBLE);

		boolean flag = AccessibilityUtil.isTalkBackEnabled(this.getApplicationContext());
		if(flag){
			fragmentHost.setVisibility(View.GONE);
			// With TalkBack on, mapContainer is stretched to fill its parent instead.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mapContainer.setLayoutParams(params);
		
		}else{

			// The map is placed with the first fix (onLocation): mode 1 reads the location when the
			// map is ready.
			locationFragment = new StationMapFragment();
			locationFragment.setMode(1);
			
		}
	}
	
	/**
	 * Asks for the overlay permission when it is missing, but does not wait for the answer. It
	 * then builds metroDatabase from the row and requests the train details.
	 */
	private void showLocationInfo(LinkedHashMap<String, String> locationObject){
		
		boolean flag = Settings.canDrawOverlays(MyLoactionBroadcastActivity.this);
		if (!flag) {
			dialog = new MessageDialog(MyLoactionBroadcastActivity.this);
			dialog.showActionDialog("다른 앱 위에 도착역 정보 표시"
					, "다른 앱 이용중에도 도착 예정인 역을 실시간으로 확인할 수 있어요. 활성화 하시려면 다른 앱 위에 표시 될 수 있도록 설정을 허용해 주세요.", "overlay");
			
			CSLog.i(logTag, "[내위치] 권한 : " + dialog);
			
			dialog.setResultListener(new MessageDialog.ResultListener() {
				
				@Override
				public void onResult(DialogInterface dialogInterface, int type, int btnCount, Object extra) {
					if(type == 10001){
						// Request code 1000 equals REQUEST_OVERLAY_PERMISSION, so onActivityResult
						// can dismiss the alert once the permission is granted.
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
		                startActivityForResult(intent, 1000);
						
					}else if(type == 20001){
						dialog = null;
					}
				}
			});
		}
		
		
		searchingLayout.setVisibility(View.GONE);
		locationLayout.setVisibility(View.VISIBLE);
		
		// A new record on each call. frontGbn -1, status 1 and direction 1 are defaults until
		// loadTrainInfo overwrites them for the matching train.
		metroDatabase = new MetroDatabaseVO();

		metroDatabase.setLine(locationObject.get("line"));
		metroDatabase.setTrainC(locationObject.get("train_c"));
		metroDatabase.setTrainP(locationObject.get("train_p"));
		metroDatabase.parseTrainIndex(locationObject.get("train_c_idx"));
		metroDatabase.parseTrainCnt(locationObject.get("train_c_cnt"));
		metroDatabase.setMac(locationObject.get("mac"));
		metroDatabase.setMajor(locationObject.get("major"));
		metroDatabase.setMinor(locationObject.get("minor"));
		metroDatabase.setBattery(locationObject.get("battery"));
		
		metroDatabase.setFrontGbn(-1);
		metroDatabase.setStatus(1);
		metroDatabase.setDirection(1);
		
		
		loadTrainInfo();//more 열차 상세 정보 
		
	}
	
	/**
	 * Kept as a field so the list's click listener can map positions back to entries.
	 */
	public SectionedTextAdapter sectionAdapter = null;
	
	/**
	 * Rows from trainRepository; only the first element is used.
	 */
	public LinkedList locationRow;
	
	/**
	 * Replaced before each request. The listeners close over their own data rather than reading
	 * this field.
	 */
	public SubwayApi apiClient = null;
	/**
	 * The facility list from the latest response; click handling indexes it through
	 * RouteCandidate.index.
	 */
	public ArrayList trainCars = null;
	
	private final static int REQUEST_OVERLAY_PERMISSION = 1000;
	
	private void startBeaconScan(){
		// The scan duration is passed in milliseconds.
		beaconManager.startScan(10100L);
	}

	private void stopBeaconScan(){
		// Also dismisses the loading dialog, so every path that ends the scan clears the progress
		// UI.
		loadingDialog.dismiss();
		beaconManager.stopScanAndTimers();
	}
	
	// Handles beacon scan results and scan failures
	public BeaconCallback beaconListener= new BeaconCallback() {
		
		@Override
		public void onBeaconResult(final BeaconScanResult beaconData) {
			if (beaconData != null) {

				MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() { 
					
					// Any type other than "S", "K" or "Y" is ignored, and the scan keeps running.
					if(beaconData.getType().equals("S")){

						// With no current station, the beacon's major/minor picks the row;
						// otherwise the row comes from the current station and the beacon's ids
						// are not used.
						if (AppState.currentStation.equals("")){
							locationRow = trainRepository.findMetroBeacon(beaconData.getMajor(), beaconData.getMinor());
						}else{
							locationRow = trainRepository.findMetroBeaconsByTrain(AppState.currentStation);
						}
						// If no row is found the scan keeps running, waiting for another beacon.
						if(locationRow != null){
							stopBeaconScan();
							LinkedHashMap<String, String> locationObject = (LinkedHashMap<String, String>)locationRow.get(0);
							// The beacon's live battery reading replaces the stored one;
							// loadTrainInfo sends it unless it is "-1" or "null".
							locationObject.put("battery", String.valueOf(beaconData.getBattery()));
							
							final String areaCd = locationObject.get("area_cd");
							
							// For a STAMP area the scan is already stopped and nothing further is
							// shown.
							if(areaCd != null && areaCd.equals("STAMP") ){
								// nothing to show for a STAMP area
								
							}else{
								
								String line = locationObject.get("line");
								// Lines "1" to "8" stay in this activity. Any other line, or a
								// null line, is handed to MyLoactionActivity with the whole row
								// list, and this activity finishes.
								if(line != null && (line.equals("1") 
										|| line.equals("2") 
										|| line.equals("3") 
										|| line.equals("4") 
										|| line.equals("5") 
										|| line.equals("6") 
										|| line.equals("7") 
										|| line.equals("8")) ){
									
									showLocationInfo(locationObject);
								}else{								
									Intent intent = IntentFactory.getInstance().createIntent(getBaseContext(), MyLoactionActivity.class);
									intent.putExtra("locationRow", locationRow);
									startActivityForResult(intent, 500);
									finish();
								}
							}
						}
					}else if(beaconData.getType().equals("K")){
						
						// Stops scanning, switches to the GPS nearby-station view, and explains
						// why with a toast.
						stopBeaconScan();
						showMyLocation();
						
						showToastOnUiThread("해당 차량은 코레일 차량으로 열차정보를 표시할 수 없습니다.");
						
						
					}else if(beaconData.getType().equals("Y")){

						try {
							
							stopBeaconScan();

							// The request body is an array with a single object. The UUID is sent
							// in upper case, although the filters use lower case.
							JSONArray obj = new JSONArray();
							JSONObject tempObj = new JSONObject();

							tempObj.put("maj", String.valueOf(beaconData.getMajor()));
							tempObj.put("min", String.valueOf(beaconData.getMinor()));
							tempObj.put("uuid", beaconData.getUuid().toUpperCase());
							tempObj.put("userId", userSession.getAndroidId());
							obj.put(tempObj);

							apiClient = new SubwayApi();

							SubwayApi.ResultListener yapListener = new SubwayApi.ResultListener() {

								@Override
								public void onSuccess(int requestCode, int resultCode, Object result) {
									try {
										JSONObject anobj = (JSONObject) result;
										int resultCode2 = anobj.getInt("code");
										// Only code 200 counts as success; any other code shows
										// that code in a toast and closes the activity.
										if(resultCode2 == 200){
											final String msg = anobj.getString("tts");
											final String stationKor = anobj.getString("stationCode");
											
											MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													searchingLayout.setVisibility(View.VISIBLE);
													locationLayout.setVisibility(View.GONE);
													TextView ttsText = (TextView)findViewById(R.id.searchingTextView);
													ttsText.setText(msg);
												}
											});
											
											// The station is looked up by name, and its adjacent
											// stations are linked in the fallback region before
											// showStationInfo reads its prev/next arrays.
											final SubwayStation station = StationUtils.findStationByName(stationKor);

											StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), station);

											MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													showStationInfo(station);
												}
											});
											
											// Inflated here and captured so that both the success
											// and error callbacks can set its title.
											final View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_location_header, null, false);
					    	    			final TextView headerTitle = (TextView)headerView.findViewById(R.id.facility_name);
					    	    			
					    					apiClient = new SubwayApi();
					    					apiClient.requestConvenienceFacilities(station, new SubwayApi.StationListener() {
												
												@Override
												public void onSuccess(final String title, ArrayList facilities) {
					    	    					
													MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {
							    						
							    						@Override
							    						public void run() {
							    							headerTitle.setText(title);
					    	    							
					    	    							trainCars = facilities;
					    	    							
					    	    							// Groups the facilities into floor sections labelled
					    	    							// by district and count. Labels keep the order in
					    	    							// which they first appear, e.g. records on (1,2),
					    	    							// (2,1), (1,2) give two sections, the first holding
					    	    							// both (1,2) records.
					    	    							ArrayList<ArrayList<ServiceRecord>> dataCarSets = new ArrayList<ArrayList<ServiceRecord>>();
					    	    							ArrayList<String> categoryName = new ArrayList<String>();

					    	    							for(int i = 0; i < trainCars.size(); i++){
					    	    								
					    	    								ServiceRecord info = (ServiceRecord)trainCars.get(i);
					    	    								String text = (info.getDistrict().equals("1") ? "지상" :"지하")+info.getCount()+"층";
					    	    								boolean newCategory = true;

					    	    								// A label already present means the record's group
					    	    								// was collected when that label was first seen.
					    	    								for(int j = 0; j < categoryName.size(); j++){
					    	    									if(text.equals(categoryName.get(j)) ){
					    	    										newCategory = false;
					    	    									}
					    	    								}

					    	    								if(newCategory){
					    	    									categoryName.add(text);
					    	    									ArrayList<ServiceRecord> dataCar = new ArrayList<ServiceRecord>();
					    	    									for(int k = 0; k < trainCars.size(); k++){
					    	    										ServiceRecord item = (ServiceRecord)trainCars.get(k);
					    	    										if(info.getDistrict().equals(item.getDistrict()) && info.getCount() == item.getCount()){
					    	    											dataCar.add(item);
					    	    										}
					    	    									}

					    	    									dataCarSets.add(dataCar);
					    	    								}
					    	    							}
					    	    							
				    	    								sectionAdapter = new SectionedTextAdapter(getApplicationContext(), android.R.layout.simple_list_item_1);
				    	    								sectionAdapter.setSections(dataCarSets, categoryName);
				    	    								
				    	    								PinnedSectionListView listView = (PinnedSectionListView) findViewById(R.id.list);
				    	    								// The header is added before setAdapter and shifts
				    	    								// item positions by one.
				    	    								listView.addHeaderView(headerView);
				    	    								
				    	    								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				    	    									@Override
				    	    									public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
				    	    										// Removes the header offset; a tap on the header
				    	    										// gives a negative position and is ignored.
				    	    										int position = index - ((ListView)parent).getHeaderViewsCount();
				    	    										if(position < 0) return;
				    	    										Intent i = IntentFactory.getInstance().createIntent(getApplicationContext(), ScaleImageActivity.class);
				    	    										// Section items are RouteCandidate entries whose
				    	    										// index points back into trainCars.
				    	    										RouteCandidate entry = (RouteCandidate)sectionAdapter.getItem(position);
				    	    										ServiceRecord e = (ServiceRecord)trainCars.get(entry.index);
				    	    										i.putExtra("url", e.getStation());
				    	    										i.putExtra("stationName", station.getDisplayName());
				    	    										startActivity(i);
				    	    									}
				    	    								});


				    	    								listView.setAdapter(sectionAdapter);
							    							
							    						}
							    					});
					    	    					
												}
												
												@Override
												public void onError(final String message) {
													
													MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {
							    						
							    						@Override
							    						public void run() {
							    							headerTitle.setText(message);
							    						}
							    					});
												}
												
											});
					    	    			
										}else{
											MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													showToastOnUiThread("역사내 위치 조회를 실패하였습니다.["+resultCode2+"]");
						    	    				finish();
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A parse failure shows a generic error and closes the
										// activity.
										showToastOnUiThread("역사내 위치 조회를 실패하였습니다.[ERROR - 12]");
			    	    				finish();
									}
								}
								
								@Override
								public void onError(int requestCode, String msg) {

									MyLoactionBroadcastActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
	    	    				
											showToastOnUiThread("역사내 위치 조회를 실패하였습니다.[ERROR]");
											finish();
										}
									});
								}
							};

							apiClient.executeUrl("https://app.transit.example/ttota/beacon/tts.do", obj, yapListener);

						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				} // end run()

			});
			} // end if (beaconData != null)
		}

		@Override
		public void onStatus(int errorCode, String msg) {
			new StringBuilder().append("onBleNotScanResult: ").append(errorCode).append(" , ").append(msg);
			
			dialog = new MessageDialog(MyLoactionBroadcastActivity.this);
			dialog.showActionDialog("내 위치를 확인해 주세요.",	"내 위치를 직접 입력하시겠습니까?", "announcement_check_my_location");
			
			CSLog.i(logTag, "[내위치] 권한 : " + dialog);
			dialog.setResultListener(new MessageDialog.ResultListener() {
				
				
				@Override
				public void onResult(DialogInterface dialogInterface, int type, int btnCount, Object extra) {
					switch(type){
					case 10001:
						dialog.dismiss();
						
						dialog = null;
						
						// CarNumberDialog reports its result through this handler to
						// dataHandlerCallback.
						dataHandler = new Handler(dataHandlerCallback);
						CarNumberDialog carDialog = new CarNumberDialog(MyLoactionBroadcastActivity.this, dataHandler, "announcement_check_my_location");
						carDialog.setCancelable(false);
				        carDialog.setCanceledOnTouchOutside(false);
				        carDialog.show();
						
						
						break;
						
					case 20001:

						dialog.dismiss();
						
						dialog = null;
						
						showMyLocation();
						
						break;
					}
					
				}
			});
			
		}
	};
	
	/**
	 * The current train record: built in showLocationInfo, refined by loadTrainInfo, then handed
	 * to MyLocationFragment.
	 */
	public MetroDatabaseVO metroDatabase;

	/**
	 * Sets the listener before the null check. A null record only shows a toast and sends no
	 * request.
	 */
	private void loadTrainInfo(){
	
		apiClient = new SubwayApi();
		apiClient.setListener(new SubwayApi.ResultListener() {
			
			@Override
			public void onSuccess(int requestCode, int resultCode, Object result) {

				JSONObject obj;
				try {
					obj = (JSONObject)result;
					
					if(!obj.isNull("ttcVOList")){
						
						JSONArray infoList = obj.getJSONArray("ttcVOList");
						for(int i = 0; i < infoList.length(); i++){
							JSONObject jobj = (JSONObject)infoList.get(i);
							
							TrainInfo train = new TrainInfo();
							// An entry matches when its trainP equals the local trainP formatted
							// with the "0000" pattern. The first match wins and ends the loop.
							if(jobj.getString("trainP").equals(StationUtils.formatNumber("0000", metroDatabase.getTrainP()))				
									){
								
								metroDatabase.setLine(jobj.getString("line"));
								metroDatabase.setTrainY(jobj.getString("trainY"));
								metroDatabase.setTrainP(jobj.getString("trainP"));
								metroDatabase.setFrontGbn(Integer.parseInt(jobj.getString("frontGbn")));
								metroDatabase.setStartStnCd(jobj.getString("startStnCd"));
								metroDatabase.setStartStnNm(jobj.getString("startStnNm"));
								metroDatabase.setEndStnCd(jobj.getString("endStnCd"));
								metroDatabase.setEndStnNm(jobj.getString("endStnNm"));

								metroDatabase.setStatus(Integer.parseInt(jobj.getString("sts")));
								metroDatabase.setDirection(Integer.parseInt(jobj.getString("dir")));
								
								metroDatabase.setConfusion(jobj.isNull("confusion") ? null : jobj.getString("confusion"));
								metroDatabase.setConfusions(jobj.isNull("confusions") ? null : jobj.getJSONArray("confusions"));
								
								// Only a matching entry adds the fragment. With no match, or a
								// null list, only the loading dialog is dismissed.
								addTrainLocationFragment(null, metroDatabase);//열차조회 정보 fragment 할당
								
								break;
							}
						}
					}else{
						String errCode = (String)obj.get("invalidMsg");
						CSLog.e(logTag, " ttcVOList > "+errCode);
					}
					
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					
					// The exception text is passed as the code, so addTrainLocationFragment shows
					// it and finishes.
					addTrainLocationFragment(e.toString(), metroDatabase);
					
					loadingDialog.dismiss();
				}
				
			}
			
			@Override
			public void onError(int requestCode, String msg) {
				loadingDialog.dismiss();
				
				addTrainLocationFragment(msg, metroDatabase);
				
			}
		});

		if(metroDatabase == null){
			showToastOnUiThread("일시적으로 오류가 발생했습니다. 다시 시도해주세요.");
			
		}else{
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("trainC", metroDatabase.getTrainC());
			// "77" is sent unless a real battery value, one that is not null, "-1" or "null", is
			// available.
			params.put("battery", "77");
			
			if( metroDatabase.getBattery() != null && !metroDatabase.getBattery().equals("-1") && !metroDatabase.getBattery().equals("null")){
				params.put("battery", metroDatabase.getBattery());
			}

			// DataUtil.isMidRangeCode on the line chooses the first argument, 1 or 0, of the same
			// 11100 request.
			if(DataUtil.isMidRangeCode(metroDatabase.getLine())){
				apiClient.requestApi(1, 11100, params); 
			}else{
				apiClient.requestApi(0, 11100, params); 
			}
		}
		
	}

	
	@Override
	public void onStop() {
		// Unregisters before super.onStop; loadData registers the receiver again.
		unregisterLocationReceiver();
		super.onStop();
	}
	
	public Handler dataHandler = null;
	/**
	 * "isClose" = "YES" means the dialog was closed, so the GPS view is shown. Otherwise the
	 * entered line and car number select a row whose nine keys are copied into showLocationInfo.
	 * No matching row does nothing.
	 */
	Handler.Callback dataHandlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle data = msg.getData();
			
			String isClose = data.getString("isClose");
			if(isClose != null && isClose.equals("YES")){
				showMyLocation();
				return true;
			}
			
			String trainLine = data.getString("trainLine");
			String carNumber = data.getString("carNumber");
			
			//확인 후 실제 데이터베이스에 조회하여 데이터를 맞춘다.
			locationRow = trainRepository.findMetroBeaconsByTrainLine(trainLine, carNumber);
			
			if(locationRow != null){
				LinkedHashMap row = (LinkedHashMap)locationRow.get(0);
				
				LinkedHashMap locationObject = new LinkedHashMap();
				locationObject.put("area_cd", row.get("area_cd"));
				locationObject.put("train_c_idx", row.get("train_c_idx"));
				locationObject.put("major", row.get("major"));
				locationObject.put("minor", row.get("minor"));
				locationObject.put("line", row.get("line"));
				locationObject.put("train_p", row.get("train_p"));
				locationObject.put("battery", row.get("battery"));
				locationObject.put("train_c_cnt", row.get("train_c_cnt"));
				locationObject.put("train_c", row.get("train_c"));

				Intent intent = new Intent(getBaseContext(), MyLoactionBroadcastActivity.class);
				intent.putExtra("locationRow", locationObject);
				
				showLocationInfo(locationObject);
			}
			return true;
		}
	};

	/**
	 * A non-null code is an error message: it is shown as a toast and the activity finishes. A
	 * null code places MyLocationFragment in detailContainer with a back-stack entry. Either way
	 * the beacon scan is stopped first.
	 */
	public final void addTrainLocationFragment(String code, MetroDatabaseVO metroDatabase){
		
		stopBeaconScan();
		
		if(code != null){
			Log.e(logTag, "addMyTrainLocation: "+code);
			showToastOnUiThread(code);
			finish();
			
		}else{
			
			try {
				new StringBuilder().append("addMyTrainLocation: >>>>>>>>>>>>>> ").append(metroDatabase.toString());
				
				MyLocationFragment myLocationFragment = new MyLocationFragment();
				myLocationFragment.setTrainInfo(metroDatabase);
				// Always null in this branch.
				myLocationFragment.setTrainCode(code);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(detailContainer.getId(), myLocationFragment);
				fragmentTransaction.addToBackStack(null);
				// Allowing state loss lets this run from a network callback even after the
				// activity's state has been saved.
				fragmentTransaction.commitAllowingStateLoss();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
}

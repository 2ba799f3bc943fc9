/*
 * Runs indoor station guidance. It builds route query parameters from the launching intent and
 * fetches a route from a JSON web service. It then follows the user along that route by matching
 * scanned beacon minors against the route steps. requestParams is shared state: initViews seeds
 * it, the stairs and elevator buttons change its option, and beacon callbacks set its from* keys
 * before each requestRoute. routeLoaded switches the beacon callback from finding the start point
 * to tracking progress. A seven-second timer shows a not-found dialog that closes the screen,
 * unless a successful route response or release cancels it first.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.train.model.StationInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.SharedPrefUtil;
import app.helper.VoiceHelper;

import app.beacon2.BleScanner;
import app.beacon2.BeaconScanResult;
import app.beacon2.BeaconCallback;
import app.location.OrientationSensor;
import app.ui.adapter.PlaceListAdapter;
import app.route.RouteApiClient;
import app.download.HashtableKeys;
import compat.ColorCompat;

import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.fenrorex.safety_keeper.en.component.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class InnerRouteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag for every CSLog call here, taken from the runtime simple class name.
	 */
	public final String logTag = getClass().getSimpleName();

	public BleScanner beaconScanner;
	public LoadingDialog loadingDialog2;

	/**
	 * False until a successful route response arrives; the beacon callback uses it to choose
	 * between locating the start point and tracking progress along the route.
	 */
	public boolean routeLoaded = false;
	public TextView statusText;
	public ProgressBar routeProgress;
	public ImageView positionMarker;
	public LinearLayout routePanel, facilityPanel, facilityLayout01, facilityLayout02, facilityLayout03, facilityLayout04,
			facilityLayout05, facilityLayout06;

	public int retryCount = 0;
	/**
	 * TOTAL_DIST divided by 100 through convertStepsFromDistance, shown with an "m" suffix.
	 */
	public int totalDistance = 0;
	/**
	 * Last known beacon position as decimal strings; both stay null until the intent or a beacon
	 * supplies them, and onClick refuses facility navigation while curMinor is null.
	 */
	public String curMajor, curMinor;
	public boolean isTurnOn = false;
	public String language = "";

	public PlaceListAdapter routeAdapter;
	public ListView routeList;
	public ArrayList routeMinors; // 경로 데이터에서 minor만 추출해서 저장
	/**
	 * Held in reverse of the server's ROUTE order, so index 0 is the step that updateProgress
	 * treats as arrival.
	 */
	public ArrayList routeSteps; // 경로 데이터(json object) 저장
	/**
	 * Once a step matches, it and every later index are added, so progress only moves toward index
	 * 0 and an already passed beacon no longer updates anything.
	 */
	public ArrayList visitedMinors; // 거쳐간 minor 데이터만 추출해서 저장

	public MediaPlayer alarmPlayer;

	public VoiceHelper clipboard;
	public StationInfo station;

	public Handler handler;
	/**
	 * Query parameters reused by every requestRoute call; changing one key such as option or
	 * fromMinor keeps the destination and all other earlier keys.
	 */
	public Hashtable requestParams;
	public OrientationSensor stepCounter;

	/**
	 * 현재 위치를 찾지 못할경우 중지 처리
	 */
	public Runnable findMyLocation = new Runnable() {

		@Override
		public void run() {

			// Runs seven seconds after initViews unless a successful route response or release
			// removes it first; scanning stops so no later beacon starts a route request behind
			// the dialog.
			beaconScanner.stopScanAndTimers();
			loadingDialog2.hideLoading();

			try {

				// If the activity's window is already gone, the dialog throws BadTokenException,
				// which is only logged, and the screen is not closed.
				selectionDialog.showMessageDialog("Your current location could not be found.");
				selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {

					@Override
					public void onResult(DialogInterface dialog, int resultCode, Object result) {

						// Dismissing the not-found dialog closes this screen.
						finish();
					}
				});
			} catch (WindowManager.BadTokenException e) {

				CSLog.e(logTag, e.toString());
			}
		}
	};

	public InnerRouteActivity() {
		// Hands the layout resource to BaseActivity.
		super(app.resources.LayoutRes.activity_inner_route);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		clipboard = new VoiceHelper(getApplicationContext());

		// The handler binds to the thread running initViews, and findMyLocation is posted to it.
		handler = new Handler();
		requestParams = new Hashtable();
		loadingDialog2 = new LoadingDialog(this);

		// Heading updates go to stepListener; the sensor starts in afterResume and stops on pause,
		// on arrival, in release and when a facility route is launched.
		stepCounter = new OrientationSensor(this);
		stepCounter.setListener(stepListener);

		routeAdapter = new PlaceListAdapter(getApplicationContext());
		routeMinors = new ArrayList();
		routeSteps = new ArrayList();
		visitedMinors = new ArrayList();

		routeProgress = (ProgressBar) findViewById(app.resources.IdRes.route_progress);
		positionMarker = (ImageView) findViewById(app.resources.IdRes.position_marker);

		routeList = (ListView) findViewById(app.resources.IdRes.route_list);
		statusText = (TextView) findViewById(app.resources.IdRes.status_text);

		routePanel = (LinearLayout) findViewById(app.resources.IdRes.route_panel);
		routePanel.setVisibility(View.GONE);

		facilityPanel = (LinearLayout) findViewById(app.resources.IdRes.facility_panel);
		facilityPanel.setVisibility(View.GONE);

		// All six facility rows start hidden but clickable; requestRoute reveals only those whose
		// FACI_CODE appears in the response.
		facilityLayout01 = (LinearLayout) findViewById(app.resources.IdRes.facility_layout_01);
		facilityLayout01.setVisibility(View.GONE);
		facilityLayout01.setOnClickListener(this);

		facilityLayout02 = (LinearLayout) findViewById(app.resources.IdRes.facility_layout_02);
		facilityLayout02.setVisibility(View.GONE);
		facilityLayout02.setOnClickListener(this);

		facilityLayout03 = (LinearLayout) findViewById(app.resources.IdRes.facility_layout_03);
		facilityLayout03.setVisibility(View.GONE);
		facilityLayout03.setOnClickListener(this);

		facilityLayout04 = (LinearLayout) findViewById(app.resources.IdRes.facility_layout_04);
		facilityLayout04.setVisibility(View.GONE);
		facilityLayout04.setOnClickListener(this);

		facilityLayout05 = (LinearLayout) findViewById(app.resources.IdRes.facility_layout_05);
		facilityLayout05.setVisibility(View.GONE);
		facilityLayout05.setOnClickListener(this);

		facilityLayout06 = (LinearLayout) findViewById(app.resources.IdRes.facility_layout_06);
		facilityLayout06.setVisibility(View.GONE);
		facilityLayout06.setOnClickListener(this);

		// 실내길찾기에 대한 데이터 획득
		final String stCode = getIntent().getStringExtra("stationCode"); // 역 코드

		// May give null, in which case the title is left unset.
		station = StationInfo.findStation(StationInfo.getInstance().stopList, 2, stCode);

		// Only the value "kr" switches labels to Korean and adds lang=KO; any other value sends no
		// lang key.
		language = SharedPrefUtil.getString3("STR_LANGUAGE_EN");
		
		if(language.equals("kr")) {
			requestParams.put("lang", "KO");
		}


		// When the caller passes a position, as onClick does, the start point is fixed and no
		// initial scan is needed.
		if (getIntent().getStringExtra("curMinor") != null) {

			// 현재 위치가 전달된 경우 출발지로 세팅
			requestParams.put("fromUUID", getIntent().getStringExtra("uuid"));
			curMajor = getIntent().getStringExtra("curMajor");
			curMinor = getIntent().getStringExtra("curMinor");
			requestParams.put("fromMajor", curMajor);
			requestParams.put("fromMinor", curMinor);
		}

		try {

			// 전달받은 목적지 데이터 세팅
			JSONObject result = new JSONObject(getIntent().getStringExtra("exitInfo"));

			CSLog.i(logTag, "result route :" + result);

			requestParams.put("stCode", stCode);
			requestParams.put("toPlaceType", result.getString("PLACE_TYPE"));

			if (!result.isNull("LINE_CODE")) {

				requestParams.put("toLineCode", result.getString("LINE_CODE"));
			}

			if (!result.isNull("PL_CODE")) {

				requestParams.put("toPLCode", result.getString("PL_CODE"));
			}

			if (!result.isNull("EXIT")) {

				requestParams.put("toExit", result.getString("EXIT"));
			}

			if (!result.isNull("FACI_CODE")) {

				requestParams.put("toFaciCode", result.getString("FACI_CODE"));
			}

			// 기본 경로 옵션은 계단(FL)
			requestParams.put("option", "FL");

			CSLog.d(logTag, "appCreate: 실내길찾기 --------" + stCode + " , " + result);

			if (station != null) {
				if(language.equals("kr")) {
					setTitleText(station.getSearchName());
					
				}else {
					setTitleText(station.getPlatform());
				}
			}
			
			TextView toilet = (TextView)findViewById(app.resources.IdRes.toilet_label);
			TextView distance = (TextView)findViewById(app.resources.IdRes.distance_label);
			TextView facilityEn = (TextView)findViewById(app.resources.IdRes.facility_label);
			TextView going = (TextView)findViewById(app.resources.IdRes.start_label);
			Button stairs = (Button) findViewById(app.resources.IdRes.stairs_button);
			Button elevator = (Button) findViewById(app.resources.IdRes.elevator_button);
			
			if(language.equals("kr")) {
				facilityEn.setText("주변 편의시설");
				distance.setText("최단거리");
				going.setText("시작");
				elevator.setText("엘리베이터 사용");
				stairs.setText("계단 사용");
				toilet.setText("화장실");
			}
			
			
			// Both buttons re-request with the same parameters except option, so the start point
			// and destination stay as they were.
			elevator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadingDialog2.showLoadingWithMessage("loading ....");
					elevator.setBackgroundResource(app.resources.DrawableIds.btn_selected);
					elevator.setTextColor(ColorCompat.getColor(getApplicationContext(), app.resources.ColorIds.text_selected));
					stairs.setBackgroundResource(app.resources.DrawableIds.btn_normal);
					stairs.setTextColor(ColorCompat.getColor(getApplicationContext(), app.resources.ColorIds.text_normal));
					requestParams.put("option", "EL");
					requestRoute(requestParams);
				}
			});

			stairs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadingDialog2.showLoadingWithMessage("loading....");
					stairs.setBackgroundResource(app.resources.DrawableIds.btn_selected);
					stairs.setTextColor(ColorCompat.getColor(getApplicationContext(), app.resources.ColorIds.text_selected));
					elevator.setBackgroundResource(app.resources.DrawableIds.btn_normal);
					elevator.setTextColor(ColorCompat.getColor(getApplicationContext(), app.resources.ColorIds.text_normal));
					requestParams.put("option", "FL");
					requestRoute(requestParams);
				}
			});

			// 측정의 초기화작업
			beaconScanner = new BleScanner(getApplicationContext(), beaconListener);
			// Limits the scanner to results with this one UUID.
			beaconScanner.addUuidFilter("8fef2e11d1402ed12eb14138edcabe0a");

			// 현재 위치(curMinor)가 없을 경우 먼저 위치를 찾음
			if (getIntent().getStringExtra("curMinor") == null) {

				loadingDialog2.showLoadingWithMessage("looking for my location....");

				// Without a start point, the first type "Y" beacon found becomes it, in the
				// not-loaded branch of beaconListener.
				beaconScanner.startScan(0);
			} else {

				// 현재 위치가 있을 경우에는 경로를 요청
				requestRoute(requestParams);
			}
		} catch (JSONException e) {

			// Failures here are only logged; the timeout posted below is still scheduled.
			CSLog.e(logTag, "json parse error [inner 241]");
		} catch (Exception e) {

			CSLog.e(logTag, "error [inner 245]");
		}

		// Posted on every path, including the direct request, and removed only by a successful
		// route response or by release.
		handler.postDelayed(findMyLocation, 1000 * 7);
	}

	/**
	 * 방향 센서 값 처리
	 */
	public OrientationSensor.HeadingListener stepListener = new OrientationSensor.HeadingListener() {

		@Override
		public void onHeading(float azimuth) {

			// 센서 값에 따른 나침반 회전 처리
			statusText.setVisibility(View.GONE);
			// The first heading reading hides statusText; each reading passes the azimuth to the
			// adapter.
			routeAdapter.setHeading(azimuth);
		}
	};

	public BeaconCallback beaconListener = new BeaconCallback() {

		@Override
		public void onBeaconResult(final BeaconScanResult beacon) {

			if (beacon == null) {
				return;
			}

			// Only results of type "Y" are handled; all others are ignored.
			if (beacon.getType().equals("Y")) {

				if (routeLoaded) {

					// 경로 안내 중 비콘 검색
					routeAdapter.setRotateFixed(false);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							((TextView) findViewById(app.resources.IdRes.location_guide_text)).setVisibility(View.GONE);
						}
					});

					// Updated on every in-route beacon so that a facility tap starts from the
					// latest position.
					curMajor = String.valueOf(beacon.getMajor());
					curMinor = String.valueOf(beacon.getMinor());

					// Matching uses string equality between PLACE_MINOR and the decimal text of
					// the beacon minor; the major is not compared.
					if (!routeMinors.contains(curMinor)) {

						// 현재 경로에 없는 비콘일 경우 경로 재요청
						isTurnOn = true;

						// Only fromMinor changes; fromUUID and fromMajor keep their earlier
						// values. Scanning stays stopped until a successful response restarts it.
						requestParams.put("fromMinor", curMinor);

						beaconScanner.stopScanAndTimers();
						requestRoute(requestParams);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								showToast("research");
								// Cleared so that every step of the replacement route can match
								// again.
								visitedMinors.clear();
							}
						});
					} else {

						isTurnOn = false;
						retryCount++;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 비콘이 경로의 몇번째 지점에서 잡혔는지 확인하고
								// 이미 거쳐간 지점일 경우 진행 상태를 갱신하지 않음
								try {

									// Running sum of DISTANCE/100 over steps 0 to i, including the
									// matched step, shown as the remaining distance. Example:
									// DISTANCE 300, 500 and 200 for steps 0, 1 and 2 with a match
									// at step 2 gives 3+5+2 = 10, shown as "10m"; a match at step
									// 0 shows "0m".
									int previousDistance = 0;

									for (int i = 0; i < routeSteps.size(); i++) {

										JSONObject step = (JSONObject) routeSteps.get(i);

										String minor = step.getString("PLACE_MINOR");
										String name = step.getString("PLACE_NAME");
										int distance = step.getInt("DISTANCE");
										String searchMinor = String.valueOf(beacon.getMinor());

										previousDistance += convertStepsFromDistance(distance);

										// searchMinor is the same on every pass, so a beacon
										// already marked visited updates nothing in this loop.
										if (!visitedMinors.contains(searchMinor)) {

											if (minor.equals(searchMinor)) {

												int restDistance = 0;

												if (i == 0) {

													restDistance = 0;
												} else {

													restDistance = previousDistance;
												}

												((TextView) findViewById(app.resources.IdRes.remaining_distance_text)).setText(restDistance + "m");

												updateProgress(i, name);

												// 현재 지점부터 남은 경로를 거쳐간 경로로 저장
												for (int j = i; j < routeSteps.size(); j++) {

													JSONObject completeStep = (JSONObject) routeSteps.get(j);
													String completeMinor = completeStep.getString("PLACE_MINOR");

													if (!visitedMinors.contains(completeMinor)) {

														visitedMinors.add(completeMinor);
													}
												}

												break;
											}
										}
									}
								} catch (JSONException e) {

									CSLog.e(logTag, "json data 514 " + e.toString());
								} catch (NullPointerException e) {

									CSLog.e(logTag, "null data 517 " + e.toString());
								}
							}
						});
					}
				} else {

					// 최초 비콘 스캔시 위치 확인
					beaconScanner.stopScanAndTimers();
					// On the first sighting scanning stops, and the beacon's UUID (upper-cased),
					// major and minor become the start point; scanning restarts only after a
					// successful response.
					String major = String.valueOf(beacon.getMajor());
					String minor = String.valueOf(beacon.getMinor());
					String uuid = beacon.getUuid().toUpperCase();

					requestParams.put("fromUUID", uuid);
					requestParams.put("fromMajor", major);
					requestParams.put("fromMinor", minor);
					curMajor = major;
					curMinor = minor;

					// 여기서 측위 정보를 가지고 실내 경로 요청
					requestRoute(requestParams);
				}
			}
		}

		@Override
		public void onStatus(int arg0, String arg1) {
			// Scanner status is only logged.
			CSLog.e(logTag, "==> " + arg0 + " , " + arg1);
		}
	};

	/**
	 * 실내길찾기에 대한 경로정보 요청
	 * 
	 * @param params 실내길찾기에 대한  경로정보 위한 파라메터 
	 */
	public final void requestRoute(final Hashtable params) {

		CSLog.i(logTag, "route req data : " + params);

		// Each key and value is URL-encoded as UTF-8 and joined as key=value&, leaving a trailing
		// &; key order follows the set's iteration, and every value is cast to String. Example:
		// option=FL and stCode=A1 may give "option=FL&stCode=A1&".
		String param = "";

		for (String currentKey : (Set<String>) HashtableKeys.synchronizedKeySet(params)) {

			param += encodeQueryValue(currentKey) + "=" + encodeQueryValue((String) params.get(currentKey)) + "&";
		}

		String destinationUrl = "http://www.transit-service.example/yeyak/JsonData_route_search.jsp?" + param;

		CSLog.i(logTag, "route req url : " + destinationUrl);

		// onResult handles a server reply and onError a transport failure.
		new RouteApiClient().requestUrl(destinationUrl, new RouteApiClient.ResultListener() {

			@Override
			public void onResult(int id, int cmd, Object result) {

				JSONObject data = (JSONObject) result;

				try {

					JSONObject resultInfo = data.getJSONObject("RESULT");

					// Only "INFO-000" counts as a route; any other code shows RESULT.MESSAGE as a
					// toast and closes the screen.
					String responseCode = resultInfo.getString("CODE");

					// 정상적으로 경로데이터가 넘어왔을경우
					if (responseCode.equals("INFO-000")) {

						// 재측위 처리를 위해 handler timer 해제
						handler.removeCallbacks(findMyLocation);

						// 총거리 / 경사구간 타입 / 데이터 / 경로 데이터
						JSONArray facilityData = null;

						// COMMON is optional and a missing COUNT_EL or COUNT_FL counts as 0. When
						// COMMON is present, FLOOR_TYPE, TO_NAME, GATE_TOILET and TOTAL_DIST must
						// also be present, or a JSONException leads to the error dialog.
						if (!data.isNull("COMMON")) {

							JSONObject common = data.getJSONObject("COMMON");

							int countEl = 0; // 엘리베이터 사용 횟수
							if (!common.isNull("COUNT_EL")) {

								countEl = common.getInt("COUNT_EL");
							}
							int countFl = 0; // 계단 사용 횟수
							if (!common.isNull("COUNT_FL")) {

								countFl = common.getInt("COUNT_FL");
							}
							String floorType = common.getString("FLOOR_TYPE"); // 목적지가 내려감 인지 올라감인지 있는 방향 정보
							String toLocationName = common.getString("TO_NAME"); // 종착지 아이템 이름
							String gateToilet = common.getString("GATE_TOILET"); // 화장실의 내외부 위치 정보 ('Y' 안쪽, 'N' 바깥쪽)
							// Example: TOTAL_DIST 1250 becomes 12 and is shown as "12m".
							totalDistance = convertStepsFromDistance(common.getInt("TOTAL_DIST"));

							((TextView) findViewById(app.resources.IdRes.destination_name_text)).setText(toLocationName);

							((TextView) findViewById(app.resources.IdRes.remaining_distance_text)).setText(totalDistance + "m");

							// 언어에 따른 화장실 위치 표시
							if (language.equals("kr")) {
								
								// Y and N are translated; any other value is shown unchanged.
								if (gateToilet.equals("Y")) {
									gateToilet = "안쪽";
								} else if (gateToilet.equals("N")) {
									gateToilet = "바깥쪽";
								} 
								
							}else {
								
								if (gateToilet.equals("Y")) {
									gateToilet = "inside";
								} else if (gateToilet.equals("N")) {
									gateToilet = "outside";
								} 
							}

							

							((TextView) findViewById(app.resources.IdRes.toilet_location_text)).setText(gateToilet);
							
							
							// DN, UP and MV are translated; any other code is shown unchanged.
							if (language.equals("kr")) {
								if (floorType.equals("DN")) {
									floorType = "내려감";
								} else if (floorType.equals("UP")) {
									floorType = "올라감";
								} else if (floorType.equals("MV")) {
									floorType = "이동";
								}
							}else {
								
								if (floorType.equals("DN")) {
									floorType = "down";
								} else if (floorType.equals("UP")) {
									floorType = "up";
								} else if (floorType.equals("MV")) {
									floorType = "move";
								}
							}
							

							// The text follows the option that produced this response, read back
							// from params. Example in English: option FL, countFl 2 and floorType
							// "down" give "Stairs down 2 times".
							if (((String)params.get("option")).equals("FL")) {
								
								if (language.equals("kr")) {
									((TextView) findViewById(app.resources.IdRes.floor_move_text)).setText("계단" + " " + countFl + "번" + " " + floorType);
									
								}else {
									((TextView) findViewById(app.resources.IdRes.floor_move_text)).setText("Stairs" + " " + floorType + " " + countFl + " times");
									
								}
								((ImageView) findViewById(app.resources.IdRes.route_option_icon)).setBackgroundResource(app.resources.DrawableIds.ic_stairs);
								
							} else if (((String)params.get("option")).equals("EL")) {
								if (language.equals("kr")) {
									((TextView) findViewById(app.resources.IdRes.floor_move_text)).setText("엘리베이터" + " " + countEl + "번" + " " + floorType);
								}else {
									((TextView) findViewById(app.resources.IdRes.floor_move_text)).setText("Elevator" + " " + floorType + " " + countEl + " times");
								}
								((ImageView) findViewById(app.resources.IdRes.route_option_icon)).setBackgroundResource(app.resources.DrawableIds.ic_elevator);
							}
						}

						if (!data.isNull("ROUTE")) {

							// 이전 경로 초기화
							routeMinors.clear();
							routeSteps.clear();

							JSONArray newParams = new JSONArray();

							JSONArray routeData = data.getJSONArray("ROUTE");

							// 현재 위치에서 목적지까지 순서대로 보여져야 해서 JSONArray 재생성
							for (int i = routeData.length() - 1; i >= 0; i--) {

								// Iterates from the last element, so for ROUTE [A, B, C]
								// routeMinors, routeSteps and the adapter all receive C, B, A.
								JSONObject route = routeData.getJSONObject(i);

								String minor = route.getString("PLACE_MINOR");
								routeMinors.add(minor);
								routeSteps.add(route);

								newParams.put(route);
							}

							// The station count starts at the full length; updateProgress lowers
							// it to the matched index, and to 0 on arrival.
							routeAdapter.setStationCount(routeData.length());
							routeAdapter.setPlaces(newParams);
							routeList.setAdapter(routeAdapter);
						}

						if (!data.isNull("FACILITY")) {

							facilityData = data.getJSONArray("FACILITY");

							for (int i = 0; i < facilityData.length(); i++) {

								JSONObject facility = facilityData.getJSONObject(i);

								String code = facility.getString("FACI_CODE");
								String name = facility.getString("FACI_NAME");

								// The break at index 4 means only the first four entries, indices
								// 0 to 3, can be shown; codes outside 01 to 06 are skipped, and
								// each shown row's tag holds its code.
								if (i == 4) {
									break;
								} else if (code.equals("01")) {

									facilityLayout01.setTag(code);
									facilityLayout01.setVisibility(View.VISIBLE);
									((TextView) findViewById(app.resources.IdRes.facility_name_01)).setText(name);
								} else if (code.equals("02")) {

									facilityLayout02.setVisibility(View.VISIBLE);
									facilityLayout02.setTag(code);
									((TextView) findViewById(app.resources.IdRes.facility_name_02)).setText(name);
								} else if (code.equals("03")) {

									facilityLayout03.setTag(code);
									facilityLayout03.setVisibility(View.VISIBLE);
									((TextView) findViewById(app.resources.IdRes.facility_name_03)).setText(name);
								} else if (code.equals("04")) {

									facilityLayout04.setTag(code);
									facilityLayout04.setVisibility(View.VISIBLE);
									((TextView) findViewById(app.resources.IdRes.facility_name_04)).setText(name);
								} else if (code.equals("05")) {

									facilityLayout05.setTag(code);
									facilityLayout05.setVisibility(View.VISIBLE);
									((TextView) findViewById(app.resources.IdRes.facility_name_05)).setText(name);
								} else if (code.equals("06")) {

									facilityLayout06.setVisibility(View.VISIBLE);
									facilityLayout06.setTag(code);
									((TextView) findViewById(app.resources.IdRes.facility_name_06)).setText(name);
								}
							}
						}

						// The route panel is shown on every success; the facility panel only when
						// FACILITY was present.
						routePanel.setVisibility(View.VISIBLE);
						if (facilityData != null) {

							facilityPanel.setVisibility(View.VISIBLE);
						}

						// Set before scanning restarts, so the next beacon is tracked as progress
						// rather than taken as a new start point.
						routeLoaded = true;

						// 경로 데이터 획득 후 비콘 스캔 시작
						beaconScanner.startScan(0);

					} else {
						// 경로 요청 실패

						CSLog.e(logTag, "error" + data);

						String message = resultInfo.getString("MESSAGE");
						
						showToast(message);
						
						// 경로데이터를 받지 못했을경우 이전 화면으로 리턴처리
						finish();
					}

					// Reached after both the success path and the non-INFO-000 path.
					loadingDialog2.hideLoading();
				} catch (JSONException e) {
					CSLog.e(logTag, "json parse error [inner 717]" + e.toString());

					// A malformed reply stops the sensor, the scan and the timeout before the
					// dialog is shown.
					release();
					selectionDialog.showMessageDialog("error server data");
				} catch (Exception e) {

					CSLog.e(logTag, "error [inner 720]" + e.toString());

					selectionDialog.showMessageDialog("error app");
					release();
				}
			}

			@Override
			public void onError(int error, String desc) {
				CSLog.i(logTag, "==" + error + " , " + desc);
				
				// A transport failure also stops everything, leaving the dialog on screen until
				// the user leaves.
				release();
				loadingDialog2.hideLoading();
				
				selectionDialog.showMessageDialog("error server");
			}
		});
	}

	/**
	 * Integer division truncates: 250 gives 2 and 99 gives 0. requestRoute and the beacon tracking
	 * both apply it to server distance values.
	 */
	public final int convertStepsFromDistance(int distance) {

		return distance / 100;
	}

	/**
	 * The Java platform guarantees UTF-8, so the fallback that returns the value unencoded exists
	 * only to satisfy the checked exception.
	 */
	private static String encodeQueryValue(String value) {

		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 현재 도달한 경로 지점에 따른 진행 상태 갱신
	 * 
	 * @param totalSteps 도달한 경로 지점의 순번
	 * @param title 도달한 경로 지점의 이름
	 */
	public final void updateProgress(int totalSteps, final String title) {

		// Index 0 means arrival because routeSteps is held in reverse order.
		if (totalSteps == 0) {

			// 목적지 도착 - 프로그레스 100%처리
			beaconScanner.stopScanAndTimers();

			stepCounter.stop();

			routeProgress.setProgress(100);
			// Places the marker 100 pixels left of the bar's right end.
			positionMarker.setX(routeProgress.getWidth() - 100);

			routeAdapter.setHideEnd(true);
			routeAdapter.setStationCount(0);
			routeAdapter.notifyDataSetChanged();

			selectionDialog.showMessageDialog("You have arrived at your destination.");

			// 팝업창 클릭 시 결과 코드 설정 후 경로 페이지 종료
			if (getIntent().getStringExtra("curMinor") != null) {

				// Only a screen started with curMinor, as a facility route is, sets result 10 and
				// finishes on dismissal; otherwise the dialog has no listener added here.
				selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {

					@Override
					public void onResult(DialogInterface dialog, int resultCode, Object result) {

						setResult(10);
						finish();
					}
				});
			}
		} else {

			// 진행 상태 표시
			routeAdapter.setStationCount(totalSteps);

			routeList.setSelection(totalSteps - 2);

			// Example: five steps and a match at index 2 give limitStep 3, positionValue 100/5 =
			// 20 and progress 60; with a 1000-pixel bar the marker goes to (1000/5)*3 - 80 = 520.
			// With seven steps the integer division gives 14 per step.
			int totalStep = routeSteps.size();
			int limitStep = totalStep - totalSteps;
			int positionValue = 100 / totalStep;
			int remainValue = limitStep * positionValue;

			routeProgress.setProgress(remainValue);

			int markerPos = (routeProgress.getWidth() / totalStep) * limitStep;
			positionMarker.setX(markerPos - 80);
		}

		// Both branches announce the step's name and vibrate.
		speak(title);
		vibrate();
	}

	public final void speak(String message) {

		// Speaks only when the helper has been created.
		if (clipboard != null) {

			clipboard.speak(message);
		}
	}

	/**
	 * 근접성 경로 측정 시
	 */
	public final void vibrate() {

		Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		// API 26 and later: four 100 ms segments at amplitude 100 with no repeat (-1); older
		// versions: one 1000 ms vibration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibe.vibrate(VibrationEffect.createWaveform(new long[] { 100, 100, 100, 100 }, new int[] { 100, 100, 100, 100 }, -1));
		} else {
			vibe.vibrate(1000);
		}
	}

	@Override
	public void release() {

		// Stops the sensor and the scan, cancels the timeout, and frees alarmPlayer if it is set.
		stepCounter.stop();
		beaconScanner.stopScanAndTimers();

		handler.removeCallbacks(findMyLocation);

		if (alarmPlayer != null) {

			if (alarmPlayer.isPlaying())
				alarmPlayer.stop();
			alarmPlayer.release();

			alarmPlayer = null;
		}
	}

	@Override
	public void afterResume() {

		// The sensor starts when BaseActivity's resume hook runs; onPause stops it again.
		stepCounter.start();
	}

	@Override
	public void onPause() {

		stepCounter.stop();

		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 200 is the facility route launched by onClick; result 10 comes from its
		// arrival dialog or its back press, and only then does tracking resume.
		if (requestCode == 200 && resultCode == 10) {

			// 시설물 길찾기 화면에서 복귀 시 측정 재개
			beaconScanner.startScan(0);
			stepCounter.start();
		}
	}

	@Override
	public void onBackPressed() {

		// Result 10 lets a parent instance of this screen resume scanning in onActivityResult.
		setResult(10);
		finish();
	}

	@Override
	public void onClick(View v) {

		// A facility route needs a start point, so taps are refused until a position is known.
		if (curMinor == null) {

			showToast("Your current location cannot be determined.");
			return;
		}

		try {

			JSONObject obj = new JSONObject();

			// The facility destination is PLACE_TYPE FA plus the FACI_CODE of the tapped row; an
			// unmatched view id adds no FACI_CODE.
			obj.put("PLACE_TYPE", "FA");

			// 시설물 클릭시 해당 시설물을 목적지로 실내 길찾기 진행
			if (v.getId() == app.resources.IdRes.facility_layout_01) {
				obj.put("FACI_CODE", "01");
			} else if (v.getId() == app.resources.IdRes.facility_layout_02) {
				obj.put("FACI_CODE", "02");
			} else if (v.getId() == app.resources.IdRes.facility_layout_03) {
				obj.put("FACI_CODE", "03");
			} else if (v.getId() == app.resources.IdRes.facility_layout_04) {
				obj.put("FACI_CODE", "04");
			} else if (v.getId() == app.resources.IdRes.facility_layout_05) {
				obj.put("FACI_CODE", "05");
			} else if (v.getId() == app.resources.IdRes.facility_layout_06) {
				obj.put("FACI_CODE", "06");
			}

			// The child gets the station key, this screen's position and fromUUID as its start
			// point, so it requests a route at once without scanning first.
			Intent intent = new Intent(this, InnerRouteActivity.class);

			// 도착지 정보 전달(시설물 안내로 도착지 값은 고정)
			intent.putExtra("stationCode", station.getKeys()[station.getCurrentIndex()]);
			intent.putExtra("exitInfo", obj.toString());
			intent.putExtra("curMajor", curMajor);
			intent.putExtra("curMinor", curMinor);
			intent.putExtra("uuid", requestParams.get("fromUUID").toString());

			startActivityForResult(intent, 200);

			// Scanning and the sensor stop while the child runs; onActivityResult restarts them
			// only on result 10.
			beaconScanner.stopScanAndTimers();
			stepCounter.stop();
		} catch (NullPointerException e) {

			// A null station or a missing fromUUID throws before startActivityForResult, so
			// nothing is launched and the error is only logged.
			CSLog.e(logTag, "data null error [inner 778]");
		} catch (Exception e) {

			CSLog.e(logTag, "error [inner 783]");
		}
	}
}

/*
 * Sends asynchronous HTTP requests for route lists, timetables, real-time train positions and
 * beacon data through one OkHttp client, and delivers parsed results to callbacks. Each request
 * method stores its callback in the shared listener or routeListener field and the newest Call in
 * call. Callbacks read those fields when they fire, so they reach whichever listener was assigned
 * last, and cancelRequest reaches only the most recent request. Most methods post callback work to
 * the main looper through a Handler; loadTimetable, loadRealtimePositions and executeJsonApi call
 * the listener directly on OkHttp's callback thread.
 */
package app.route;

import app.resources.ConfigKeys;

import app.train.model.RouteDetail;
import app.train.model.StationExit;
import app.train.model.StationInfo;

import app.location.AppLauncher;

import app.common.DateUtil;
import app.common.SharedPrefUtil;

import app.download.HashtableKeys;

import app.history.SubwayRepository;

import app.beacon2.BeaconScanResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.fenrorex.safety_keeper.en.activity.InnerRouteActivity;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.fenrorex.safety_keeper.en.component.LoadingDialog;
import com.fenrorex.safety_keeper.en.utils.App;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import utils.CSLog;

/**
 * One instance can run several requests, but the shared fields are overwritten by each new
 * request, so the callbacks of overlapping requests report to the latest listener.
 */
public class RouteApiClient {
	public final String tag = getClass().getSimpleName();
	/**
	 * Every request method in this class builds its calls from this single client.
	 */
	public OkHttpClient client;
	/**
	 * Holds only the most recently enqueued call; each request method replaces it.
	 */
	public Call call;
	/**
	 * JSON array that executeJsonApi rebuilds and posts as the request body.
	 */
	public JSONArray requestBody;

	public RouteApiClient() {
		// The connect, read and write timeouts are each 10 seconds; exceeding any of them ends in
		// the callback's onFailure path.
		client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();

		// Starts as an empty array, so the field is non-null before executeJsonApi first runs.
		requestBody = new JSONArray();

	}

	/**
	 * Posts the entries of hash as a form to the endpoint for apiCode. The result reaches onResult
	 * only when the JSON reply has a boolean isValid of true. Otherwise onError receives
	 * invalidMsg or the parse exception text. Example: serverType 0 with apiCode 2010 posts to the
	 * base host path ending in "/mobile/api/en/2010.do".
	 */
	public void requestApi(final int serverType, final int apiCode, Hashtable hash, ResultListener resultListener){
		this.listener = resultListener;
		// getServerUrl returns an empty string for any serverType other than 0 or 1; the computed
		// url is used only for codes outside the three fixed cases below.
		String serverUrl = getServerUrl(serverType);
		String url = serverUrl + apiCode + ".do";
		CSLog.ii(tag, "request [" + apiCode + "] --->  " + url + " , " + hash);
		final String finalUrl;
		// Codes 3011, 3030 and 3020 ignore serverType and go to fixed endpoints; 3020 is sent to
		// the 13000 endpoint, not 3020.
		if (apiCode == 3011) {
			finalUrl = "https://api.subway-app.example/api/3011.do";
		}else if (apiCode == 3030) {
			finalUrl = "https://api.subway-app.example/api/3030.do";
		}else if (apiCode == 3020) {
			finalUrl = "https://api.subway-app.example/api/13000.do";
		}else {
			finalUrl = url;
		}
		FormBody.Builder builder = new FormBody.Builder();
		// Each value is cast to String, so a non-String value throws ClassCastException here,
		// before any request is sent.
		for (String key : (Set<String>) HashtableKeys.synchronizedKeySet(hash)) {
			builder.add(key, (String) hash.get(key));
		}

		Request request = new Request.Builder()
				.url(finalUrl)
				.addHeader("Accept-Language", "en")
				.post(builder.build())
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Cancelling marks the call as cancelled; the listener still gets a fixed message
				// with code 0 on the main thread.
				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						if (listener != null){
							listener.onError(0, "Data retrieval failed. Please try again in a few minutes.");
						}
					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				// The body is read on OkHttp's thread before posting, because string() performs
				// I/O and can be read only once.
				String bodyJson = response.body().string();

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
						// UI thread
							CSLog.ii(tag, "response [" + apiCode + "] onResponse -->  " + bodyJson);
							if (listener != null){
								JSONObject result = null;
								try {
									result = new JSONObject(bodyJson);
									// A missing isValid throws JSONException, and a non-boolean
									// value such as the string "true" fails the cast. Both paths
									// end in onError with "Data has an error." plus the exception
									// text.
									if ((boolean) result.get("isValid")){
										// Success passes apiCode as the code and -1 as the flag,
										// so one listener can tell apart several API codes.
										listener.onResult(apiCode, -1, result);
									}else{
										String errMsg = (String)result.get("invalidMsg");
										listener.onError(0, errMsg);
										CSLog.e(tag, "response error [+" + apiCode + "] == > " + errMsg );
									}
								} catch (JSONException e) {
									// result is still null here when the body itself was not valid
									// JSON, so the log shows null.
									CSLog.e(tag, "json parse error [api 246] >> " + result);
									listener.onError(0, "Data has an error." + e.toString());
								}catch (Exception e){
									listener.onError(0, "Data has an error." + e.toString());
									e.printStackTrace();
								}
							}else{
								CSLog.e(tag, "response [+" + apiCode + "] not listener");
							}
						}
					});
			}
		});
	}

	/**
	 * Plain GET of url. The whole body must be a JSON object, which is passed to onResult with
	 * code -1. A body that is not JSON, or a network failure, goes to onError with the exception
	 * text.
	 */
	public void requestUrl(final String url, ResultListener resultListener){
		this.listener = resultListener;
		Request request = new Request.Builder()
										.url(url)
										.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				CSLog.e(tag, "io error [api 441] >> " + url);
				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						if (listener != null){
							listener.onError(0, e.toString());
						}
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String bodyJson = response.body().string();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						try {
							// Unlike requestApi, there is no isValid check; any JSON object counts
							// as a result.
							listener.onResult(-1, -1, new JSONObject(bodyJson));
						} catch (JSONException e) {
							listener.onError(0, e.toString());
						}catch (Exception e){
							listener.onError(0, e.toString());
						}
					}
				});
			}
		});
	}

	/**
	 * Form POST to a caller-given URL with the same form building and language header as
	 * requestApi. The reply is returned as a whole JSON object without an isValid check.
	 */
	public void postRequest(String url, Hashtable hashtable, ResultListener resultListener){
		CSLog.i(tag, "post request [] ---> " + url + " , " + hashtable);
		this.listener = resultListener;
		FormBody.Builder builder = new FormBody.Builder();
		for (String key : (Set<String>) HashtableKeys.synchronizedKeySet(hashtable)) {
			builder.add(key, (String) hashtable.get(key));
		}

		Request request = new Request.Builder()
				.url(url)
				.addHeader("Accept-Language", "en")
				.post(builder.build())
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						listener.onError(0, e.toString());
					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String result = response.body().string();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						try {
							// With a null listener, a successful response is dropped without a log
							// line.
							if (listener != null){
								CSLog.i(tag, "post result [] ---> " + result);
								listener.onResult(-1, -1, new JSONObject(result));
							}
						} catch (JSONException e) {
							listener.onError(0, e.toString());
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches the route list for stationCode and reports it through routeListener as two lists,
	 * one JSON copy and one display string per row. If the stored language is "kr", the Korean
	 * loading message is shown and lang=KO is appended. A network failure or any JSON error
	 * reports empty lists with the same station code.
	 */
	public void loadRouteList(final Context context, final String stationCode, RouteListener callback) {
		this.routeListener = callback;
		String url = "http://www.subway-app.example/yeyak/JsonData_route_list.jsp?stCode=" + stationCode;
		String language = SharedPrefUtil.getString3("STR_LANGUAGE_EN");
		LoadingDialog loading = new LoadingDialog(context);
		if (language.equals("kr")) {
			loading.showLoadingWithMessage("목록 검색중");
			url += "&lang=KO";
		} else {
			loading.showLoadingWithMessage("Searching for directions list");
		}
		CSLog.i(tag, "url -->" + url);
		Request request = new Request.Builder()
										.url(url)
										.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				CSLog.e(tag, "io error [api 831]");
				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						loading.hideLoading();
						// The dialog is hidden before the callback, so the callback can open its
						// own UI.
						routeListener.onRoutes(new JSONArray(), new ArrayList<String>(), stationCode);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String bodyJson = response.body().string();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						try {
							JSONObject result = new JSONObject(bodyJson);

							ArrayList<String> arrRoutes = new ArrayList<String>();

							JSONArray rows = result.getJSONArray("row");
							JSONArray arrJson = new JSONArray();
							// arrJson and arrRoutes grow together, so index i in both describes
							// the same row.
							for (int i=0; i < rows.length(); i++) {
								JSONObject item = rows.getJSONObject(i);
								// getString throws JSONException when any of these seven keys is
								// missing, and one bad row discards the whole list.
								String type = item.getString("PLACE_TYPE");
								String desc = item.getString("PLACE_DESC");
								String name = item.getString("PLACE_NAME");
								String exit = item.getString("EXIT");
								String lineCode = item.getString("LINE_CODE");
								String plCode = item.getString("PL_CODE");
								String faciCode = item.getString("FACI_CODE");

								JSONObject data = new JSONObject();
								data.put("PLACE_TYPE", type);
								data.put("PLACE_DESC", desc);
								data.put("PLACE_NAME", name);
								data.put("EXIT", exit);
								data.put("LINE_CODE", lineCode);
								data.put("PL_CODE", plCode);
								data.put("FACI_CODE", faciCode);

								arrJson.put(data);

								// Rows of any other type keep the empty string and are still
								// added, so both lists stay aligned.
								String info = "";
								if (type.equals("EX")) {
									// Example: EXIT "3" with PLACE_DESC "City Hall" gives "No 3
									// City Hall".
									info = "No " + exit + " " + desc;
								}

								if (type.equals("PL")) {
									// The side label defaults to the raw code; for example plCode
									// "02" gives "Down line", while an unlisted code such as "07"
									// is shown as "07".
									String side = plCode;
									if (plCode.equals("01")) {
										side = "Up line";
									} else if (plCode.equals("02")) {
										side = "Down line";
									} else if (plCode.equals("03")) {
										side = "Up Branch Line";
									} else if (plCode.equals("04")) {
										side = "Down Branch Line";
									} else if (plCode.equals("05")) {
										side = "Etc";
									}

									info = name + " " + side;
								}

								if (type.equals("FA")) {
									info = name;
								}

								arrRoutes.add(info);
							}


							routeListener.onRoutes(arrJson, arrRoutes, stationCode);

						} catch (JSONException e) {
							CSLog.e(tag, "json parse error [api 820] >> " + stationCode);
							routeListener.onRoutes(new JSONArray(), new ArrayList<String>(), stationCode);
						}
						// Runs after both the success and the JSON-error branch, so the dialog
						// closes either way.
						loading.hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Loads the same route list and opens InnerRouteActivity for the first exit row matching
	 * exit.exitNo. The station code and that raw row go into the intent extras. If no row matches,
	 * a message dialog is shown; a network or JSON failure shows a toast instead.
	 */
	public void openExitRoute(final Context context, final String stationCode, final StationExit exit) {
		final LoadingDialog loading = new LoadingDialog(context);
		loading.showLoadingWithMessage("Searching for directions list");

		String url = "http://www.subway-app.example/yeyak/JsonData_route_list.jsp?stCode=" + stationCode;
		String language = SharedPrefUtil.getString3("STR_LANGUAGE_EN");
		if (language.equals("kr")) {
			loading.showLoadingWithMessage("목록 검색중");
			url += "&lang=KO";
		} else {
			loading.showLoadingWithMessage("Searching for directions list");
		}
		CSLog.i(tag, "url -->" + url);
		Request request = new Request.Builder()
										.url(url)
										.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				CSLog.e(tag, "io error [api 1020] >> " + stationCode);
				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						loading.hideLoading();
						Toast.makeText(context, "error route[" + stationCode + "]", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String bodyJson = response.body().string();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						try {
							JSONObject result = new JSONObject(bodyJson);

							JSONArray rows = result.getJSONArray("row");
							JSONArray arrJson = new JSONArray();
							boolean success = false;
							// break stops at the first match, so a later duplicate exit number is
							// never used.
							for (int i=0; i < rows.length(); i++) {
								JSONObject item = rows.getJSONObject(i);
								String type = item.getString("PLACE_TYPE");
								String desc = item.getString("PLACE_DESC");
								String exitNo = item.getString("EXIT");

								// Exact string comparison, so an exitNo of "3" does not match an
								// EXIT of "03".
								if (type.equals("EX") && exitNo.equals(exit.exitNo)) {
									Intent intent = AppLauncher.getInstance().createClassIntent(context, InnerRouteActivity.class);
									intent.putExtra("stationCode", stationCode);
									// The full row is serialized, including any fields beyond the
									// three read above.
									intent.putExtra("exitInfo", item.toString());
									context.startActivity(intent);
									success = true;
									break;
								}
							}

							if (!success) {
								TrainSelectDialog dlg = new TrainSelectDialog(context);
								dlg.showMessageDialog("An error has occurred.[" + stationCode + "]");
							}

						} catch (JSONException e) {
							CSLog.e(tag, "json parse error [api 1008] >> " + stationCode);
							Toast.makeText(context, "error route[" + stationCode + "]", Toast.LENGTH_SHORT).show();
						}
						loading.hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Loads the route list for the trip's start station and opens InnerRouteActivity for the first
	 * platform row whose description contains the end station name. If nothing matches, a dialog
	 * shows that name.
	 */
	public void openPlaceRoute(final Context context, final RouteDetail detail) {
		final String stationCode = detail.startStationCode;
		final LoadingDialog loading = new LoadingDialog(context);
		loading.showLoadingWithMessage("Searching for directions list");

		String url = "http://www.subway-app.example/yeyak/JsonData_route_list.jsp?stCode=" + stationCode;
		String language = SharedPrefUtil.getString3("STR_LANGUAGE_EN");
		if (language.equals("kr")) {
			loading.showLoadingWithMessage("목록 검색중");
			url += "&lang=KO";
		} else {
			loading.showLoadingWithMessage("Searching for directions list");
		}
		CSLog.i(tag, "url -->" + url + " , " + detail.dir);
		Request request = new Request.Builder().url(url).build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				CSLog.e(tag, "io error [api 926] >> " + stationCode);
				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						loading.hideLoading();
						Toast.makeText(context, "error route[" + stationCode + "]", Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String bodyJson = response.body().string();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// UI thread
						try {
							JSONObject result = new JSONObject(bodyJson);

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
							JSONArray arrJson = new JSONArray();

							JSONArray rows = result.getJSONArray("row");
							boolean success = false;
							for (int i=0; i < rows.length(); i++) {
								JSONObject item = rows.getJSONObject(i);
								String type = item.getString("PLACE_TYPE");
								String desc = item.getString("PLACE_DESC");

								// The match ignores case; for example, an endStationName of
								// "Incheon" matches a description containing "incheon".
								if (type.equals("PL") && desc.toLowerCase().contains(detail.endStationName.toLowerCase())) {
									Intent intent = AppLauncher.getInstance().createClassIntent(context, InnerRouteActivity.class);
									intent.putExtra("stationCode", stationCode);
									intent.putExtra("exitInfo", item.toString());
									context.startActivity(intent);
									success = true;
									break;
								}
							}

							if (!success) {
								TrainSelectDialog dlg = new TrainSelectDialog(context);
								dlg.showMessageDialog("An error has occurred.[" + detail.endStationName + "]");
							}
						} catch (JSONException e) {
							CSLog.e(tag, "json parse error [api 915] >> " + stationCode);
							Toast.makeText(context, "error route[" + stationCode + "]", Toast.LENGTH_SHORT).show();
						}
						loading.hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Requests the weekday-kind timetable for the station's current line. The XML reply is
	 * converted into a JSON structure under SearchSTNTimeTableByIDService, holding RESULT, row and
	 * list_total_count, and delivered with code 1000. The listener runs on OkHttp's thread.
	 */
	public void loadTimetable(final Context context, final StationInfo station, int kind, ResultListener listener) {
		this.listener = listener;
		SubwayRepository repo = new SubwayRepository(context);
		if (station != null) {
			// The names and keys arrays are indexed by the same current index, so the line name
			// and the station key refer to the same line entry.
			String apiLine = repo.getSeoulApiLineName(station.getNames()[station.getCurrentIndex()]);
			if (apiLine == null || apiLine.isEmpty()) {
				CSLog.e(tag, "지하철 lineName 없음. 시간표 호출 취소");
				// This error is reported synchronously on the caller's thread, and no request is
				// made.
				listener.onError(0, "시간표 정보를 불러올 수 없습니다.");
				return;
			}
			String code = StationInfo.toLegacyCode(station.getKeys()[station.getCurrentIndex()]);

			// pagesize=999 asks for the whole timetable in one page.
			String url = App.getInstance().getString(ConfigKeys.timetableUrl) + "?line=" + apiLine + "&pageidx=1&pagesize=999&stCode=" + code + "&weektag=" +kind + "&source=tottaApp";
			CSLog.i(tag, "시간표 호출 " + url);

			Request request = new Request.Builder().url(url).build();

			call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					call.cancel();
					// The failure is reported directly on OkHttp's thread, with no main-looper
					// post.
					RouteApiClient.this.listener.onError(0, "There is a network error. Please try again in a few minutes.");
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					JSONArray list = new JSONArray();
					String result, message = "";
					String resultData = response.body().string();
					JSONObject jsonObjectResult = new JSONObject();
					result = "";
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// do not expand entities from the server response
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(new ByteArrayInputStream(resultData.getBytes()));

						NodeList nodeList = doc.getElementsByTagName("list");
						// A reply with no list elements sets INFO-111, which is reported through
						// onError with that message.
						if (nodeList.getLength() > 0) {
							for (int i = 0; i < nodeList.getLength(); i++) {
								Node node = nodeList.item(i);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element e = (Element) node;
									// getElementText returns null for a missing tag, and
									// org.json's put with a null value removes the key, so a
									// missing field is simply absent from that row.
									String line_num = getElementText("LINE", e);
									String station_cd = getElementText("SI_ID", e);
									String train_no = getElementText("TRAIN_NO", e);
									String arrivetime = getElementText("END_TIME", e);
									String lefttime = getElementText("START_TIME", e);
									String week_tag = getElementText("WEEKTAG", e);
									String inout_tag = getElementText("INOUTTAG", e);
									// Codes are converted before both the station lookup and
									// storage, so ORIGINSTATION and DESTSTATION hold the converted
									// codes.
									String start_station = StationInfo.toModernCode(getElementText("START_STATION", e));
									String end_station = StationInfo.toModernCode(getElementText("END_STATION", e));
									String express_yn = getElementText("CODE_DIV", e);

									// This local shadows the station parameter. When a lookup
									// fails, the English name stays empty instead of failing the
									// row.
									StationInfo station = StationInfo.findStation(StationInfo.getInstance().stopList, 2, start_station);
									String ss_en = "";
									if (station != null) {
										ss_en = station.getSearchName();
									}
									station = StationInfo.findStation(StationInfo.getInstance().stopList, 2, end_station);
									String es_en = "";
									if (station != null) {
										es_en = station.getSearchName();
									}


									JSONObject data = new JSONObject();
									data.put("LINE_NUM", line_num);
									data.put("STATION_CD", station_cd);
									data.put("TRAIN_NO", train_no);
									data.put("ARRIVETIME", DateUtil.convertTime(arrivetime));
									data.put("LEFTTIME", DateUtil.convertTime(lefttime));
									data.put("ORIGINSTATION", start_station);
									data.put("DESTSTATION", end_station);
									data.put("SUBWAYSNAME", ss_en);
									data.put("SUBWAYENAME", es_en);
									data.put("WEEK_TAG", week_tag);
									data.put("INOUT_TAG", inout_tag);
									data.put("EXPRESS_YN", express_yn);

									list.put(data);
								}
							}

							// INFO-000 is set only after every list element has been converted.
							result = "INFO-000";
							message = "정상 처리되었습니다";
						} else {
							result = "INFO-111";
							message = "해당 기관에서 준비중입니다.code3";
						}
					} catch (SAXException e) {
						message = e.toString();
					} catch (ParserConfigurationException e) {
						message = e.toString();
					} catch (JSONException e) {
						message = e.toString();
					} catch (NullPointerException e) {
						message = e.toString();
					}

					try {
						JSONObject object = new JSONObject();

						jsonObjectResult.put("MESSAGE", message);

						if (result.equals("INFO-000")) {
							jsonObjectResult.put("CODE", result);
							object.put("list_total_count", list.length());
							object.put("RESULT", jsonObjectResult);
							object.put("row", list);

							JSONObject value = new JSONObject();
							// Wrapping the result under this key gives the reply a single
							// top-level service object.
							value.put("SearchSTNTimeTableByIDService", object);

							RouteApiClient.this.listener.onResult(1000, -1, value);
						} else if (result.equals("INFO-111")) {
							RouteApiClient.this.listener.onError(0, message);
						}
						else {
							object.put("RESULT", jsonObjectResult);
							RouteApiClient.this.listener.onResult(1000, -1, object);
						}
					} catch (JSONException e) {
						CSLog.e(tag, "json parse error [api 410] >> " + url);
						RouteApiClient.this.listener.onError(0, "An error has occurred.[ERR-T1]");
					}
				}
			});
		} else {
			// With a null station, nothing is requested and the listener is never called.
			CSLog.e(tag, "null data error 424");
		}
	}

	/**
	 * Fetches real-time train positions for lineName, using the configured key in the path. The
	 * JSON reply is passed to onResult with code 11000 directly on OkHttp's thread; a network
	 * failure or a body that is not JSON goes to onError.
	 */
	public void loadRealtimePositions(String lineName, ResultListener resultListener) {
		this.listener = resultListener;
		String url = "http://swopenapi.seoul.go.kr/api/subway/" + App.getInstance().getString(ConfigKeys.realtimeKey) + "/json/realtimePosition/0/80/" + lineName;
		CSLog.i(tag, "실시간열차 TOPIA 조회" + lineName);

		Request request = new Request.Builder().url(url).build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				CSLog.e(tag, "real time train req error");
				call.cancel();
				listener.onError(0, "Real train lookup failed.");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String body = response.body().string();
				try {
					listener.onResult(11000, -1, new JSONObject(body));
				} catch (JSONException e) {
					CSLog.e(tag, "Json Parse error [api 611]");
					listener.onError(0, "Real train lookup failed.[ERR-A100]");
				}catch (Exception e){
					CSLog.e(tag, "error [api 616]");
					listener.onError(0, "Real train lookup failed.[ERR-A200]");
				}
			}
		});
	}

	/**
	 * Posts one beacon sighting as a JSON array holding a single object with major, minor,
	 * uppercase UUID and the stored user id. Any JSON reply goes to onResult with code -1 on
	 * OkHttp's thread.
	 */
	public void executeJsonApi(String url, BeaconScanResult scanResult, ResultListener listener) {
		try {
			JSONObject data = new JSONObject();
			// major and minor are sent as strings, not numbers.
			data.put("maj", String.valueOf(scanResult.getMajor()));
			data.put("min", String.valueOf(scanResult.getMinor()));
			data.put("uuid", scanResult.getUuid().toUpperCase());
			data.put("userId", SharedPrefUtil.getString3("USER_PHONE_NUM_EN"));
			// A new array per call, so earlier sightings are not re-sent.
			requestBody = new JSONArray();
			requestBody.put(data);

			CSLog.i(tag, "apiexcute url -> " + url + " , " + requestBody);

			this.listener = listener;

			Request request;
			if (requestBody != null) {
				MediaType JSON = MediaType.parse("application/json; charset=utf-8");
				RequestBody jsonData = RequestBody.create(requestBody.toString(), JSON);
				request = new Request.Builder().url(url).post(jsonData).build();
			}else{
				FormBody.Builder builder = new FormBody.Builder();
				request = new Request.Builder().url(url).post(builder.build()).build();
			}

			call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					CSLog.e(tag, "error [api 666]");
					call.cancel();
					RouteApiClient.this.listener.onError(0, e.toString());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String body = response.body().string();
					CSLog.i(tag, "apiexcute result :: " + body);
					try {
						RouteApiClient.this.listener.onResult(-1, -1, new JSONObject(body));
					} catch (JSONException e) {
						CSLog.e(tag, "json parese error [api 682]");
						RouteApiClient.this.listener.onError(0, e.toString());
					}catch (Exception e){
						CSLog.e(tag, "error [api 688]");
						RouteApiClient.this.listener.onError(0, e.toString() + e.toString());
					}
				}
			});
		} catch (JSONException e) {
			// A failure while building the body only logs; no request is sent and the listener is
			// not called.
			CSLog.e(tag, "json parse error [api 695]");
		}
	}
	/**
	 * Only the call stored last is cancelled. OkHttp then reports the cancellation through that
	 * call's onFailure, so for example loadRouteList would deliver empty lists.
	 */
	public void cancelRequest() {
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * Shared by every ResultListener-based request method and read by their callbacks when they
	 * fire.
	 */
	public ResultListener listener;

	/**
	 * The code argument of onResult is the API code, -1 for plain URL, form and beacon requests,
	 * 1000 for timetables and 11000 for real-time positions. Every call shown passes -1 as the
	 * flag and 0 as the error code.
	 */
	public interface ResultListener {
		void onResult(int code, int flag, Object obj);
		void onError(int code, String msg);
	}

	public RouteListener routeListener;

	/**
	 * list and routeList are parallel, one entry per returned row; both are empty on failure.
	 */
	public interface RouteListener {
		void onRoutes(JSONArray list, ArrayList<String> routeList, String stationCode);
	}

	/**
	 * Returns only the scheme and base host, without the API path that getServerUrl adds.
	 */
	public static String getBaseHost(){
		return "https://" + App.getInstance().getString(ConfigKeys.baseHost);
	}

	/**
	 * 1 selects the alternate host and 0 the base host, both under "/mobile/api/en/"; any other
	 * value yields an empty string.
	 */
	public String getServerUrl(int serverType){
		String url = "";

		if (serverType == 1) {		// 1 : alternate host
			url = "https://" + App.getInstance().getString(ConfigKeys.alternateHost) + "/mobile/api/en/";
		}else if (serverType == 0) { // 0 : base host
			url = "https://" + App.getInstance().getString(ConfigKeys.baseHost) + "/mobile/api/en/";
			CSLog.i("debug", url);
		}
		return url;
	}

	/**
	 * Returns the value of the first child node of the first descendant element named str. For
	 * example, <LINE>2</LINE> yields "2". It returns null for a missing tag or an empty element
	 * like <LINE/>, and also when that first child is an element rather than text.
	 */
	public final String getElementText(String str, Element e) {
		Node first = e.getElementsByTagName(str).item(0);
		if (first == null)
			return null;
		Node n = first.getChildNodes().item(0);
		if (n == null)
			return null;
		else
			return n.getNodeValue();
	}
}

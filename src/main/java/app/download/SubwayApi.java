/*
 * Sends HTTP requests to several subway and station information services through one OkHttpClient
 * and reports the results to listeners. Server API calls go through requestApi, whose replies
 * ApiCallback posts to the main thread. requestWithParams also posts to the main thread, while the
 * other methods parse JSON or XML inside their OkHttp callbacks and call the listener on that
 * worker thread. Request methods overwrite the shared call field with their initial Call. Most
 * report through the shared listener field, so setListener or executeUrl must supply one before a
 * reply arrives; the two facility methods take a StationListener instead.
 */
package app.download;

import app.helper.StationUtils;
import app.helper.TimeUtils;
import app.model.ServiceRecord;
import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.RouteLabels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;

import com.fenrorex.safety_keeper.en.utils.App;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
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

public class SubwayApi {

	/**
	 * onSuccess gets a status as its first argument: 2000, 3000, 11000, 15000, 16000, -1, or the
	 * API request code from ResponseTask. Its second int is always -1 here. The object is a
	 * JSONObject, except for status 16000, which carries a list of maps. onError always receives 0
	 * as its first argument here.
	 */
	public interface ResultListener{
		void onSuccess(int status,int requestCode, Object jsonObj);
		void onError(int requestCode, String errmsg);
	}

	/**
	 * onSuccess gets a title and an item list. The title is the comma-joined facility labels, or
	 * empty for elevator and escalator lookups. onError gets either a display message or exception
	 * text.
	 */
	public interface StationListener {
		void onSuccess(String title, ArrayList<?> list);
		void onError(String errmsg);
	}

	public OkHttpClient client;
	/**
	 * Holds only the most recently started Call, so cancelRequest can stop just that one.
	 */
	public Call call;
	public final String tag = getClass().getSimpleName();
	/**
	 * The field is read when each callback fires, not when the request starts. Replacing it
	 * through setListener or executeUrl therefore redirects replies that are still in flight.
	 */
	public ResultListener listener;
	/**
	 * requestConvenienceFacilities clears this same list before each parse and passes the same
	 * instance to onSuccess. A listener that keeps it will see its contents replaced by the next
	 * call.
	 */
	public ArrayList<ServiceRecord> results = new ArrayList<ServiceRecord>();

	/**
	 * Connect and read time out after 30 seconds and write after 20. Every request uses this
	 * client except the follow-up call inside searchStationIds.
	 */
	public SubwayApi(){
		client = new OkHttpClient.Builder().
				connectTimeout(30, TimeUnit.SECONDS).
				readTimeout(30, TimeUnit.SECONDS).
				writeTimeout(20, TimeUnit.SECONDS).
				build();
	}

	/**
	 * Static accessors that let FailureTask and ResponseTask reach the owner's listener and log
	 * tag.
	 */
	public static ResultListener getListener(SubwayApi api) {
		return api.listener;
	}

	public static String getTag(SubwayApi api) {
		return api.tag;
	}

	/**
	 * Fetches stations within a fixed radius of 500 around a point. The second argument is sent as
	 * tmX and the first as tmY. The reply must parse as a JSON object and is delivered with status
	 * 2000.
	 */
	public void requestStationsByPosition(double lng ,double la){
		String requestURL = "http://m.bus.go.kr/mBus/bus/getStationByPos.bms?tmX="+la+"&tmY="+lng+
				"&radius=500";
		CSLog.i(tag,"주변버스 조회" + requestURL);
		Request request = new Request.Builder()
				.url(requestURL)
				.build();

		call = client.newCall(request);
		// These callbacks run on OkHttp's worker thread and call the listener directly there.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

				call.cancel();
				listener.onError(0,"데이터 조회에 실패했습니다.");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				try {
					listener.onSuccess(2000, -1,new JSONObject(body));
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(0,"데이터 조회에 실패했습니다.[ERR-B100]");
				}
			}
		});
	}
	
	/**
	 * Posts the fields in data to the app server at the base URL chosen by type. Replies go to
	 * ApiCallback, which receives the possibly remapped code and the same data. Exceptions while
	 * building the request are only logged, so the listener hears nothing in that case.
	 */
	public void requestApi(int type,int first,final Hashtable data){
		// 14201 요청은 14200으로 처리
		if(first == 14201)
			first = 14200;

		try{
			// The stored popupMsg is blanked before every 14200 request, so a value left over from
			// an earlier reply cannot outlive this one.
			if(first == 14200){
				SharedPreferences unreadsPf = App.getInstance().getSharedPreferences("popupMsg", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = unreadsPf.edit();
				editor.putString("popupMsg","");
				editor.apply();
			}
			// For example, type 1 with code 14201 gives the second base URL followed by
			// /api/14200.do.
			String url = getBaseUrl(type) + "/api/" + first + ".do";
			CSLog.i(tag, "request [" + first + "] --->  " + url + " , " + data);

			FormBody.Builder body = new FormBody.Builder();
			// Each key and value is cast to String. A null map or a non-String entry throws here,
			// and the exception is caught below.
			Iterator e = data.keySet().iterator();
			String key = null;
			while (e.hasNext()) {
				key = (String) e.next();
				body.add(key, (String)data.get(key));
			}

			Request request = new Request.Builder()
					.url(url)
					.post(body.build())
					.build();

			call = client.newCall(request);
			call.enqueue(new ApiCallback(this, first, data));
		}catch(NullPointerException npe){
			CSLog.e(tag,"API 호출 에러" + npe.toString());
		}
		catch(Exception e){
			CSLog.e(tag,"API 호출 에러" + e.toString());
		}

	}

	/**
	 * Posts data as form fields to any URL. On the main thread, it delivers the JSON reply with
	 * status -1, or the failure text, and both paths skip the listener when none is set.
	 */
	public void requestWithParams(final String url, final Hashtable data){
		FormBody.Builder body = new FormBody.Builder();
		Iterator e = data.keySet().iterator();
		String key = null;
		while (e.hasNext()) {
			key = (String) e.next();
			body.add(key, (String)data.get(key));
		}

		Request request = new Request.Builder()
				.url(url)
				.post(body.build())
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				CSLog.e(tag,"io error [api 501] >> " +url);

				call.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
					public void run() {
						if(listener != null)
						listener.onError(0,e.toString());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if(listener != null)
							listener.onSuccess(-1, -1,new JSONObject(body));
						}catch (JSONException e) {
							listener.onError(0,e.toString());
						}
					}
				});
			}
		});
	}

	/**
	 * Looks up convenience facilities for the station's current index. The line name at that index
	 * is sent as lnCd. The padded code's label is used for stinCd through labelFor, and that
	 * label's position selects the colour code sent as railOprIsttCd. Each usable row becomes a
	 * ServiceRecord, and the listener gets the distinct labels as a title plus the shared results
	 * list.
	 */
	public void requestConvenienceFacilities(final SubwayStation chrono, final StationListener listener){
		SubwayStation stn = chrono;
		String startCode = stn.labelForPaddedCode(stn.getPaddedCodes()[stn.getIndex()]);
		String lineNum = stn.getLineNames()[stn.getIndex()];
		String operator = stn.labelFor(startCode);
		String opiskCode = stn.getColorCodes()[stn.indexOfCode(startCode)];

		String serviceKey = "YOUR_KRIC_FACILITY_KEY";
		String requestURL = "http://openapi.kric.go.kr/openapi/handicapped/stationCnvFacl?" +
				"format=json&lnCd=" + lineNum +
				"&railOprIsttCd=" + opiskCode +
				"&stinCd=" + operator + "&serviceKey=" + serviceKey;

		// The service key is replaced with *** before the URL is logged.
		CSLog.i(tag,"편의시설 호출: request: " + requestURL.replace(serviceKey, "***"));

		Request request = new Request.Builder()
				.url(requestURL)
				.build();

        call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				call.cancel();
				listener.onError(e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonStr = response.body().string();

				JSONObject json;
				try {
					json = new JSONObject(jsonStr);
					CSLog.i(tag,"편의시설 호출 response: " + json);
				} catch (JSONException e) {
					listener.onError("ERR 1000 : " + e.toString());
					return;
				}

				try {
					if (!json.isNull("body")) {
						JSONArray items = (JSONArray)json.get("body");
						ArrayList<String> agencyList = new ArrayList<String>();
						String tags = "";
						results.clear();

						for (int i = 0; i < items.length(); i++) {
							JSONObject row = (JSONObject) items.get(i);

							String agency = row.getString("gubun"); // 구분
							String district = row.getString("grndDvCd");
							// stinFlor arrives as text. The string "null" maps to -1; anything
							// else must parse as an integer, or the whole reply ends in the
							// catch-all error.
							int count = !row.getString("stinFlor").equals("null") ? Integer.parseInt(row.getString("stinFlor")) : -1; // 층 정보
							String route = row.getString("dtlLoc"); // 상세 위치
							String operator = row.getString("trfcWeakDvCd");
							String memo = row.getString("mlFmlDvCd"); // 남녀 구분 정보
							String station = row.getString("imgPath");

							if(route!=null) {
								// Rows whose dtlLoc is "-" or empty are dropped and add no label.
								if (!route.equals("-") && !route.equals("")) {
									String trafficWeakTag = operator.equals("null") ? "" : operator;
									String menFemaleTag = memo.equals("null") ? "" : memo;
									// Toilet rows get a composed label. trfcWeakDvCd 1 or 2 picks
									// the leading word, mlFmlDvCd 1 or 2 adds a (남) or (여) suffix,
									// and any other value leaves that part empty. For example,
									// codes 2 and 2 give 장애인화장실(여), and codes 1 and "null" give
									// 일반화장실.
									if (agency.equals("TOLT")){
										if (trafficWeakTag.equals("1")) {
											trafficWeakTag = "일반";
										} else if (trafficWeakTag.equals("2")) {
											trafficWeakTag = "장애인";
										} else {
											trafficWeakTag = "";
										}

										if (menFemaleTag.equals("1")) {
											menFemaleTag = "(남)";
										} else if (menFemaleTag.equals("2")) {
											menFemaleTag = "(여)";
										} else {
											menFemaleTag = "";
										}
										agency = trafficWeakTag + "화장실" + menFemaleTag;
									}

									// Other known codes map to fixed labels, and unknown codes
									// pass through as sent.
									if (agency.equals("INFO")) agency = "고객센터";
									if (agency.equals("ELEC")) agency = "전동휠체어충전설비 ";
									if (agency.equals("EV")) agency = "승강기";
									if (agency.equals("WCLF")) agency = "휠체어리프트";
									if (agency.equals("FEED")) agency = "수유실";

									ServiceRecord record = new ServiceRecord();
									record.setAgency(agency);
									record.setDistrict(district);
									record.setCount(count);
									record.setRoute(route);
									// Operator and memo receive the processed tags: the mapped
									// words for toilets, and otherwise the raw codes with "null"
									// turned into empty.
									record.setOperator(trafficWeakTag);
									record.setMemo(menFemaleTag);
									record.setStation(station);
									results.add(record);

									// Each label is added once, in first-seen order, to build the
									// title.
									if (!agencyList.contains(agency)) {
										agencyList.add(agency);
										tags += agency + " , ";
									}
								}
							}
						}

						if (results.size() > 0) {
							// Each label was appended with " , ", so removing the last two
							// characters leaves one trailing space. For example, labels 승강기 and
							// 수유실 give "승강기 , 수유실 ".
							listener.onSuccess(tags.substring(0, tags.length() - 2), results);
						} else {
							listener.onError("해당기관에서 준비중입니다.");
						}
					} else if(!json.isNull("header")) {
						// When there is no body, the header's resultMsg is reported as the error.
						JSONObject header = (JSONObject) json.get("header");
						String resultMsg = header.getString("resultMsg");
						listener.onError(resultMsg);
					}
				} catch (Exception e) {
					listener.onError("에러가 발생했습니다."+'\n'+e.toString());
				}

			}
		});

	}
	/**
	 * Looks up elevator or escalator exits for the station's current index. It derives lnCd,
	 * railOprIsttCd and stinCd the same way requestConvenienceFacilities does. The listener gets
	 * an empty title with the exit numbers, or an error message.
	 */
	public void requestElevatorEscalator(final String type, final SubwayStation chrono, final StationListener listener){
		SubwayStation stn = chrono;
		String startCode = stn.labelForPaddedCode(stn.getPaddedCodes()[stn.getIndex()]);
		String lineNum = stn.getLineNames()[stn.getIndex()];
		String operator = stn.labelFor(startCode); // 역 코드
		String opiskCode = stn.getColorCodes()[stn.indexOfCode(startCode)]; //운영기관코드

		String serviceKey = "YOUR_KRIC_CONVENIENT_INFO_KEY";
		String machineTag = "";
		// Only AppState.statusCodeB and statusCodeA select an endpoint; any other type leaves the
		// path segment empty.
		if(type.equals(AppState.statusCodeB)) machineTag = "stationElevator";
		else if(type.equals(AppState.statusCodeA)) machineTag = "stationEscalator";
		String requestURL = "http://openapi.kric.go.kr/openapi/convenientInfo/" + machineTag +
				"?format=json&lnCd=" + lineNum + "&railOprIsttCd=" + opiskCode + "&stinCd=" + operator + "&serviceKey=" + serviceKey;

		CSLog.i(tag,machineTag + " ES/EL 호출: request: " + requestURL.replace(serviceKey, "***"));

		Request request = new Request.Builder()
				.url(requestURL)
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				call.cancel();
				listener.onError(e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonStr = response.body().string();

				JSONObject json;
				try {
					json = new JSONObject(jsonStr);
					CSLog.i(tag,"ES/EL 호출 response: " + json);
				} catch (JSONException e) {
					listener.onError("ERR 1000 : " + e.toString());
					return;
				}

				try {
					if (!json.isNull("body")) {
						JSONArray items = (JSONArray)json.get("body");
						ArrayList<String> escObj = new ArrayList<String>();

						for (int i = 0; i < items.length(); i++) {
							JSONObject row = (JSONObject) items.get(i);
							String exitNo = row.getString("exitNo"); //출구번호
							// Rows whose exitNo is the text "null" are skipped. Repeated exit
							// numbers are kept, one entry per row.
							if(exitNo!=null)
							if(!exitNo.equals("null")) escObj.add(exitNo);
						}

						if (!escObj.isEmpty()) {
							listener.onSuccess("", escObj);
						} else {
							listener.onError("해당기관에서 준비중입니다.");
						}
					} else if(!json.isNull("header")) {
						JSONObject header = (JSONObject) json.get("header");

						String resultMsg = header.getString("resultMsg");
						listener.onError(resultMsg);
					}
				} catch (Exception e) {
					listener.onError("에러가 발생했습니다."+'\n'+e.toString());
				}
			}
		});
	}
	/**
	 * Requests exit-area JSON for a station code appended as is, and delivers it with status 3000.
	 */
	public void requestExitInfo(String stnCode){
		String requestURL = "http://www.transit.example/yeyak/JsonData_st_area.jsp?pagesize=1&pageidx=999&stcode="+stnCode;
		CSLog.i(tag,"출구정보 호출" + requestURL);
		Request request = new Request.Builder()
				.url(requestURL)
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

				call.cancel();
				listener.onError(0,e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				try {
					listener.onSuccess(3000, -1,new JSONObject(body));
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(0,e.toString());
				}
			}
		});

	}
	/**
	 * Loads the timetable for a station code and a weektag value. The station is resolved first to
	 * derive the line name and base code for the query. The XML reply is rebuilt into JSON rows
	 * and delivered with status 15000, or reported through onError when it has no list elements.
	 */
	public void requestTimetable(final Context con, final String stnCd, final int date){
		SubwayStation chrono = StationUtils.findStation(
				StationUtils.getLinesForRegion("CA"), 2, stnCd
		);

		String lineNum = chrono.getSeoulApiName(con, chrono.getCodes()[chrono.getIndex()]);
		String stnCode = StationUtils.toBaseCode(stnCd);

		String eng = "tottaApp";
		// stCode is the base form of stnCd from StationUtils.toBaseCode, and date is sent
		// unchanged as weektag.
		String requestURL = "http://transit.example/yeyak/XmlData_hosuntime.jsp?line=" +lineNum
					+ "&pageidx=1" //페이지 인덱스
					+ "&pagesize=999" // 페이지 사이즈
					+ "&stCode=" + stnCode //역코드
					+ "&weektag=" + date
					+ "&source=" + eng;
		CSLog.i(tag,"시간표 호출 " + requestURL);

		Request request = new Request.Builder()
				.url(requestURL)
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				call.cancel();
				listener.onError(0,"네트워크 오류가 있습니다. 잠시 후 다시 시도해주세요.");
			}

			@Override
			public void onResponse(Call call, Response response)throws IOException {
				JSONArray row = new JSONArray();
				String code = "";

				String body = response.body().string();

				JSONObject result = new JSONObject();
				String message = "";

				try{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					// getBytes turns the body back into bytes for the XML parser, using the
					// platform default charset.
					ByteArrayInputStream bais = new ByteArrayInputStream(body.getBytes());
					Document document = builder.parse(bais);
					NodeList nodeList = document.getElementsByTagName("list");

					// Zero list elements selects INFO-111, which later goes to onError instead of
					// onSuccess.
					if (nodeList.getLength() > 0) {
						for (int i = 0; i < nodeList.getLength(); i++) {
							Node node = nodeList.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {

								Element element = (Element) node;

								String LINE = getChildText("LINE", element);
								String SI_ID = getChildText("SI_ID", element);
								String TRAIN_NO = getChildText("TRAIN_NO", element);
								String WEEKTAG = getChildText("WEEKTAG", element);

								String END_TIME = getChildText("END_TIME", element);
								String START_TIME = getChildText("START_TIME", element);

								String INOUTTAG = getChildText("INOUTTAG", element);
								// Origin and terminus codes go through toPairedCode before the
								// station lookup. A code that isn't found gives an empty display
								// name.
								String START_STATION = StationUtils.toPairedCode(getChildText("START_STATION", element));
								String END_STATION = StationUtils.toPairedCode(getChildText("END_STATION", element));
								String CODE_DIV = getChildText("CODE_DIV", element);
								String subwayName = "";
								String subwayEnName = "";
								SubwayStation chronoSta = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, START_STATION);
								subwayName = chronoSta == null ? "" : chronoSta.getDisplayName();
								chronoSta = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, END_STATION);
								subwayEnName = chronoSta == null ? "" : chronoSta.getDisplayName();

								String CONNECT_NO = getChildText("CONNECT_NO",element);
								//2호선은 연계번호가 없을 경우 종료 표시
								if(LINE.equals("02호선")) if(CONNECT_NO == null) subwayEnName += "종료";
								JSONObject obj = new JSONObject();

								obj.put("LINE_NUM", LINE); //호선
								obj.put("STATION_CD", SI_ID);
								obj.put("TRAIN_NO", TRAIN_NO); //열차번호
								// END_TIME is stored as ARRIVETIME and START_TIME as LEFTTIME,
								// both formatted with TimeUtils.insertColons.
								obj.put("ARRIVETIME", TimeUtils.insertColons(END_TIME));
								obj.put("LEFTTIME", TimeUtils.insertColons(START_TIME));
								obj.put("ORIGINSTATION", START_STATION); //기점역
								obj.put("DESTSTATION", END_STATION); //종점역
								obj.put("SUBWAYSNAME", subwayName); // 기점역이름
								obj.put("SUBWAYENAME", subwayEnName); // 종점역이름
								obj.put("WEEK_TAG", WEEKTAG);
								obj.put("INOUT_TAG", INOUTTAG);
								obj.put("EXPRESS_YN", CODE_DIV); //급행여부
								obj.put("TIME_TEXT", TimeUtils.insertColons(START_TIME) + " (" + subwayName + " - " + subwayEnName +")");

								row.put(obj); // 시간표별로 붙여주기
							}
						}

						message = "정상 처리되었습니다";
						code = "INFO-000";
					} else {
						message = "해당 기관에서 준비중입니다."+"code3";
						code = "INFO-111";
					}
				}catch (SAXException e) {
					message=e.toString();
				} catch (ParserConfigurationException e) {
					message=e.toString();
				} catch (JSONException e) {
					message=e.toString();
				}

				// There are three outcomes. INFO-000 wraps MESSAGE, CODE, list_total_count and row
				// under SearchSTNTimeTableByIDService. INFO-111 calls onError with its message. A
				// SAX, parser-configuration or JSON exception leaves code empty, so onSuccess
				// still fires with status 15000 and only a RESULT that holds the exception text
				// without CODE.
				try {
					JSONObject resultBody = new JSONObject();

					result.put("MESSAGE",message);

					if (code.equals("INFO-000")) {
						result.put("CODE", code);
						resultBody.put("list_total_count", row.length());
						resultBody.put("RESULT", result);
						resultBody.put("row", row);

						JSONObject jsonSend = new JSONObject();
						jsonSend.put("SearchSTNTimeTableByIDService",resultBody);

						listener.onSuccess(15000, -1, jsonSend);
					} else if(code.equals("INFO-111")){
						listener.onError(0,message);
					} else {
						resultBody.put("RESULT", result);

						listener.onSuccess(15000, -1, resultBody);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(0,"에러가 발생했습니다.[ERR-T1]") ;
				}
			}
		});

	}

	/**
	 * Returns the node value of the first child of the first descendant named tag. It returns null
	 * when either node is missing. For example, an element holding text 3 gives "3", while an
	 * empty element gives null; so does one whose first child is an element.
	 */
	public final String getChildText(String tag,Element ele){
		Node node = ele.getElementsByTagName(tag).item(0);
		if(node ==null)return null;
		node = node.getChildNodes().item(0);
		if(node ==null)return null;
		else return node.getNodeValue();

	}


	/**
	 * Runs two chained lookups. First it searches by station name and keeps each subwayStationId
	 * whose subwayRouteName appears in the line name of the current code. Then it requests exit
	 * facilities for only the first kept ID, groups the rows by exit number and delivers maps with
	 * keys exitNo and dirDesc under status 16000.
	 */
	public void searchStationIds(final SubwayStation chrono){
		final ArrayList<String> mTrainCode = new ArrayList<String>();
		try {
			String requestUrl = "http://apis.data.go.kr/1613000/SubwayInfoService/getKwrdFndSubwaySttnList";
			final String serviceKey = "YOUR_DATA_GO_KR_SERVICE_KEY";

			StringBuilder urlBuilder = new StringBuilder(requestUrl);
			// The key is appended without encoding, while the station display name is URL-encoded
			// as UTF-8.
			urlBuilder.append("?" + URLEncoder.encode("ServiceKey", "UTF-8") + "=" + serviceKey);
			urlBuilder.append("&" + URLEncoder.encode("subwayStationName", "UTF-8") + "=" + URLEncoder.encode(chrono.getDisplayName(),"UTF-8"));
			urlBuilder.append("&" + URLEncoder.encode("numOfRows", "UTF-8") + "=" + URLEncoder.encode("50", "UTF-8"));
			urlBuilder.append("&" + URLEncoder.encode("pageNo", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8"));

			URL url = new URL(urlBuilder.toString());
			CSLog.i(tag,"지방 지하철ID 조회 : " + url.toString().replace(serviceKey, "***"));
			// Inside the callbacks below, this local client hides the field. The first request
			// uses this.client explicitly, but the follow-up call uses this default-configured
			// client and is not stored in call, so cancelRequest cannot stop it.
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(url)
					.build();

			call = this.client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					call.cancel();
					listener.onError(0,e.toString());
				}

				@Override
				public void onResponse(Call call, Response response)throws IOException {
					String body = response.body().string();

					try {
						@SuppressWarnings("ALL") DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						@SuppressWarnings("ALL") DocumentBuilder db = dbf.newDocumentBuilder();
						@SuppressWarnings("ALL") ByteArrayInputStream bais = new ByteArrayInputStream(body.getBytes());
						@SuppressWarnings("ALL") Document doc = db.parse(bais);
						NodeList nodeList = doc.getElementsByTagName("item");

						for (int i = 0; i < nodeList.getLength(); i++) {
							Node node = nodeList.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {

								Element element = (Element) node;

								String subwayStationId = getChildText("subwayStationId",element);
								String subwayStationName = getChildText("subwayStationName",element);
								//subwayRouteName = 지하철 호선명
								String subwayRouteName = getChildText("subwayRouteName",element);

								// Matching is a substring test: an item is kept when its route
								// name occurs anywhere in the line name that RouteLabels returns.
								String splitLine = RouteLabels.getLineName(chrono.getCodes()[chrono.getIndex()]);
								CSLog.ii(tag,"국토부 코드 확인 >> " + subwayRouteName + " , " + subwayStationName + " , " + subwayStationId + " , " + splitLine.contains(subwayRouteName));
								if(splitLine.contains(subwayRouteName)) mTrainCode.add(subwayStationId);
							}
						}
						// No match ends the lookup with an error, and no second request is made.
						if(mTrainCode.size()==0) listener.onError(0,"출구 정보가 없습니다.");
						else {
							String stationId = "?" + URLEncoder.encode("ServiceKey", "UTF-8") + "=" + serviceKey;
							stationId += "&" + URLEncoder.encode("subwayStationId", "UTF-8") + "=" + URLEncoder.encode(mTrainCode.get(0), "UTF-8");
							stationId += "&" + URLEncoder.encode("numOfRows", "UTF-8") + "=" + URLEncoder.encode("200", "UTF-8");
							stationId += "&" + URLEncoder.encode("pageNo", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");

							URL url2 = new URL("http://apis.data.go.kr/1613000/SubwayInfoService/getSubwaySttnExitAcctoCfrFcltyList" + stationId);
							CSLog.i(tag,"국토부 출구정보 조회 : " + mTrainCode.get(0) + " >> " + url2.toString().replace(serviceKey, "***"));

							Request nextRequest = new Request.Builder()
									.url(url2)
									.build();

							client.newCall(nextRequest).enqueue(new Callback() {
								@Override
								public void onFailure(Call call, IOException e) {
									call.cancel();
									listener.onError(0,e.toString());
								}

								@Override
								public void onResponse(Call call, Response response)throws IOException {
									ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
									String body = response.body().string();

									try {
										@SuppressWarnings("ALL") DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
										@SuppressWarnings("ALL") DocumentBuilder db = dbf.newDocumentBuilder();
										@SuppressWarnings("ALL") ByteArrayInputStream bais = new ByteArrayInputStream(body.getBytes());
										@SuppressWarnings("ALL") Document doc = db.parse(bais);
										NodeList nodeList = doc.getElementsByTagName("item");

										HashMap<String, String> entries = new HashMap<String, String>();
										for (int i = 0; i < nodeList.getLength(); i++) {
											Node node = nodeList.item(i);
											if (node.getNodeType() == Node.ELEMENT_NODE) {

												Element element = (Element) node;

												String exitNo = getChildText("exitNo",element);
												String dirDesc = getChildText("dirDesc",element);

												// Rows with the same exit number are merged by
												// joining their descriptions with ", ". For example,
												// two rows for exit 3 with descriptions A and B
												// become one entry, 3 mapped to "A, B".
												if (entries.containsKey(exitNo)) {
													entries.put(exitNo, entries.get(exitNo) + ", " + dirDesc);

												} else {
													entries.put(exitNo, dirDesc);
												}

											}
										}

										Set<String> keys = entries.keySet();
										String desc = "";
										// The loop variable holds the exit number. HashMap
										// iteration has no defined order, so exits reach the
										// listener unsorted.
										for (String dirDesc : keys) {
											desc = entries.get(dirDesc);

											/* ArrayList 에 추가 */
											HashMap<String, String> data = new HashMap<String, String>();
											data.put("exitNo", dirDesc);
											data.put("dirDesc", desc);
											arrayList.add(data);

										}
										listener.onSuccess(16000, -1, arrayList);
									} catch (SAXException e) {

										listener.onError(0,e.toString());
									} catch (ParserConfigurationException e) {

										listener.onError(0,e.toString());
									}
								}
							});
						}
					} catch (SAXException e) {

						e.printStackTrace();
						listener.onError(0,e.toString());
					} catch (ParserConfigurationException e) {

						e.printStackTrace();
						listener.onError(0,e.toString());
					}
				}
			});

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Fetches real-time train positions for a line, asking for records 0 to 80 in the path, and
	 * delivers the JSON with status 11000. Any exception here, including one thrown from
	 * onSuccess, is reported with a fixed message.
	 */
	public void requestRealtimePosition(String line){
		String apiKey = "YOUR_SEOUL_OPENAPI_KEY";
		String requestURL = "http://swopenapi.seoul.go.kr/api/subway/" + apiKey + "/json/realtimePosition/0/80/"+ line;
		CSLog.i(tag,"실시간열차 TOPIA 조회" + requestURL.replace(apiKey, "***"));
		Request request = new Request.Builder()
				.url(requestURL)
				.build();

		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();

				call.cancel();
				listener.onError(0,"실시간 열차 조회에 실패했습니다.");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				try {

					listener.onSuccess(11000, -1,new JSONObject(body));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(getClass().getSimpleName(),"JSONException"+e.toString());
					listener.onError(0,"실시간 열차 조회에 실패했습니다.[ERR-A100]");
				}catch (Exception e){
					e.printStackTrace();
					Log.e(getClass().getSimpleName(),"Exception");
					listener.onError(0,"실시간 열차 조회에 실패했습니다.[ERR-A200]");
				}
			}
		});

	}

	/**
	 * Also replaces the shared listener, so later replies to other requests reach this one too. A
	 * non-null postData is sent as a JSON body; otherwise an empty form POST is made. The reply
	 * goes to onSuccess with status -1.
	 */
	public void executeUrl(String url, final JSONArray postData, ResultListener listener){
		this.listener = listener;
		CSLog.i(tag,"apiexcute url -> " + url + " , " + postData);
		Request request;

		if(postData !=null) {
			MediaType JSON = MediaType.get("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(postData.toString(), JSON);
			request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
		}
		else {
			FormBody.Builder body = new FormBody.Builder();
			request = new Request.Builder()
					.url(url)
					.post(body.build())
					.build();
		}
		call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();

				call.cancel();
				SubwayApi.this.listener.onError(0,e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				CSLog.i(tag,"apiexcute result :: " + body);
				try {
					SubwayApi.this.listener.onSuccess(-1, -1,new JSONObject(body));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(getClass().getSimpleName(),"JSONException"+e.toString());
					SubwayApi.this.listener.onError(0,e.toString());
				}
				catch (Exception e){
					e.printStackTrace();
					Log.e(getClass().getSimpleName(),"Exception");
				}
			}
		});
	}

	/**
	 * Cancels only the last Call stored by a request method; earlier requests still in flight
	 * still complete and reach their listeners.
	 */
	public void cancelRequest() {
		if (call != null) call.cancel();
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Picks the server base URL. Type 0 takes the first entry of a pipe-separated pair and type 1
	 * the second, while AppState.app_server_bridge chooses which pair; any other type returns an
	 * empty string. For example, type 1 with the flag false yields the second entry of the
	 * non-bridge pair.
	 */
	public String getBaseUrl(int type){
		String url = "";
		if(type == 0) {
			url = AppState.app_server_bridge ? "https://api1.example|https://api2.example".split("\\|")[0] : "http://dev1.example|http://dev2.example".split("\\|")[0] ;
		}else if(type  == 1){
			url = AppState.app_server_bridge ? "https://api1.example|https://api2.example".split("\\|")[1] : "http://dev1.example|http://dev2.example".split("\\|")[1] ;
		}
		return url;
	}

}

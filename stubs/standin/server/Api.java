package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * Every endpoint the app calls, answered from the data set (Data), the clock and what the app
 * posted. Korean backend: {base}/api/CODE.do; English backend: /mobile/api/en/CODE.do.
 */
public class Api {

	public static class Reply {
		public String type;
		public byte[] bytes;

		Reply(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	public final Data d;
	public final Pages pages;
	public byte[] metroDb, routeMap;

	public Api(Data d) throws Exception {
		this.d = d;
		this.pages = new Pages(this);
		metroDb = Downloads.metroDb(d);
		routeMap = Downloads.routeMapZip(d);
	}

	public synchronized Reply answer(String host, String path, Map<String, String> p, String text, byte[] body, String type) throws Exception {
		if (path.equals("/files/metro.db")) return new Reply("application/octet-stream", metroDb);
		if (path.equals("/files/routeMap.zip")) return new Reply("application/zip", routeMap);
		if (path.startsWith("/mobile/api/en/")) return json(en(code(path), p, body, type));
		if (path.matches("/api/\\d+\\.do")) return json(ko(host, code(path), p, body, type));
		return pages.answer(host, path, p, text);
	}

	static int code(String path) {
		String s = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
		return Integer.parseInt(s);
	}

	static Reply json(JSONObject o) {
		return o == null ? null : new Reply("application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("isValid", true).put("invalidMsg", "");
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("isValid", false).put("invalidMsg", msg);
	}

	static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	// ---- what the app posted ----

	public Map<String, String> regIds = new HashMap<>();          // userPhone -> regId
	public Map<String, String> pushSettings = new HashMap<>();    // userPhone -> Y/N
	public Map<String, String> stationPush = new HashMap<>();     // userPhone -> station alarm subscriptions
	public Map<String, Map<String, String>> favorites = new HashMap<>(); // userPhone -> stationCd -> isPush
	public List<JSONObject> complaints = new ArrayList<>();
	public Map<String, String> complaintPhones = new HashMap<>(); // cpNo -> userPhone
	public List<String> replies = new ArrayList<>();
	public Map<String, String> images = new HashMap<>();          // cpNo -> image size
	public Map<String, Alarm.Job> alarms = new HashMap<>();       // regId -> arrival alarm
	public List<String> pushedNotices = new ArrayList<>();
	int seq;

	// ---- Korean backend ----

	JSONObject ko(String host, int code, Map<String, String> p, byte[] body, String type) throws Exception {
		switch (code) {
			case 11000:
			case 11010:
				return login(p, false);
			case 11020:
			case 1020:
				pushSettings.put(get(p, "userPhone"), get(p, "isPush"));
				return ok();
			case 11030:
				stationPush.put(get(p, "userPhone"), get(p, "stationCd") + "|" + get(p, "isPush"));
				return ok();
			case 11100:
				return trainList(p);
			case 11200:
			case 1400:
				return trainOf(p);
			case 11300:
				return callCenters();
			case 1040:
				return alarm(p);
			case 1060:
				Alarm.cancel(this, get(p, "regId"));
				return ok();
			case 1120:
				return nearby(p);
			case 1410:
				return place(p);
			case 12000:
				return complain(p);
			case 12010:
				images.put(get(p, "cpNo"), String.valueOf(body.length));
				return ok();
			case 12020:
				return reply(get(p, "cpNo"), get(p, "msg"), "CC_COM_MSG");
			case 19300:
				JSONObject msg = new JSONObject(get(p, "msgContent"));
				return reply(null, msg.optString("CONTENT"), "MGR_COM_MSG");
			case 12100:
				return myComplaints(get(p, "userPhone"), second(host));
			case 12110:
				return deleteComplaints(get(p, "userPhone"), p.get("cpNo"), second(host));
			case 12200:
				return favorite(p);
			case 13000:
				if (host.equals("api.subway-app.example")) return congestion(p, true);
				return arrivals(p);
			case 13100:
				return platform(get(p, "stationCd"));
			case 13400:
				return wheelchair();
			case 13500:
			case 13600:
				return stationInfo(code, get(p, "stationCd"));
			case 13700:
				return walking(get(p, "stationCd"));
			case 14100:
				return amenities(get(p, "amenityCd"));
			case 14120:
			case 14130:
				return faults(code, get(p, "userPhone"));
			case 14200:
				return route(p, false);
			case 16000:
				return notices(get(p, "category"), false);
			case 3011: // each Korean server holds the trains of its own lines (the data's server column)
				String[] line = d.lines.get(get(p, "lineNumCd"));
				if (line != null && host.matches("(api|dev)[12]\\..*") && line[10].equals("1") != second(host)) return fail("노선 정보가 없습니다.");
				return lineTrains(get(p, "lineNumCd"));
			case 3020:
			case 3030:
				return congestion(p, host.equals("api.subway-app.example"));
			case 4500:
				return stationCongestion(get(p, "stationCd"));
			case 4600:
				return platformGaps(get(p, "stationCd"));
			case 1999:
				return deleteUser(get(p, "userPhone"));
		}
		return null;
	}

	// ---- English backend ----

	JSONObject en(int code, Map<String, String> p, byte[] body, String type) throws Exception {
		switch (code) {
			case 1000:
				return login(p, true);
			case 1020:
				pushSettings.put(get(p, "userPhone"), get(p, "isPush"));
				return ok();
			case 1200:
				return trainOf(p);
			case 1210:
				return place(p);
			case 1400:
				return contacts();
			case 2000:
				return complain(p);
			case 2010:
				images.put(get(p, "cpNo"), String.valueOf(body.length));
				return ok();
			case 4200:
				return english(route(p, true));
			case 5000:
				return places(get(p, "searchKeyword"));
			case 6000:
				return notices(get(p, "category"), true);
		}
		return null;
	}

	String base() {
		return "https://api1.example";
	}

	/** Korean 11000/11010 and English 1000: versions, the downloads, notices, banners. */
	JSONObject login(Map<String, String> p, boolean en) throws Exception {
		JSONObject o = ok();
		if (!get(p, "regId").isEmpty()) regIds.put(get(p, "userPhone"), get(p, "regId"));
		int appVer = Integer.parseInt(get(p, "appVer").isEmpty() ? "1" : get(p, "appVer"));
		o.put("appVerVO", new JSONObject().put("version", appVer).put("versionName", get(p, "versionName"))
				.put("forceGbn", "0").put("updateMessage", "").put("downUrl", "market://details?id=com.fenrorex.safety_keeper"));
		JSONObject db = new JSONObject().put("version", d.version).put("downUrl", base() + "/files/metro.db?dfn=metro.db")
				.put("dbFileReal", "metro.db").put("dbFileUpload", "metro.db");
		o.put(en ? "apDbVerVO" : "apdbVerVO", db);
		o.put("offMapVO", new JSONObject().put("areaCd", "CA").put("version", d.version).put("downUrl", base() + "/files/routeMap.zip?dfn=routeMap.zip"));
		o.put("noticeVOList", notices("001", false).getJSONArray("noticeVOList"));
		JSONArray banners = new JSONArray();
		for (String[] b : d.rows("banner")) banners.put(new JSONObject().put("imgUrl", base() + b[0]).put("linkUrl", b[1]));
		o.put("bannerVOList", banners);
		JSONArray book = new JSONArray();
		Map<String, String> fav = favorites.get(get(p, "userPhone"));
		if (fav != null) {
			for (String cd : fav.keySet()) {
				Data.Station s = d.find(cd);
				book.put(new JSONObject().put("stationCd", cd).put("stationNm", s == null ? cd : s.name).put("isPush", fav.get(cd)).put("areaCd", "CA"));
			}
		}
		o.put("userBookVOList", book);
		JSONArray indoor = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (String[] r : d.rows("place")) {
			for (Data.Station s : d.atNode(d.find(r[3]).node)) if (!seen.contains(s.code)) { seen.add(s.code); indoor.put(s.code); }
		}
		o.put("routeStationVOList", indoor);
		String regId = get(p, "regId");
		if (!regId.isEmpty() && !"N".equals(pushSettings.get(get(p, "userPhone")))) {
			for (String[] n : d.rows("notice")) {
				if (n[1].equals("009") && !pushedNotices.contains(regId + n[0])) {
					pushedNotices.add(regId + n[0]);
					Push.send(this, push("ADMIN_EMERGENCY", n[2], n[3]).put("IDX", n[0]).put("DATE", n[4]));
				}
			}
		}
		return o;
	}

	JSONObject push(String category, String title, String content) throws Exception {
		return new JSONObject().put("CATEGORY", category).put("TITLE", title).put("CONTENT", content);
	}

	// ---- trains ----

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** A train as the app reads it (ttcVO): where it is at time now, its run and its crowding. */
	JSONObject train(Data.Trip t, double now, String trainC) throws Exception {
		Data.Station origin = d.origin(t.line, t.dir), terminal = d.terminal(t.line, t.dir);
		Data.Station at = now < t.start ? origin : d.position(t, now);
		Data.Station next = d.next(at, t.dir);
		int sts;
		double f = 0;
		if (now < t.start) {
			sts = 2;
		} else if (next == null) {
			sts = 2;
		} else {
			f = (now - t.start - d.offset(at, t.dir)) / (d.offset(next, t.dir) - d.offset(at, t.dir));
			sts = f < 0.2 ? 2 : f < 0.35 ? 3 : f < 0.75 ? 4 : 1;
		}
		Data.Station to = next == null ? at : next;
		JSONArray cars = crowding(t, sts == 2 ? at : to, now);
		int sum = 0;
		for (int i = 0; i < cars.length(); i++) sum += cars.getInt(i);
		return new JSONObject().put("trainC", trainC == null ? "" : trainC).put("line", t.line).put("lineNumCd", t.line)
				.put("trainY", d.trainNo(t)).put("trainYOrg", d.trainNo(t)).put("trainP", String.format("%04d", Integer.parseInt(d.formation(t))))
				.put("frontGbn", t.dir).put("dir", 2 - t.dir).put("upDown", t.dir == 1 ? "UP" : "DOWN").put("directAt", "0").put("lineGbn", 0)
				.put("sts", sts).put("startStnCd", at.code).put("startStnNm", at.name).put("endStnCd", to.code).put("endStnNm", to.name)
				.put("stationCd", at.code).put("stationNm", at.name).put("orgStnCd", origin.code).put("orgStnNm", origin.name)
				.put("dstStnCd", terminal.code).put("dstStnNm", terminal.name)
				.put("confusion", String.valueOf(Math.round((float) sum / cars.length()))).put("confusions", cars);
	}

	/** Crowding 0..3 of each car: busier in the rush hours, in the middle cars and at transfer stations. */
	JSONArray crowding(Data.Trip t, Data.Station st, double now) {
		int cars = Integer.parseInt(d.lines.get(t.line)[14]);
		double m = now % 1440;
		int base = (m >= 450 && m < 570) || (m >= 1050 && m < 1170) ? 2 : (m >= 390 && m < 630) || (m >= 1020 && m < 1230) ? 1 : 0;
		if (d.atNode(st.node).size() > 1) base++;
		JSONArray a = new JSONArray();
		for (int c = 0; c < cars; c++) {
			int v = base + (c > 0 && c < cars - 1 && Math.abs(c - cars / 2.0) < cars / 4.0 ? 1 : 0) - (c == 0 || c == cars - 1 ? 1 : 0);
			a.put(Math.max(0, Math.min(3, v)));
		}
		return a;
	}

	String[] beacon(String trainC) {
		for (String[] b : d.rows("beacon")) if (b[3].equals(trainC)) return b;
		return null;
	}

	/** 11200, KO 1400, EN 1200: the train the car (trainC) runs in now. */
	JSONObject trainOf(Map<String, String> p) throws Exception {
		String[] b = beacon(get(p, "trainC"));
		if (b == null) return fail("열차 정보를 찾을 수 없습니다.");
		double now = Data.now();
		Data.Trip t = d.tripOf(b[5], b[4], now);
		if (t == null) return fail("운행 중인 열차가 아닙니다.");
		return ok().put("ttcVO", train(t, now, b[3]));
	}

	/** 11100: the car's train and the trains around it on its line. */
	JSONObject trainList(Map<String, String> p) throws Exception {
		String[] b = beacon(get(p, "trainC"));
		if (b == null) return fail("열차 정보를 찾을 수 없습니다.");
		double now = Data.now();
		JSONArray l = new JSONArray();
		Data.Trip mine = d.tripOf(b[5], b[4], now);
		if (mine != null) l.put(train(mine, now, b[3]));
		for (Data.Trip t : d.running(b[5], now)) {
			if (mine == null || t.dir != mine.dir || t.k != mine.k) l.put(train(t, now, null));
		}
		if (l.length() == 0) return fail("운행 중인 열차가 없습니다.");
		return ok().put("ttcVOList", l);
	}

	/** 13000: the next trains each way at a station, from the headways and the clock. */
	JSONObject arrivals(Map<String, String> p) throws Exception {
		Data.Station st = d.find(get(p, "stationCd"));
		if (st == null) return fail("역 정보가 없습니다.");
		double now = Data.now();
		JSONArray l = new JSONArray();
		for (int dir = 0; dir < 2; dir++) {
			if (d.next(st, dir) == null) continue;
			Data.Trip t = d.nextAt(st, dir, now);
			for (int n = 0; n < 2 && t != null; n++) {
				l.put(train(t, now, null));
				t = d.trip(t.line, dir, t.k + 1);
			}
		}
		return ok().put("ttcVOList", l);
	}

	/** 3011: every train running on a line, with the station it is at (sts 1 approaching, 2 arrived, 3 departed). */
	JSONObject lineTrains(String line) throws Exception {
		if (!d.lines.containsKey(line)) return fail("노선 정보가 없습니다.");
		double now = Data.now();
		JSONArray l = new JSONArray();
		for (Data.Trip t : d.running(line, now)) {
			JSONObject o = train(t, now, null);
			int sts = o.getInt("sts");
			boolean atNext = sts == 1 || sts == 4;
			o.put("stationCd", atNext ? o.getString("endStnCd") : o.getString("startStnCd"))
					.put("stationNm", atNext ? o.getString("endStnNm") : o.getString("startStnNm"))
					.put("sts", sts == 2 || sts == 3 ? sts : 1);
			l.put(o);
		}
		return ok().put("ttcVOList", l);
	}

	/** Seoul realtimePosition: the same trains in the public API's shape. */
	JSONObject realtimePosition(String lineName) throws Exception {
		String line = null;
		for (String[] l : d.lines.values()) if (l[7].equals(lineName) || l[6].equals(lineName)) line = l[0];
		JSONArray l = new JSONArray();
		if (line != null) {
			JSONArray trains = lineTrains(line).getJSONArray("ttcVOList");
			for (int i = 0; i < trains.length(); i++) {
				JSONObject t = trains.getJSONObject(i);
				Data.Station st = d.find(t.getString("stationCd")), dst = d.find(t.getString("dstStnCd"));
				// directAt and lstcarAt are always "0" in this stub, whereas Seoul's
				// realtimePosition API uses them to flag express and last trains. trainSttus is
				// sts minus 1 here, so it only reaches 0 to 2 (approaching, arrived, departed) and
				// never the API's 3 for a train that has left the previous station.
				l.put(new JSONObject().put("subwayId", "100" + line).put("subwayNm", d.lines.get(line)[7])
						.put("statnId", "100" + line + "000" + st.codeEx).put("statnNm", st.name).put("trainNo", t.getString("trainY"))
						.put("updnLine", String.valueOf(t.getInt("dir") - 1)).put("statnTid", "100" + line + "000" + dst.codeEx)
						.put("statnTnm", dst.name).put("trainSttus", String.valueOf(t.getInt("sts") - 1)).put("directAt", "0").put("lstcarAt", "0"));
			}
		}
		JSONObject err = new JSONObject().put("status", 200).put("code", l.length() > 0 ? "INFO-000" : "INFO-200")
				.put("message", l.length() > 0 ? "정상 처리되었습니다." : "해당하는 데이터가 없습니다.").put("total", l.length());
		return new JSONObject().put("errorMessage", err).put("realtimePositionList", l);
	}

	/** 3020/3030 (and EN 3020 sent to 13000): crowding of each car of a train at a station. */
	JSONObject congestion(Map<String, String> p, boolean en) throws Exception {
		Data.Station st = d.find(get(p, "stationCd"));
		if (st == null) return fail("혼잡도 정보가 없습니다.");
		double now = Data.now();
		Data.Trip t = null;
		for (Data.Trip r : d.running(st.line, now)) if (d.trainNo(r).equals(get(p, "trainY").trim())) t = r;
		boolean realtime = t != null;
		if (t == null) {
			int dir = "1".equals(get(p, "dir")) ? 1 : 0;
			if (d.next(st, dir) == null) dir = 1 - dir;
			t = d.nextAt(st, dir, now);
		}
		if (t == null) return fail("운행 중인 열차가 없습니다.");
		JSONArray cars = crowding(t, st, now);
		int max = 0;
		for (int i = 0; i < cars.length(); i++) max = Math.max(max, cars.getInt(i));
		String[] levels = en ? new String[]{"Low", "Normal", "Caution", "Crowded"} : new String[]{"여유", "보통", "주의", "혼잡"};
		String type = en ? (realtime ? "Realtime" : "Statistics") : (realtime ? "실시간" : "통계");
		return ok().put("confusion", levels[max]).put("confusionType", type).put("confusionList", cars);
	}

	/** 4500: how crowded a station is now. */
	JSONObject stationCongestion(String code) throws Exception {
		Data.Station st = d.find(code);
		if (st == null) return fail("역 정보가 없습니다.");
		Data.Trip t = d.nextAt(st, d.next(st, 0) == null ? 1 : 0, Data.now());
		int level = t == null ? 0 : crowding(t, st, Data.now()).getInt(Integer.parseInt(d.lines.get(st.line)[14]) / 2);
		String[][] names = {{"NORMAL", "여유", "#2DB400"}, {"WARNING", "보통", "#FFC000"}, {"CONFUSION", "주의", "#FF7F00"}, {"SERIOUS", "혼잡", "#E60012"}};
		return ok().put("congestionVO", new JSONObject().put("statusCd", names[level][0]).put("statusNm", names[level][1]).put("color", names[level][2]));
	}

	/** 4600: the gap and step between platform and train at each car door, each way, ranked (1 = smallest). */
	JSONObject platformGaps(String code) throws Exception {
		Data.Station st = d.find(code);
		if (st == null) return fail("역 정보가 없습니다.");
		JSONObject o = ok();
		for (String way : new String[]{"prev", "next"}) {
			List<String[]> rows = new ArrayList<>();
			for (String[] r : d.rows("gap")) if (r[0].equals(st.code) && r[1].equals(way)) rows.add(r);
			JSONArray a = new JSONArray();
			for (String[] r : rows) {
				int gap = Integer.parseInt(r[3]), height = Integer.parseInt(r[4]), gapRank = 1, heightRank = 1;
				for (String[] x : rows) {
					if (Integer.parseInt(x[3]) < gap) gapRank++;
					if (Integer.parseInt(x[4]) < height) heightRank++;
				}
				a.put(new JSONObject().put("position", r[2]).put("gapLevel", gap < 50 ? "좁음" : gap < 100 ? "보통" : "넓음").put("gapRank", gapRank)
						.put("heightLevel", height < 30 ? "낮음" : height < 60 ? "보통" : "높음").put("heightRank", heightRank));
			}
			o.put(way + "DirectionList", a);
		}
		return o;
	}

	// ---- arrival alarm (1040/1060) ----

	JSONObject alarm(Map<String, String> p) throws Exception {
		String line = get(p, "lineNumCd");
		Data.Station end = d.find(get(p, "endStnCd"));
		String[] b = beacon(get(p, "trainC"));
		if (end == null) return fail("도착역 정보가 없습니다.");
		String formation = b != null ? b[4] : String.valueOf(Integer.parseInt(get(p, "trainP")));
		if (b != null) line = b[5];
		double now = Data.now();
		Data.Trip t = d.tripOf(line, formation, now);
		if (t == null) return fail("운행 중인 열차가 아닙니다.");
		Data.Station target = d.onLine(end.node, t.line);
		if (target == null) return fail("탑승 열차가 도착역에 서지 않습니다.");
		if (d.offset(target, t.dir) < now - t.start) return fail("이미 지난 역입니다.");
		Alarm.schedule(this, get(p, "regId"), t, target, "Y".equals(get(p, "transferYn")));
		return ok().put("ttcVO", train(t, now, get(p, "trainC")).put("stationCd", target.code));
	}

	// ---- stations ----

	JSONObject nearby(Map<String, String> p) throws Exception {
		double lat = Double.parseDouble(get(p, "gpsX")), lng = Double.parseDouble(get(p, "gpsY"));
		List<Data.Station> l = new ArrayList<>(d.stations);
		l.sort((a, b) -> Double.compare(Data.distanceKm(lat, lng, a.lat, a.lng), Data.distanceKm(lat, lng, b.lat, b.lng)));
		JSONArray a = new JSONArray();
		for (Data.Station s : l) {
			int m = (int) Math.round(Data.distanceKm(lat, lng, s.lat, s.lng) * 1000);
			if (m > 2000) break;
			a.put(new JSONObject().put("stationCode", s.code).put("stationName", s.name).put("lineCode", s.line).put("distance", m));
		}
		return ok().put("stationVOList", a);
	}

	JSONObject callCenters() throws Exception {
		JSONArray a = new JSONArray();
		for (String[] c : d.rows("callcenter")) {
			if (c[6].equals("Subway")) a.put(new JSONObject().put("idx", c[0]).put("areaCd", c[1]).put("centerNm", c[2]).put("phone", c[4]).put("sms", c[5]));
		}
		return ok().put("callCenterVOList", a);
	}

	JSONObject contacts() throws Exception {
		Map<String, JSONArray> groups = new java.util.LinkedHashMap<>();
		for (String[] c : d.rows("callcenter")) {
			if (!groups.containsKey(c[6])) groups.put(c[6], new JSONArray());
			groups.get(c[6]).put(new JSONObject().put("enContactName", c[3]).put("contactCallNum", c[4]));
		}
		for (String[] c : d.rows("lostcenter")) {
			if (!groups.containsKey("Lost and Found")) groups.put("Lost and Found", new JSONArray());
			groups.get("Lost and Found").put(new JSONObject().put("enContactName", "Lost and Found " + c[1].replace("호선", "")).put("contactCallNum", c[3]));
		}
		JSONArray a = new JSONArray();
		for (String g : groups.keySet()) a.put(new JSONObject().put("enGroupName", g).put("contactVOList", groups.get(g)));
		return ok().put("contactGroupVOList", a);
	}

	JSONObject platform(String code) throws Exception {
		JSONArray a = new JSONArray();
		Data.Station st = d.find(code);
		for (String[] r : d.rows("platform")) {
			if (st != null && r[0].equals(st.code)) a.put(new JSONObject().put("direction", r[2]).put("gateNo", r[3]).put("eqmCd", r[1]));
		}
		return ok().put("platformVOList", a);
	}

	JSONObject stationInfo(int code, String stationCd) throws Exception {
		Data.Station st = d.find(stationCd);
		for (String[] r : d.rows("info")) {
			if (st == null || !r[0].equals(st.code)) continue;
			if (code == 13500) return ok().put("storyVO", new JSONObject().put("stationNmOrigin", r[1]).put("famousSite", r[2]));
			return ok().put("officeVO", new JSONObject().put("address", r[3]).put("phone1", r[4]));
		}
		return fail("역 정보가 준비중입니다.");
	}

	JSONObject walking(String stationCd) throws Exception {
		JSONArray a = new JSONArray();
		Data.Station st = d.find(stationCd);
		for (String[] r : d.rows("walking")) if (st != null && r[0].equals(st.code)) a.put(new JSONObject().put("linkUrl", r[1]).put("stationCd", r[0]));
		return ok().put("walkingVOList", a);
	}

	List<String[]> facilities(Data.Station st) {
		List<String[]> l = new ArrayList<>();
		for (String[] r : d.rows("facility")) if (r[0].equals(st.code)) l.add(r);
		return l;
	}

	boolean has(Data.Station st, String gubun) {
		for (String[] r : facilities(st)) if (r[1].equals(gubun)) return true;
		return false;
	}

	String phone(Data.Station st) {
		List<String[]> f = facilities(st);
		return f.isEmpty() ? "" : f.get(0)[7];
	}

	JSONObject wheelchair() throws Exception {
		JSONArray a = new JSONArray();
		for (Data.Station st : d.stations) {
			List<String[]> f = facilities(st);
			if (f.isEmpty()) continue;
			a.put(new JSONObject().put("stationCd", st.code).put("stationNm", st.name).put("lineNumCd", st.line).put("lineNumNm", d.lines.get(st.line)[2])
					.put("callNum1", f.get(0)[7]).put("callNum2", "").put("callNum3", "").put("isVideoPhone", f.get(0)[8])
					.put("isWheelchairCharger", has(st, "ELEC") ? "Y" : "N"));
		}
		return ok().put("wheelchairVOList", a);
	}

	/** The app's amenity codes (1 nursing room, 2 certificate kiosk, 4 park and ride, 6 charger, 7 video phone, 8 toilet, 9 safe boarding). */
	static final String[] AMENITY = {"", "FEED", "INFO", "", "PARK", "", "ELEC", "VIDEO", "TOLT", "SAFE"};

	JSONObject amenities(String amenity) throws Exception {
		if (amenity.matches("\\d")) amenity = AMENITY[Integer.parseInt(amenity)];
		JSONArray a = new JSONArray();
		for (Data.Station st : d.stations) {
			List<String[]> f = facilities(st);
			if (f.isEmpty()) continue;
			boolean charger = has(st, "ELEC"), video = "Y".equals(f.get(0)[8]), safe = "Y".equals(f.get(0)[9]);
			String loc = "";
			for (String[] r : f) if (r[1].equals("ELEC")) loc = r[4];
			boolean wanted = amenity.contains("충전") || amenity.contains("ELEC") ? charger : amenity.contains("화상") || amenity.contains("VIDEO") ? video
					: amenity.contains("안전") || amenity.contains("SAFE") ? safe : amenity.isEmpty() ? charger || video || safe : has(st, amenity);
			a.put(new JSONObject().put("stationCd", st.code).put("stationNm", st.name).put("lineNumCd", st.line).put("phoneNum", f.get(0)[7])
					.put("wheelchairChargerDesc", charger ? loc : JSONObject.NULL).put("videoPhoneDesc", video ? "고객안내센터" : JSONObject.NULL)
					.put("safePlatformDesc", safe ? "스크린도어 설치" : JSONObject.NULL).put("isAme", wanted ? "Y" : "N"));
		}
		return ok().put("amenityVOList", a);
	}

	JSONObject faultRow(String[] r) throws Exception {
		Data.Station st = d.find(r[0]);
		return new JSONObject().put("stationCd", st.code).put("stationNm", st.name).put("line", st.line).put("facilityNm", r[1])
				.put("section", r[2]).put("location", r[3]).put("errNm", r[4]).put("phoneNum", phone(st));
	}

	JSONObject faults(int code, String phone) throws Exception {
		JSONArray all = new JSONArray(), mine = new JSONArray();
		Map<String, String> fav = favorites.get(phone);
		for (String[] r : d.rows("fault")) {
			all.put(faultRow(r));
			if (fav != null) {
				for (String cd : fav.keySet()) {
					Data.Station f = d.find(cd), st = d.find(r[0]);
					if (f != null && f.node.equals(st.node)) mine.put(faultRow(r));
				}
			}
		}
		JSONObject o = ok().put("facilityVOList", all);
		if (code == 14130) o.put("bookMarkVOList", mine);
		return o;
	}

	JSONObject favorite(Map<String, String> p) throws Exception {
		String phone = get(p, "userPhone");
		if (!favorites.containsKey(phone)) favorites.put(phone, new java.util.LinkedHashMap<String, String>());
		String[] codes = get(p, "stationCd").split(",");
		String[] push = get(p, "isPush").split(",");
		String[] check = get(p, "isCheck").split(",");
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].isEmpty()) continue;
			if ("N".equals(check[Math.min(i, check.length - 1)])) favorites.get(phone).remove(codes[i]);
			else favorites.get(phone).put(codes[i], push[Math.min(i, push.length - 1)]);
		}
		return ok();
	}

	/** 1410, EN 1210: the in-station position after the beacon TTS lookup. */
	JSONObject place(Map<String, String> p) throws Exception {
		Data.Station st = d.find(get(p, "stationCode"));
		for (String[] r : d.rows("place")) {
			if (st != null && r[3].equals(st.code) && (r[6].equals(get(p, "serialNum")) || r[5].equals(get(p, "locationCode")))) {
				return ok().put("major", r[0]).put("minor", r[1]).put("stationCode", st.code).put("stationName", st.name).put("stationNameEn", st.nameEn)
						.put("line", st.line).put("floor", r[4]).put("locationCode", r[5]).put("serialNum", r[6]).put("tts", r[7]).put("ttsEn", r[8]);
			}
		}
		return fail("역사내 위치 정보가 없습니다.");
	}

	// ---- complaints ----

	JSONObject complain(Map<String, String> p) throws Exception {
		String phone = get(p, "userPhone");
		String[] b = beacon(get(p, "trainC"));
		for (JSONObject c : complaints) {
			if (c.getString("userPhone").equals(phone) && c.getString("cate1Cd").equals(get(p, "cate1Cd")) && c.getString("cate2Cd").equals(get(p, "cate2Cd"))
					&& c.getString("trainC").equals(get(p, "trainC")) && c.getString("pCd").startsWith("1")) {
				return ok().put("isSameCp", true).put("invalidMsg", "이미 접수된 민원입니다. (No." + c.getString("cpNo").substring(10, 15) + ")");
			}
		}
		String now = java.time.LocalDateTime.now(Data.SEOUL).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		String cpNo = now.replaceAll("[^0-9]", "").substring(0, 10) + String.format("%05d", ++seq);
		String cate1Nm = get(p, "cate1Cd"), cate2Nm = get(p, "cate2Cd");
		for (String[] r : d.rows("complaint")) {
			if (r[0].equals(get(p, "cate1Cd"))) cate1Nm = r[1];
			if (r[0].equals(get(p, "cate1Cd")) && r[2].equals(get(p, "cate2Cd"))) cate2Nm = r[3];
		}
		String line = b != null ? b[5] : get(p, "lineNumCd");
		JSONObject c = new JSONObject().put("cpNo", cpNo).put("cpDt", now).put("userPhone", phone).put("trainC", get(p, "trainC"))
				.put("cate1Cd", get(p, "cate1Cd")).put("cate1Nm", cate1Nm).put("cate2Cd", get(p, "cate2Cd")).put("cate2Nm", cate2Nm)
				.put("lineNumCd", line).put("pCd", "100").put("pNm", "접수").put("completeMsg", "").put("car", get(p, "userSelectedCar"));
		complaints.add(c);
		complaintPhones.put(cpNo, phone);
		Data.Trip t = b == null ? null : d.tripOf(b[5], b[4], Data.now());
		// the car as the app numbers it (index + 1), from the other end when it reads the frontGbn sent (t.dir) as reversed (swapped on lines 5-8)
		String car = !"0".equals(get(p, "userSelectedCar")) && !get(p, "userSelectedCar").isEmpty() ? get(p, "userSelectedCar")
				: b == null ? "" : String.valueOf(t != null && (t.dir == 1) != b[5].matches("[5-8]") ? Integer.parseInt(b[7]) - Integer.parseInt(b[6]) : Integer.parseInt(b[6]) + 1);
		String tel = d.rows("callcenter").get(d.secondServer(d.lines.containsKey(line) ? line : "1") ? 1 : 0)[4];
		String question = (t == null ? "" : d.trainNo(t) + " 열차 ") + (car.isEmpty() ? "" : car + "번째 칸 ") + cate1Nm + "(" + cate2Nm + ") 민원이 접수되었습니다. 현재 위치나 상황을 알려주시겠습니까?";
		Push.send(this, push(get(p, "cate1Cd").equals("100") ? "MGR_USER_QUE" : "CC_QUE_MSG", "민원 접수", question)
				.put("CPNO", cpNo).put("LINE", line).put("PUSH_FROM_TEL", tel));
		return ok().put("isSameCp", false).put("isTtcData", t != null).put("complainVO", new JSONObject().put("cpNo", cpNo));
	}

	JSONObject reply(String cpNo, String msg, String category) throws Exception {
		replies.add((cpNo == null ? "" : cpNo + ": ") + msg);
		JSONObject c = null;
		for (JSONObject x : complaints) if (x.getString("cpNo").equals(cpNo) || cpNo == null && x.getString("pCd").startsWith("1")) c = x;
		if (cpNo != null && c == null) return fail("민원 정보가 없습니다.");
		String done = "보내주신 답변(" + msg + ")을 확인하여 조치하였습니다.";
		if (c != null) c.put("pCd", "500").put("pNm", "처리완료").put("completeMsg", done);
		Push.send(this, push(category, "민원 처리 완료", done).put("CPNO", c == null ? "" : c.getString("cpNo")).put("LINE", c == null ? "" : c.getString("lineNumCd")));
		return ok();
	}

	/** The Korean backends split by line: the second (api2, dev2) keeps the complaints of its lines. */
	static boolean second(String host) {
		return host.startsWith("api2.") || host.startsWith("dev2.");
	}

	boolean on(JSONObject c, String phone, Boolean second) throws Exception {
		String line = c.getString("lineNumCd");
		return c.getString("userPhone").equals(phone) && (second == null || second == d.secondServer(d.lines.containsKey(line) ? line : "1"));
	}

	JSONObject myComplaints(String phone, boolean second) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = complaints.size() - 1; i >= 0; i--) if (on(complaints.get(i), phone, second)) a.put(complaints.get(i));
		return ok().put("complainVOList", a);
	}

	/** One complaint by cpNo, or all of the user's finished ones (pCd 5xx); a complaint in progress stays. */
	JSONObject deleteComplaints(String phone, String cpNo, Boolean second) throws Exception {
		for (int i = complaints.size() - 1; i >= 0; i--) {
			JSONObject c = complaints.get(i);
			if (!on(c, phone, second)) continue;
			if (cpNo == null || cpNo.isEmpty() ? second == null || c.getString("pCd").startsWith("5") : c.getString("cpNo").equals(cpNo)) complaints.remove(i);
		}
		return ok();
	}

	JSONObject deleteUser(String phone) throws Exception {
		deleteComplaints(phone, null, null);
		favorites.remove(phone);
		pushSettings.remove(phone);
		stationPush.remove(phone);
		regIds.remove(phone);
		return ok();
	}

	// ---- notices, places ----

	JSONObject notices(String category, boolean en) throws Exception {
		JSONArray a = new JSONArray();
		for (String[] n : d.rows("notice")) {
			if (!n[1].equals(category)) continue;
			a.put(new JSONObject().put("idx", n[0]).put("title", n[2]).put("content", n[3]).put("firstDt", n[4] + " 09:00:00").put("firstName", "관리자")
					.put("category", n[1]).put("isPopup", n[5]).put("imgUrl", n[6].isEmpty() ? JSONObject.NULL : base() + n[6])
					.put("linkUrl", n[7].isEmpty() ? JSONObject.NULL : n[7]).put("is_read_yn", "N"));
		}
		return ok().put("noticeVOList", a);
	}

	JSONObject places(String keyword) throws Exception {
		JSONArray a = new JSONArray();
		String k = keyword.toLowerCase();
		for (String[] l : d.rows("landmark")) {
			if (k.isEmpty() || !(l[0].contains(keyword) || l[1].toLowerCase().contains(k))) continue;
			double lat = Double.parseDouble(l[3]), lng = Double.parseDouble(l[4]);
			String[] best = null;
			double bestKm = 1e9;
			for (String[] e : d.rows("exit")) {
				double km = Data.distanceKm(lat, lng, Double.parseDouble(e[3]), Double.parseDouble(e[4]));
				if (km < bestKm) { bestKm = km; best = e; }
			}
			Data.Station st = d.find(best[0]);
			a.put(new JSONObject().put("node", st.node)
					.put("placeVO", new JSONObject().put("plceCnCd", "P" + (a.length() + 1)).put("plceCnNm", l[1]).put("plceCnTyCd", l[2])
							.put("plceCnLat", lat).put("plceCnLon", lng).put("dist", String.valueOf(Math.round(bestKm * 1000))))
					.put("exitVO", new JSONObject().put("exitNo", best[1]).put("lat", Double.parseDouble(best[3])).put("lon", Double.parseDouble(best[4]))));
		}
		return ok().put("landMarkVOList", a);
	}


	// ---- route search (14200, 14201 as 14200 with no end, EN 4200) ----

	/**
	 * EN 4200: the route with English station names and its times as "HHmmss", as the English timetable gives them;
	 * transfer and via steps carry no run time (RouteResultFragment groups the steps with one into the line's leg;
	 * the walk is in sTransfer's timeavg).
	 */
	JSONObject english(JSONObject o) throws Exception {
		for (String k : new String[]{"routeVO", "tRouteVO"}) {
			JSONObject r = o.optJSONObject(k);
			if (r == null) continue;
			english(r, "startStation");
			english(r, "endStation");
			JSONArray list = r.getJSONObject("sPath").getJSONArray("pathList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject s = list.getJSONObject(i);
				english(s, "startStation");
				english(s, "endStation");
				for (String t : new String[]{"startTime", "endTime"}) if (!s.isNull(t)) s.put(t, s.getString(t).replace(":", ""));
				if (!s.getString("pathType").equals("spath")) s.put("runTime", JSONObject.NULL);
			}
		}
		return o;
	}

	void english(JSONObject o, String key) throws Exception {
		Data.Station s = d.find(o.optString(key + "Code"));
		if (s != null) o.put(key + "Name", s.nameEn);
	}

	JSONObject route(Map<String, String> p, boolean en) throws Exception {
		Data.Station start = d.find(get(p, "startStationCd")), end = d.find(get(p, "endStationCd")), via = d.find(p.get("viaStationCd"));
		if (start == null) return fail(en ? "No departure station information." : "출발역 정보가 없습니다.");
		if (get(p, "endStationCd").isEmpty()) return ok().put("handicappedVO", handicapped(start, null, null));
		if (end == null) return fail(en ? "No arrival station information." : "도착역 정보가 없습니다.");
		if (start.node.equals(end.node)) return fail(en ? "The departure and arrival stations are the same." : "출발역과 도착역이 같습니다.");
		double t = get(p, "sTime").length() >= 4 ? Data.minutes(get(p, "sTime")) : Data.now();
		java.time.DayOfWeek day = java.time.LocalDate.now(Data.SEOUL).getDayOfWeek();
		String week = day == java.time.DayOfWeek.SATURDAY ? "2" : day == java.time.DayOfWeek.SUNDAY ? "3" : "1";
		Route r = new Route(d);
		JSONObject o = ok();
		String[] keys = {"routeVO", "tRouteVO"};
		List<Route.Step> fastest = null;
		for (int i = 0; i < 2; i++) {
			List<Route.Step> path = path(r, start, via, end, t, i == 0 ? 0 : 60);
			if (path == null) path = path(r, start, via, end, 300, i == 0 ? 0 : 60);
			if (path == null) return fail(en ? "No trains are running." : "운행하는 열차가 없습니다.");
			if (i == 0) fastest = path;
			JSONObject vo = r.routeVO(this, path, via, t, week);
			if (i == 0) o.put("lastTimeVO", new JSONObject().put("lastTime", vo.get("lastTime")));
			o.put(keys[i], vo);
		}
		List<Data.Station> transfers = new ArrayList<>();
		for (Route.Step s : fastest) if (s.trip == null) transfers.add(s.from);
		o.put("handicappedVO", handicapped(fastest.get(0).from, transfers, fastest.get(fastest.size() - 1).to));
		for (String[] f : d.rows("fault")) {
			for (Route.Step s : fastest) {
				if (s.to.code.equals(f[0]) || s.from.code.equals(f[0])) o.put("popupMsg", s.to.code.equals(f[0]) ? s.to.name + "역 " + f[1] + "(" + f[2] + ") " + f[4] + " 중입니다." : s.from.name + "역 " + f[1] + "(" + f[2] + ") " + f[4] + " 중입니다.");
			}
		}
		return o;
	}

	List<Route.Step> path(Route r, Data.Station start, Data.Station via, Data.Station end, double t, double penalty) {
		if (via == null || via.node.equals(start.node) || via.node.equals(end.node)) return r.search(start.node, end.node, t, penalty);
		List<Route.Step> a = r.search(start.node, via.node, t, penalty);
		if (a == null || a.isEmpty()) return null;
		Route.Step v = new Route.Step();
		v.from = a.get(a.size() - 1).to;
		v.dep = a.get(a.size() - 1).arr;
		List<Route.Step> b = r.search(via.node, end.node, v.dep, penalty, v.from);
		if (b == null || b.isEmpty()) return null;
		v.to = b.get(0).from;
		v.arr = v.dep + (v.from.line.equals(v.to.line) ? 0 : r.walk(via.node, v.from.line, v.to.line));
		a.add(v);
		a.addAll(b);
		return a;
	}

	/** Step-free ways through the stations of a route: exits to platforms by lift, transfer walks. */
	JSONObject handicapped(Data.Station start, List<Data.Station> transfers, Data.Station end) throws Exception {
		JSONObject o = new JSONObject().put("startPathInfoVO", stepFree(start, true));
		if (transfers != null) {
			JSONArray a = new JSONArray();
			for (Data.Station s : transfers) a.put(stepFree(s, false));
			o.put("transferPathInfoVOList", a);
		}
		if (end != null) o.put("endPathInfoVO", stepFree(end, true));
		return o;
	}

	JSONObject stepFree(Data.Station st, boolean exits) throws Exception {
		JSONArray body = new JSONArray();
		Object err = JSONObject.NULL;
		for (String[] f : d.rows("fault")) if (d.find(f[0]).node.equals(st.node) && f[1].equals("승강기")) err = f[2] + " " + f[4];
		int n = 0;
		for (Data.Station s : d.atNode(st.node)) {
			String line = d.lines.get(s.line)[2] + " 승강장";
			if (exits) {
				for (String[] f : facilities(s)) {
					if (!f[1].equals("EV")) continue;
					String exit = "";
					for (String[] e : d.rows("exit")) if (e[0].equals(s.code) && exit.isEmpty()) exit = e[1] + "번 출구";
					n++;
					body.put(new JSONObject().put("mvPathMgNo", n).put("stMovePath", exit).put("edMovePath", line).put("imgPath", base() + "/img/path-" + s.code + "-" + n + ".png")
							.put("errNm", err).put("mvContDtlVOList", new JSONArray()
									.put(new JSONObject().put("mvContDtl", f[4] + " 엘리베이터로 대합실 이동").put("facilityGbn", "EV").put("errNm", err))
									.put(new JSONObject().put("mvContDtl", "대합실에서 엘리베이터로 " + line + " 이동").put("facilityGbn", "EV").put("errNm", JSONObject.NULL))));
				}
			} else {
				for (Data.Station o : d.atNode(st.node)) {
					double w = new Route(d).walk(st.node, s.line, o.line);
					if (o == s || w < 0) continue;
					String to = d.lines.get(o.line)[2] + " 승강장";
					n++;
					body.put(new JSONObject().put("mvPathMgNo", String.valueOf(n)).put("stMovePath", line).put("edMovePath", to).put("imgPath", base() + "/img/path-" + s.code + "-" + n + ".png")
							.put("errNm", err).put("mvContDtlVOList", new JSONArray()
									.put(new JSONObject().put("mvContDtl", line + "에서 환승통로로 " + to + " 이동 (" + Math.round(w) + "분)").put("facilityGbn", "TR").put("errNm", JSONObject.NULL))));
				}
			}
		}
		return new JSONObject().put("stationCd", st.code).put("stationNm", st.name).put("phoneNum", phone(st)).put("body", body);
	}
}

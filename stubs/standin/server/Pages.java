/*
 * Builds the replies for the app's outside hosts from the local data set in `Data`, not from live
 * services, so times, facilities, exits, bus stops and beacon answers come only from its rows.
 * `answer` checks the request path against its patterns in order, and the first match picks a
 * builder. Each builder's JSON, XML, HTML or PNG result is wrapped in an `Api.Reply`. A path that
 * matches none gives null.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * The stand-in server's answers outside the two backends: the /yeyak pages, the public rail,
 * station, realtime and bus APIs, the beacon services, the logging endpoint, images and web pages.
 */
public class Pages {

	final Api api;
	final Data d;

	public Pages(Api api) {
		this.api = api;
		this.d = api.d;
	}

	static Api.Reply json(Object o) {
		return new Api.Reply("application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Api.Reply text(String type, String s) {
		return new Api.Reply(type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public Api.Reply answer(String host, String path, Map<String, String> p, String body) throws Exception {
		if (path.equals("/yeyak/JsonData_st_area.jsp")) return json(exits(Api.get(p, "stcode")));
		if (path.equals("/yeyak/XmlData_hosuntime.jsp")) return text("text/xml", timetable(p));
		if (path.equals("/yeyak/JsonData_timetable_trainid.jsp")) return json(trainTimetable(p));
		if (path.equals("/yeyak/JsonData_route_list.jsp")) return json(routeList(Api.get(p, "stCode"), "KO".equals(p.get("lang"))));
		if (path.equals("/yeyak/JsonData_route_search.jsp")) return json(indoorRoute(p));
		if (path.startsWith("/openapi/handicapped/stationCnvFacl")) return json(kricFacilities(p));
		if (path.startsWith("/openapi/convenientInfo/")) return json(kricLifts(p, path.endsWith("stationElevator")));
		if (path.endsWith("/getKwrdFndSubwaySttnList")) return text("text/xml", stationIds(Api.get(p, "subwayStationName")));
		if (path.endsWith("/getSubwaySttnExitAcctoCfrFcltyList")) return text("text/xml", stationExits(Api.get(p, "subwayStationId")));
		if (path.startsWith("/api/subway/") && path.contains("/realtimePosition/")) return json(api.realtimePosition(path.substring(path.lastIndexOf('/') + 1)));
		if (path.equals("/mBus/bus/getStationByPos.bms")) return json(busStops(p));
		if (path.equals("/mBus/bus.bms")) return text("text/html", busArrivals(Api.get(p, "search")));
		if (path.matches("(/ttota)?/beacon/uuid(\\.do)?")) return json(uuids());
		if (path.matches("(/ttota)?/beacon/tts(\\.do)?")) return json(tts(body));
		if (path.matches("(/ttota)?/beacon/hwmod(\\.do)?")) return json(new JSONObject().put("resultCode", 200).put("reason", ""));
		if (path.equals("/wlo/Logging")) return new Api.Reply("text/plain", new byte[0]);
		if (path.endsWith(".png")) return new Api.Reply("image/png", png(path));
		if (path.startsWith("/mobile/") || path.startsWith("/event/")) return text("text/html", page(host, path, p));
		return null;
	}

	// ---- /yeyak pages ----

	JSONObject exits(String code) throws Exception {
		Data.Station st = d.find(code);
		JSONArray rows = new JSONArray();
		for (String[] e : d.rows("exit")) {
			if (st != null && e[0].equals(st.code)) rows.put(new JSONObject().put("FR_CODE", st.code).put("EXIT_NO", e[1]).put("AREA_NM", e[2]));
		}
		if (rows.length() == 0) return new JSONObject().put("RESULT", new JSONObject().put("CODE", "INFO-200").put("MESSAGE", "해당하는 데이터가 없습니다."));
		return new JSONObject().put("SearchFacilityByIDService", new JSONObject().put("list_total_count", rows.length())
				.put("RESULT", new JSONObject().put("CODE", "INFO-000").put("MESSAGE", "정상 처리되었습니다")).put("row", rows.toString()));
	}

	Data.Station onApiLine(String lineName, String code) {
		Data.Station st = d.find(code);
		if (st == null) return null;
		for (String[] l : d.lines.values()) {
			if (l[6].equals(lineName) || l[7].equals(lineName)) {
				Data.Station s = d.onLine(st.node, l[0]);
				if (s != null) return s;
			}
		}
		return st;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	String listItem(Data.Trip t, Data.Station st, String week) {
		double time = t.start + d.offset(st, t.dir);
		String hms = Data.hhmmss(time).replace(":", "");
		Data.Station o = d.origin(t.line, t.dir), z = d.terminal(t.line, t.dir);
		return "<list><LINE>" + d.lines.get(t.line)[6] + "</LINE><SI_ID>" + st.code + "</SI_ID><TRAIN_NO>" + d.trainNo(t) + "</TRAIN_NO><WEEKTAG>" + week
				+ "</WEEKTAG><END_TIME>" + hms + "</END_TIME><START_TIME>" + hms + "</START_TIME><INOUTTAG>" + (2 - t.dir) + "</INOUTTAG><START_STATION>" + o.code
				+ "</START_STATION><END_STATION>" + z.code + "</END_STATION><CODE_DIV>0</CODE_DIV><CONNECT_NO>" + (z == st ? "" : d.trainNo(t)) + "</CONNECT_NO></list>\n";
	}

	/** The station timetable (XML) a day type gives: every train leaving the station each way. */
	String timetable(Map<String, String> p) {
		Data.Station st = onApiLine(Api.get(p, "line"), Api.get(p, "stCode"));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SearchSTNTimeTableByIDService>\n");
		if (st != null) {
			List<Data.Trip> trips = new ArrayList<>();
			for (int dir = 0; dir < 2; dir++) {
				if (d.next(st, dir) == null) continue;
				for (int k = 0; k < d.trips(st.line); k++) trips.add(d.trip(st.line, dir, k));
			}
			// in order of departure from the station, both ways mixed
			trips.sort(Comparator.comparingDouble(t -> t.start + d.offset(st, t.dir)));
			for (Data.Trip t : trips) s.append(listItem(t, st, Api.get(p, "weektag")));
		}
		return s.append("</SearchSTNTimeTableByIDService>\n").toString();
	}

	/** One train's timetable: the stations of its run with times. */
	JSONObject trainTimetable(Map<String, String> p) throws Exception {
		String train = Api.get(p, "train").replaceFirst("^0+", "");
		JSONArray rows = new JSONArray();
		for (String line : d.lines.keySet()) {
			for (int dir = 0; dir < 2; dir++) {
				for (int k = 0; k < d.trips(line); k++) {
					Data.Trip t = d.trip(line, dir, k);
					if (!d.trainNo(t).replaceFirst("^0+", "").equals(train)) continue;
					for (Data.Station st = d.origin(line, dir); st != null; st = d.next(st, dir)) {
						String hms = Data.hhmmss((t.start + d.offset(st, dir)) % 1440).replace(":", "");
						rows.put(new JSONObject().put("LINE", d.lines.get(line)[6]).put("SI_ID", st.code).put("TRAIN_NO", d.trainNo(t))
								.put("WEEKTAG", Api.get(p, "weektag")).put("END_TIME", hms).put("START_TIME", hms).put("INOUTTAG", String.valueOf(dir + 1))
								.put("START_STATION", d.origin(line, dir).code).put("END_STATION", d.terminal(line, dir).code).put("CODE_DIV", "0")
								.put("BASIC_DATE", java.time.LocalDate.now(Data.SEOUL).toString().replace("-", "")));
					}
				}
			}
		}
		return new JSONObject().put("RESULT", new JSONObject().put("CODE", rows.length() > 0 ? "INFO-000" : "INFO-200")).put("row", rows);
	}

	static String faciCode(String gubun) {
		return gubun.equals("TOLT") ? "01" : gubun.equals("EV") ? "02" : gubun.equals("INFO") ? "03" : "04";
	}

	/** Indoor destinations of a station: its exits, its platforms each way, its facilities. */
	JSONObject routeList(String code, boolean ko) throws Exception {
		Data.Station st = d.find(code);
		JSONArray rows = new JSONArray();
		if (st != null) {
			for (String[] e : d.rows("exit")) {
				if (d.find(e[0]).node.equals(st.node)) rows.put(row("EX", e[2], e[1] + (ko ? "번 출구" : " Exit"), e[1], "", "", ""));
			}
			for (Data.Station s : d.atNode(st.node)) {
				for (int dir = 0; dir < 2; dir++) {
					Data.Station next = d.next(s, dir), z = d.terminal(s.line, dir);
					if (next == null) continue;
					String desc = ko ? z.name + " 방면 (다음역 " + next.name + ")" : "Bound for " + z.nameEn + " (next " + next.nameEn + ")";
					rows.put(row("PL", desc, ko ? d.lines.get(s.line)[2] : d.lines.get(s.line)[3], "", s.line, dir == 0 ? "01" : "02", ""));
				}
				for (String[] f : api.facilities(s)) rows.put(row("FA", f[4], f[1], "", s.line, "", faciCode(f[1])));
			}
		}
		return new JSONObject().put("RESULT", new JSONObject().put("CODE", "INFO-000").put("MESSAGE", "")).put("row", rows);
	}

	static JSONObject row(String type, String desc, String name, String exit, String line, String pl, String faci) throws Exception {
		return new JSONObject().put("PLACE_TYPE", type).put("PLACE_DESC", desc).put("PLACE_NAME", name).put("EXIT", exit)
				.put("LINE_CODE", line).put("PL_CODE", pl).put("FACI_CODE", faci);
	}

	/** Beacon-guided route inside a station, from the beacon the user stands at to the destination. */
	JSONObject indoorRoute(Map<String, String> p) throws Exception {
		String[] from = null;
		for (String[] r : d.rows("place")) if (r[0].equals(Api.get(p, "fromMajor")) && r[1].equals(Api.get(p, "fromMinor"))) from = r;
		Data.Station st = d.find(Api.get(p, "stCode"));
		if (from == null || st == null) {
			return new JSONObject().put("RESULT", new JSONObject().put("CODE", "INFO-200").put("MESSAGE", "출발 위치를 찾을 수 없습니다."));
		}
		boolean ko = "KO".equals(p.get("lang"));
		String type = Api.get(p, "toPlaceType"), toName;
		String floorType;
		if (type.equals("EX")) {
			toName = Api.get(p, "toExit") + (ko ? "번 출구" : " Exit");
			floorType = "UP";
		} else if (type.equals("PL")) {
			Data.Station s = d.onLine(st.node, Api.get(p, "toLineCode"));
			toName = (s == null ? "" : ko ? d.lines.get(s.line)[2] : d.lines.get(s.line)[3]) + (ko ? " 승강장" : " platform");
			floorType = from[4].equals("B1") ? "DN" : "MV";
		} else {
			toName = Api.get(p, "toFaciCode").equals("01") ? (ko ? "화장실" : "Restroom") : (ko ? "편의시설" : "Facility");
			floorType = "MV";
		}
		JSONArray route = new JSONArray();
		int total = 0;
		for (String[] r : d.rows("place")) {
			if (!r[3].equals(st.code) && !d.find(r[3]).node.equals(st.node)) continue;
			int dist = r == from ? 0 : 40;
			total += dist;
			route.put(new JSONObject().put("PLACE_MINOR", r[1]).put("PLACE_NAME", ko ? r[7] : r[8]).put("DISTANCE", dist));
		}
		total += 30;
		route.put(new JSONObject().put("PLACE_MINOR", "0").put("PLACE_NAME", toName).put("DISTANCE", 30));
		boolean lift = "EL".equals(p.get("option"));
		JSONArray faci = new JSONArray();
		for (String[] f : api.facilities(st)) faci.put(new JSONObject().put("FACI_CODE", faciCode(f[1])).put("FACI_NAME", f[4]));
		JSONObject common = new JSONObject().put("COUNT_EL", lift ? 1 : 0).put("COUNT_FL", lift ? 0 : 1).put("FLOOR_TYPE", floorType)
				.put("TO_NAME", toName).put("GATE_TOILET", api.has(st, "TOLT") ? "Y" : "N").put("TOTAL_DIST", total);
		return new JSONObject().put("RESULT", new JSONObject().put("CODE", "INFO-000").put("MESSAGE", "정상 처리되었습니다."))
				.put("COMMON", common).put("ROUTE", route).put("FACILITY", faci);
	}

	// ---- public APIs ----

	Data.Station kricStation(Map<String, String> p) {
		for (Data.Station s : d.stations) {
			String stin = Api.get(p, "stinCd");
			if ((s.code.equals(stin) || s.codeEx.equals(stin) || s.portal.equals(stin)) && (Api.get(p, "lnCd").isEmpty() || s.line.equals(Api.get(p, "lnCd")) || s.railLine.equals(Api.get(p, "lnCd")))) return s;
		}
		return d.find(Api.get(p, "stinCd"));
	}

	JSONObject kricFacilities(Map<String, String> p) throws Exception {
		Data.Station st = kricStation(p);
		JSONArray body = new JSONArray();
		if (st != null) {
			for (String[] f : api.facilities(st)) {
				body.put(new JSONObject().put("gubun", f[1]).put("grndDvCd", f[2]).put("stinFlor", f[3]).put("dtlLoc", f[4]).put("trfcWeakDvCd", f[5])
						.put("mlFmlDvCd", f[6]).put("imgPath", api.base() + "/img/station-" + st.code + ".png").put("lnCd", st.line).put("stinCd", st.code));
			}
		}
		JSONObject header = new JSONObject().put("resultCnt", body.length()).put("resultCode", body.length() > 0 ? "00" : "03")
				.put("resultMsg", body.length() > 0 ? "정상 처리되었습니다." : "해당기관에서 준비중입니다.");
		return new JSONObject().put("header", header).put("body", body.length() > 0 ? body : JSONObject.NULL);
	}

	JSONObject kricLifts(Map<String, String> p, boolean elevator) throws Exception {
		Data.Station st = kricStation(p);
		JSONArray body = new JSONArray();
		if (st != null && elevator && api.has(st, "EV")) {
			for (String[] e : d.rows("exit")) if (e[0].equals(st.code)) body.put(new JSONObject().put("exitNo", e[1]).put("stinCd", st.code));
		}
		JSONObject header = new JSONObject().put("resultCnt", body.length()).put("resultCode", body.length() > 0 ? "00" : "03")
				.put("resultMsg", body.length() > 0 ? "정상 처리되었습니다." : "해당기관에서 준비중입니다.");
		return new JSONObject().put("header", header).put("body", body.length() > 0 ? body : JSONObject.NULL);
	}

	static String items(StringBuilder s, int n) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><header><resultCode>00</resultCode><resultMsg>NORMAL SERVICE.</resultMsg></header>"
				+ "<body><items>" + s + "</items><numOfRows>" + n + "</numOfRows><pageNo>1</pageNo><totalCount>" + n + "</totalCount></body></response>\n";
	}

	String stationIds(String name) {
		StringBuilder s = new StringBuilder();
		int n = 0;
		for (Data.Station st : d.stations) {
			if (!st.name.equals(name)) continue;
			n++;
			s.append("<item><subwayRouteName>").append(d.lines.get(st.line)[7]).append("</subwayRouteName><subwayStationId>MTRS1").append(st.line)
					.append(st.codeEx).append("</subwayStationId><subwayStationName>").append(xml(st.name)).append("</subwayStationName></item>");
		}
		return items(s, n);
	}

	String stationExits(String id) {
		StringBuilder s = new StringBuilder();
		int n = 0;
		for (Data.Station st : d.stations) {
			if (!("MTRS1" + st.line + st.codeEx).equals(id)) continue;
			for (String[] e : d.rows("exit")) {
				if (!e[0].equals(st.code)) continue;
				for (String place : e[2].split(", ")) {
					n++;
					s.append("<item><exitNo>").append(e[1]).append("</exitNo><dirDesc>").append(xml(place)).append("</dirDesc></item>");
				}
			}
		}
		return items(s, n);
	}

	JSONObject busStops(Map<String, String> p) throws Exception {
		double x = Double.parseDouble(Api.get(p, "tmX")), y = Double.parseDouble(Api.get(p, "tmY"));
		double lat = Math.abs(x) < 90 ? x : y, lng = Math.abs(x) < 90 ? y : x;
		double radius = Api.get(p, "radius").isEmpty() ? 500 : Double.parseDouble(Api.get(p, "radius"));
		JSONArray a = new JSONArray();
		for (String[] b : d.rows("busstop")) {
			double m = Data.distanceKm(lat, lng, Double.parseDouble(b[2]), Double.parseDouble(b[3])) * 1000;
			if (m <= radius) a.put(new JSONObject().put("stationNm", b[1]).put("arsId", b[0]).put("gpsX", b[3]).put("gpsY", b[2]).put("dist", String.valueOf(Math.round(m))));
		}
		return new JSONObject().put("resultList", a.length() > 0 ? a : JSONObject.NULL);
	}

	String busArrivals(String arsId) {
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>버스 도착 정보</title></head><body>");
		double now = Data.now();
		for (String[] b : d.rows("busstop")) {
			if (!b[0].equals(arsId)) continue;
			s.append("<h1>").append(b[1]).append(" (").append(b[0]).append(")</h1><ul>");
			for (String route : b[4].split(",")) {
				int offset = Math.abs(route.hashCode()) % 8;
				double wait = (offset - now % 8 + 16) % 8;
				s.append("<li>").append(route).append(": ").append(Math.round(wait)).append("분 후 도착, 다음 ").append(Math.round(wait + 8)).append("분 후</li>");
			}
			s.append("</ul>");
		}
		return s.append("</body></html>").toString();
	}

	// ---- beacon services ----

	JSONObject uuids() throws Exception {
		JSONArray a = new JSONArray();
		for (String section : new String[]{"beacon", "place"}) {
			for (String[] r : d.rows(section)) {
				String u = r[section.equals("beacon") ? 2 : 2];
				boolean seen = false;
				for (int i = 0; i < a.length(); i++) seen |= a.getString(i).equals(u);
				if (!seen) a.put(u);
			}
		}
		return new JSONObject().put("resultCode", 200).put("reason", "").put("uuidList", a);
	}

	/** Floor/TTS lookup of the beacons the app saw ([{maj, min, uuid, userId}, ...]): the first known one answers (its station code without the leading 0, as the app pads it back). */
	JSONObject tts(String body) throws Exception {
		JSONArray seen = body == null || body.trim().isEmpty() ? new JSONArray() : new JSONArray(body);
		for (int i = 0; i < seen.length(); i++) {
			JSONObject b = seen.getJSONObject(i);
			for (String[] r : d.rows("place")) {
				if (!r[0].equals(b.optString("maj")) || !r[1].equals(b.optString("min"))) continue;
				Data.Station st = d.find(r[3]);
				return new JSONObject().put("code", 200).put("msg", "").put("failCode", "").put("failReason", "").put("tts", r[7]).put("tts1", r[7]).put("tts2", r[8])
						.put("stationCode", st.code.replaceFirst("^0", "")).put("stationName", st.name).put("serialNum", r[6]).put("locationCode", r[5]).put("area_cd", "CA")
						.put("line", st.line).put("lineNo", st.line).put("stationNo", st.codeEx).put("floor", r[4]).put("weblog", r[5].startsWith("P") ? "PL" : "GA").put("uuid", r[2]).put("maj", r[0]).put("min", r[1])
						.put("idx", d.rows("place").indexOf(r) + 1).put("mac", "").put("txPower", "-59").put("intervalTime", "1000").put("battery", "90").put("apId", "")
						.put("equip", "").put("equipSub", "").put("equipSub2", "").put("equipSubNo", "").put("urlList", new JSONArray());
			}
		}
		return new JSONObject().put("code", 404).put("msg", "등록되지 않은 비콘입니다.").put("failCode", "404").put("failReason", "unknown beacon")
				.put("tts", "").put("stationCode", "").put("serialNum", "").put("locationCode", "");
	}

	// ---- images and web pages ----

	/** A small solid PNG whose colour follows the path. */
	static byte[] png(String path) throws Exception {
		int w = 64, h = 64, rgb = path.hashCode() & 0xffffff;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater def = new Deflater();
		def.setInput(raw.toByteArray());
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!def.finished()) z.write(buf, 0, def.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}

	/** English help, tour and landmark pages and the Korean event list: plain pages from the data set. */
	String page(String host, String path, Map<String, String> p) throws Exception {
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>");
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.(html|do)$", "");
		s.append(name).append("</title></head><body><h1>").append(name).append("</h1>");
		if (name.equals("fare")) {
			String[] f = d.rows("fare").get(0);
			s.append("<p>Basic fare ").append(f[0]).append(" won up to ").append(f[1]).append(" km, then ").append(f[2]).append(" won every ").append(f[3]).append(" km.</p>");
		} else if (name.equals("list") || path.contains("landmark")) {
			for (String[] l : d.rows("landmark")) s.append("<p>").append(l[1]).append("</p>");
		} else if (path.startsWith("/event/")) {
			for (String[] n : d.rows("notice")) {
				if (!n[1].equals("001")) continue;
				if (name.equals("userParticipateDetail")) {
					if (n[0].equals(p.get("idx"))) s.append("<h2>").append(n[2]).append("</h2><p>").append(n[3]).append("</p>");
				} else {
					s.append("<p><a href='/event/userParticipateDetail.do?idx=").append(n[0]).append("'>").append(n[2]).append(" (").append(n[4]).append(")</a></p>");
				}
			}
		} else {
			for (String[] l : d.lines.values()) s.append("<p>").append(l[3]).append(": first train ").append(l[12]).append(", last train ").append(l[13]).append("</p>");
		}
		return s.append("</body></html>").toString();
	}
}

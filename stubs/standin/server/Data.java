package standin.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * The stand-in server's data set (data.txt beside this class): lines, stations, links, transfers
 * and the rest, plus the timetable the headways give and the clock the answers follow.
 */
public class Data {

	public static class Station {
		public String node, line, code, codeEx, name, nameEn, company, railLine, portal, door;
		public double lat, lng, imgX, imgY;
		public int index;       // position in its line, down direction
		public double offset;   // running minutes from the line's first station
	}

	/** One run of one train: line, direction (0 down, 1 up), k-th departure of the day. */
	public static class Trip {
		public String line;
		public int dir, k;
		public double start;    // departure from the origin, minutes after midnight
	}

	public Map<String, List<String[]>> sections = new LinkedHashMap<>();
	public Map<String, String[]> lines = new LinkedHashMap<>();
	public List<Station> stations = new ArrayList<>();
	public Map<String, Station> byCode = new HashMap<>();
	public Map<String, List<Station>> byLine = new LinkedHashMap<>();
	public Map<String, Double> km = new HashMap<>();
	public int version;

	public static Data load() throws Exception {
		Data d = new Data();
		BufferedReader r = new BufferedReader(new InputStreamReader(Data.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8));
		String s, section = null;
		StringBuilder all = new StringBuilder();
		while ((s = r.readLine()) != null) {
			all.append(s).append('\n');
			if (s.startsWith("#") || s.trim().isEmpty()) continue;
			if (s.startsWith("[")) {
				section = s.substring(1, s.indexOf(']'));
				d.sections.put(section, new ArrayList<String[]>());
				continue;
			}
			d.sections.get(section).add(s.split("\\|", -1));
		}
		r.close();
		d.version = (all.toString().hashCode() & 0x7fff) + 1;
		for (String[] l : d.rows("line")) {
			d.lines.put(l[0], l);
			d.byLine.put(l[0], new ArrayList<Station>());
		}
		for (String[] f : d.rows("station")) {
			Station st = new Station();
			st.node = f[0]; st.line = f[1]; st.code = f[2]; st.codeEx = f[3]; st.name = f[4]; st.nameEn = f[5];
			st.lat = Double.parseDouble(f[6]); st.lng = Double.parseDouble(f[7]);
			st.imgX = Double.parseDouble(f[8]); st.imgY = Double.parseDouble(f[9]);
			st.company = f[10]; st.railLine = f[11]; st.portal = f[12]; st.door = f[13];
			List<Station> line = d.byLine.get(st.line);
			st.index = line.size();
			line.add(st);
			d.stations.add(st);
			d.byCode.put(st.code, st);
		}
		Map<String, Double> run = new HashMap<>();
		for (String[] l : d.rows("link")) {
			run.put(l[1] + ">" + l[2], Double.parseDouble(l[3]));
			d.km.put(l[1] + ">" + l[2], Double.parseDouble(l[4]));
			d.km.put(l[2] + ">" + l[1], Double.parseDouble(l[4]));
		}
		for (List<Station> line : d.byLine.values()) {
			for (int i = 1; i < line.size(); i++) {
				line.get(i).offset = line.get(i - 1).offset + run.get(line.get(i - 1).code + ">" + line.get(i).code);
			}
		}
		return d;
	}

	public List<String[]> rows(String section) {
		List<String[]> l = sections.get(section);
		return l == null ? new ArrayList<String[]>() : l;
	}

	/** A station by its code, its external code, or its node (first line). */
	public Station find(String code) {
		if (code == null) return null;
		code = code.trim();
		Station s = byCode.get(code);
		if (s != null) return s;
		for (Station st : stations) if (st.codeEx.equals(code) || st.name.equals(code) || st.nameEn.equalsIgnoreCase(code)) return st;
		if (code.matches("\\d{3}") && byCode.containsKey("0" + code)) return byCode.get("0" + code);
		for (Station st : stations) if (st.node.equals(code)) return st;
		return null;
	}

	public Station onLine(String node, String line) {
		for (Station st : stations) if (st.node.equals(node) && st.line.equals(line)) return st;
		return null;
	}

	public List<Station> atNode(String node) {
		List<Station> l = new ArrayList<>();
		for (Station st : stations) if (st.node.equals(node)) l.add(st);
		return l;
	}

	// ---- clock and timetable ----

	public static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
	static final long realStart = System.currentTimeMillis();
	public static double shift, lastScale = 1;

	/**
	 * Minutes after midnight, Seoul time. -Dstandin.clock=HH:mm fixes the start of the clock and
	 * -Dstandin.minute.ms=N makes a minute pass in N ms (default 60000), for tests; a pace set while
	 * running goes on from the time reached.
	 */
	public static synchronized double now() {
		double scale = 60000.0 / Long.getLong("standin.minute.ms", 60000L);
		if (scale != lastScale) {
			shift += (System.currentTimeMillis() - realStart) * (lastScale - scale) / 60000.0;
			lastScale = scale;
		}
		String fixed = System.getProperty("standin.clock");
		double start;
		if (fixed != null) {
			start = minutes(fixed);
		} else {
			LocalDateTime t = LocalDateTime.now(SEOUL);
			return shift + t.getHour() * 60 + t.getMinute() + t.getSecond() / 60.0 + (System.currentTimeMillis() - realStart) * (scale - 1) / 60000.0;
		}
		return shift + start + (System.currentTimeMillis() - realStart) * scale / 60000.0;
	}

	public static double minutes(String hhmm) {
		String s = hhmm.replace(":", "");
		return Integer.parseInt(s.substring(0, 2)) * 60 + Integer.parseInt(s.substring(2, 4));
	}

	public static String hhmm(double m, boolean colon) {
		int t = (int) Math.round(m);
		return String.format(colon ? "%02d:%02d" : "%02d%02d", t / 60, t % 60);
	}

	public static String hhmmss(double m) {
		int t = (int) Math.round(m * 60);
		return String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}

	public double headway(String line) { return Double.parseDouble(lines.get(line)[11]); }
	public double first(String line) { return minutes(lines.get(line)[12]); }
	public double last(String line) { return minutes(lines.get(line)[13]); }
	/** Trips one way before a formation is back at the origin: it runs there and back. */
	public int cycle(String line) { return (int) Math.ceil(length(line) / headway(line)); }
	public boolean secondServer(String line) { return "1".equals(lines.get(line)[10]); }

	public double length(String line) {
		List<Station> l = byLine.get(line);
		return l.get(l.size() - 1).offset;
	}

	/** Minutes from the origin of a trip in direction dir to station st. */
	public double offset(Station st, int dir) {
		return dir == 0 ? st.offset : length(st.line) - st.offset;
	}

	public Station origin(String line, int dir) {
		List<Station> l = byLine.get(line);
		return dir == 0 ? l.get(0) : l.get(l.size() - 1);
	}

	public Station terminal(String line, int dir) {
		return origin(line, 1 - dir);
	}

	public int trips(String line) {
		return (int) Math.floor((last(line) - first(line)) / headway(line)) + 1;
	}

	public Trip trip(String line, int dir, int k) {
		if (k < 0 || k >= trips(line)) return null;
		Trip t = new Trip();
		t.line = line; t.dir = dir; t.k = k;
		t.start = first(line) + k * headway(line);
		return t;
	}

	/** The first trip in direction dir that leaves st at or after time t, or null. */
	public Trip nextAt(Station st, int dir, double t) {
		int k = (int) Math.ceil((t - first(st.line) - offset(st, dir) - 1e-9) / headway(st.line));
		return trip(st.line, dir, Math.max(k, 0));
	}

	/** Trips of a line running at time t (left the origin, not yet at the terminal). */
	public List<Trip> running(String line, double t) {
		List<Trip> l = new ArrayList<>();
		for (int dir = 0; dir < 2; dir++) {
			for (int k = 0; k < trips(line); k++) {
				Trip tr = trip(line, dir, k);
				if (tr.start <= t && t < tr.start + length(line)) l.add(tr);
			}
		}
		return l;
	}

	public String trainNo(Trip t) {
		return t.line + String.format("%03d", (2 * t.k + (t.dir == 0 ? 1 : 2)) % 1000);
	}

	/** The formation (train set) of a trip: it left the other terminal on its previous run. */
	public String formation(Trip t) {
		int c = cycle(t.line);
		return t.line + (Math.floorMod(t.k - t.dir * c, 2 * c) + 1);
	}

	/** The station the trip last reached at time t (index in the down order) and whether it stands there. */
	public Station position(Trip t, double now) {
		double into = now - t.start;
		Station at = origin(t.line, t.dir);
		for (Station st : byLine.get(t.line)) {
			double o = offset(st, t.dir);
			if (o <= into + 1e-9 && o >= offset(at, t.dir)) at = st;
		}
		return at;
	}

	/** The next station of a trip after st, or null at the terminal. */
	public Station next(Station st, int dir) {
		List<Station> l = byLine.get(st.line);
		int i = st.index + (dir == 0 ? 1 : -1);
		return i < 0 || i >= l.size() ? null : l.get(i);
	}

	/** The trip a formation runs at time t (standing at its end until its next trip leaves), or the next one it starts, or null. */
	public Trip tripOf(String line, String formation, double t) {
		Trip best = null;
		for (int dir = 0; dir < 2; dir++) {
			for (int k = 0; k < trips(line); k++) {
				Trip tr = trip(line, dir, k);
				if (!formation(tr).equals(formation) || tr.start + cycle(line) * headway(line) <= t) continue;
				if (best == null || tr.start < best.start) best = tr;
			}
		}
		return best;
	}

	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}

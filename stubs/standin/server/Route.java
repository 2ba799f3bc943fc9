package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * Route search of the stand-in server (Korean 14200, English 4200): earliest arrival over the
 * timetable the headways give, riding trains and walking transfers; fares by distance.
 */
public class Route {

	/** One step of a found path: a ride between two neighbouring stations or a transfer walk. */
	public static class Step {
		public Data.Station from, to;
		public Data.Trip trip;   // null for a walk
		public double dep, arr;
	}

	static class Label {
		double key, arr;
		int transfers;
		Step step;
	}

	final Data d;

	public Route(Data d) {
		this.d = d;
	}

	double walk(String node, String a, String b) {
		for (String[] t : d.rows("transfer")) {
			if (t[0].equals(node) && (t[1].equals(a) && t[2].equals(b) || t[1].equals(b) && t[2].equals(a))) return Double.parseDouble(t[3]);
		}
		return -1;
	}

	public String door(String node, String a, String b) {
		for (String[] t : d.rows("transfer")) {
			if (t[0].equals(node) && (t[1].equals(a) && t[2].equals(b) || t[1].equals(b) && t[2].equals(a))) return t[4];
		}
		return "";
	}

	/**
	 * Earliest arrival from node `from` at time t to node `to`; a transfer costs `penalty` extra
	 * minutes in the choice (0: fastest, large: fewest transfers). Null when no train runs.
	 */
	public List<Step> search(String from, String to, double t, double penalty) {
		return search(from, to, t, penalty, null);
	}

	/** As above, arriving at `from` on the line of `on` (null: at the gates), so other lines cost their walk. */
	public List<Step> search(String from, String to, double t, double penalty, Data.Station on) {
		Map<Data.Station, Label> best = new HashMap<>();
		List<Data.Station> open = new ArrayList<>();
		for (Data.Station s : d.atNode(from)) {
			double w = on == null || on.line.equals(s.line) ? 0 : walk(from, on.line, s.line);
			if (w < 0) continue;
			Label l = new Label();
			l.key = t + w;
			l.arr = t + w;
			best.put(s, l);
			open.add(s);
		}
		List<Data.Station> done = new ArrayList<>();
		while (!open.isEmpty()) {
			Data.Station s = open.get(0);
			for (Data.Station o : open) if (best.get(o).key < best.get(s).key) s = o;
			open.remove(s);
			done.add(s);
			Label l = best.get(s);
			for (int dir = 0; dir < 2; dir++) {
				Data.Station nb = d.next(s, dir);
				if (nb == null) continue;
				Data.Trip trip = d.nextAt(s, dir, l.arr);
				if (trip == null) continue;
				Step st = new Step();
				st.from = s; st.to = nb; st.trip = trip;
				st.dep = trip.start + d.offset(s, dir);
				st.arr = trip.start + d.offset(nb, dir);
				relax(best, open, done, nb, l.key + (st.arr - l.arr), st.arr, l.transfers, st);
			}
			for (Data.Station o : d.atNode(s.node)) {
				double w = walk(s.node, s.line, o.line);
				if (o == s || w < 0 || l.step == null || l.step.trip == null) continue;
				Step st = new Step();
				st.from = s; st.to = o;
				st.dep = l.arr;
				st.arr = l.arr + w;
				relax(best, open, done, o, l.key + w + penalty, st.arr, l.transfers + 1, st);
			}
		}
		Data.Station end = null;
		for (Data.Station s : d.atNode(to)) if (best.containsKey(s) && (end == null || best.get(s).key < best.get(end).key)) end = s;
		if (end == null) return null;
		List<Step> path = new ArrayList<>();
		for (Data.Station s = end; best.get(s).step != null; s = best.get(s).step.from) path.add(0, best.get(s).step);
		return path;
	}

	void relax(Map<Data.Station, Label> best, List<Data.Station> open, List<Data.Station> done, Data.Station s, double key, double arr, int transfers, Step step) {
		if (done.contains(s)) return;
		Label l = best.get(s);
		if (l != null && l.key <= key + 1e-9) return;
		l = new Label();
		l.key = key; l.arr = arr; l.transfers = transfers; l.step = step;
		best.put(s, l);
		if (!open.contains(s)) open.add(s);
	}

	/** Fare (card) for a distance: basic fare up to the basic distance, then a step fare per step. */
	public int fare(double km) {
		String[] f = d.rows("fare").get(0);
		int basic = Integer.parseInt(f[0]);
		double basicKm = Double.parseDouble(f[1]), stepKm = Double.parseDouble(f[3]);
		return basic + (km <= basicKm ? 0 : (int) Math.ceil((km - basicKm) / stepKm) * Integer.parseInt(f[2]));
	}

	double km(List<Step> path) {
		double km = 0;
		for (Step s : path) if (s.trip != null) km += d.km.get(s.from.code + ">" + s.to.code);
		return km;
	}

	static Object time(double m) {
		return Data.hhmmss(m % 1440);
	}

	/** The routeVO the app reads: stations, times, transfers, fares, first and last trains. */
	public JSONObject routeVO(Api api, List<Step> path, Data.Station via, double asked, String week) throws Exception {
		JSONArray list = new JSONArray(), transfers = new JSONArray(), ttc = new JSONArray(), last = new JSONArray();
		int nTransfer = 0;
		for (int i = 0; i < path.size(); i++) {
			Step s = path.get(i);
			Step prev = i > 0 ? path.get(i - 1) : null, next = i + 1 < path.size() ? path.get(i + 1) : null;
			JSONObject e = new JSONObject().put("startStationCode", s.from.code).put("startStationName", s.from.name)
					.put("startStationNode", s.from.node).put("endStationCode", s.to.code).put("endStationName", s.to.name)
					.put("endStationNode", s.to.node).put("runTime", String.format("%d:%02d", Math.round((s.arr - s.dep) * 60) / 60, Math.round((s.arr - s.dep) * 60) % 60));
			if (s.trip == null) {
				boolean isVia = via != null && s.from.node.equals(via.node);
				e.put("pathType", isVia ? "vpath" : "tpath").put("upDown", next != null && next.trip != null && next.trip.dir == 0 ? "DOWN" : "UP")
						.put("train", JSONObject.NULL).put("startTime", JSONObject.NULL).put("endTime", JSONObject.NULL);
				if (!isVia) nTransfer++;
				String door = s.from.line.equals(s.to.line) ? "" : door(s.from.node, s.from.line, s.to.line);
				transfers.put(new JSONObject().put("beforeLine", s.from.line).put("door", door.contains("-") ? door.split("-")[1] : door)
						.put("train", door.contains("-") ? door.split("-")[0] : "").put("timeavg", String.valueOf(Math.round(s.arr - s.dep))));
			} else {
				boolean first = prev == null || prev.trip == null || prev.trip.k != s.trip.k || prev.trip.dir != s.trip.dir || !prev.trip.line.equals(s.trip.line);
				boolean lastHop = next == null || next.trip == null || next.trip.k != s.trip.k || next.trip.dir != s.trip.dir || !next.trip.line.equals(s.trip.line);
				e.put("pathType", "spath").put("upDown", s.trip.dir == 1 ? "UP" : "DOWN").put("train", d.trainNo(s.trip))
						.put("startTime", first ? time(s.dep) : JSONObject.NULL).put("endTime", lastHop ? time(s.arr) : JSONObject.NULL);
				if (first) {
					ttc.put(api.train(s.trip, s.dep, null));
					Data.Trip lastTrip = d.trip(s.trip.line, s.trip.dir, d.trips(s.trip.line) - 1);
					String lt = Data.hhmm((lastTrip.start + d.offset(s.from, s.trip.dir)) % 1440, true);
					last.put(new JSONObject().put("stationName", s.from.name).put("type", s.trip.dir == 1 ? "UP" : "DOWN")
							.put("lastTimeDay", lt).put("lastTimeSat", lt).put("lastTimeSun", lt));
				}
			}
			list.put(e);
		}
		Step a = path.get(0), z = path.get(path.size() - 1);
		Data.Trip firstTrip = d.trip(a.trip.line, a.trip.dir, 0), lastTrip = d.trip(a.trip.line, a.trip.dir, d.trips(a.trip.line) - 1);
		Data.Trip before = d.trip(a.trip.line, a.trip.dir, a.trip.k - 1), after = d.trip(a.trip.line, a.trip.dir, a.trip.k + 1);
		double km = km(path);
		int card = fare(km);
		JSONObject vo = new JSONObject()
				.put("startStationCode", a.from.code).put("startStationName", a.from.name).put("endStationCode", z.to.code).put("endStationName", z.to.name)
				.put("totalTime", String.valueOf(Math.round(z.arr - a.dep))).put("transferNum", String.valueOf(nTransfer))
				.put("price", String.valueOf(card)).put("price2", String.valueOf(card + 100))
				.put("teensPrice", String.valueOf((card - 350) * 8 / 100 * 10)).put("teensPrice2", String.valueOf(card + 100)).put("childPrice", String.valueOf((card - 350) / 20 * 10))
				.put("regular", String.valueOf(km <= 20 ? 55000 : 61700)).put("regularStep", km <= 20 ? "1" : "2")
				.put("distance", Math.round(km * 10) / 10.0).put("weekTag", week).put("sTime", Data.hhmm(asked % 1440, false))
				.put("firstStartTime", Data.hhmmss(firstTrip.start + d.offset(a.from, a.trip.dir)).replace(":", ""))
				.put("lastStartTime", Data.hhmmss(lastTrip.start + d.offset(a.from, a.trip.dir)).replace(":", ""))
				.put("prevTime", before == null ? JSONObject.NULL : Data.hhmmss(before.start + d.offset(a.from, a.trip.dir)).replace(":", ""))
				.put("nextTime", after == null ? JSONObject.NULL : Data.hhmmss(after.start + d.offset(a.from, a.trip.dir)).replace(":", ""))
				.put("sPath", new JSONObject().put("pathList", list).put("transferList", transfers))
				.put("sTransfer", new JSONObject().put("transferList", transfers))
				.put("ttcVOList", ttc);
		vo.put("lastTime", last);
		return vo;
	}
}

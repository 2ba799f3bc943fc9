package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * The two downloads of the stand-in server, made from the data set: metro.db (SQLite, the tables
 * and columns the app reads) and routeMap.zip (the six map pages).
 */
public class Downloads {

	/** Builds metro.db from the data set in a temporary file and returns its bytes. */
	public static byte[] metroDb(Data d) throws Exception {
		File tmp = File.createTempFile("standin-metro", ".db");
		tmp.delete();
		Class.forName("org.sqlite.JDBC");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + tmp.getPath())) {
			c.setAutoCommit(false);
			Statement s = c.createStatement();
			s.execute("CREATE TABLE android_metadata (locale TEXT)");
			s.execute("INSERT INTO android_metadata VALUES ('ko_KR')");
			s.execute("PRAGMA user_version = 3");
			String stationCols = "NODE, STATION_NAME, STATION_NAME_EN, AREA_CODE, LINE_CODE, STATION_CODE, STATION_CODE_EX, PREV_NODE, NEXT_NODE,"
					+ " IMG_X, IMG_Y, GPX_X, GPX_Y, RAIL_COMPANY_CODE, RAIL_LINE_CODE, DOWN_DOOR, RAILPOTAL_CODE";
			table(c, "LINE_DATA", "LINE_CODE, LINE_CODE_EN, LINE_NAME, LINE_NAME_EN, LINE_COLOR_CODE, AREA_CD, SEOUL_API_NAME, SEOUL_ROUTE_NAME, GUGTOBU_LINE_NAME, IS_TRAIN_TIME", lineRows(d));
			table(c, "SUBWAY_DATA2", stationCols, stationRows(d));
			table(c, "SUBWAY_DATA", stationCols, nodeRows(d));
			List<Object[]> beacons = new ArrayList<>();
			// TRAIN_C_CNT as the app reads it: the index of the last car (cars - 1)
			for (String[] b : d.rows("beacon")) {
				beacons.add(new Object[]{b[0], b[1], b[2], b[3], b[4], b[5], "CA", b[6], Integer.parseInt(b[7]) - 1, b[8], b[9]});
			}
			table(c, "METRO_BEACON_DATA", "MAJOR, MINOR, UUID, TRAIN_C, TRAIN_P, LINE, AREA_CD, TRAIN_C_IDX, TRAIN_C_CNT, MAC, BATTERY", beacons);
			table(c, "KORAIL_BEACON_DATA", "TRAIN_C, LINE", new ArrayList<Object[]>());
			List<Object[]> bikes = new ArrayList<>();
			for (String[] b : d.rows("bike")) bikes.add(new Object[]{b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7]});
			table(c, "BIKE_PULLWAY_MST", "LINE_NUM, STATION_NAME, STATION_CD, EXIT_NO, PLATFORM, WAITING_ROOM, PHONE_NUM, BICYCLE_BOX", bikes);
			List<Object[]> centers = new ArrayList<>();
			for (String[] b : d.rows("callcenter")) centers.add(new Object[]{b[2], Pages.png("/img/callcenter" + b[0] + ".png")});
			table(c, "CALL_CENTER_MST", "COMPANY_NAME, IMAGE_PATH", centers);
			List<Object[]> lost = new ArrayList<>();
			for (String[] b : d.rows("lostcenter")) lost.add(new Object[]{b[0], b[1], b[2]});
			table(c, "LOST_CENTER_LINE", "IDX, LINE_NAME, URL", lost);
			List<Object[]> boxes = new ArrayList<>();
			for (String[] b : d.rows("bicycle")) boxes.add(new Object[]{b[0], b[1]});
			table(c, "TRAIN_BICYCLE_MST", "TRAIN_P, BICYCLE_BOX", boxes);
			c.commit();
		}
		byte[] bytes = Files.readAllBytes(tmp.toPath());
		tmp.delete();
		return bytes;
	}

	static void table(Connection c, String name, String cols, List<Object[]> rows) throws Exception {
		c.createStatement().execute("CREATE TABLE " + name + " (" + cols.replace(",", " TEXT,") + " TEXT)");
		int n = cols.split(",").length;
		StringBuilder q = new StringBuilder("INSERT INTO " + name + " VALUES (?");
		for (int i = 1; i < n; i++) q.append(",?");
		PreparedStatement p = c.prepareStatement(q.append(")").toString());
		for (Object[] r : rows) {
			for (int i = 0; i < n; i++) {
				if (r[i] instanceof byte[]) p.setBytes(i + 1, (byte[]) r[i]);
				else p.setString(i + 1, String.valueOf(r[i]));
			}
			p.executeUpdate();
		}
	}

	static List<Object[]> lineRows(Data d) {
		List<Object[]> l = new ArrayList<>();
		for (String[] r : d.lines.values()) l.add(new Object[]{r[0], r[1], r[2], r[3], "#" + r[4], r[5], r[6], r[7], r[8], r[9]});
		return l;
	}

	/** STATION_CODE as the app's metro.db keeps it: one leading zero dropped ("0205" -> "205"); SubwayStation.parseCodes pads it back. */
	static Object[] stationRow(Data d, Data.Station s) {
		Data.Station prev = d.next(s, 1), next = d.next(s, 0);
		return new Object[]{s.node, s.name, s.nameEn, "CA", s.line, s.code.replaceFirst("^0", ""), s.codeEx, prev == null ? "-1" : prev.node, next == null ? "-1" : next.node,
				(int) s.imgX, (int) s.imgY, s.lat, s.lng, s.company, s.railLine, s.door, s.portal};
	}

	static List<Object[]> stationRows(Data d) {
		List<Object[]> l = new ArrayList<>();
		for (Data.Station s : d.stations) l.add(stationRow(d, s));
		return l;
	}

	/** One row a node; columns that differ between its lines are joined with ◆. */
	static List<Object[]> nodeRows(Data d) {
		List<Object[]> l = new ArrayList<>();
		List<String> done = new ArrayList<>();
		for (Data.Station s : d.stations) {
			if (done.contains(s.node)) continue;
			done.add(s.node);
			Object[] row = null;
			for (Data.Station t : d.atNode(s.node)) {
				Object[] r = stationRow(d, t);
				if (row == null) {
					row = r;
				} else {
					for (int i : new int[]{4, 5, 6, 7, 8, 11, 12, 13, 14, 15, 16}) row[i] = row[i] + "◆" + r[i];
				}
			}
			l.add(row);
		}
		return l;
	}

	// ---- routeMap.zip ----

	static final String[][] PAGES = {
			{"subwaymap_ko.html", "ko", "수도권 지하철 노선도"}, {"subwaymap_en.html", "en", "Seoul Subway Map"},
			{"expressmap.html", "ko", "급행 노선도"}, {"expressmap_en.html", "en", "Express Map"},
			{"tourmap.html", "ko", "관광 노선도"}, {"tourmap_en.html", "en", "Tour Map"}};

	public static byte[] routeMapZip(Data d) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String[] p : PAGES) {
			zip.putNextEntry(new ZipEntry(p[0]));
			zip.write(page(d, p[1].equals("en"), p[2], !p[0].startsWith("subwaymap"), p[0].startsWith("tourmap")).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * One map page: a dot and a name per station; a tap calls JAppInfoInterface.openView, and the
	 * functions the app calls through loadUrl("javascript:...") are defined.
	 */
	static String page(Data d, boolean en, String title, boolean titled, boolean tour) {
		StringBuilder st = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		if (tour) {
			for (String[] l : d.rows("landmark")) {
				Data.Station near = d.stations.get(0);
				for (Data.Station s : d.stations) {
					if (Data.distanceKm(Double.parseDouble(l[3]), Double.parseDouble(l[4]), s.lat, s.lng) < Data.distanceKm(Double.parseDouble(l[3]), Double.parseDouble(l[4]), near.lat, near.lng)) near = s;
				}
				marks.append("{title:'").append((en ? l[1] : l[0]).replace("'", "\\'")).append("',uri:'/mobile/web/en/tourInfo/list.do?mapX=").append(l[4]).append("&mapY=").append(l[3])
						.append("',left:").append((int) near.imgX + 15).append(",top:").append((int) near.imgY + 15).append("},\n");
			}
		}
		List<String> done = new ArrayList<>();
		for (Data.Station s : d.stations) {
			if (done.contains(s.node)) continue;
			done.add(s.node);
			st.append("{node:'").append(s.node).append("',name:'").append((en ? s.nameEn : s.name).replace("&", "&amp;").replace("'", "\\'"))
					.append("',left:").append((int) s.imgX).append(",top:").append((int) s.imgY).append("},\n");
		}
		StringBuilder links = new StringBuilder();
		for (List<Data.Station> line : d.byLine.values()) {
			String color = d.lines.get(line.get(0).line)[4];
			for (int i = 1; i < line.size(); i++) {
				links.append("<line x1='").append((int) line.get(i - 1).imgX).append("' y1='").append((int) line.get(i - 1).imgY)
						.append("' x2='").append((int) line.get(i).imgX).append("' y2='").append((int) line.get(i).imgY)
						.append("' stroke='#").append(color).append("' stroke-width='6'/>\n");
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset='UTF-8'><title>" + title + "</title>\n"
				+ "<style>body{margin:0} .st{cursor:pointer} .hide{display:none}</style></head>\n<body>\n"
				+ "<svg id='map' width='1000' height='800'>\n" + links + "<g id='route'></g><g id='stations'></g></svg>\n"
				+ "<script>\n"
				+ "var stations=[\n" + st + "];\n"
				+ "var landmarks=[\n" + marks + "];\n"
				+ "var app=window.JAppInfoInterface;\n"
				+ "function find(node){for(var i=0;i<stations.length;i++)if(stations[i].node==node)return stations[i];return null;}\n"
				+ "function pos(s){return {left:s.left,top:s.top};}\n"
				+ "function draw(){var g=document.getElementById('stations');g.innerHTML='';stations.forEach(function(s){\n"
				+ " g.innerHTML+=\"<g class='st' data-node='\"+s.node+\"'><circle cx='\"+s.left+\"' cy='\"+s.top+\"' r='8' fill='#fff' stroke='#333'/>\"\n"
				+ "  +\"<text x='\"+(s.left+10)+\"' y='\"+(s.top-10)+\"'>\"+s.name+\"</text></g>\";});\n"
				+ " landmarks.forEach(function(m,i){g.innerHTML+=\"<rect class='lm' data-i='\"+i+\"' x='\"+m.left+\"' y='\"+m.top+\"' width='12' height='12' fill='#f90'/>\";});\n"
				+ " Array.prototype.forEach.call(g.querySelectorAll('.st'),function(e){e.onclick=function(){openStation(e.getAttribute('data-node'));};});\n"
				+ " Array.prototype.forEach.call(g.querySelectorAll('.lm'),function(e){e.onclick=function(){var m=landmarks[e.getAttribute('data-i')];if(app)app.landmarkView(JSON.stringify({uri:m.uri,title:m.title}));};});}\n"
				+ "function openStation(node){var s=find(node);if(s&&app)app.openView(JSON.stringify({node:s.node,position:pos(s)}));}\n"
				+ "function closeRouteView(){document.getElementById('route').innerHTML='';if(app)app.closeView();}\n"
				+ "function expressView(p){document.body.setAttribute('data-express',p);}\n"
				+ "function moveStation(node){var s=find(node);if(s&&app)app.moveStation(JSON.stringify({node:s.node,position:pos(s)}));}\n"
				+ "function searchStation(cat,node){var s=find(node);if(s&&app)app.openView(JSON.stringify({node:s.node,position:pos(s),category:cat}));}\n"
				+ "function categoryFilter(cat,on){Array.prototype.forEach.call(document.querySelectorAll('.'+cat),function(e){e.classList.toggle('hide',on!='on');});}\n"
				+ "function routeResult(type,json){var vo=json.routeVO||json.tRouteVO||json;var p=(vo.sPath||vo).pathList||[];if(!p.length)return;\n"
				+ " var g=document.getElementById('route'),h='',minX=1e9,minY=1e9,maxX=0,maxY=0,tr=[];\n"
				+ " p.forEach(function(l,i){var a=find(l.startStationNode||l.startStationCode),b=find(l.endStationNode||l.endStationCode);if(!a||!b)return;\n"
				+ "  h+=\"<line x1='\"+a.left+\"' y1='\"+a.top+\"' x2='\"+b.left+\"' y2='\"+b.top+\"' stroke='#f00' stroke-width='10' opacity='.5'/>\";\n"
				+ "  [a,b].forEach(function(s){minX=Math.min(minX,s.left);minY=Math.min(minY,s.top);maxX=Math.max(maxX,s.left);maxY=Math.max(maxY,s.top);});\n"
				+ "  if(i>0)tr.push({door:((vo.sPath||vo).transferList||[])[i-1]?(vo.sPath||vo).transferList[i-1].door:'',position:pos(a)});});\n"
				+ " g.innerHTML=h;var s=find(p[0].startStationNode||p[0].startStationCode),e=find(p[p.length-1].endStationNode||p[p.length-1].endStationCode);\n"
				+ " if(s&&e&&app)app.routeTransferMarker(JSON.stringify({start:{node:s.node,position:pos(s)},end:{node:e.node,position:pos(e)},\n"
				+ "  bound:{top:minY,left:minX,bottom:maxY,right:maxX},transfer:tr}));}\n"
				+ "draw();if(app){" + (titled ? "app.viewTitle(JSON.stringify({title:document.title}));" : "") + "app.isDone();}\n"
				+ "</script></body></html>\n";
	}
}

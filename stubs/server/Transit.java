// Part of the stand-in server (see StubServer): the bus data service of IP_MAIN (lines, stations,
// buses, venues, news, feedback, statistics) and the portal of IP_MAIN_WifiMobileLbs (notices, ads).
// Buses leave the first stop every headway minutes within the service hours and run at the line's
// speed, slowed where the road is busy; every position, arrival and distance follows from that.
package server;

import static server.StubServer.json;
import static server.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class Transit {
	static final int DWELL = 30; // seconds a bus stands at a stop
	static final double[] FACTOR = { 0, 0.4, 0.7, 1.0 }; // share of the line's speed at road level 1..3

	static class Station {
		String id, name;
		double lat, lng;
	}

	static class Line {
		String name, first, last, fare;
		int headway;
		double speed;
		boolean comfort;
		List<String> stops;

		String no() {
			return name.replace("路", "");
		}
	}

	final Map<String, Station> stations = new LinkedHashMap<String, Station>();
	final List<Line> lines;
	final JsonObject data;
	final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<Map<String, Object>>();
	final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();

	Transit(JsonObject data) {
		this.data = data;
		for (JsonElement e : data.getAsJsonArray("stations")) {
			Station s = StubServer.GSON.fromJson(e, Station.class);
			stations.put(s.id, s);
		}
		lines = StubServer.GSON.fromJson(data.get("lines"), new TypeToken<List<Line>>() {
		}.getType());
	}

	/** One direction of a line (0: the data's stop order, 1: reversed) with its road levels at a time of day. */
	class Dir {
		final Line line;
		final int upDown;
		final List<Station> stops = new ArrayList<Station>();
		final int[] level; // road after stop k: 1 jammed, 2 slow, 3 free
		final double[] arrive; // seconds from leaving the first stop to reaching stop k
		final double[] kmh; // speed on the road after stop k

		Dir(Line line, int upDown, int secondOfDay) {
			this.line = line;
			this.upDown = upDown;
			for (String id : line.stops) {
				stops.add(stations.get(id));
			}
			if (upDown == 1) {
				Collections.reverse(stops);
			}
			int n = stops.size();
			boolean rush = isRush(secondOfDay);
			level = new int[n];
			arrive = new double[n];
			kmh = new double[n];
			for (int k = 0; k < n; k++) {
				int passing = linesThrough(stops.get(k).id).size();
				level[k] = passing >= 3 ? (rush ? 1 : 2) : passing == 2 && rush ? 2 : 3;
				kmh[k] = line.speed * FACTOR[level[k]];
				if (k > 0) {
					arrive[k] = arrive[k - 1] + DWELL + distance(stops.get(k - 1), stops.get(k)) / (kmh[k - 1] / 3.6);
				}
			}
		}

		int first() {
			return minutes(line.first) * 60;
		}

		int last() {
			return minutes(line.last) * 60;
		}

		double trip() {
			return arrive[stops.size() - 1];
		}

		/** Departures from the first stop, in seconds of the day. */
		List<Integer> departures() {
			List<Integer> list = new ArrayList<Integer>();
			for (int t = first(); t <= last(); t += line.headway * 60) {
				list.add(t);
			}
			return list;
		}

		/** The last stop reached after e seconds (0-based). */
		int reached(double e) {
			int k = 0;
			while (k + 1 < stops.size() && arrive[k + 1] <= e) {
				k++;
			}
			return k;
		}

		int index(String stationName) {
			for (int k = 0; k < stops.size(); k++) {
				if (stops.get(k).name.equals(stationName)) {
					return k;
				}
			}
			return -1;
		}

		/** Minutes until the next bus reaches stop k at or after time t, or -1. */
		int waitMinutes(int k, int t) {
			for (int dep : departures()) {
				if (dep + arrive[k] >= t) {
					return (int) Math.ceil((dep + arrive[k] - t) / 60);
				}
			}
			return -1;
		}

		/** The bus that left at dep, seen at time t (as info.BusState). */
		Map<String, Object> bus(int dep, int t) {
			double e = t - dep;
			int k = reached(e);
			boolean standing = k == stops.size() - 1 || e < arrive[k] + DWELL;
			Station a = stops.get(k);
			double lat = a.lat, lng = a.lng;
			if (!standing) {
				Station b = stops.get(k + 1);
				double f = (e - arrive[k] - DWELL) / (arrive[k + 1] - arrive[k] - DWELL);
				lat += (b.lat - a.lat) * f;
				lng += (b.lng - a.lng) * f;
			}
			int away = 0;
			for (JsonElement d : detours()) {
				JsonObject o = d.getAsJsonObject();
				if (o.get("start_label_no").getAsInt() <= k + 1 && k + 1 <= o.get("end_label_no").getAsInt()) {
					away = 2;
				}
			}
			int load = linesThrough(a.id).size();
			return obj("labelNo", k + 1, "onStation", standing ? 1 : 0, "busNo", busNo(this, dep),
					"lat", String.format(Locale.US, "%.6f", lat), "lng", String.format(Locale.US, "%.6f", lng),
					"speed", standing ? "0" : String.format(Locale.US, "%.0f", kmh[k]),
					"siteTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dayStart() + t * 1000L),
					"away", away, "fullRate", Math.max(0, (isRush(t) ? 4 : 8) - load));
		}

		/** The detours of this direction (as info.RaoXing). */
		JsonArray detours() {
			JsonArray list = new JsonArray();
			for (JsonElement d : data.getAsJsonArray("detours")) {
				JsonObject o = d.getAsJsonObject();
				if (o.get("line_no").getAsString().equals(line.no()) && o.get("is_up_down").getAsInt() == upDown) {
					list.add(o);
				}
			}
			return list;
		}

		/** [average speed km/h, smoothness index 0..10] */
		String[] smooth() {
			double metres = 0, seconds = 0, index = 0;
			for (int k = 0; k + 1 < stops.size(); k++) {
				metres += distance(stops.get(k), stops.get(k + 1));
				seconds += arrive[k + 1] - arrive[k] - DWELL;
				index += FACTOR[level[k]] * 10;
			}
			return new String[] { String.format(Locale.US, "%.1f", metres / seconds * 3.6),
					String.format(Locale.US, "%.1f", index / (stops.size() - 1)) };
		}

		/** As info.LineInfo. */
		Map<String, Object> info() {
			List<Object> list = new ArrayList<Object>(), points = new ArrayList<Object>();
			for (Station s : stops) {
				list.add(obj("stationId", s.id, "stationName", s.name, "lat", s.lat, "lng", s.lng));
				points.add(obj("lng", s.lng, "lat", s.lat));
			}
			return obj("lineInfo", line.first + "-" + line.last + ";" + line.fare, "stations", list, "points", points,
					"isUpDown", upDown, "stationNum", stops.size());
		}
	}

	void register(Map<String, StubServer.Api> r) {
		String t = "/WifiBusInterface/transfer/";
		r.put(t + "line!queryAllNewLines.action", q -> {
			List<Object> list = new ArrayList<Object>();
			for (Line l : lines) {
				Dir d = new Dir(l, 0, now());
				list.add(obj("line_no", l.no(), "line_name", l.name, "timeInfo", l.first + "-" + l.last,
						"stationFirst", d.stops.get(0).name, "stationLast", d.stops.get(d.stops.size() - 1).name,
						"isUpDown", "0"));
			}
			return json(list);
		});
		r.put(t + "line!getComfortLine.action", q -> {
			StringBuilder sb = new StringBuilder();
			for (Line l : lines) {
				if (l.comfort) {
					sb.append(sb.length() > 0 ? "," : "").append(l.no());
				}
			}
			return sb.toString();
		});
		r.put(t + "line!getLineAll.action", q -> {
			Line l = line(q.get("lineNo"));
			return l == null ? "[]" : json(new Object[] { new Dir(l, 0, now()).info(), new Dir(l, 1, now()).info() });
		});
		r.put(t + "line!getLine.action", q -> {
			Dir d = dir(q.get("lineNo"), q.get("isUpDown"), now());
			return d == null ? "{}" : json(d.info());
		});
		r.put(t + "line!getAway.action", q -> {
			Dir d = dir(q.get("lineNo"), q.get("isUpDown"), now());
			return d == null ? "[]" : json(d.detours());
		});
		r.put(t + "line!getLineSmooth.action", q -> {
			Dir d = dir(q.get("lineNo"), q.get("isUpDown"), now());
			return d == null ? "[]" : json(d.smooth());
		});
		r.put(t + "bus!WaitBusLine.action", q -> StubServer.encrypt(waitBusLine(q)));
		r.put(t + "bus!queryBusRunMsg.action", this::busRunMsg);
		r.put(t + "bus!getBusCome.action", q -> {
			Dir d = dir(q.get("lineName"), q.get("isUpDown"), now());
			int station = parseInt(q.get("stationNum"), 0), len = Math.max(1, parseInt(q.get("len"), 1));
			if (d != null) {
				for (int dep : d.departures()) {
					double e = now() - dep;
					int labelNo = d.reached(e) + 1;
					if (e >= 0 && e <= d.trip() && station - len <= labelNo && labelNo < station) {
						return "1";
					}
				}
			}
			return "0";
		});
		r.put(t + "line!getNearLine.action", this::nearLines);
		r.put(t + "station!getNearStation.action", this::nearStations);
		r.put(t + "station!getNearStationMapDiaplay.action", this::nearStations);
		r.put(t + "station!getPassLine.action", q -> {
			List<Object> list = new ArrayList<Object>();
			for (Dir d : dirs(now())) {
				int k = d.stops.indexOf(stations.get(q.get("stationId")));
				if (k >= 0 && k < d.stops.size() - 1) {
					list.add(obj("lineNo", d.line.name, "isUpDown", "" + d.upDown, "endSite",
							d.stops.get(d.stops.size() - 1).name));
				}
			}
			return json(list);
		});
		r.put(t + "station!getStationLikeMore.action", q -> json(stationsNamed(q.get("stationName"), false)));
		r.put(t + "station!queryStationLineList.action", q -> json(stationsNamed(q.get("stationName"), true)));
		r.put(t + "station!queryRunStateLine.action", q -> {
			List<Object> list = new ArrayList<Object>();
			for (Line l : lines) {
				for (int upDown = 0; upDown < 2; upDown++) {
					Dir d = new Dir(l, upDown, now());
					if (d.index(q.get("stationName")) >= 0 && inService(d, now())) {
						list.add(obj("line_no", l.no(), "line_name", l.name));
						break;
					}
				}
			}
			return json(list);
		});
		r.put(t + "station!getReachStationTime.action", q -> {
			Dir d = dir(q.get("lineNo"), q.get("updown"), now());
			int k = parseInt(q.get("stationNo"), 0) - 1;
			if (d == null || k < 0 || k >= d.stops.size()) {
				return "[]";
			}
			List<Object> list = new ArrayList<Object>();
			for (int dep : d.departures()) {
				double at = dep + d.arrive[k];
				if (at >= now()) {
					int min = (int) Math.ceil((at - now()) / 60);
					list.add(obj("time", hhmm((int) at), "lineNo", d.line.no(), "minutes", min, "min", min,
							"updown", "" + d.upDown));
				}
			}
			return list.isEmpty() ? "[]" : json(new Object[] { obj("list", list) });
		});
		r.put(t + "station!getWaitMinutes.action", q -> {
			int at = startTime(q);
			Dir d = dir(q.get("lineNo"), q.get("updown"), at);
			int k = d == null ? -1 : d.index(q.get("stationName"));
			int min = k < 0 ? -1 : d.waitMinutes(k, at);
			return min < 0 ? "[]" : json(new Object[] { obj("lineNo", d.line.no(), "updown", "" + d.upDown, "minutes", min) });
		});
		r.put(t + "station!getRunMinutesByStation.action", q -> {
			String[] no = q.get("lineNo").split(","), upDown = q.get("updown").split(","),
					from = q.get("startName").split(","), to = q.get("endName").split(",");
			int at = startTime(q);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < no.length && !no[i].isEmpty(); i++) {
				Dir d = dir(no[i], i < upDown.length ? upDown[i] : "0", at);
				int a = d == null || i >= from.length ? -1 : d.index(from[i]);
				int b = d == null || i >= to.length ? -1 : d.index(to[i]);
				int min = a >= 0 && b > a ? (int) Math.ceil((d.arrive[b] - d.arrive[a]) / 60) : 0;
				list.add(obj("time", q.get("startTime"), "lineNo", no[i], "minutes", min, "min", min,
						"updown", i < upDown.length ? upDown[i] : "0"));
			}
			return json(list);
		});
		// venues, news and feedback (IP_YDH; the two venue paths have no /WifiBusInterface)
		r.put("/transfer/venue!query.action", q -> json(data.get("venues")));
		r.put("/transfer/venue!getLineNoList.action", q -> {
			List<Object> list = new ArrayList<Object>();
			for (Line l : lines) for (int upDown = 0; upDown < 2; upDown++) { // both directions pass the venue
				Dir d = new Dir(l, upDown, now());
				for (JsonElement v : data.getAsJsonArray("venues")) {
					JsonObject o = v.getAsJsonObject();
					if ("1".equals(o.get("vtype").getAsString()) && nearest(d, o.get("lat").getAsDouble(),
							o.get("lng").getAsDouble()) <= 800) {
						list.add(obj("lineNo", l.no(), "lineName", l.name, "isUpDown", "" + upDown, "stationFirst",
								d.stops.get(0).name, "stationLast", d.stops.get(d.stops.size() - 1).name));
						break;
					}
				}
			}
			return json(list);
		});
		r.put(t + "banner!query.action", q -> json(data.get("news")));
		r.put(t + "guest!getGuest.action", q -> json(obj("data", data.get("feedbackTypes"))));
		r.put(t + "guest!sendMsg.action", q -> {
			if (q.get("msg").isEmpty()) {
				return json(obj("code", "fail", "codeMsg", "留言内容不能为空"));
			}
			if (!q.get("gphone").matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) { // a mobile or a fixed line, as the form takes
				return json(obj("code", "fail", "codeMsg", "手机号码格式不正确"));
			}
			feedback.add(obj("imei", q.get("imei"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
					.format(new Date()), "msg", q.get("msg"), "reply", "", "gname", q.get("gname")));
			return json(obj("code", "success"));
		});
		r.put(t + "guest!getMyMsg.action", q -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> f : feedback) {
				if (f.get("imei").equals(q.get("imei"))) {
					list.add(obj("time", f.get("time"), "msg", f.get("msg"), "reply", f.get("reply")));
				}
			}
			return json(list);
		});
		// statistics: every row is kept, the reply is not read
		for (String a : new String[] { "sendLocation", "sendLineStation", "sendWaitAttention", "saveQueryStation",
				"saveQueryTransfer", "sendTransfer", "sendAnaSysResTime", "pushStationInfo", "addUserActice", "addInter",
				"addUserNumber" }) {
			final String name = a;
			r.put("/WifiBusInterface/ana/" + a + ".action", q -> {
				Map<String, String> row = new LinkedHashMap<String, String>(q.params);
				row.put("event", name);
				events.add(row);
				return json(obj("result", "success"));
			});
		}
		// portal (IP_MAIN_WifiMobileLbs)
		r.put("/WifiMobileLbs/lbs/portal!noticeList.action", q -> json(data.get("notices")));
		r.put("/WifiMobileLbs/lbs/portal!toNewNotice.action", q -> {
			for (JsonElement e : data.getAsJsonArray("notices")) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("nid").getAsString().equals(q.get("nid"))) {
					return "<html><body><h3>" + n.get("ntitle").getAsString() + "</h3><p>" + n.get("time").getAsString()
							+ "</p><p>" + n.get("content").getAsString() + "</p></body></html>";
				}
			}
			return "<html><body><p>公告不存在</p></body></html>";
		});
		r.put("/WifiMobileLbs/lbs/portal!getImages.action", q -> {
			JsonArray list = new JsonArray();
			for (JsonElement a : data.getAsJsonArray("ads")) {
				if (a.getAsJsonObject().get("type").getAsString().equals(q.get("type"))) {
					list.add(a);
				}
			}
			return json(list);
		});
	}

	/** The reply the app decrypts (before encryption). */
	String waitBusLine(StubServer.Req q) {
		int t = now();
		Dir d = dir(q.get("lineNo"), q.get("isUpDown"), t);
		if (d == null) {
			return json(obj("lineNo", q.get("lineNo"), "runState", "1", "status", "0", "bus", new Object[0],
					"road", new Object[0]));
		}
		List<Map<String, Object>> bus = new ArrayList<Map<String, Object>>();
		String next = "";
		for (int dep : d.departures()) {
			if (t - dep >= 0 && t - dep <= d.trip()) {
				bus.add(d.bus(dep, t));
			} else if (dep >= t && next.isEmpty()) {
				next = hhmm(dep);
			}
		}
		List<Object> road = new ArrayList<Object>();
		for (int k = 0; k < d.stops.size(); k++) {
			road.add(obj("label_no", k, "speed", "" + d.level[k]));
		}
		return json(obj("lineNo", q.get("lineNo"), "beginTime", d.line.first, "endTime", d.line.last, "runState",
				inService(d, t) ? "0" : "1", "status", "0", "nextTime", next, "bus", bus, "road", road));
	}

	/** "stop,minutes;..." from the bus's next stop to the terminal. */
	String busRunMsg(StubServer.Req q) {
		int busNo = parseInt(q.get("busNo"), 0), t = now();
		int index = busNo / 10000 - 1, upDown = busNo % 10000 / 5000, dep = busNo % 5000 * 60;
		if (index >= 0 && index < lines.size() && upDown <= 1) {
			Dir d = new Dir(lines.get(index), upDown, t);
			double e = t - dep;
			if (e >= 0 && e <= d.trip() && busNo(d, dep) == busNo) {
				StringBuilder sb = new StringBuilder();
				for (int k = d.reached(e) + 1; k < d.stops.size(); k++) {
					sb.append(sb.length() > 0 ? ";" : "").append(d.stops.get(k).name).append(',')
							.append((int) Math.ceil((d.arrive[k] - e) / 60));
				}
				return json(obj("state", true, "message", sb.toString()));
			}
		}
		return json(obj("state", false, "message", "暂未获取该车辆信息"));
	}

	String nearLines(StubServer.Req q) {
		double lat = parseDouble(q.get("lat")), lng = parseDouble(q.get("lng")), radius = radius(q);
		List<Object[]> found = new ArrayList<Object[]>();
		for (Dir d : dirs(now())) {
			double best = nearest(d, lat, lng);
			if (best <= radius) {
				int k = 0;
				for (int i = 0; i < d.stops.size(); i++) {
					if (distance(d.stops.get(i), lat, lng) == best) {
						k = i;
					}
				}
				String[] smooth = d.smooth();
				found.add(new Object[] { best, obj("lineName", d.line.name, "isUpDown", d.upDown, "stationName",
						d.stops.get(k).name, "stationNum", k + 1, "toStation", d.stops.get(d.stops.size() - 1).name,
						"timeInfo", d.line.first + "-" + d.line.last, "speed", smooth[0], "smooth", smooth[1]) });
			}
		}
		Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<Object> list = new ArrayList<Object>();
		for (Object[] f : found) {
			list.add(f[1]);
		}
		return json(list);
	}

	String nearStations(StubServer.Req q) {
		double lat = parseDouble(q.get("lat")), lng = parseDouble(q.get("lng")), radius = radius(q);
		List<Station> found = new ArrayList<Station>();
		for (Station s : stations.values()) {
			if (distance(s, lat, lng) <= radius) {
				found.add(s);
			}
		}
		Collections.sort(found, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
		List<Object> list = new ArrayList<Object>();
		for (Station s : found) {
			list.add(station(s));
		}
		return json(list);
	}

	/** Stations whose name is the text (exact) or contains it. */
	List<Object> stationsNamed(String text, boolean exact) {
		List<Object> list = new ArrayList<Object>();
		for (Station s : stations.values()) {
			if (!text.isEmpty() && (exact ? s.name.equals(text) : s.name.contains(text))) {
				list.add(station(s));
			}
		}
		return list;
	}

	/** As info.StationInfo: passLine names the lines through it. */
	Map<String, Object> station(Station s) {
		StringBuilder names = new StringBuilder();
		for (Line l : linesThrough(s.id)) {
			names.append(names.length() > 0 ? "," : "").append(l.name);
		}
		return obj("stationId", s.id, "stationName", s.name, "lat", s.lat, "lng", s.lng, "passLine", names.toString());
	}

	List<Line> linesThrough(String stationId) {
		List<Line> list = new ArrayList<Line>();
		for (Line l : lines) {
			if (l.stops.contains(stationId)) {
				list.add(l);
			}
		}
		return list;
	}

	List<Dir> dirs(int t) {
		List<Dir> list = new ArrayList<Dir>();
		for (Line l : lines) {
			list.add(new Dir(l, 0, t));
			list.add(new Dir(l, 1, t));
		}
		return list;
	}

	/** A line by its number or name. */
	Line line(String noOrName) {
		for (Line l : lines) {
			if (l.no().equals(noOrName) || l.name.equals(noOrName)) {
				return l;
			}
		}
		return null;
	}

	Dir dir(String noOrName, String upDown, int t) {
		Line l = line(noOrName);
		return l == null ? null : new Dir(l, "1".equals(upDown) ? 1 : 0, t);
	}

	static boolean inService(Dir d, int t) {
		return d.first() <= t && t <= d.last() + d.trip();
	}

	/** Line index, direction and departure minute, so that queryBusRunMsg finds the bus again. */
	int busNo(Dir d, int dep) {
		return (lines.indexOf(d.line) + 1) * 10000 + d.upDown * 5000 + dep / 60;
	}

	static double nearest(Dir d, double lat, double lng) {
		double best = Double.MAX_VALUE;
		for (Station s : d.stops) {
			best = Math.min(best, distance(s, lat, lng));
		}
		return best;
	}

	static double distance(Station a, Station b) {
		return distance(a, b.lat, b.lng);
	}

	/** Metres on the sphere. */
	static double distance(Station a, double lat, double lng) {
		double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(lat);
		double dp = p2 - p1, dl = Math.toRadians(lng - a.lng);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static double radius(StubServer.Req q) {
		return q.get("length").isEmpty() ? 800 : parseDouble(q.get("length"));
	}

	static boolean isRush(int secondOfDay) {
		int h = secondOfDay / 3600;
		return h == 7 || h == 8 || h == 17 || h == 18;
	}

	/** Seconds of the day, on a 10 s fix: every position is the one of the last fix. A run may set the clock ("HH:mm"). */
	static int now() {
		String clock = System.getProperty("stub.server.clock");
		if (clock != null) {
			return minutes(clock) * 60;
		}
		return (int) ((System.currentTimeMillis() - dayStart()) / 1000) / 10 * 10;
	}

	static long dayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The request's "HH:mm" startTime in seconds of the day, or now. */
	static int startTime(StubServer.Req q) {
		try {
			return minutes(q.get("startTime")) * 60;
		} catch (RuntimeException e) {
			return now();
		}
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
	}

	static String hhmm(int secondOfDay) {
		return String.format(Locale.US, "%02d:%02d", secondOfDay / 3600, secondOfDay / 60 % 60);
	}

	static int parseInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static double parseDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}

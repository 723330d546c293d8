// Part of the stand-in server (see StubServer): the map services of IP_MAP that the SuperMap
// stand-in calls (stubs/com/supermap): transfer solutions and paths over the bus lines of Transit,
// walking paths, places near a point and places by name from the POI list of data.json. Points come
// and go in the app's map coordinates: web Mercator of GCJ-02 (the data's stations and places are
// GPS positions, shifted to GCJ-02 here).
package server;

import static server.StubServer.GSON;
import static server.StubServer.json;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.supermap.android.maps.query.FilterParameter;
import com.supermap.android.maps.query.QueryResult;
import com.supermap.android.networkAnalyst.FindPathResult;
import com.supermap.android.trafficTransferAnalyst.StopQueryResult;
import com.supermap.android.trafficTransferAnalyst.TransferGuide;
import com.supermap.android.trafficTransferAnalyst.TransferGuideItem;
import com.supermap.android.trafficTransferAnalyst.TransferLine;
import com.supermap.android.trafficTransferAnalyst.TransferLines;
import com.supermap.android.trafficTransferAnalyst.TransferPathResult;
import com.supermap.android.trafficTransferAnalyst.TransferSolution;
import com.supermap.android.trafficTransferAnalyst.TransferSolutionResult;
import com.supermap.android.trafficTransferAnalyst.TransferStopInfo;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.GeometryType;
import com.supermap.services.components.commontypes.Path;
import com.supermap.services.components.commontypes.Recordset;
import com.supermap.services.components.commontypes.Route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MapService {
	static final double WALK = 1.2; // metres a second on foot
	static final double ACCESS = 1000; // farthest walk to or from a stop
	static final double TRANSFER = 300; // farthest walk between two stops to change lines
	static final double WALK_ONLY = 500; // closer than this the trip is walked
	static final int MAX_RIDES = 3;
	/** The city's whole POI data set; the other layers are the categories of Constants.map. */
	static final String ALL_POIS = "ZhengZhouPOI@ZhengZhouPOI";

	/** A place of data.json's "pois": layer is its category layer. */
	static class Poi extends Transit.Station {
		String address, layer;
	}

	/** One ride: direction d from stop index a to stop index b. */
	static class Ride {
		final Transit.Dir d;
		final int a, b;

		Ride(Transit.Dir d, int a, int b) {
			this.d = d;
			this.a = a;
			this.b = b;
		}
	}

	/** A way from start to end: its rides, metres walked, seconds taken and metres covered. */
	static class Plan {
		final List<Ride> rides;
		final double walk, seconds, metres;

		Plan(List<Ride> rides, double walk) {
			this.rides = rides;
			this.walk = walk;
			double s = walk / WALK, m = walk;
			for (Ride r : rides) {
				s += r.d.line.headway * 30 + r.d.arrive[r.b] - r.d.arrive[r.a];
				for (int k = r.a; k < r.b; k++) {
					m += Transit.distance(r.d.stops.get(k), r.d.stops.get(k + 1));
				}
			}
			seconds = s;
			metres = m;
		}

		boolean dominates(Plan p) {
			return rides.size() <= p.rides.size() && walk <= p.walk && seconds <= p.seconds
					&& (rides.size() < p.rides.size() || walk < p.walk || seconds < p.seconds);
		}
	}

	final Transit transit;
	final List<Poi> pois;
	/** The bus stops, which the data set names "stop(公交站点)" among its places. */
	final List<Poi> stops = new ArrayList<Poi>();
	final Map<Transit.Station, Transit.Station> gcj = new HashMap<Transit.Station, Transit.Station>();

	MapService(Transit transit) {
		this.transit = transit;
		pois = GSON.fromJson(transit.data.get("pois"), new TypeToken<List<Poi>>() {
		}.getType());
		for (Transit.Station station : transit.stations.values()) {
			Poi stop = GSON.fromJson(GSON.toJson(station), Poi.class);
			stop.name += "(公交站点)";
			stops.add(stop);
		}
	}

	void register(Map<String, StubServer.Api> r) {
		String t = "/iserver/services/traffictransferanalyst-ZhengZhou/restjsr/traffictransferanalyst/transferNetwork-ZhengZhou";
		r.put(t + "/solutions.json", this::solutions);
		r.put(t + "/path.json", this::transferPath);
		r.put(t + "/stops.json", q -> {
			StopQueryResult result = new StopQueryResult();
			List<TransferStopInfo> list = new ArrayList<TransferStopInfo>();
			for (Transit.Station s : transit.stations.values()) {
				if (!q.get("keyWord").isEmpty() && s.name.contains(q.get("keyWord"))) {
					TransferStopInfo stop = new TransferStopInfo();
					stop.name = s.name;
					stop.position = "true".equals(q.get("returnPosition")) ? map(s) : null;
					list.add(stop);
				}
			}
			result.transferStopInfos = list.toArray(new TransferStopInfo[0]);
			return json(result);
		});
		r.put("/iserver/services/transportationanalyst-TM410100/rest/networkanalyst/RoadNetwork@TM410100/path.json",
				q -> {
					// No road network here: the walk goes straight from node to node.
					Path path = new Path();
					path.route = new Route();
					path.route.points = GSON.fromJson(q.get("nodes"), Point2D[].class);
					FindPathResult result = new FindPathResult();
					result.pathList = path.route.points == null ? null : new Path[] { path };
					return json(result);
				});
		r.put("/iserver/services/map-China2014spr/rest/maps/China/queryResults.json", this::nearby);
		r.put("/iserver/services/map-ZhengZhouPOI/rest/maps/ZhengZhouPOI/queryResults.json", this::nearby);
		r.put("/iserver/services/data-ZhengZhouPOI/rest/data/featureResults.json", q -> {
			// The filter names the places: NAME like '%text%'.
			FilterParameter filter = GSON.fromJson(q.get("queryParameter"), FilterParameter.class);
			Matcher m = Pattern.compile("'%?([^%']*)%?'").matcher(filter == null || filter.attributeFilter == null
					? "" : filter.attributeFilter);
			String text = m.find() ? m.group(1) : "";
			List<Feature> list = new ArrayList<Feature>();
			List<Poi> places = new ArrayList<Poi>(pois);
			places.addAll(stops);
			for (Poi p : places) {
				if (p.name.contains(text)) {
					list.add(feature(p, filter == null ? null : filter.fields));
				}
			}
			GetFeaturesResult result = new GetFeaturesResult();
			result.features = list.toArray(new Feature[0]);
			return json(result);
		});
	}

	/** Places within the distance of the point, one record set a layer asked for, nearest first. */
	String nearby(StubServer.Req q) {
		Geometry geometry = GSON.fromJson(q.get("geometry"), Geometry.class);
		final Point2D at = new Point2D(geometry.points[0].x, geometry.points[0].y);
		double distance = Transit.parseDouble(q.get("distance"));
		QueryResult result = new QueryResult();
		List<Recordset> sets = new ArrayList<Recordset>();
		for (FilterParameter filter : GSON.fromJson(q.get("filterParameters"), FilterParameter[].class)) {
			List<Poi> found = new ArrayList<Poi>();
			for (Poi p : pois) {
				if ((ALL_POIS.equals(filter.name) || p.layer.equals(filter.name)) && metres(at, p) <= distance) {
					found.add(p);
				}
			}
			Collections.sort(found, new Comparator<Poi>() {
				public int compare(Poi a, Poi b) {
					return Double.compare(metres(at, a), metres(at, b));
				}
			});
			Recordset set = new Recordset();
			set.features = new Feature[found.size()];
			for (int i = 0; i < found.size(); i++) {
				set.features[i] = feature(found.get(i), filter.fields);
			}
			result.quertyResultInfo.totalCount += found.size();
			sets.add(set);
		}
		result.quertyResultInfo.currentCount = result.quertyResultInfo.totalCount;
		result.quertyResultInfo.recordsets = sets.toArray(new Recordset[0]);
		return json(result);
	}

	/** The place's values of the fields asked for (all four when none is). */
	Feature feature(Poi p, String[] fields) {
		fields = fields != null ? fields : new String[] { "NAME", "ADDRESS", "SMX", "SMY" };
		Point2D xy = map(p);
		Feature f = new Feature();
		f.fieldValues = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i].toUpperCase();
			f.fieldValues[i] = field.equals("NAME") ? p.name : field.equals("ADDRESS") ? p.address
					: field.equals("SMX") ? String.valueOf(xy.x) : field.equals("SMY") ? String.valueOf(xy.y) : "";
		}
		f.geometry = new Geometry();
		f.geometry.type = GeometryType.POINT;
		f.geometry.points = new com.supermap.services.components.commontypes.Point2D[] {
				new com.supermap.services.components.commontypes.Point2D(xy.x, xy.y) };
		f.geometry.parts = new int[] { 1 };
		return f;
	}

	/** The best plans by the tactic, one a line sequence, none that another beats on every count. */
	String solutions(StubServer.Req q) {
		Point2D[] points = GSON.fromJson(q.get("points"), Point2D[].class);
		boolean timed = !q.get("travelTime").isEmpty();
		int time = timed ? Transit.minutes(q.get("travelTime")) * 60 : Transit.now();
		TransferSolutionResult result = new TransferSolutionResult();
		result.suggestWalking = metres(points[0], points[1]) < WALK_ONLY;
		List<Transit.Dir> dirs = new ArrayList<Transit.Dir>();
		for (Transit.Dir d : transit.dirs(time)) {
			if ((!timed || Transit.inService(d, time))
					&& !("NO_SUBWAY".equals(q.get("transferPreference")) && d.line.name.contains("地铁"))) {
				dirs.add(d);
			}
		}
		Map<String, Plan> best = new LinkedHashMap<String, Plan>();
		Comparator<Plan> order = order(q.get("transferTactic").isEmpty() ? TransferTactic.LESS_TIME
				: TransferTactic.valueOf(q.get("transferTactic")));
		if (!result.suggestWalking) {
			List<Plan> plans = new ArrayList<Plan>();
			for (Transit.Dir d : dirs) {
				for (int a = 0; a < d.stops.size() - 1; a++) {
					double walk = metres(points[0], d.stops.get(a));
					if (walk <= ACCESS) {
						extend(plans, new ArrayList<Ride>(), d, a, walk, points[1], dirs);
					}
				}
			}
			for (Plan p : plans) {
				String key = "";
				for (Ride r : p.rides) {
					key += r.d.line.name + "#" + r.d.upDown + ">";
				}
				if (!best.containsKey(key) || order.compare(p, best.get(key)) < 0) {
					best.put(key, p);
				}
			}
		}
		List<Plan> kept = new ArrayList<Plan>();
		for (Plan p : best.values()) {
			boolean beaten = false;
			for (Plan o : best.values()) {
				beaten |= o.dominates(p);
			}
			if (!beaten) {
				kept.add(p);
			}
		}
		Collections.sort(kept, order);
		int count = Math.min(kept.size(), Math.max(1, Transit.parseInt(q.get("solutionCount"), 3)));
		result.solutionItems = new TransferSolution[count];
		for (int i = 0; i < count; i++) {
			Plan p = kept.get(i);
			TransferSolution s = result.solutionItems[i] = new TransferSolution();
			s.transferCount = p.rides.size() - 1;
			s.linesItems = new TransferLines[p.rides.size()];
			for (int j = 0; j < p.rides.size(); j++) {
				s.linesItems[j] = lines(p.rides.get(j), dirs);
			}
		}
		return json(result);
	}

	/** Rides on from stop a of d, to every later stop; ends near the end make plans, others change lines. */
	void extend(List<Plan> plans, List<Ride> before, Transit.Dir d, int a, double walked, Point2D end,
			List<Transit.Dir> dirs) {
		for (int b = a + 1; b < d.stops.size(); b++) {
			List<Ride> rides = new ArrayList<Ride>(before);
			rides.add(new Ride(d, a, b));
			Transit.Station stop = d.stops.get(b);
			double last = metres(end, stop);
			if (last <= ACCESS) {
				plans.add(new Plan(rides, walked + last));
			}
			if (rides.size() < MAX_RIDES) {
				for (Transit.Dir e : dirs) {
					boolean taken = false;
					for (Ride r : rides) {
						taken |= r.d.line == e.line;
					}
					for (int c = 0; !taken && c < e.stops.size() - 1; c++) {
						double change = Transit.distance(stop, e.stops.get(c));
						if (change <= TRANSFER) {
							extend(plans, rides, e, c, walked + change, end, dirs);
						}
					}
				}
			}
		}
	}

	static Comparator<Plan> order(final TransferTactic tactic) {
		return new Comparator<Plan>() {
			public int compare(Plan x, Plan y) {
				int c = tactic == TransferTactic.LESS_TRANSFER ? x.rides.size() - y.rides.size()
						: tactic == TransferTactic.LESS_WALK ? Double.compare(x.walk, y.walk)
								: tactic == TransferTactic.MIN_DISTANCE ? Double.compare(x.metres, y.metres) : 0;
				return c != 0 ? c : Double.compare(x.seconds, y.seconds);
			}
		};
	}

	/** The ride's line first, then the other lines between the same two stops. */
	TransferLines lines(Ride ride, List<Transit.Dir> dirs) {
		List<TransferLine> list = new ArrayList<TransferLine>();
		list.add(line(ride));
		Transit.Station from = ride.d.stops.get(ride.a), to = ride.d.stops.get(ride.b);
		for (Transit.Dir e : dirs) {
			int a = e.stops.indexOf(from), b = e.stops.indexOf(to);
			if (e.line != ride.d.line && a >= 0 && b > a) {
				list.add(line(new Ride(e, a, b)));
			}
		}
		TransferLines lines = new TransferLines();
		lines.lineItems = list.toArray(new TransferLine[0]);
		return lines;
	}

	static TransferLine line(Ride ride) {
		TransferLine l = new TransferLine();
		l.lineID = ride.d.line.name + "#" + ride.d.upDown;
		l.lineName = l.lineID + "#" + ride.d.stops.get(ride.d.stops.size() - 1).name;
		l.startStopIndex = ride.a;
		l.endStopIndex = ride.b;
		l.startStopName = ride.d.stops.get(ride.a).name;
		l.endStopName = ride.d.stops.get(ride.b).name;
		return l;
	}

	/** The walks and rides of the chosen lines, from the start point to the end point. */
	String transferPath(StubServer.Req q) {
		Point2D[] points = GSON.fromJson(q.get("points"), Point2D[].class);
		TransferLine[] lines = GSON.fromJson(q.get("transferLines"), TransferLine[].class);
		List<TransferGuideItem> items = new ArrayList<TransferGuideItem>();
		Point2D here = points[0];
		for (TransferLine l : lines) {
			String[] id = l.lineID.split("#");
			Transit.Dir d = transit.dir(id[0], id[1], Transit.now());
			List<Point2D> stops = new ArrayList<Point2D>();
			double metres = 0;
			for (int k = l.startStopIndex; k <= l.endStopIndex; k++) {
				stops.add(map(d.stops.get(k)));
				metres += k > l.startStopIndex ? Transit.distance(d.stops.get(k - 1), d.stops.get(k)) : 0;
			}
			walk(items, here, stops.get(0));
			TransferGuideItem ride = item(stops, metres);
			ride.lineName = l.lineName;
			ride.startIndex = l.startStopIndex;
			ride.endIndex = l.endStopIndex;
			ride.passStopCount = l.endStopIndex - l.startStopIndex;
			ride.startStopName = l.startStopName;
			ride.endStopName = l.endStopName;
			items.add(ride);
			here = stops.get(stops.size() - 1);
		}
		walk(items, here, points[1]);
		TransferPathResult result = new TransferPathResult();
		result.transferGuide = new TransferGuide();
		result.transferGuide.items = items.toArray(new TransferGuideItem[0]);
		return json(result);
	}

	/** A walk between two points, left out when they are the same. */
	void walk(List<TransferGuideItem> items, Point2D from, Point2D to) {
		double metres = metres(from, to);
		if (metres >= 1) {
			TransferGuideItem walk = item(Arrays.asList(from, to), metres);
			walk.isWalking = true;
			items.add(walk);
		}
	}

	static TransferGuideItem item(List<Point2D> points, double metres) {
		TransferGuideItem item = new TransferGuideItem();
		item.distance = metres;
		item.route = new Route();
		item.route.points = points.toArray(new Point2D[0]);
		item.startPosition = points.get(0);
		item.endPosition = points.get(points.size() - 1);
		return item;
	}

	/** A station or place in GCJ-02. */
	Transit.Station gcj(Transit.Station s) {
		synchronized (gcj) {
			Transit.Station g = gcj.get(s);
			if (g == null) {
				LatLng p = new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(s.lat, s.lng)).convert();
				g = new Transit.Station();
				g.lat = p.latitude;
				g.lng = p.longitude;
				gcj.put(s, g);
			}
			return g;
		}
	}

	Point2D map(Transit.Station s) {
		Transit.Station g = gcj(s);
		return Util.lonLat2Mercator(g.lng, g.lat);
	}

	/** A map point as a GCJ-02 position. */
	static Transit.Station at(Point2D p) {
		Point2D ll = Util.Mercator2lonLat(p.x, p.y);
		Transit.Station s = new Transit.Station();
		s.lat = ll.y;
		s.lng = ll.x;
		return s;
	}

	/** Metres between two map points. */
	static double metres(Point2D a, Point2D b) {
		Point2D ll = Util.Mercator2lonLat(b.x, b.y);
		return Transit.distance(at(a), ll.y, ll.x);
	}

	/** Metres from a map point to a station or place of the data. */
	double metres(Point2D p, Transit.Station s) {
		return metres(p, map(s));
	}
}

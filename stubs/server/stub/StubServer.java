/* Stands in for the app's own server (api.php?cmd=...) and for Google's Places nearby search, neither of
 * which can be had here: a real HTTP server on a loopback port that computes every answer from
 * busdata.json beside it. */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	private final JSONObject data;
	private final HttpServer server;
	private volatile int version;

	/** Starts serving on a free loopback port. */
	public StubServer() throws IOException, JSONException {
		data = new JSONObject(new String(resource("busdata.json"), StandardCharsets.UTF_8));
		version = data.getInt("version");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The URL for the setting bustrack.api. */
	public String apiUrl() {
		return url("/api/bus_track/api.php");
	}

	/** The URL for the setting places.api. */
	public String placesUrl() {
		return url("/maps/api/place/nearbysearch/json");
	}

	/** Publishes a new viewer version: apps below it are told OLD_VER. */
	public void setVersion(int version) {
		this.version = version;
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> q = fields(exchange.getRequestURI().getRawQuery());
			q.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (exchange.getRequestURI().getPath().endsWith("/nearbysearch/json")) {
				send(exchange, places(q).toString());
				return;
			}
			switch (String.valueOf(q.get("cmd"))) {
			case "initViewer":
				send(exchange, Integer.parseInt(q.get("ver")) < version ? "OLD_VER" : "LATEST_VER");
				break;
			case "downloadViewer":
				download(exchange);
				break;
			case "viewerSearchLocation":
				send(exchange, searchLocation(new JSONObject(q.get("raw_data")).getJSONArray("raw_data")).toString());
				break;
			case "getLineInfo":
				send(exchange, lineInfo(q.get("line")).toString());
				break;
			case "getBusLocation":
				send(exchange, busLocation(q.get("line")).toString());
				break;
			case "searchStopLocation":
				send(exchange, searchStop(q.get("name"), q.get("type")).toString());
				break;
			case "getPath":
				send(exchange, path(Integer.parseInt(q.get("start")), Integer.parseInt(q.get("end"))).toString());
				break;
			case "getPathOffset":
				send(exchange, pathOffset(new JSONObject(q.get("pathJSN"))).toString());
				break;
			default:
				send(exchange, code(400).toString());
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Sends the package in ten pieces over a second, as over a phone's network, so that a download can be followed and cancelled. */
	private void download(HttpExchange exchange) throws Exception {
		byte[] bytes = resource(data.getString("package"));
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		for (int piece = 0; piece < 10; piece++) {
			out.write(bytes, bytes.length * piece / 10, bytes.length * (piece + 1) / 10 - bytes.length * piece / 10);
			out.flush();
			Thread.sleep(100);
		}
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private JSONObject stop(int stopId) throws JSONException {
		JSONArray stops = data.getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++) {
			if (stops.getJSONObject(i).getInt("stop_id") == stopId) {
				return stops.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject line(String number) throws JSONException {
		JSONArray lines = data.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			if (String.valueOf(lines.getJSONObject(i).getInt("line")).equals(number)) {
				return lines.getJSONObject(i);
			}
		}
		return null;
	}

	/** The stop at which most of the given access points stand. */
	private JSONObject searchLocation(JSONArray bssids) throws JSONException {
		Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
		JSONArray aps = data.getJSONArray("access_points");
		for (int i = 0; i < bssids.length(); i++) {
			for (int j = 0; j < aps.length(); j++) {
				if (aps.getJSONObject(j).getString("bssid").equalsIgnoreCase(bssids.getString(i))) {
					votes.merge(aps.getJSONObject(j).getInt("stop_id"), 1, Integer::sum);
				}
			}
		}
		if (votes.isEmpty()) {
			return code(404).put("message", "unknown access points");
		}
		int best = votes.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
		JSONObject stop = stop(best);
		return code(200).put("data", new JSONObject().put("loc_lat", stop.getDouble("lat")).put("loc_long", stop.getDouble("long"))
				.put("name", stop.getString("name")).put("stop_id", best));
	}

	private JSONObject lineInfo(String number) throws JSONException {
		JSONObject line = line(number);
		if (line == null) {
			return code(500);
		}
		JSONArray stops = line.getJSONArray("stops");
		JSONArray list = new JSONArray();
		JSONArray time = new JSONArray();
		for (int i = 0; i < stops.length(); i++) {
			list.put(new JSONObject().put("stop_id", stops.getInt(i)).put("name", stop(stops.getInt(i)).getString("name")));
			if (i + 1 < stops.length()) {
				time.put(new JSONObject().put("start", stops.getInt(i)).put("stop", stops.getInt(i + 1))
						.put("time", line.getJSONArray("times").getInt(i)));
			}
		}
		return code(200).put("result", new JSONObject().put("line", line.getInt("line")).put("name", line.getString("name")))
				.put("list", list).put("time", time);
	}

	private JSONObject busLocation(String number) throws JSONException {
		if (line(number) == null) {
			return code(500);
		}
		JSONArray result = new JSONArray();
		JSONArray buses = data.getJSONArray("buses");
		for (int i = 0; i < buses.length(); i++) {
			JSONObject bus = buses.getJSONObject(i);
			if (String.valueOf(bus.getInt("line")).equals(number)) {
				JSONObject at = stop(bus.getInt("last_location"));
				result.put(new JSONObject().put("name", bus.getString("name")).put("loc_lat", at.getDouble("lat"))
						.put("loc_long", at.getDouble("long")).put("last_location", bus.getInt("last_location"))
						.put("stop_name", at.getString("name")).put("ack_date", bus.getString("ack_date")));
			}
		}
		return code(200).put("result", result);
	}

	/** Type 0: stops named exactly so; type 1: stops whose names contain the text. */
	private JSONObject searchStop(String name, String type) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray stops = data.getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++) {
			String stopName = stops.getJSONObject(i).getString("name");
			if ("0".equals(type) ? stopName.equals(name) : !name.isEmpty() && stopName.contains(name)) {
				result.put(new JSONObject().put("stop_id", stops.getJSONObject(i).getInt("stop_id")).put("name", stopName));
			}
		}
		return result.length() == 0 ? code(404) : code(200).put("result", result);
	}

	/** Seconds on a line from one stop to a later one; -1 where the line doesn't run so. */
	private static int ride(JSONObject line, int from, int to) throws JSONException {
		JSONArray stops = line.getJSONArray("stops");
		int seconds = -1;
		for (int i = 0; i < stops.length(); i++) {
			if (stops.getInt(i) == from) {
				seconds = 0;
			} else if (seconds >= 0) {
				seconds += line.getJSONArray("times").getInt(i - 1);
				if (stops.getInt(i) == to) {
					return seconds;
				}
			}
		}
		return -1;
	}

	/** One way from start to end: the lines ridden, the stops changed at, and the seconds it takes. */
	private static class Way {
		final List<String> lines = new ArrayList<String>();
		final List<Integer> changes = new ArrayList<Integer>();
		int seconds;
	}

	/** Every way from a stop to the end on at most the given number of further lines, none ridden twice. */
	private void ways(int from, int end, int lines, Way sofar, List<Way> found) throws JSONException {
		JSONArray all = data.getJSONArray("lines");
		for (int i = 0; i < all.length(); i++) {
			JSONObject line = all.getJSONObject(i);
			String number = String.valueOf(line.getInt("line"));
			if (sofar.lines.contains(number)) {
				continue;
			}
			JSONArray stops = line.getJSONArray("stops");
			for (int s = 0; s < stops.length(); s++) {
				int seconds = ride(line, from, stops.getInt(s));
				if (seconds <= 0) {
					continue;
				}
				Way way = new Way();
				way.lines.addAll(sofar.lines);
				way.lines.add(number);
				way.changes.addAll(sofar.changes);
				way.seconds = sofar.seconds + seconds;
				if (stops.getInt(s) == end) {
					found.add(way);
				} else if (lines > 1) {
					way.changes.add(stops.getInt(s));
					ways(stops.getInt(s), end, lines - 1, way, found);
				}
			}
		}
	}

	/** Groups the ways by the number of lines, each group the fastest way of each set of lines, fastest first. */
	private JSONObject path(int start, int end) throws JSONException {
		List<Way> found = new ArrayList<Way>();
		if (stop(start) != null && stop(end) != null && start != end) {
			ways(start, end, 3, new Way(), found);
		}
		found.sort((a, b) -> a.seconds - b.seconds);
		if (found.isEmpty()) {
			return code(404);
		}
		JSONObject result = new JSONObject();
		for (int type = 1; type <= 3; type++) {
			Map<List<String>, Way> fastest = new LinkedHashMap<List<String>, Way>();
			for (Way way : found) {
				if (way.lines.size() == type) {
					fastest.putIfAbsent(way.lines, way);
				}
			}
			if (fastest.isEmpty()) {
				continue;
			}
			JSONArray lineList = new JSONArray();
			for (Way way : fastest.values()) {
				lineList.put(type == 1 ? way.lines.get(0) : entry(way));
			}
			result.put("type" + type, new JSONObject().put("type", type).put("dist", fastest.values().iterator().next().seconds)
					.put("start", start).put("end", end).put("line_list", lineList));
		}
		result.put("best", new JSONObject(result.getJSONObject("type" + found.get(0).lines.size()).toString()));
		return code(200).put("result", result);
	}

	private JSONObject entry(Way way) throws JSONException {
		JSONObject entry = new JSONObject();
		for (int i = 0; i < way.lines.size(); i++) {
			entry.put("L" + (i + 1), way.lines.get(i));
		}
		for (int i = 0; i < way.changes.size(); i++) {
			String suffix = way.changes.size() == 1 ? "" : String.valueOf(i + 1);
			entry.put("change" + suffix, way.changes.get(i));
			entry.put("line_change" + suffix + "_str", stop(way.changes.get(i)).getString("name"));
		}
		return entry;
	}

	/** The stops to draw for a chosen group: its "line" for type 1, else its first (fastest) way. */
	private JSONObject pathOffset(JSONObject group) throws JSONException {
		int type = group.getInt("type");
		List<String> lines = new ArrayList<String>();
		List<Integer> stops = new ArrayList<Integer>();
		stops.add(group.getInt("start"));
		if (type == 1) {
			lines.add(group.getString("line"));
		} else {
			JSONObject way = group.getJSONArray("line_list").getJSONObject(0);
			for (int i = 1; i <= type; i++) {
				lines.add(way.getString("L" + i));
				if (i < type) {
					stops.add(way.getInt(type == 2 ? "change" : "change" + i));
				}
			}
		}
		stops.add(group.getInt("end"));
		JSONArray pathList = new JSONArray();
		JSONArray changeLoc = new JSONArray();
		StringBuilder rawCmd = new StringBuilder();
		pathList.put(location(stops.get(0)));
		for (int leg = 0; leg < lines.size(); leg++) {
			JSONArray lineStops = line(lines.get(leg)).getJSONArray("stops");
			boolean riding = false;
			for (int i = 0; i < lineStops.length(); i++) {
				if (riding) {
					pathList.put(location(lineStops.getInt(i)));
				}
				riding = (riding || lineStops.getInt(i) == stops.get(leg)) && lineStops.getInt(i) != stops.get(leg + 1);
			}
			if (leg > 0) {
				changeLoc.put(location(stops.get(leg)).put("name", stop(stops.get(leg)).getString("name")));
			}
			rawCmd.append(lines.get(leg)).append(':').append(stops.get(leg)).append('>').append(stops.get(leg + 1)).append(' ');
		}
		JSONObject result = code(200).put("raw_cmd", rawCmd.toString().trim()).put("type", type).put("path_list", pathList);
		return type == 1 ? result : result.put("line_change_loc", changeLoc);
	}

	private JSONObject location(int stopId) throws JSONException {
		return new JSONObject().put("lat", stop(stopId).getDouble("lat")).put("long", stop(stopId).getDouble("long"));
	}

	/** Places of the asked type within the radius (metres) of the location. */
	private JSONObject places(Map<String, String> q) throws JSONException {
		// Any key parameter is ignored, so no request is refused for a missing or wrong key,
		// unlike Google's Places nearby search, which answers REQUEST_DENIED without a valid key.
		String[] at = String.valueOf(q.get("location")).split(",");
		double lat, lng;
		int radius;
		try {
			lat = Double.parseDouble(at[0]);
			lng = Double.parseDouble(at[1]);
			radius = Integer.parseInt(q.get("radius"));
		} catch (RuntimeException e) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
		}
		JSONArray results = new JSONArray();
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			// Each place here has a single type that must equal the types parameter exactly,
			// whereas Google's service gives each place a list of types and matches a request type
			// against any of them.
			if (place.getString("type").equals(q.get("types"))
					&& metres(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= radius) {
				// Each result carries only a name and geometry.location, where Google's results
				// also carry fields such as place_id, vicinity and types. Every match comes back
				// in this one response, with no next_page_token paging.
				results.put(new JSONObject().put("name", place.getString("name")).put("geometry", new JSONObject()
						.put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
			}
		}
		return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}

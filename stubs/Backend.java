/*
 * Stand-in for the app's web backend, which can't be had here: a small HTTPS server on localhost
 * that answers every call CaballoWebAPI makes, from the data in stubs/backend-data.json and the
 * images in stubs/img. Written from the client's calls alone; it is not the real backend.
 *
 * Run: java -cp <a jar with org.json> stubs/Backend.java <keystore.p12> <port> <folder for received messages>
 * The keystore holds a self-signed certificate for localhost (password "changeit").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	private static final String BASE_PATH = "/androidapp/";
	private static final Path STUBS = Path.of(System.getProperty("stubs.dir", "stubs"));

	private final JSONObject mData;
	private final List<JSONObject> mAdverts = new ArrayList<>();
	private final Path mInbox;
	private final String mBaseUrl;

	Backend(JSONObject data, Path inbox, String baseUrl) throws Exception {
		mData = data;
		mInbox = inbox;
		mBaseUrl = baseUrl;
		JSONArray adverts = data.getJSONArray("adverts");
		for (int i = 0; i < adverts.length(); i++) {
			mAdverts.add(adverts.getJSONObject(i));
		}
	}

	public static void main(String[] args) throws Exception {
		String keystore = args[0];
		int port = Integer.parseInt(args[1]);
		Path inbox = Path.of(args[2]);
		Files.createDirectories(inbox);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		JSONObject data = new JSONObject(Files.readString(STUBS.resolve("backend-data.json")));
		Backend backend = new Backend(data, inbox, "https://localhost:" + port + BASE_PATH);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(BASE_PATH, backend::handle);
		server.start();
		System.out.println("stand-in backend on " + backend.mBaseUrl);
	}

	private void handle(HttpExchange ex) throws IOException {
		String script = ex.getRequestURI().getPath().substring(BASE_PATH.length());
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		int status = 200;
		String body;
		String type = "application/json";
		byte[] bytes = null;
		try {
			switch (script) {
				case "": body = "OK"; type = "text/plain"; break;
				case "check_for_updates": body = checkForUpdates(params).toString(); break;
				case "get_colour_list": body = list("colours", params).toString(); break;
				case "get_riding_style_list": body = list("riding_styles", params).toString(); break;
				case "get_breed_list": body = list("breeds", params).toString(); break;
				case "get_country_list": body = list("countries", params).toString(); break;
				case "get_horse_list": body = horseList(params).toString(); break;
				case "get_horse_details": body = horseDetails(params).toString(); break;
				case "send_contact_msg": body = keep("contact", params, "horse_id", "name", "email", "text"); type = "text/plain"; break;
				case "send_feedback": body = keep("feedback", params, "comment"); type = "text/plain"; break;
				default:
					if (script.startsWith("img/") && !script.contains("..")) {
						bytes = Files.readAllBytes(STUBS.resolve(script));
						type = "image/png";
						body = null;
					} else {
						throw new NotFound();
					}
			}
		} catch (NotFound e) {
			status = 404;
			body = "not found";
			type = "text/plain";
		} catch (BadRequest e) {
			status = 400;
			body = e.getMessage();
			type = "text/plain";
		} catch (Exception e) {
			// What it cannot read or answer is a server error.
			status = 500;
			body = "server error: " + e;
			type = "text/plain";
		}
		if (bytes == null) {
			bytes = body.getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private JSONObject checkForUpdates(Map<String, String> params) throws Exception {
		// app_version must be a number; the rest is only logged.
		Integer.parseInt(params.get("app_version"));
		JSONObject update = mData.getJSONObject("update");
		JSONObject result = new JSONObject();
		result.put("latest_version", update.getInt("latest_version"));
		result.put("session_id", UUID.randomUUID().toString());
		result.put("startup_message_id", update.getString("startup_message_id"));
		result.put("startup_title", update.getString("startup_title"));
		result.put("startup_message", update.getString("startup_message"));
		return result;
	}

	private JSONArray list(String name, Map<String, String> params) throws Exception {
		JSONObject lists = mData.getJSONObject("lists").getJSONObject(name);
		String locale = params.getOrDefault("locale", "en");
		return lists.has(locale) ? lists.getJSONArray(locale) : lists.getJSONArray("en");
	}

	private JSONObject find(String horseId) throws Exception {
		for (JSONObject advert : mAdverts) {
			if (String.valueOf(advert.getInt("id")).equals(horseId)) {
				return advert;
			}
		}
		throw new NotFound();
	}

	private synchronized JSONObject horseDetails(Map<String, String> params) throws Exception {
		JSONObject advert = find(params.get("horse_id"));
		advert.put("views", advert.getInt("views") + 1);
		return withUrls(advert);
	}

	private JSONArray horseList(Map<String, String> params) throws Exception {
		String q = params.get("q");
		int offset = intParam(params, "offset", 0);
		int num = intParam(params, "num", 10);
		double[] center = center(params);

		List<JSONObject> found = new ArrayList<>();
		for (JSONObject advert : mAdverts) {
			if (inCategory(advert, q) && ("search".equals(q) ? matches(advert, params, center) : true)) {
				found.add(advert);
			}
		}

		Map<JSONObject, Integer> distances = new HashMap<>();
		if (center != null) {
			for (JSONObject advert : found) {
				distances.put(advert, distanceKm(center, advert));
			}
		}

		String order = params.get("order");
		if (order == null) {
			order = "popular".equals(q) ? "-views" : "-newest";
		}
		found.sort(comparator(order, distances));

		JSONArray page = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + num; i++) {
			JSONObject advert = withUrls(found.get(i));
			if (distances.containsKey(found.get(i))) {
				advert.put("distance", distances.get(found.get(i)));
			}
			page.put(advert);
		}
		return page;
	}

	private boolean inCategory(JSONObject advert, String q) throws Exception {
		if (q == null) {
			throw new IllegalArgumentException("q missing");
		}
		switch (q) {
			case "all": case "popular": case "new": case "search":
				return true;
			case "drafthorses": case "warmblood": case "thoroughbred":
			case "dressage": case "leisure": case "jumping": case "eventing": case "western":
			case "foals": case "ponies":
				return contains(advert.getJSONArray("categories"), q);
			default:
				throw new IllegalArgumentException("unknown q " + q);
		}
	}

	private static boolean contains(JSONArray array, Object value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static int intParam(Map<String, String> params, String name, int otherwise) {
		String value = params.get(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	/**
	 * The search centre: the zip code of the given country, else the given position; null when
	 * there is neither.
	 */
	private double[] center(Map<String, String> params) throws Exception {
		if (params.containsKey("zip")) {
			JSONObject zips = mData.getJSONObject("zip_codes").optJSONObject(params.getOrDefault("country", ""));
			JSONArray pos = zips == null ? null : zips.optJSONArray(params.get("zip"));
			return pos == null ? new double[0] : new double[] {pos.getDouble(0), pos.getDouble(1)};
		}
		if (params.containsKey("latitude") && params.containsKey("longitude")) {
			return new double[] {Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude"))};
		}
		return null;
	}

	private static int distanceKm(double[] center, JSONObject advert) throws Exception {
		double lat1 = Math.toRadians(center[0]);
		double lat2 = Math.toRadians(advert.getDouble("latitude"));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(advert.getDouble("longitude") - center[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	private boolean matches(JSONObject advert, Map<String, String> params, double[] center) throws Exception {
		String name = params.get("name_or_id");
		if (name != null && !advert.getString("name").toLowerCase().contains(name.toLowerCase())
				&& !String.valueOf(advert.getInt("id")).equals(name) && !advert.getString("id_verbose").equalsIgnoreCase(name)) {
			return false;
		}
		if (!inRange(advert.getInt("age"), params, "age")
				|| !inRange(advert.getInt("height"), params, "height")
				|| !inRange(advert.getInt("price_value"), params, "price")) {
			return false;
		}
		if (!oneOf(params.get("genders"), advert.getInt("gender_id"))
				|| !oneOf(params.get("colours"), advert.getInt("colour_id"))
				|| !oneOf(params.get("breeds"), advert.getInt("breed_id"))) {
			return false;
		}
		String styles = params.get("riding_styles");
		if (styles != null) {
			boolean any = false;
			JSONArray ids = advert.getJSONArray("riding_style_ids");
			for (int i = 0; i < ids.length(); i++) {
				any |= oneOf(styles, ids.getInt(i));
			}
			if (!any) {
				return false;
			}
		}
		if ("true".equals(params.get("with_image")) && advert.getJSONArray("image_urls").length() == 0) {
			return false;
		}
		if ("true".equals(params.get("with_video")) && advert.getJSONArray("video_urls").length() == 0) {
			return false;
		}
		if (params.containsKey("radius") && center != null) {
			// An unknown zip code has no centre, so nothing lies within its radius.
			return center.length == 2 && distanceKm(center, advert) <= Integer.parseInt(params.get("radius"));
		}
		return true;
	}

	private static boolean inRange(int value, Map<String, String> params, String name) {
		int min = intParam(params, name + "_min", Integer.MIN_VALUE);
		int max = intParam(params, name + "_max", Integer.MAX_VALUE);
		return value >= min && value <= max;
	}

	private static boolean oneOf(String ids, int id) {
		if (ids == null) {
			return true;
		}
		for (String each : ids.split(",")) {
			if (Integer.parseInt(each.trim()) == id) {
				return true;
			}
		}
		return false;
	}

	private static Comparator<JSONObject> comparator(String order, Map<JSONObject, Integer> distances) {
		boolean descending = order.startsWith("-");
		String key = descending ? order.substring(1) : order;
		Comparator<JSONObject> comparator;
		switch (key) {
			case "newest": comparator = Comparator.comparing(a -> a.optString("date")); break;
			case "views": comparator = Comparator.comparingInt(a -> a.optInt("views")); break;
			case "price": comparator = Comparator.comparingInt(a -> a.optInt("price_value")); break;
			case "height": comparator = Comparator.comparingInt(a -> a.optInt("height")); break;
			case "age": comparator = Comparator.comparingInt(a -> a.optInt("age")); break;
			case "distance": comparator = Comparator.comparingInt(a -> distances.getOrDefault(a, 0)); break;
			default: throw new IllegalArgumentException("unknown order " + order);
		}
		return descending ? comparator.reversed() : comparator;
	}

	/**
	 * A copy of the advert whose image paths point at this server.
	 */
	private JSONObject withUrls(JSONObject advert) throws Exception {
		JSONObject copy = new JSONObject(advert.toString());
		if (copy.has("gallery_thumb_url")) {
			copy.put("gallery_thumb_url", mBaseUrl + copy.getString("gallery_thumb_url"));
		}
		JSONArray images = copy.getJSONArray("image_urls");
		for (int i = 0; i < images.length(); i++) {
			images.put(i, mBaseUrl + images.getString(i));
		}
		return copy;
	}

	private synchronized String keep(String kind, Map<String, String> params, String... fields) throws Exception {
		StringBuilder line = new StringBuilder(kind);
		for (String field : fields) {
			String value = params.get(field);
			if (value == null || value.trim().isEmpty()) {
				throw new BadRequest(field + " is empty");
			}
			line.append('\t').append(field).append('=').append(value.replace('\n', ' '));
		}
		if (params.containsKey("horse_id")) {
			find(params.get("horse_id"));
		}
		System.out.println(line);
		Files.writeString(mInbox.resolve("received.txt"), line + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "OK";
	}

	static class NotFound extends RuntimeException {
	}

	static class BadRequest extends RuntimeException {
		BadRequest(String message) {
			super(message);
		}
	}
}

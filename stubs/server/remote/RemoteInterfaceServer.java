package remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's RemoteInterface server, written for the tests and the README's start.
 * It answers from sample-data.json beside it (class path "/remote/sample-data.json"); every answer
 * is computed from that data, which the tests may change through {@link #tables}.
 */
public class RemoteInterfaceServer {
	private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] TABLES = {"users", "cars", "trips", "alarms", "malfunctions", "gps"};
	private static final String[] GPS_FIELDS = {"time", "latitude", "longitude", "latitude_way", "longitude_way"};

	/** The newest app version name, answered at GET &lt;base&gt;version. */
	public String version;
	/** The data by table name; rows map field names to string values. */
	public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

	private final Set<String> sessions = new HashSet<String>();
	private final Gson gson = new Gson();
	private HttpServer server;
	private ExecutorService executor;

	/** A wrong request; code is the answer's code. */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String code) {
			this.code = code;
		}
	}

	public RemoteInterfaceServer() {
		JsonObject data;
		try (Reader reader = new InputStreamReader(
				RemoteInterfaceServer.class.getResourceAsStream("/remote/sample-data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		version = data.get("version").getAsString();
		Type rowsType = new TypeToken<List<Map<String, String>>>() {}.getType();
		for (String name : TABLES) {
			List<Map<String, String>> rows = gson.fromJson(data.get(name), rowsType);
			tables.put(name, rows);
		}
	}

	/** Binds 127.0.0.1:port (0 = a free port) and returns the base address. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/** Port from args[0] (default 8080); prints the base address. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		try {
			System.out.println(new RemoteInterfaceServer().start(port));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String verb = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(verb) && "/version".equals(path)) {
			send(exchange, 200, "text/plain; charset=utf-8", version.getBytes(StandardCharsets.UTF_8));
		} else if ("GET".equals(verb) && "/upgrade.apk".equals(path)) {
			byte[] apk;
			try (InputStream in = RemoteInterfaceServer.class.getResourceAsStream("/remote/upgrade.apk")) {
				apk = in.readAllBytes();
			}
			send(exchange, 200, "application/vnd.android.package-archive", apk);
		} else if ("POST".equals(verb) && "/".equals(path)) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String session = exchange.getRequestHeaders().getFirst("Session");
			send(exchange, 200, "application/json; charset=utf-8",
					gson.toJson(call(body, session)).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The answer {"code":..,"data":[..]} to one request body. */
	private Map<String, Object> call(String body, String session) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		String code = "0";
		try {
			JsonObject request = JsonParser.parseString(body).getAsJsonObject();
			if (!"RemoteInterface".equals(request.get("interface").getAsString())) {
				throw new Failure("3");
			}
			String method = request.get("method").getAsString();
			String[] params = split(request.get("params").getAsString());
			if (!"login".equals(method) && (session == null || !sessions.contains(session))) {
				throw new Failure("1");
			}
			data = dispatch(method, params);
		} catch (Failure e) {
			code = e.code;
		} catch (RuntimeException e) {
			code = "3";
		}
		reply.put("code", code);
		reply.put("data", code.equals("0") ? data : new ArrayList<Map<String, Object>>());
		return reply;
	}

	private List<Map<String, Object>> dispatch(String method, String[] p) {
		if ("login".equals(method)) {
			need(p, 2);
			return login(p[0], p[1]);
		} else if ("getDayTravelLogDataNew".equals(method)) {
			need(p, 1);
			List<Map<String, String>> trips = select("trips", p[0], "start", null, null);
			if (trips.isEmpty()) {
				return new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("time", trips.get(trips.size() - 1).get("start"));
			return Collections.singletonList(row);
		} else if ("getDayTravelLogData".equals(method)) {
			need(p, 3);
			return travelLog(select("trips", p[0], "start", time(p[1], false), time(p[2], true)));
		} else if ("getAlarmList".equals(method)) {
			need(p, 3);
			return project(select("alarms", p[0], "time", time(p[1], false), time(p[2], true)),
					"time", "alarmType", "threshold");
		} else if ("getMalfunctionData".equals(method)) {
			need(p, 3);
			return project(select("malfunctions", p[0], "time", time(p[1], false), time(p[2], true)),
					"time", "displayCode", "type", "car_type");
		} else if ("getGPSData".equals(method)) {
			need(p, 3);
			return project(select("gps", p[0], "time", time(p[1], false), time(p[2], true)), GPS_FIELDS);
		} else if ("getLatestGPS".equals(method)) {
			need(p, 1);
			List<Map<String, String>> fixes = select("gps", p[0], "time", null, null);
			if (fixes.isEmpty()) {
				return new ArrayList<Map<String, Object>>();
			}
			return project(fixes.subList(fixes.size() - 1, fixes.size()), GPS_FIELDS);
		} else if ("GetCarPublicDataByCar".equals(method)) {
			need(p, 1);
			return project(Collections.singletonList(car(p[0])), "p_status");
		} else if ("SetCarPublicTimeStatus".equals(method)) {
			need(p, 2);
			if (!"1".equals(p[1]) && !"2".equals(p[1])) {
				throw new Failure("3");
			}
			car(p[0]).put("p_status", p[1]);
			return new ArrayList<Map<String, Object>>();
		}
		throw new Failure("3");
	}

	private List<Map<String, Object>> login(String user, String password) {
		for (Map<String, String> u : tables.get("users")) {
			if (user.equals(u.get("user")) && password.equals(u.get("password"))) {
				Map<String, Object> row = project(Collections.singletonList(car(u.get("car_id"))),
						"car_id", "car_class", "oil_price", "total_miles").get(0);
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				row.put("session", session);
				return Collections.singletonList(row);
			}
		}
		throw new Failure("2");
	}

	/** One row summing the trips (sorted by start), or none when there are no trips. */
	private List<Map<String, Object>> travelLog(List<Map<String, String>> trips) {
		if (trips.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		double mileage = 0;
		double fuel = 0;
		long millis = 0;
		List<List<String>> all = new ArrayList<List<String>>();
		for (Map<String, String> trip : trips) {
			mileage += Double.parseDouble(trip.get("mileage"));
			fuel += Double.parseDouble(trip.get("fuel"));
			millis += Duration.between(rowTime(trip, "start"), rowTime(trip, "end")).toMillis();
			all.add(Arrays.asList(trip.get("end"), trip.get("start"), trip.get("mileage"), trip.get("fuel")));
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("sub_mileage", twoDecimals(mileage));
		row.put("sub_drivringlong", Long.toString(millis));
		row.put("sub_fuelConsumption", twoDecimals(fuel));
		row.put("kil_fuelConsumption", mileage == 0 ? "0.00" : twoDecimals(fuel / mileage * 100));
		row.put("emissions", twoDecimals(fuel * 2.3));
		row.put("all_list", all);
		return Collections.singletonList(row);
	}

	/** The car's rows of a table whose time field lies in [from, to] (null: no bound), by time. */
	private List<Map<String, String>> select(String table, String car, final String field,
			LocalDateTime from, LocalDateTime to) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : tables.get(table)) {
			LocalDateTime t = rowTime(row, field);
			if (car.equals(row.get("car_id")) && (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to))) {
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return rowTime(a, field).compareTo(rowTime(b, field));
			}
		});
		return rows;
	}

	private Map<String, String> car(String carId) {
		for (Map<String, String> car : tables.get("cars")) {
			if (carId.equals(car.get("car_id"))) {
				return car;
			}
		}
		throw new Failure("3");
	}

	private static List<Map<String, Object>> project(List<Map<String, String>> rows, String... fields) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, String> row : rows) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (String field : fields) {
				copy.put(field, row.get(field));
			}
			out.add(copy);
		}
		return out;
	}

	/** Splits params on '|' and strips the surrounding double quotes of each part. */
	private static String[] split(String params) {
		String[] parts = params.split("\\|", -1);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() >= 2 && parts[i].startsWith("\"") && parts[i].endsWith("\"")) {
				parts[i] = parts[i].substring(1, parts[i].length() - 1);
			}
		}
		return parts;
	}

	private static void need(String[] params, int count) {
		if (params.length != count) {
			throw new Failure("3");
		}
	}

	/** A param time; a range end given in minutes covers that whole minute. */
	private static LocalDateTime time(String text, boolean end) {
		try {
			return LocalDateTime.parse(text, SECONDS);
		} catch (DateTimeParseException e) {
			try {
				LocalDateTime t = LocalDateTime.parse(text, MINUTES);
				return end ? t.plusSeconds(59) : t;
			} catch (DateTimeParseException e2) {
				throw new Failure("3");
			}
		}
	}

	private static LocalDateTime rowTime(Map<String, String> row, String field) {
		return LocalDateTime.parse(row.get(field), SECONDS);
	}

	private static String twoDecimals(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}

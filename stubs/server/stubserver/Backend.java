// Stand-in for the app's backend (its `xxx.do` server), which can't be had: a small
// HTTP server on 127.0.0.1 that keeps its data in memory, seeded from stubs/seed.json.
// The app's URLs keep their hosts: start() sets the JVM's http.proxyHost/http.proxyPort to this
// server, so HttpURLConnection sends it the absolute URL, and it answers by the path's last
// segment (`login.do`) from the registry. Paths with /upload/ or /pic/ serve stored files.
package stubserver;

import com.fennebex.xingfu.common.Constant;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class Backend {

	/** One endpoint: answers a request with a map that goes out as JSON. */
	public interface Api {
		Map<String, Object> handle(Request r) throws Exception;
	}

	/** Thrown by an endpoint when a request breaks a rule: answered as {returnCode, returnMsg}. */
	public static class Reject extends RuntimeException {
		public final String code;

		public Reject(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	final File root;
	final File uploads;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, Long> nextIds = new HashMap<>();

	private Backend(int port) throws IOException {
		root = new File(System.getProperty("stubserver.root", "stubs"));
		uploads = Files.createTempDirectory("stubserver-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
	}

	/** Loads the seed, registers every endpoint group, starts, and points the JVM's HTTP proxy here. */
	public static Backend start() {
		try {
			Backend b = new Backend(0);
			b.reset();
			FrameApi.register(b);
			HomeApi.register(b);
			AccountApi.register(b);
			QuestionApi.register(b);
			ShareApi.register(b);
			RadioApi.register(b);
			TeacherApi.register(b);
			b.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(b.port()));
			return b;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		deleteUploads();
		uploads.delete();
	}

	/** Back to the seed: every table as stubs/seed.json has it, no uploads. */
	public synchronized void reset() {
		tables.clear();
		nextIds.clear();
		deleteUploads();
		try {
			String json = new String(Files.readAllBytes(new File(root, "seed.json").toPath()),
					StandardCharsets.UTF_8);
			Map<String, Object> seed = GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
			for (Map.Entry<String, Object> e : seed.entrySet()) {
				if (e.getValue() instanceof List) {
					List<Map<String, Object>> rows = table(e.getKey());
					for (Object row : (List<?>) e.getValue()) {
						rows.add(new LinkedHashMap<>((Map<String, Object>) row));
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void deleteUploads() {
		File[] files = uploads.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Adds an endpoint under its name, the last segment of the path (`login.do`). */
	public void register(String name, Api api) {
		apis.put(name, api);
	}

	// ---- the store: named tables of rows ----

	/** The live rows of a table (created empty if new). */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Adds a row with the next id under `<table>_id` (unless the row has one); returns the row. */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		return insert(table, table + "_id", row);
	}

	/** Adds a row with the next id under idKey (unless the row has one); returns the row. */
	public synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		List<Map<String, Object>> rows = table(table);
		long next = nextIds.getOrDefault(table, 1L);
		for (Map<String, Object> r : rows) {
			Long id = number(r.get(idKey));
			if (id != null && id >= next) {
				next = id + 1;
			}
		}
		if (row.get(idKey) == null) {
			row.put(idKey, next);
			next++;
		}
		nextIds.put(table, next);
		rows.add(row);
		return row;
	}

	/** The first row whose key holds the value (see same()), or null. */
	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> r : table(table)) {
			if (same(r.get(key), value)) {
				return r;
			}
		}
		return null;
	}

	/** The rows whose key holds the value, in table order. */
	public List<Map<String, Object>> where(String table, String key, Object value) {
		return filter(table, r -> same(r.get(key), value));
	}

	/** The rows that pass the test, in table order (a new list of the live rows). */
	public synchronized List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : table(table)) {
			if (test.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Removes the rows that pass the test; returns how many went. */
	public synchronized int delete(String table, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> rows = table(table);
		int before = rows.size();
		rows.removeIf(test);
		return before - rows.size();
	}

	/** The callers' paging: `page` is an offset, `rows` a count (all the rest when absent). */
	public static <T> List<T> page(List<T> rows, Request r) {
		int from = Math.max(0, r.intParam("page", 0));
		int count = r.intParam("rows", Integer.MAX_VALUE);
		if (from >= rows.size() || count <= 0) {
			return new ArrayList<>();
		}
		return new ArrayList<>(rows.subList(from, (int) Math.min(rows.size(), (long) from + count)));
	}

	/** Equal values, numbers by value: 5, 5L, "5" and "5.0" are the same. */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a.toString().equals(b.toString())) {
			return true;
		}
		Double x = decimal(a), y = decimal(b);
		return x != null && y != null && x.doubleValue() == y.doubleValue();
	}

	/** A whole number from a number or a string ("5", "5.0"), or null. */
	public static Long number(Object v) {
		Double d = decimal(v);
		return d == null || d != Math.floor(d) ? null : d.longValue();
	}

	static Double decimal(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? null : Double.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A copy of the rows, the newest (last inserted) first. */
	public static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>(rows);
		Collections.reverse(out);
		return out;
	}

	/** The user row of user_id, or "1004". */
	public Map<String, Object> user(Object userId) {
		Map<String, Object> user = find("user", "user_id", userId);
		if (user == null) {
			throw fail(Constant.ReturnCode.RETURN_USER_NOT_EXISTED, "用户不存在");
		}
		return user;
	}

	/** The time as the app reads it (CommonUtils.getBetweenTime). */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- answers ----

	/** A success answer: returnCode "0000", then the given key/value pairs. */
	public static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("returnCode", Constant.ReturnCode.RETURN_SUCCESS);
		m.put("returnMsg", "成功");
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** `throw Backend.fail(Constant.ReturnCode.X, "why")` */
	public static Reject fail(String code, String msg) {
		return new Reject(code, msg);
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Api api = apis.get(name);
			if (api == null && (path.contains("/upload/") || path.contains("/pic/"))) {
				FrameApi.serveFile(this, ex, name);
				return;
			}
			if (api == null) {
				System.out.println("stubserver: no endpoint " + name + " (" + ex.getRequestURI() + ")");
				send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request r = Request.read(ex, name);
			Map<String, Object> answer;
			synchronized (this) {
				try {
					answer = api.handle(r);
				} catch (Reject e) {
					answer = new LinkedHashMap<>();
					answer.put("returnCode", e.code);
					answer.put("returnMsg", e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					answer = new LinkedHashMap<>();
					answer.put("returnCode", Constant.ReturnCode.RETURN_EXCEPTION_ERROR);
					answer.put("returnMsg", String.valueOf(e));
				}
			}
			System.out.println("stubserver: " + name + " " + r.params + " -> " + answer.get("returnCode"));
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}

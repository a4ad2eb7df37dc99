// Stand-in for the app's backend: one request as an endpoint sees it. The app sends its request
// map form-encoded (values as strings, lists and maps as JSON); uploads come as multipart with one
// file part whose filename carries the upload's parameters (key=value&key=value).
package stubserver;

import com.fennebex.xingfu.common.Constant;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
	/** The endpoint name, the path's last segment (`login.do`). */
	public final String name;
	/** Where the app sent it, up to the name: `http://www.app.example/api/`. */
	public final String base;
	/** The decoded parameters. */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** The uploaded file's bytes, or null when the request has no file part. */
	public byte[] file;

	Request(String name, String base) {
		this.name = name;
		this.base = base;
	}

	static Request read(HttpExchange ex, String name) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		Request r = new Request(name, "http://" + host + path.substring(0, path.lastIndexOf('/') + 1));
		r.parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else {
			r.parseForm(new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Parts with a filename are the file (its filename holds parameters); the others are fields. */
	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int headStart = at + delimiter.length();
			if (text.startsWith("--", headStart)) {
				break;
			}
			int headEnd = text.indexOf("\r\n\r\n", headStart);
			int next = text.indexOf("\r\n" + delimiter, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(headStart, headEnd);
			byte[] content = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String filename = attribute(head, "filename");
			if (filename != null) {
				file = content;
				if (filename.contains("=")) {
					parseForm(filename);
				}
			} else if (attribute(head, "name") != null) {
				params.put(attribute(head, "name"), new String(content, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 2;
		return head.substring(from, head.indexOf('"', from));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---- reading parameters ----

	/** The parameter, or null. */
	public String param(String key) {
		return params.get(key);
	}

	/** The parameter, or def when absent. */
	public String param(String key, String def) {
		String v = params.get(key);
		return v == null ? def : v;
	}

	/** Rejects the request with "0004" unless every key is there and not empty. */
	public void require(String... keys) {
		for (String key : keys) {
			String v = params.get(key);
			if (v == null || v.trim().isEmpty()) {
				throw Backend.fail(Constant.ReturnCode.RETURN_NEED_PARAMETER, "缺少参数" + key);
			}
		}
	}

	/** A whole-number parameter ("5" or "5.0"); def when absent or not a number. */
	public int intParam(String key, int def) {
		Long n = Backend.number(params.get(key));
		return n == null ? def : n.intValue();
	}

	/** A required id ("5" or "5.0"): rejected with "0004" when absent or not a number. */
	public long id(String key) {
		require(key);
		Long n = Backend.number(params.get(key));
		if (n == null) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NEED_PARAMETER, "参数有误" + key);
		}
		return n;
	}

	/** A parameter sent as a JSON list (label_list, image_list): the list, empty when absent. */
	public List<Object> list(String key) {
		String v = params.get(key);
		if (v == null || v.trim().isEmpty()) {
			return new ArrayList<>();
		}
		return Backend.GSON.fromJson(v, new TypeToken<List<Object>>() {
		}.getType());
	}
}

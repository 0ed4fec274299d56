// Helper of the stand-in backend (StandInServer): one HTTP request as the PHP backend would see it. Parameters come
// from the query string, multipart/form-data (the app's brideno.HttpsUtils framing: unquoted part names, keys with
// a trailing space), application/x-www-form-urlencoded and JSON bodies, merged with body parameters winning.
package com.mitenia.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Request {
	/** One file part of a multipart body. */
	public static class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\r\\n]*))");
	private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|[;\\s])filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\r\\n]*))");
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary\\s*=\\s*(?:\"([^\"]+)\"|([^;\\s]+))");

	public final String method;
	/** Path without query, e.g. "/app/api/register_api.php". */
	public final String path;
	/** Last path segment, e.g. "register_api.php" ("" for "/"). */
	public final String file;
	/** Host header without port, lower case ("" if none). */
	public final String host;
	/** Merged parameters, names trimmed. */
	public final Map<String, String> params;
	public final List<Part> files;
	public final Map<String, String> cookies;
	public final byte[] body;
	private final HttpExchange exchange;

	private Request(HttpExchange exchange, String method, String path, String host, Map<String, String> params,
			List<Part> files, Map<String, String> cookies, byte[] body) {
		this.exchange = exchange;
		this.method = method;
		this.path = path;
		int slash = path.lastIndexOf('/');
		this.file = slash < 0 ? path : path.substring(slash + 1);
		this.host = host;
		this.params = Collections.unmodifiableMap(params);
		this.files = Collections.unmodifiableList(files);
		this.cookies = Collections.unmodifiableMap(cookies);
		this.body = body;
	}

	/** The parameter as sent (a Java null written by the app arrives as the text "null"), or null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter trimmed, or "" when absent. */
	public String trimmed(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	public String cookie(String name) {
		return cookies.get(name);
	}

	/** First request header of that name, or null. */
	public String header(String name) {
		return exchange == null ? null : exchange.getRequestHeaders().getFirst(name);
	}

	/** The first file part with that field name (or any file part when name is null), or null. */
	public Part file(String name) {
		for (Part p : files) {
			if (name == null || name.equals(p.name)) {
				return p;
			}
		}
		return null;
	}

	static Request parse(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = ex.getRequestURI().getPath();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null && ex.getRequestURI().getHost() != null) {
			host = ex.getRequestURI().getHost();
		}
		host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		byte[] body = ex.getRequestBody().readAllBytes();

		Map<String, String> params = new LinkedHashMap<String, String>();
		parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
		Map<String, String> bodyParams = new LinkedHashMap<String, String>();
		List<Part> files = new ArrayList<Part>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
		if (body.length > 0) {
			if (lower.startsWith("multipart/")) {
				Matcher m = BOUNDARY.matcher(type);
				if (m.find()) {
					parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2), bodyParams, files);
				}
			} else {
				String text = new String(body, StandardCharsets.UTF_8);
				if (lower.contains("json") || text.trim().startsWith("{")) {
					parseJson(text, bodyParams);
				} else if (lower.contains("x-www-form-urlencoded") || text.contains("=")) {
					parseUrlEncoded(text.trim(), bodyParams);
				}
			}
		}
		params.putAll(bodyParams);

		Map<String, String> cookies = new LinkedHashMap<String, String>();
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String h : cookieHeaders) {
				for (String c : h.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						String k = c.substring(0, eq).trim();
						if (!cookies.containsKey(k)) {
							cookies.put(k, c.substring(eq + 1).trim());
						}
					}
				}
			}
		}
		return new Request(ex, method, path, host, params, files, cookies, body);
	}

	private static void parseUrlEncoded(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			// A repeated name keeps its first value in this stub, unlike PHP, whose $_GET and
			// $_POST keep the last value sent under that name.
			if (!k.isEmpty() && !into.containsKey(k)) {
				into.put(k, v);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseJson(String text, Map<String, String> into) {
		try {
			JSONObject o = new JSONObject(text.trim());
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object v = o.opt(k);
				String key = k.trim();
				if (!into.containsKey(key)) {
					into.put(key, v == null || v == JSONObject.NULL ? "null" : v.toString());
				}
			}
		} catch (Exception e) {
			// not JSON after all: no parameters
		}
	}

	/**
	 * RFC 2046 parts, delimited by "\r\n--boundary". Part names may be unquoted and are trimmed. A file part keeps
	 * its bytes up to the delimiter.
	 */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Part> files) {
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, dash, 0);
		if (pos < 0) {
			return;
		}
		pos += dash.length;
		while (pos + 1 < body.length) {
			if (body[pos] == '-' && body[pos + 1] == '-') {
				return;                                                                   // closing delimiter
			}
			int lineEnd = indexOf(body, new byte[] { '\r', '\n' }, pos);               // rest of the delimiter line
			if (lineEnd < 0) {
				return;
			}
			int headStart = lineEnd + 2;
			int headEnd = indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, lineEnd);        // lineEnd: no headers
			if (headEnd < 0) {
				return;
			}
			String headers = headEnd > headStart ? new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8) : "";
			int dataStart = headEnd + 4;
			int next = indexOf(body, delim, dataStart - 2);                             // empty data: delimiter's CRLF is the header end's
			int dataEnd = next < 0 ? body.length : next;
			if (dataStart > dataEnd) {
				dataStart = dataEnd;
			}
			String disposition = null;
			String partType = null;
			for (String h : headers.split("\r\n")) {
				int colon = h.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String hn = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				if (hn.equals("content-disposition")) {
					disposition = h.substring(colon + 1);
				} else if (hn.equals("content-type")) {
					partType = h.substring(colon + 1).trim();
				}
			}
			if (disposition != null) {
				String filename = group(FILENAME.matcher(disposition));
				String name = group(NAME.matcher(disposition));
				name = name == null ? "" : name.trim();
				if (filename != null) {
					byte[] data = new byte[dataEnd - dataStart];
					System.arraycopy(body, dataStart, data, 0, data.length);
					files.add(new Part(name, filename, partType, data));
				} else if (!name.isEmpty() && !params.containsKey(name)) {
					params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
				}
			}
			if (next < 0) {
				return;
			}
			pos = next + delim.length;
		}
	}

	private static String group(Matcher m) {
		if (!m.find()) {
			return null;
		}
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

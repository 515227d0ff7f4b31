// Server replacement: a small working stand-in for the enterprise social network server that the app calls over HTTP.
package server;

import android.content.Context;
import android.net.Uri;

import com.cydetia.view.htcd.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP server on loopback that answers the requests the app's providers send, each computed from
 * the request and the in-memory {@link Store}. Each area of the app registers its endpoints from its
 * own class (see the constructor). Tests and the start command start it in-process.
 */
public class EsnServer {

	/** Answers one request; the returned object is sent as JSON, a {@link Raw} as it is. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A non-JSON answer: bytes with their content type. */
	public static class Raw {
		public final String contentType;
		public final byte[] body;

		public Raw(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** Ends a request with an HTTP error status. */
	public static class HttpError extends RuntimeException {
		public final int status;

		public HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One uploaded file of a multipart request. */
	public static class Part {
		public String fileName;
		public byte[] data;
	}

	/** The request: method, path, parameters (query, form or multipart fields), uploaded files. */
	public class Request {
		public String method;
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Part> files = new HashMap<String, Part>();

		public String param(String name) {
			return params.get(name);
		}

		/** The named parameter, or a 400 when it is missing or empty. */
		public String required(String name) {
			String value = params.get(name);
			if (value == null || value.length() == 0) {
				throw new HttpError(400, "missing " + name);
			}
			return value;
		}

		/** The person whose access_token came with the request, or a 401. */
		public Store.Person person() {
			Store.Person person = store.personByToken(params.get("access_token"));
			if (person == null) {
				throw new HttpError(401, "invalid access_token");
			}
			return person;
		}
	}

	public final Store store = new Store();
	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Gson gson = new Gson();

	private EsnServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		new FileApi(this);
		new ContactApi(this);
		new LoginApi(this);
		new MainApi(this);
		new FeedApi(this);
		new UploadApi(this);
		new PortalApi(this);
		new ImApi(this);
	}

	/** Starts a server on the port of the app's server_url setting. */
	public static EsnServer start(Context context) throws IOException {
		return start(Uri.parse(context.getString(R.string.server_url)).getPort());
	}

	public static EsnServer start(int port) throws IOException {
		EsnServer server = new EsnServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers a handler for a path (any method). */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** The MReturnData envelope of a success. */
	public static Map<String, Object> ok(Object content) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("success", Boolean.TRUE);
		map.put("content", content);
		map.put("failType", 0);
		return map;
	}

	/** The MReturnData envelope of a refusal with its failType. */
	public static Map<String, Object> fail(int failType) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("success", Boolean.FALSE);
		map.put("failType", failType);
		return map;
	}

	/** The MPageObject of one page (1-based) of a list. */
	public static Map<String, Object> page(List<?> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		List<Object> content = new ArrayList<Object>();
		for (int i = from; i < all.size() && i < from + size; i++) {
			content.add(all.get(i));
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("content", content);
		map.put("totalPage", size <= 0 ? 1 : (all.size() + size - 1) / size);
		map.put("totalNumber", (long) all.size());
		return map;
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			Request request = parse(exchange);
			Handler handler = handlers.get(request.path);
			if (handler == null) {
				throw new HttpError(404, "no endpoint " + request.path);
			}
			Object answer = handler.handle(request);
			if (answer instanceof Raw) {
				type = ((Raw) answer).contentType;
				body = ((Raw) answer).body;
			} else {
				body = gson.toJson(answer).getBytes("UTF-8");
			}
		} catch (HttpError e) {
			status = e.status;
			body = gson.toJson(error(e.getMessage())).getBytes("UTF-8");
		} catch (Exception e) {
			status = 500;
			body = gson.toJson(error(String.valueOf(e))).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("errorMessage", message);
		return map;
	}

	private Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			decodeMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
		} else if (body.length > 0) {
			decodeForm(new String(body, "UTF-8"), request.params);
		}
		return request;
	}

	private static void decodeForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void decodeMultipart(byte[] body, String boundary, Request request) throws IOException {
		String text = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		for (String section : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int headerEnd = section.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = section.substring(0, headerEnd);
			String content = section.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name == null) {
				continue;
			}
			if (fileName != null) {
				Part part = new Part();
				part.fileName = new String(fileName.getBytes("ISO-8859-1"), "UTF-8");
				part.data = content.getBytes("ISO-8859-1");
				request.files.put(name, part);
			} else {
				request.params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static String attribute(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

/*
 * These tests run BaseHttpProvider against a local HttpServer on a free loopback port. They check
 * how requestGet and requestPost send parameters, the stored access token and the session cookie,
 * and how failures become AppExceptions. The /echo handler decodes the query or form body into a
 * sorted map, sets a session cookie, and replies with the method, the map and the received Cookie
 * header; /missing always replies 404. setUp stores the token tok1 and clears the
 * HttpClientFactory session, so no cookie carries over between tests.
 */
package com.cydetia.mobile.android.framework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.provider.httpClient.HttpClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpProviderTest {

	private HttpServer server;
	private String base;
	private BaseHttpProvider provider;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress when base
		// is built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// answers "METHOD sorted-params cookie=..." and starts a session
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// GET parameters come from the raw query and others from the body; both are
				// URL-encoded pairs, split on & and on the first =.
				String form = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : read(ex.getRequestBody());
				Map<String, String> params = new TreeMap<String, String>();
				for (String pair : form.split("&")) {
					String[] kv = pair.split("=", 2);
					// The TreeMap sorts keys, so the echoed text has a stable order such as
					// access_token, name, page.
					params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				ex.getResponseHeaders().add("Set-Cookie", "SESSION=s1; Path=/");
				answer(ex, 200, ex.getRequestMethod() + " " + params + " cookie=" + ex.getRequestHeaders().getFirst("Cookie"));
			}
		});
		server.createContext("/missing", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, 404, "no such thing");
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		Context context = RuntimeEnvironment.getApplication();
		CacheAppData.keep(context, "access_token", "tok1");
		// An empty anonymous subclass is enough to get an instance that uses the context whose
		// cache holds tok1.
		provider = new BaseHttpProvider(context) {
		};
		HttpClientFactory.removeSession();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getAndPostReachTheServerWithTheirParamsTokenAndSession() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", "a b&c");
		params.put("page", 2);
		// The null value never reaches the server, "a b&c" survives encoding intact, and the
		// stored token tok1 is added, as the expected echo shows.
		params.put("skipped", null);
		assertEquals("GET {access_token=tok1, name=a b&c, page=2} cookie=null", provider.requestGet(base + "/echo", params));

		// the caller's own token wins, and the session cookie of the GET is sent back
		params.put("access_token", "mine");
		assertEquals("POST {access_token=mine, name=a b&c, page=2} cookie=SESSION=s1",
				provider.requestPost(base + "/echo", params));

		// With the session cleared, this GET carries no cookie, while the caller's own token still
		// wins.
		HttpClientFactory.removeSession();
		assertEquals("GET {access_token=mine, name=a b&c, page=2} cookie=null", provider.requestGet(base + "/echo", params));
	}

	@Test
	public void errorStatusBecomesAppExceptionWithThatCode() {
		try {
			provider.requestPost(base + "/missing", null);
			fail("no AppException");
		} catch (AppException e) {
			assertEquals(404, e.getResponseCode());
			assertEquals(ErrorCode.e1001, e.getErrorCode());
		}
		// With the server stopped, the request fails to connect and gives e1000 with response code
		// 0, unlike the 404 above, which keeps its status under e1001.
		server.stop(0);
		try {
			provider.requestGet(base + "/echo", null);
			fail("no AppException");
		} catch (AppException e) {
			assertEquals(ErrorCode.e1000, e.getErrorCode());
			assertEquals(0, e.getResponseCode());
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 at end of stream; each chunk is copied with its real length n.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// Passing the exact byte count sends the body with a fixed Content-Length.
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		// Closing the body stream completes the exchange.
		out.close();
	}
}

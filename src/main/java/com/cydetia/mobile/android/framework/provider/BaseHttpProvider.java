package com.cydetia.mobile.android.framework.provider;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.provider.httpClient.HttpClientFactory;
import com.cydetia.mobile.android.framework.provider.listener.IDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the providers that call the server over HTTP (HttpURLConnection, UTF-8). GET and form
 * POST send the parameters given, plus the stored OAuth token as "access_token" when the caller
 * put none; the answer body is returned as text. An HTTP error status (400 and up) throws an
 * {@link AppException} with {@link ErrorCode#e1001} and that status; a connection failure throws
 * one with {@link ErrorCode#e1000}. The session's cookies are kept by {@link HttpClientFactory}.
 */
public abstract class BaseHttpProvider {

	/** The cache key of the current OAuth access token. */
	public static final String ACCESS_TOKEN = "access_token";

	private static final String CHARSET = "UTF-8";

	protected Context mContext;

	/** Whether the stored access token is added to requests; off for the token request itself. */
	protected boolean sendAccessToken = true;

	public BaseHttpProvider(Context context) {
		this.mContext = context;
	}

	protected String requestGet(String url, Map<String, Object> params) {
		String query = encode(withToken(params));
		if (query.length() > 0) {
			// An existing query is extended: "/a?x=1" with y=2 gives "/a?x=1&y=2". An empty query
			// leaves the URL as it is.
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = HttpClientFactory.openConnection(url);
			conn.setRequestMethod("GET");
			// readAnswer throws an AppException for a status of 400 or more; it is not an
			// IOException, so it passes through the catch with its own code.
			return readAnswer(conn);
		} catch (IOException e) {
			throw new AppException(ErrorCode.e1000, e);
		} finally {
			if (conn != null) {
				// Disconnected after every outcome, including an error status.
				conn.disconnect();
			}
		}
	}

	/** A form POST (application/x-www-form-urlencoded). */
	protected String requestPost(String url, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			// Encoded before the connection opens, so the byte count is known.
			byte[] body = encode(withToken(params)).getBytes(CHARSET);
			conn = HttpClientFactory.openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length must equal the bytes written; the body is then not buffered in memory.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readAnswer(conn);
		} catch (IOException e) {
			throw new AppException(ErrorCode.e1000, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** A multipart/form-data POST of the parameters as text fields and the files under their field names. */
	protected String requestMultipart(String url, Map<String, Object> params, Map<String, File> files) {
		// A random boundary, so it is very unlikely to occur in a field value or a file's bytes.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = HttpClientFactory.openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked with the default chunk size, so file sizes need not be known in advance.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, Object> entry : withToken(params).entrySet()) {
				// Null values are left out, the same as in a form POST.
				if (entry.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(CHARSET));
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
					InputStream in = new FileInputStream(file);
					copy(in, out, null, -1);
					in.close();
					out.write("\r\n".getBytes(CHARSET));
				}
			}
			// The closing delimiter, "--" + boundary + "--", ends the body.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.close();
			return readAnswer(conn);
		} catch (IOException e) {
			throw new AppException(ErrorCode.e1000, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Downloads url (GET) into target, telling the listener (may be null) the progress. */
	protected File requestDownload(String url, File target, IDownloadListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = HttpClientFactory.openConnection(url);
			conn.setRequestMethod("GET");
			// The status is checked first, so an error status throws before the listener starts or
			// the file is touched.
			checkStatus(conn);
			if (listener != null) {
				listener.downloadStart();
			}
			File parent = target.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			// An existing file at target is overwritten.
			OutputStream out = new FileOutputStream(target);
			try {
				// getContentLength gives -1 when the length is unknown; the listener then gets -1
				// as the total.
				copy(in, out, listener, conn.getContentLength());
			} finally {
				in.close();
				out.close();
			}
			if (listener != null) {
				// Called only after both streams are closed.
				listener.downloadEnd();
			}
			return target;
		} catch (IOException e) {
			throw new AppException(ErrorCode.e1000, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The parameters with the stored access token added when the caller gave none. */
	private Map<String, Object> withToken(Map<String, Object> params) {
		// A copy, so adding the token never changes the caller's map.
		Map<String, Object> all = new HashMap<String, Object>();
		if (params != null) {
			all.putAll(params);
		}
		// A caller's own "access_token" key wins, even with a null value; encode then drops it, so
		// no token is sent.
		if (sendAccessToken && !all.containsKey(ACCESS_TOKEN)) {
			String token = CacheAppData.read(mContext, ACCESS_TOKEN);
			// A missing or empty stored token sends nothing.
			if (StringUtil.isNotEmpty(token)) {
				all.put(ACCESS_TOKEN, token);
			}
		}
		return all;
	}

	/** name=value pairs joined by "&", URL-encoded; null values are left out. */
	private static String encode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// A HashMap, so the parameters go in no fixed order.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Form encoding turns a space into "+": "a b&c" gives "a+b%26c".
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to run.
			throw new AppException(ErrorCode.e0000, e);
		}
		return sb.toString();
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		// This sends the request, and for a POST it comes after the body is written; a broken
		// connection throws IOException, which becomes e1000.
		int code = conn.getResponseCode();
		// Cookies are kept before the status check, so an error answer's cookies are stored too.
		HttpClientFactory.keepCookies(conn);
		// Statuses below 400 count as success.
		if (code >= 400) {
			throw new AppException(ErrorCode.e1001, code);
		}
	}

	private static String readAnswer(HttpURLConnection conn) throws IOException {
		checkStatus(conn);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out, null, -1);
		} finally {
			in.close();
		}
		// Always decoded as UTF-8, whatever charset the answer's Content-Type names.
		return new String(out.toByteArray(), CHARSET);
	}

	private static void copy(InputStream in, OutputStream out, IDownloadListener listener, int total)
			throws IOException {
		byte[] buffer = new byte[8192];
		int current = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			if (listener != null) {
				// Called once for each read of up to 8192 bytes, with the running total of bytes.
				listener.downloadProgress(current, total);
			}
		}
	}
}

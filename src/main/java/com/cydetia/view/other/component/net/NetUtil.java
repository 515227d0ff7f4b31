/*
 * Checks connectivity and sends one multipart/form-data POST. uploadFile writes each non-null
 * field, then the file part, then the closing boundary, and reads the status. It either returns
 * the answer body through read or turns an error answer into a FileErrorException, and the
 * connection is disconnected in every case.
 */
package com.cydetia.view.other.component.net;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.httpClient.HttpClientFactory;
import com.cydetia.mobile.android.tools.NetworkUtil;
import com.cydetia.mobile.esn.model.common.MError;
import com.cydetia.view.other.exception.FileErrorException;
import com.cydetia.view.other.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Network state and multipart file uploads.
 */
public class NetUtil {

	/** Whether a network is connected. */
	public static boolean hasNetwork(Context context) {
		return NetworkUtil.checkNetActive(context);
	}

	/**
	 * POSTs the fields and the file as multipart/form-data to url and returns the answer's text. An
	 * answer with an error status throws FileErrorException with the server's error (its JSON
	 * parsed as MError); a failed connection throws IOException.
	 */
	public static String uploadFile(String url, Map<String, String> params, FormFile file, Context context)
			throws IOException, FileErrorException {
		// The boundary is "----" plus a UUID's 32 hex digits, a random value that is unlikely to
		// appear inside the file's bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = HttpClientFactory.openConnection(url);
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunked streaming with the default chunk size sends the body as it is written,
			// instead of buffering the whole file to learn its length.
			conn.setChunkedStreamingMode(0);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Fields with a null value are left out of the form.
					if (entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
					out.write(entry.getValue().getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (file != null) {
				out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\""
						+ file.getFileName() + "\"\r\n").getBytes("UTF-8"));
				out.write(("Content-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getFile());
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--", and it is written even when there are no fields
			// and no file.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// Cookies are kept before the status check, so the cookies of an error answer are
			// stored too.
			HttpClientFactory.keepCookies(conn);
			if (status >= 400) {
				String body = read(conn.getErrorStream());
				// When the error body is not JSON, the exception carries a null error.
				MError error = null;
				try {
					error = JSONUtil.parseJSON(body, MError.class);
				} catch (RuntimeException e) {
					// an error answer that is no JSON: no details
				}
				throw new FileErrorException(error);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// A connection may give no error stream, and an empty text is then returned for the body.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

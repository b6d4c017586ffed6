/*
 * Performs HTTP GET and POST requests with URL-encoded form parameters and returns the response
 * body as text. asyncRequest runs the request on a new thread. It uses sendGetRequest or
 * sendPostRequest to get the body stream and readByteArray to collect it. It then posts a success
 * or failure message to a Handler created on the calling thread, and handleAsyncMessage turns that
 * message into a RequestListener callback. Any status other than 200 becomes a DzException
 * carrying the status code. The send and read methods are public and can be called directly, but
 * they block.
 */
package com.syrovia.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.common.DzLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class DzHttpUtil {
	/**
	 * Shared logger for every method here; DzException failures are logged at info level and I/O
	 * failures at error level.
	 */
	public static final DzLog Log = DzLog.getLog("DzHttpUtil");

	/**
	 * Receives either the decoded response body or an error code with its message from
	 * asyncRequest.
	 */
	public static interface RequestListener {
		public void onSuccess(String json);

		public void onFailed(int errorCode, String errorMsg);
	}

	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";
	/**
	 * Connect timeout in milliseconds (30 seconds), set on every connection both send methods
	 * open.
	 */
	public static final int CONNECT_TIMEOUT = 30000;

	/**
	 * Message.what codes passed from the worker thread to the handler; handleAsyncMessage
	 * dispatches on them.
	 */
	protected static final int WhatRequestSuccess = 1;
	protected static final int WhatRequestFailed = 2;

	/**
	 * Returns true when msg carries one of the two codes and was forwarded to listener; a failure
	 * message holds the error code in arg1 and the text in obj.
	 */
	protected static boolean handleAsyncMessage(Message msg, RequestListener listener) {
		switch (msg.what) {
		case WhatRequestSuccess:
			onSuccess(listener, (String) msg.obj);
			return true;

		case WhatRequestFailed:
			onFailed(listener, msg.arg1, (String) msg.obj);
			return true;

		default:
			break;
		}

		return false;
	}

	/**
	 * Null-safe wrappers, so a null listener simply drops the result.
	 */
	protected static void onSuccess(RequestListener listener, String json) {
		if (listener != null) {
			listener.onSuccess(json);
		}
	}

	protected static void onFailed(RequestListener listener, int errorCode, String errorMsg) {
		if (listener != null) {
			listener.onFailed(errorCode, errorMsg);
		}
	}

	/**
	 * Shorthand for a GET with no parameters.
	 */
	public static void asyncRequest(final String url, RequestListener listener) {
		asyncRequest(url, HTTPMETHOD_GET, null, listener);
	}

	public static void asyncRequest(final String url, final String requestMethod, final Map<String, String> parameters,
			final DzHttpUtil.RequestListener listener) {

		// A Handler built without a Looper binds to the calling thread's Looper, so asyncRequest
		// must run on a thread that has one; the listener callbacks then run on that thread. Each
		// request has its own handler, which answers its own listener.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {

			// Codes other than success and failure fall through and are dropped.
			@Override
			public void handleMessage(Message msg) {
				if (DzHttpUtil.handleAsyncMessage(msg, listener))
					return;
			}

		};

		// The blocking network work runs on a fresh thread for each request, and results come back
		// only through the handler.
		new Thread() {

			@Override
			public void run() {
				try {
					InputStream inputStream = null;
					// The method match ignores case, so "get" or "Post" are accepted too.
					if (requestMethod.equalsIgnoreCase(HTTPMETHOD_GET)) {
						inputStream = sendGetRequest(url, parameters);
					} else if (requestMethod.equalsIgnoreCase(HTTPMETHOD_POST)) {
						inputStream = sendPostRequest(url, parameters);
					}

					if (inputStream != null) {
						// A body that breaks off is a failure, not an empty success.
						byte[] body = readByteArray(inputStream);
						if (body == null) throw new IOException("the response body could not be read");
						// Decoded with the platform default charset.
						String json = new String(body);
						handler.sendMessage(handler.obtainMessage(WhatRequestSuccess, json));
					}
				} catch (DzException e) {
					Log.i("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
					e.printStackTrace();
					// arg1 carries the exception's status code and arg2 is 0.
					handler.sendMessage(handler.obtainMessage(WhatRequestFailed, e.getStatusCode(), 0, e.getMessage()));
				} catch (IOException e) {
					Log.e("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
					e.printStackTrace();
					// This overload leaves arg1 at 0, so I/O failures, connect timeouts included,
					// reach onFailed with code 0.
					handler.sendMessage(handler.obtainMessage(WhatRequestFailed, e.getMessage()));
				}
			}

		}.start();
	}

	/**
	 * Appends the encoded parameters to the query string and opens a GET; the getResponseCode call
	 * is what sends the request and waits for the reply.
	 */
	public static InputStream sendGetRequest(String url, Map<String, String> parameters) throws DzException,
			IOException {
		String data = encodeParameters(parameters);
		if (!TextUtils.isEmpty(data)) {
			// Joins with & when the URL already has a query: "/p?a=1" plus {b=2} gives
			// "/p?a=1&b=2", while "/p" gives "/p?b=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + data;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setRequestMethod(HTTPMETHOD_GET);
		// Only exactly 200 succeeds; any other code, 201 and 204 included, becomes a DzException
		// with the response message and code.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// The caller owns the returned stream and must close it; readByteArray does so.
			return conn.getInputStream();
		}

		throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
	}

	public static InputStream sendPostRequest(String url, Map<String, String> parameters) throws DzException,
			IOException {
		String data = encodeParameters(parameters);

		// The body is the encoded form string; with no parameters it is empty and Content-Length
		// is 0.
		byte[] entity = data.getBytes();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setRequestMethod(HTTPMETHOD_POST);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		// The body has to be written and its stream closed before getResponseCode, which sends the
		// request and reads the reply.
		OutputStream outStream = conn.getOutputStream();
		outStream.write(entity);
		outStream.close();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}

		throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
	}

	/**
	 * Builds key=value pairs, each side URL-encoded with the platform default charset, in the
	 * map's iteration order: {a=1, b=x y} gives "a=1&b=x+y&", then the trailing & is removed. A
	 * null or empty map yields "".
	 */
	public static String encodeParameters(Map<String, String> parameters) throws UnsupportedEncodingException {
		if (parameters != null && parameters.size() > 0) {
			StringBuilder data = new StringBuilder();
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				data.append(URLEncoder.encode(entry.getKey()));
				data.append("=");
				data.append(URLEncoder.encode(entry.getValue()));
				data.append("&");
			}

			data.deleteCharAt(data.length() - 1);

			return data.toString();
		}
		return "";
	}

	/**
	 * Reads the stream to its end in 4 KB chunks and closes it. It returns null for a null stream
	 * or on any read error, discarding bytes already read.
	 */
	public static byte[] readByteArray(InputStream inStream) {
		if (inStream == null) {
			return null;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length = 0;
		try {
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}

			inStream.close();
			buffer = outStream.toByteArray();
			outStream.close();
			return buffer;
		} catch (IOException e) {
			Log.e("DzHttpUtil.readByteArray() failed for " + e.getMessage());
			e.printStackTrace();
			try {
				inStream.close();
			} catch (IOException ignored) {
			}
		}

		return null;
	}

	/**
	 * Maps the null results of readByteArray to "", so here an empty body and a failed read look
	 * the same.
	 */
	public static String readString(InputStream inStream) {
		byte[] data = readByteArray(inStream);
		return data == null ? "" : new String(data);
	}

}

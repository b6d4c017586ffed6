/*
 * Carries an HTTP failure message together with the status code the server returned, readable
 * through getStatusCode.
 */
package com.syrovia.net;

/**
 * HTTP请求失败，带有服务器返回的状态码。
 */
public class DzException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mStatusCode;

	public DzException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}

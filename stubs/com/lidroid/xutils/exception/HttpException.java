// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int mCode;

	/** code: the HTTP status, 0 when no answer came. */
	public HttpException(int code, String msg) {
		super(msg);
		mCode = code;
	}

	public int getExceptionCode() {
		return mCode;
	}
}

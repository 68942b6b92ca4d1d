// Stand-in for the Qiniu SDK: the outcome of an upload (HTTP status or a negative error code).
package com.qiniu.android.http;

public final class ResponseInfo {
	public static final int NetworkError = -1;
	public static final int InvalidFile = -3;

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}

// Stand-in for the Qiniu SDK: URL-safe Base64.
package com.qiniu.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public final class UrlSafeBase64 {
	private UrlSafeBase64() {
	}

	public static String encodeToString(String data) {
		return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}

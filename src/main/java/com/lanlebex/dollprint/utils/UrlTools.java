package com.lanlebex.dollprint.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 网址参数解析
 */
public class UrlTools {

	/**
	 * 取出网址 ? 后面的参数，键转为小写，值按 URL 编码解码。没有参数时返回 null。
	 * 例：http://a/b?isAllowShare=1&title=%E9%80%97 得到 {isallowshare=1, title=逗}
	 */
	public static Map<String, String> getUrlParamMap(String url) {
		if (url == null || url.indexOf('?') < 0) {
			return null;
		}
		String query = url.substring(url.indexOf('?') + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(Uri.decode(key).toLowerCase(), Uri.decode(value));
		}
		return params;
	}

	/** 本应用的网页（服务器上的或 assets 里的）；网页里的 AndroidWebView 接口只给它们用 */
	public static boolean isAppPage(String url) {
		return url.startsWith(CommonVariable.WEB_SERVER_ADDR + "/") || url.startsWith("file:///android_asset/");
	}
}

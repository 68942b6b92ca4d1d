// Stand-in for the WeChat and Weibo sign-in web APIs the app asks itself (WXUtils, WBPlatformUtils),
// served under /weixin/ and /weibo/: a plain sign-in stand-in, no accounts of its own. The openid
// is made from the user part of the code the WeChat SDK stand-in hands out ("<user>.<nonce>"),
// tokens carry their openid, and the user info is made from the openid or uid it is sent.
package stubs.server;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class SignIn {
	static final long EXPIRES_IN = 7200; // 秒

	/** 答 path（/weixin/... 或 /weibo/...）的请求；不认识的路径为 null */
	static JSONObject answer(String base, String path, Map<String, String> q) {
		String code = q.getOrDefault("code", ""), refresh = q.getOrDefault("refresh_token", "");
		String token = q.getOrDefault("access_token", ""), openid = q.getOrDefault("openid", "");
		switch (path) {
		case "/weixin/sns/oauth2/access_token":
			// The appid, secret and grant_type that WeChat requires are never read here, and the
			// openid is built from the code's text rather than from a WeChat account.
			return code.isEmpty() ? wxError(40029, "invalid code") : wxToken("o" + code.split("\\.")[0]);
		case "/weixin/sns/oauth2/refresh_token":
			return refresh.contains(".") ? wxToken(refresh.substring(0, refresh.indexOf('.'))) : wxError(40030, "invalid refresh_token");
		case "/weixin/sns/userinfo":
			// Any token that begins with the openid and a dot passes here, unlike WeChat, which
			// accepts only a token it issued.
			if (openid.isEmpty() || !token.startsWith(openid + "."))
				return wxError(40001, "invalid credential");
			return Api.o("openid", openid, "unionid", "u" + openid, "nickname", "微信用户" + tail(openid), "sex", 1,
					"province", "", "city", "", "country", "CN", "headimgurl", base + "/files/img/wx" + tail(openid) + ".png");
		case "/weibo/2/users/show.json":
			String uid = q.getOrDefault("uid", "");
			if (token.isEmpty() || uid.isEmpty())
				return Api.o("error", "invalid_access_token", "error_code", 21332);
			return Api.o("id", uid, "idstr", uid, "screen_name", "微博用户" + tail(uid), "gender", "m",
					"profile_image_url", base + "/files/img/wb" + tail(uid) + ".png");
		case "/weibo/oauth2/revokeoauth2":
			return Api.o("result", String.valueOf(!token.isEmpty()));
		default:
			return null;
		}
	}

	private static JSONObject wxToken(String openid) {
		return Api.o("access_token", openid + "." + nonce(), "expires_in", EXPIRES_IN,
				"refresh_token", openid + "." + nonce(), "openid", openid, "scope", "snsapi_userinfo");
	}

	private static JSONObject wxError(int code, String msg) {
		return Api.o("errcode", code, "errmsg", msg);
	}

	private static String nonce() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String tail(String s) {
		return s.substring(Math.max(0, s.length() - 4));
	}
}

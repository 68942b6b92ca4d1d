// Stand-in for the app's backend: every endpoint, one method each (named as the AppServcice
// name, or <page>_<act> for user/check/reg.aspx), with the state kept in memory while it runs.
// Catalogue data comes from stubs/server/data/catalogue.json.
package stubs.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Api {
	static final String OK = "操作成功";
	static final long DAY = 24L * 3600 * 1000;
	/** 第三方登录类型 0/1/2 在 bind_list 中的名字 */
	static final String[] THIRD = { "qq", "wechat", "webo" };

	@Retention(RetentionPolicy.RUNTIME)
	@interface Ep {
	}

	static class Fail extends Exception {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static class User {
		int id;
		String mobile = "", email = "", password = "", nick = "", icon = "", sex = "", signature = "", address = "";
		final Map<String, String> binds = new LinkedHashMap<>(); // "qq"/"wechat"/"webo" -> puid
		final List<JSONObject> bonus = new ArrayList<>(), consignees = new ArrayList<>(),
				creations = new ArrayList<>(), notices = new ArrayList<>();
	}

	final String base;
	final JSONObject cat;
	final long t0 = System.currentTimeMillis();
	final List<User> users = new ArrayList<>();
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, JSONObject> devices = new HashMap<>();
	final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
	final Map<Integer, User> orderOwner = new HashMap<>();
	final Map<String, String[]> uploadTokens = new HashMap<>(); // token -> {type, user token}
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	final Map<String, String> headLogs = new HashMap<>(); // create_head_log_id -> upload key
	final List<String> heads = Collections.synchronizedList(new ArrayList<>());
	final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
	volatile int busyLevel; // 建模服务器繁忙级别 0..2（测试可改）
	final Set<String> failedHeads = ConcurrentHashMap.newKeySet(); // 建模失败的照片（create_head_log_id，测试可设）
	final Map<String, byte[]> zips = new ConcurrentHashMap<>();
	int seq = 1000;
	String okMsg;

	Api(String base, JSONObject cat) {
		this.base = base;
		this.cat = cat;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JSONObject call(String name, JSONObject in) {
		Method m;
		try {
			m = Api.class.getDeclaredMethod(name, JSONObject.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
		if (!m.isAnnotationPresent(Ep.class))
			return null;
		okMsg = OK;
		try {
			JSONObject out = (JSONObject) m.invoke(this, in);
			return reply(0, okMsg, out);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Fail) // 失败时 Output.message 与 msg 相同，与成功时一样可以显示
				return reply(((Fail) e.getCause()).status, e.getCause().getMessage(), o("message", e.getCause().getMessage()));
			e.getCause().printStackTrace();
			return reply(99, "服务器内部错误", null);
		} catch (Exception e) {
			e.printStackTrace();
			return reply(99, "服务器内部错误", null);
		}
	}

	static JSONObject reply(int status, String msg, JSONObject out) {
		return o("status", status, "msg", msg, "Output", out == null ? new JSONObject() : out);
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				j.put((String) kv[i], kv[i + 1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONArray arr(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject j : l)
			a.put(j);
		return a;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	static String s(JSONObject in, String k) {
		return in.isNull(k) ? "" : in.optString(k, "").trim();
	}

	static JSONObject time(long ms) {
		return o("time", ms);
	}

	static JSONObject copy(JSONObject j) throws Exception {
		return new JSONObject(j.toString());
	}

	String next() {
		return String.valueOf(++seq);
	}

	String img(String name) {
		return base + "/files/img/" + name + ".png";
	}

	void ok(String msg) {
		okMsg = msg;
	}

	User user(JSONObject in) throws Fail {
		User u = tokens.get(s(in, "token"));
		if (u == null)
			throw new Fail(4, "请先登录");
		return u;
	}

	User find(String mobile, String email) {
		for (User u : users)
			if ((!mobile.isEmpty() && mobile.equals(u.mobile)) || (!email.isEmpty() && email.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	User newUser(String mobile, String email, String password) {
		User u = new User();
		u.id = ++seq;
		u.mobile = mobile;
		u.email = email;
		u.password = password;
		u.nick = !mobile.isEmpty() ? "用户" + mobile.substring(Math.max(0, mobile.length() - 4)) : email;
		users.add(u);
		for (JSONObject v : list(cat.optJSONArray("vouchers")))
			if (v.optBoolean("onRegister"))
				giveBonus(u, v);
		return u;
	}

	void checkCode(String to, String code) throws Fail {
		String c = BackendServer.lastSmsCode(to);
		if (to.isEmpty() || c == null || !c.equals(code))
			throw new Fail(3, "验证码错误");
	}

	static String third(String type) throws Fail {
		int t = "0".equals(type) ? 0 : "1".equals(type) ? 1 : "2".equals(type) ? 2 : -1;
		if (t < 0)
			throw new Fail(2, "登录类型错误");
		return THIRD[t];
	}

	JSONObject login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return o("token", token, "hasPassword", u.password.isEmpty() ? 0 : 1,
				"bind_list", String.join(";", u.binds.keySet()), "userInfo", userInfo(u));
	}

	static JSONObject userInfo(User u) {
		return o("userMobile", u.mobile, "userIcon", u.icon, "nickName", u.nick, "userEmail", u.email,
				"userSex", u.sex, "userSignature", u.signature, "address", u.address);
	}

	// ---------------------------------------------------------------- account (user/check/reg.aspx)

	@Ep
	JSONObject check_phone(JSONObject in) throws Fail {
		String mobile = s(in, "mobile"), type = s(in, "type");
		if (!mobile.matches("\\d{5,15}"))
			throw new Fail(2, "手机号格式错误");
		User u = find(mobile, "");
		if ("reg".equals(type) && u != null)
			throw new Fail(2, "该手机号已注册");
		if ("forgot".equals(type) && u == null)
			throw new Fail(2, "该手机号未注册");
		BackendServer.issueCode(mobile, false);
		ok("验证码已发送");
		return null;
	}

	@Ep
	JSONObject check_email(JSONObject in) throws Fail {
		String email = s(in, "userEmail"), type = s(in, "type");
		if (!email.contains("@"))
			throw new Fail(2, "邮箱格式错误");
		User u = find("", email);
		if ("reg".equals(type)) {
			if (u != null)
				throw new Fail(2, "该邮箱已注册");
			if (s(in, "password").isEmpty())
				throw new Fail(2, "请输入密码");
			ok("注册成功");
			return login(newUser("", email, s(in, "password")));
		}
		if ("forgot".equals(type) && u == null)
			throw new Fail(2, "该邮箱未注册");
		BackendServer.issueCode(email, true);
		ok("验证码已发送到邮箱");
		return null;
	}

	@Ep
	JSONObject reg_register(JSONObject in) throws Fail {
		String mobile = s(in, "user_mobile");
		checkCode(mobile, s(in, "code"));
		if (find(mobile, s(in, "user_email")) != null)
			throw new Fail(2, "该手机号已注册");
		if (s(in, "user_password").isEmpty())
			throw new Fail(2, "请输入密码");
		ok("注册成功");
		return login(newUser(mobile, s(in, "user_email"), s(in, "user_password")));
	}

	@Ep
	JSONObject reg_verify(JSONObject in) throws Fail {
		checkCode(s(in, "user_mobile"), s(in, "code"));
		return null;
	}

	@Ep
	JSONObject reg_verifyemail(JSONObject in) throws Fail {
		checkCode(s(in, "user_email"), s(in, "code"));
		return null;
	}

	@Ep
	JSONObject reg_bind(JSONObject in) throws Fail {
		User u = user(in);
		String mobile = s(in, "user_mobile");
		checkCode(mobile, s(in, "code"));
		User other = find(mobile, "");
		if (other != null && other != u)
			throw new Fail(2, "该手机号已被其他账号绑定");
		u.mobile = mobile;
		ok("绑定成功");
		return userInfo(u);
	}

	@Ep
	JSONObject user_login(JSONObject in) throws Fail {
		User u = find(s(in, "user_mobile"), s(in, "user_email"));
		if (u == null)
			throw new Fail(2, "账号不存在");
		if (u.password.isEmpty())
			throw new Fail(32, "此账号还没有设置密码");
		if (!u.password.equals(s(in, "user_password")))
			throw new Fail(2, "密码错误");
		ok("登录成功");
		return login(u);
	}

	@Ep
	JSONObject user_third_login(JSONObject in) throws Fail {
		String type = third(s(in, "type")), puid = s(in, "puid");
		if (puid.isEmpty())
			throw new Fail(2, "缺少第三方账号");
		ok("登录成功");
		for (User u : users)
			if (puid.equals(u.binds.get(type)))
				return login(u);
		String phone = s(in, "telephone"), email = s(in, "user_email");
		if (phone.isEmpty() && email.isEmpty())
			throw new Fail(1, "该第三方账号还没有绑定手机号");
		User u = find(phone, email);
		if (u == null) {
			u = newUser(phone, email, s(in, "password"));
			if (!s(in, "nickname").isEmpty())
				u.nick = s(in, "nickname");
			u.sex = s(in, "sex");
		} else if (!email.isEmpty() && !u.password.isEmpty() && !u.password.equals(s(in, "password"))) {
			throw new Fail(2, "密码错误");
		}
		u.binds.put(type, puid);
		return login(u);
	}

	@Ep
	JSONObject user_third_bind(JSONObject in) throws Fail {
		User u = user(in);
		String type = third(s(in, "type")), puid = s(in, "puid");
		for (User x : users)
			if (x != u && puid.equals(x.binds.get(type)))
				throw new Fail(2, "该第三方账号已绑定其他账号");
		u.binds.put(type, puid);
		ok("绑定成功");
		return o("bind_list", String.join(";", u.binds.keySet()));
	}

	@Ep
	JSONObject user_third_unbind(JSONObject in) throws Fail {
		User u = user(in);
		if (u.binds.remove(third(s(in, "type"))) == null)
			throw new Fail(2, "没有绑定该账号");
		ok("解绑成功");
		return o("bind_list", String.join(";", u.binds.keySet()));
	}

	@Ep
	JSONObject user_passwd(JSONObject in) throws Fail {
		String who = s(in, "user_mobile");
		User u = find(who, who);
		if (u == null)
			throw new Fail(2, "账号不存在");
		checkCode(who, s(in, "code"));
		if (s(in, "password").isEmpty())
			throw new Fail(2, "请输入密码");
		u.password = s(in, "password");
		ok("密码已重置");
		return null;
	}

	@Ep
	JSONObject user_uppd(JSONObject in) throws Fail {
		User u = user(in); // the token proves the account; the app's only caller sends the new password in both fields
		if (s(in, "new_password").isEmpty())
			throw new Fail(2, "请输入新密码");
		u.password = s(in, "new_password");
		ok("密码已修改");
		return null;
	}

	@Ep
	JSONObject updateUserDeviceInfo(JSONObject in) throws Fail {
		User u = user(in);
		if (!s(in, "user_icon").isEmpty())
			u.icon = s(in, "user_icon");
		if (!s(in, "user_sex").isEmpty())
			u.sex = s(in, "user_sex");
		if (!s(in, "nick_name").isEmpty())
			u.nick = s(in, "nick_name");
		return o("userInfo", userInfo(u));
	}

	@Ep
	JSONObject updateUserInfo(JSONObject in) throws Fail {
		User u = user(in);
		u.address = s(in, "address");
		if (!s(in, "nick_name").isEmpty())
			u.nick = s(in, "nick_name");
		u.signature = s(in, "user_signature");
		return o("userInfo", userInfo(u));
	}

	@Ep
	JSONObject checkDeviceInfo(JSONObject in) throws Exception {
		String id = s(in, "dev_info_id");
		if (!devices.containsKey(id))
			id = next();
		devices.put(id, copy(in));
		return o("dev_info_id", id);
	}

	// ---------------------------------------------------------------- uploads and heads

	@Ep
	JSONObject getServerBusyLevel(JSONObject in) {
		return o("busyLevel", busyLevel);
	}

	@Ep
	JSONObject userCreateHeadBusy(JSONObject in) {
		return null;
	}

	@Ep
	JSONObject get7nUploadToken(JSONObject in) throws Fail {
		String type = s(in, "type");
		if (!type.matches("[0-4]"))
			throw new Fail(2, "上传类型错误");
		String t = "up-" + type + "-" + UUID.randomUUID();
		uploadTokens.put(t, new String[] { type, s(in, "token") });
		return o("token", t);
	}

	@Ep
	JSONObject get7nDownloadToken(JSONObject in) throws Fail {
		if (!uploads.containsKey(s(in, "filename")))
			throw new Fail(2, "文件不存在");
		// The URL has no expiry or token query parameters, which a signed private download link
		// from the storage service carries.
		return o("url", base + "/files/upload/" + s(in, "filename"));
	}

	@Ep
	JSONObject del7nFile(JSONObject in) {
		uploads.remove(s(in, "filename"));
		return o("token", "del-" + UUID.randomUUID());
	}

	/** 七牛空间上传：按上传凭证里的类型给出回调应答 */
	synchronized JSONObject qiniuUpload(String key, String token, byte[] data) {
		// The storage service accepts a token by checking its signature. Here a token counts only
		// if get7nUploadToken handed it out during this run, and the reply carries key, hash, url
		// and the extra fields for the token's type.
		String[] t = token == null ? null : uploadTokens.get(token);
		if (t == null)
			return o("error", "bad token");
		if (key == null || key.isEmpty())
			key = UUID.randomUUID().toString();
		uploads.put(key, data);
		String url = base + "/files/upload/" + key;
		JSONObject r = o("key", key, "hash", FileMaker.md5(data), "url", url);
		if (t[0].equals("1")) {
			String log = next();
			headLogs.put(log, key);
			put(r, "create_head_log_id", log);
		} else if (t[0].equals("0")) {
			put(r, "userIcon", url);
			User u = tokens.get(t[1]);
			if (u != null)
				u.icon = url;
		}
		return r;
	}

	static void put(JSONObject j, String k, Object v) {
		try {
			j.put(k, v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** processHead / processDoubleHead 的逐行应答 */
	synchronized List<JSONObject> headLines(String name, JSONObject in) {
		List<JSONObject> l = new ArrayList<>();
		for (String p : new String[] { "Photofit OK.", "constructor face OK.", "export OK." })
			l.add(reply(0, "", o("progress", p)));
		JSONObject fin = o("progress", "finish");
		if (name.equals("processHead")) {
			String log0 = s(in, "create_head_log_id");
			String id = headLogs.containsKey(log0) && !failedHeads.contains(log0) ? next() : "-1";
			if (!id.equals("-1"))
				heads.add(id);
			put(fin, "create_head_id", id);
			put(fin, "url", id.equals("-1") ? "" : base + "/files/head/" + id + ".zip");
		} else {
			for (String side : new String[] { "man", "woman" }) {
				String log = s(in, "create_head_log_id_" + side);
				boolean built = headLogs.containsKey(log) && !failedHeads.contains(log);
				if (built)
					heads.add(log);
				put(fin, side + "Url", built ? base + "/files/head/" + log + ".zip" : "");
			}
		}
		l.add(reply(0, "", fin));
		return l;
	}

	/** uploadModel（multipart）：应答在顶层 */
	synchronized JSONObject uploadModel(Map<String, String> f) {
		User u = tokens.get(f.getOrDefault("token", ""));
		if (u == null)
			return o("status", 4, "msg", "请先登录");
		JSONObject c = null;
		for (JSONObject x : u.creations)
			if (x.optString("creation_id").equals(f.get("creation_id")))
				c = x;
		if (c == null) {
			c = o("creation_id", next());
			u.creations.add(c);
		}
		for (Map.Entry<String, String> e : f.entrySet())
			if (!e.getKey().equals("token") && !e.getKey().equals("creation_id"))
				put(c, e.getKey(), e.getValue());
		String shot = f.getOrDefault("screenshot_url", "");
		String pic = shot.isEmpty() || shot.equals("null") ? img("creation" + c.optString("creation_id")) : shot;
		put(c, "screen_shot_url", pic);
		put(c, "screen_thumb_nails_url", pic);
		return o("status", 0, "msg", OK, "creation_id", c.optInt("creation_id"), "url_pic", pic);
	}

	@Ep
	JSONObject listCreation(JSONObject in) throws Exception {
		User u = user(in);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : u.creations) {
			JSONObject j = copy(c);
			for (String k : new String[] { "body_model_id", "hair_model_id", "glass_model_id" })
				put(j, k, c.optInt(k, -1));
			for (String k : new String[] { "creation_name", "head_model_url" })
				put(j, k, c.optString(k, ""));
			l.add(j);
		}
		return o("count", l.size(), "Creations", arr(l));
	}

	// ---------------------------------------------------------------- model library

	/** 按 id 找模型或饰品；模型也包括应用自带的标准模型（只报价、下单，不列出） */
	JSONObject item(String kind, int id) {
		List<JSONObject> l = list(cat.optJSONArray(kind));
		if (kind.equals("models"))
			l.addAll(list(cat.optJSONArray("standard")));
		for (JSONObject j : l)
			if (j.optInt("modId") == id)
				return j;
		return null;
	}

	byte[] modelZip(String kind, int id) {
		String table = kind.equals("model") ? "models" : kind;
		JSONObject m = item(table, id);
		if (m == null)
			return null;
		return zips.computeIfAbsent(kind + id,
				k -> FileMaker.modelZip(kind.equals("model") ? "body" : kind, id, m.optInt("height", 495)));
	}

	/** 模型与饰品的公共字段（AppDBOperate 读取的各字段），kind 为 model / hair / glasses */
	JSONObject modelJson(String kind, JSONObject m) throws Exception {
		int id = m.optInt("modId");
		byte[] zip = modelZip(kind, id);
		String hot = String.valueOf(m.optInt("hot", 0));
		String price = m.optJSONArray("unitPrice").toString();
		JSONObject j = o("modVersionCode", m.optInt("modVersionCode", 1), "modVersionOnlineTime", time(t0),
				"modId", id, "modName", m.optString("modName"), "modDes", m.optString("modDes"),
				"modHotRank", hot, "modHotOrder", hot, "modHotShare", hot, "modHotDownload", hot,
				"modThumbNails", img(kind + id), "model_screenshot", img(kind + "shot" + id),
				"unitPrice", price, "modUnitPrice", price, "md5", FileMaker.md5(zip),
				"modCord", m.optString("modCord", "0,0,0"), "modType", m.optInt("modType", 0),
				"modDownloadUrl", base + "/files/" + kind + "/" + id + ".zip", "modSize", zip.length);
		if (kind.equals("model")) {
			put(j, "roleName", m.optString("roleName"));
			put(j, "sale_status", m.optInt("sale_status", 1));
			put(j, "classId", m.optInt("classId"));
		}
		return j;
	}

	List<JSONObject> models(String field, int value) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : list(cat.optJSONArray("models")))
			if (m.optInt(field) == value)
				l.add(modelJson("model", m));
		return l;
	}

	@Ep
	JSONObject listClass(JSONObject in) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : list(cat.optJSONArray("classes")))
			l.add(o("id", c.optString("id"), "name", c.optString("name"), "nameEn", c.optString("nameEn"),
					"modelNum", models("classId", c.optInt("id")).size()));
		return o("ModelClassList", arr(l));
	}

	@Ep
	JSONObject listRoleByClass(JSONObject in) throws Exception {
		return o("TAModelList", arr(models("classId", in.optInt("class_id"))));
	}

	@Ep
	JSONObject listModelByTheme(JSONObject in) throws Exception {
		return o("THModelList", arr(models("themeId", in.optInt("theme_id"))));
	}

	@Ep
	JSONObject listDecoAttr(JSONObject in) throws Exception {
		String kind = "2".equals(s(in, "attr_id")) ? "glasses" : "hair";
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : list(cat.optJSONArray(kind)))
			l.add(modelJson(kind, m));
		return o("decoModels", arr(l));
	}

	@Ep
	JSONObject getAllRelateModels(JSONObject in) throws Exception {
		JSONObject m = item("models", in.optInt("mod_id"));
		if (m == null)
			throw new Fail(2, "模型不存在");
		JSONObject out = o("body", modelJson("model", m));
		if (item("hair", m.optInt("hairId")) != null)
			put(out, "hair", modelJson("hair", item("hair", m.optInt("hairId"))));
		if (item("glasses", m.optInt("glassesId")) != null)
			put(out, "glasses", modelJson("glasses", item("glasses", m.optInt("glassesId"))));
		return out;
	}

	@Ep
	JSONObject listExpression(JSONObject in) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject e : list(cat.optJSONArray("expressions")))
			l.add(o("id", e.optInt("id"), "exprUrl", img("expr" + e.optInt("id")),
					"exprParam", e.optJSONArray("exprParam").toString()));
		return o("Expression", arr(l));
	}

	@Ep
	JSONObject getModelListInfo(JSONObject in) {
		List<JSONObject> l = new ArrayList<>();
		for (String id : s(in, "mod_id_list").split(","))
			for (String kind : new String[] { "models", "hair", "glasses" }) {
				JSONObject m = id.matches("\\d+") ? item(kind, Integer.parseInt(id)) : null;
				if (m != null)
					l.add(o("id", id, "mod_name", m.optString("modName"), "mod_unit_price", m.optJSONArray("unitPrice").toString()));
			}
		return o("ModelInfolist", arr(l));
	}

	/** 活动与通知的 action 附带的信息：主题、模特、红包 */
	void extras(JSONObject j, String action) throws Exception {
		String key = action.replaceAll("^app://([^?]*).*$", "$1");
		String arg = action.replaceAll("^[^=]*=?", "");
		if (!action.startsWith("app://") || !arg.matches("\\d+"))
			return;
		int id = Integer.parseInt(arg);
		if (key.equals("ModlibraryThemeDetail")) {
			for (JSONObject t : list(cat.optJSONArray("themes")))
				if (t.optInt("id") == id)
					put(j, "modeltheme", o("themeBkg", img("theme" + id), "themeDesc", t.optString("themeDesc"),
							"themeName", t.optString("themeName")));
		} else if (key.equals("ModModelDetail") && item("models", id) != null) {
			put(j, "modelRole", modelJson("model", item("models", id)).toString());
		} else if (key.equals("ShowBonus")) {
			for (JSONObject v : list(cat.optJSONArray("vouchers")))
				if (v.optInt("id") == id)
					put(j, "bonus", o("bonus_des", v.optString("bonus_des"), "bonus_image_url", img("bonus" + id)));
		}
	}

	@Ep
	JSONObject listAllActivities(JSONObject in) throws Exception {
		boolean home = "2".equals(s(in, "act_type"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : list(cat.optJSONArray("activities")))
			if ((a.optInt("actType") == 2) == home) {
				JSONObject j = o("id", a.optInt("id"), "imageUrl", img("act" + a.optInt("id")), "action", a.optString("action"),
						"actDes", a.optString("actDes"), "actNumber", a.optInt("actNumber"), "actType", a.optInt("actType"));
				extras(j, a.optString("action"));
				l.add(j);
			}
		return o("Activities", arr(l));
	}

	// ---------------------------------------------------------------- orders and payment

	@Ep
	JSONObject listShippingInfo(JSONObject in) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : list(cat.optJSONArray("shipping")))
			l.add(o("ID", x.optString("ID"), "SHIPPING_CMP_NAME", x.optString("SHIPPING_CMP_NAME"),
					"SHIPPING_PRICE", x.optDouble("SHIPPING_PRICE"), "SHIPPING_MAX_ITEMS", x.optInt("SHIPPING_MAX_ITEMS")));
		return o("Shipping", arr(l));
	}

	JSONObject shipping(String id) {
		for (JSONObject x : list(cat.optJSONArray("shipping")))
			if (x.optString("ID").equals(id))
				return x;
		return null;
	}

	String material(int id) {
		for (JSONObject x : list(cat.optJSONArray("materials")))
			if (x.optInt("id") == id)
				return x.optString("name");
		return "";
	}

	@Ep
	JSONObject order(JSONObject in) throws Exception {
		User u = user(in);
		JSONObject ship = shipping(s(in, "shipping_id"));
		if (ship == null)
			throw new Fail(2, "请选择配送方式");
		if (s(in, "address").isEmpty() || s(in, "consignee_name").isEmpty())
			throw new Fail(2, "请填写收货信息");
		JSONArray details = new JSONArray(s(in, "Details").isEmpty() ? "[]" : s(in, "Details"));
		if (details.length() == 0)
			throw new Fail(2, "订单没有商品");
		JSONObject bonus = null;
		String bonusId = s(in, "bonus_id");
		if (!bonusId.isEmpty() && !bonusId.equals("0") && !bonusId.equals("-1")) {
			for (JSONObject b : u.bonus)
				if (b.optString("id").equals(bonusId) && b.optString("bonus_status").equals("1"))
					bonus = b;
			if (bonus == null)
				throw new Fail(2, "优惠券不可用");
			put(bonus, "bonus_status", "2");
		}
		List<JSONObject> items = new ArrayList<>();
		int pieces = 0;
		for (JSONObject d : list(details)) {
			JSONObject c = null;
			for (JSONObject x : u.creations)
				if (x.optString("creation_id").equals(d.optString("creation_id")))
					c = x;
			String pic = c == null ? img("creation" + d.optString("creation_id")) : c.optString("screen_shot_url");
			items.add(o("creation_id", d.optInt("creation_id"), "creation_material_id", d.optInt("creation_material_id"),
					"creation_count", d.optInt("creation_count", 1), "unit_price", d.optDouble("unit_price", 0),
					"creation_size", d.optInt("creation_size"), "creation_name", c == null ? "" : c.optString("creation_name"),
					"creation_material_name", material(d.optInt("creation_material_id")),
					"creation_thumb_nail_url", pic, "screen_shot_url", pic));
			pieces += d.optInt("creation_count", 1);
		}
		// 运费：每满 SHIPPING_MAX_ITEMS 件（不足也算）一份，0 为包邮，与下单页算法相同
		int max = ship.optInt("SHIPPING_MAX_ITEMS");
		double freight = max == 0 ? 0 : Math.ceil(pieces / (double) max) * ship.optDouble("SHIPPING_PRICE");
		int id = ++seq;
		JSONObject ord = o("ID", id, "ORDER_NUMBER", String.valueOf(20000000 + id), "ORDER_STATUS", "未支付",
				"TOTAL_PRICE", in.optDouble("total_price", 0), "BONUS_VALUE", bonus == null ? 0.0 : bonus.optDouble("bonus_value"),
				"SHIPPING_PRICE", freight, "SHIPPING_CODE", "", "Details", arr(items),
				"bonus_id", bonus == null ? "0" : bonusId, "shipping_id", ship.optString("ID"), "address", s(in, "address"),
				"cellphone", s(in, "cellphone"), "consignee_name", s(in, "consignee_name"), "count", items.size(),
				"created", System.currentTimeMillis(), "trace", new JSONArray(), "deal", false);
		orders.put(id, ord);
		orderOwner.put(id, u);
		trace(ord, "未支付");
		return o("order_id", id, "order_number", ord.optString("ORDER_NUMBER"));
	}

	void trace(JSONObject ord, String status) {
		put(ord, "ORDER_STATUS", status);
		ord.optJSONArray("trace").put(o("operaterAdminId", 0, "orderId", ord.optInt("ID"), "statusName", status,
				"statusTime", time(System.currentTimeMillis())));
	}

	JSONObject findOrder(String key) {
		for (JSONObject o : orders.values())
			if (o.optString("ID").equals(key) || o.optString("ORDER_NUMBER").equals(key))
				return o;
		return null;
	}

	JSONObject myOrder(JSONObject in) throws Fail {
		User u = user(in);
		JSONObject ord = findOrder(s(in, "order_id"));
		if (ord == null || orderOwner.get(ord.optInt("ID")) != u)
			throw new Fail(2, "订单不存在");
		return ord;
	}

	@Ep
	JSONObject listOrder(JSONObject in) throws Exception {
		User u = user(in);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject ord : orders.values())
			if (orderOwner.get(ord.optInt("ID")) == u) {
				JSONObject j = new JSONObject();
				for (String k : new String[] { "ID", "ORDER_NUMBER", "ORDER_STATUS", "TOTAL_PRICE", "BONUS_VALUE",
						"SHIPPING_PRICE", "SHIPPING_CODE", "Details" })
					j.put(k, ord.get(k));
				l.add(0, j);
			}
		return o("orders", arr(l));
	}

	@Ep
	JSONObject getOrderInfo(JSONObject in) throws Exception {
		JSONObject ord = myOrder(in);
		return o("count", ord.optInt("count"), "order_create_date", time(ord.optLong("created")), "Details",
				ord.get("Details"), "bonus_id", ord.optString("bonus_id"), "shipping_id", ord.optString("shipping_id"),
				"total_price", ord.optDouble("TOTAL_PRICE"), "bonus_value", ord.optDouble("BONUS_VALUE"),
				"order_status", ord.optString("ORDER_STATUS"), "shipping_price", ord.optDouble("SHIPPING_PRICE"),
				"address", ord.optString("address"), "consignee_name", ord.optString("consignee_name"),
				"cellphone", ord.optString("cellphone"), "order_number", ord.optString("ORDER_NUMBER"),
				"shipping_code", ord.optString("SHIPPING_CODE"));
	}

	@Ep
	JSONObject getOrderTrace(JSONObject in) throws Exception {
		JSONArray t = myOrder(in).optJSONArray("trace");
		return o("count", t.length(), "Status", t);
	}

	@Ep
	JSONObject cancelOrder(JSONObject in) throws Exception {
		JSONObject ord = myOrder(in);
		if (!ord.optString("ORDER_STATUS").equals("未支付"))
			throw new Fail(2, "该订单不能取消");
		trace(ord, "已取消");
		for (JSONObject b : orderOwner.get(ord.optInt("ID")).bonus)
			if (b.optString("id").equals(ord.optString("bonus_id")))
				put(b, "bonus_status", "1");
		return null;
	}

	JSONObject unpaid(JSONObject in) throws Fail {
		JSONObject ord = myOrder(in);
		if (!ord.optString("ORDER_STATUS").equals("未支付"))
			throw new Fail(2, "该订单不是待支付状态");
		put(ord, "deal", true);
		return ord;
	}

	@Ep
	JSONObject createAlipayDeal(JSONObject in) throws Fail {
		JSONObject ord = unpaid(in);
		// 应付：商品总价减优惠（不低于 0）再加运费，与订单页显示的一致
		double pay = Math.max(0, ord.optDouble("TOTAL_PRICE") - ord.optDouble("BONUS_VALUE")) + ord.optDouble("SHIPPING_PRICE");
		// sign is an MD5 hex digest of the order JSON even though sign_type says RSA. The payment
		// service checks an RSA signature over this parameter string instead.
		String arg = "partner=\"stand-in\"&seller_id=\"stand-in\"&out_trade_no=\"" + ord.optString("ORDER_NUMBER")
				+ "\"&subject=\"3D人偶打印\"&body=\"订单" + ord.optString("ORDER_NUMBER") + "\"&total_fee=\""
				+ String.format(java.util.Locale.US, "%.2f", pay) + "\"&notify_url=\"" + base + "/alipay/notify\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&sign=\"" + FileMaker.md5(FileMaker.text(ord.toString()))
				+ "\"&sign_type=\"RSA\"";
		return o("alipayArgument", arg);
	}

	@Ep
	JSONObject createWXPayDeal(JSONObject in) throws Fail {
		JSONObject ord = unpaid(in);
		String prepay = "wx" + ord.optString("ORDER_NUMBER") + System.currentTimeMillis();
		// sign is the MD5 of prepay_id alone, while the payment service signs the sorted set of
		// these parameters with the merchant key.
		return o("app_id", "wx-stand-in", "partner_id", "stand-in", "prepay_id", prepay,
				"sign", FileMaker.md5(FileMaker.text(prepay)), "time_stamp", String.valueOf(System.currentTimeMillis() / 1000),
				"nonce_str", UUID.randomUUID().toString().replace("-", ""), "package_value", "Sign=WXPay");
	}

	@Ep
	JSONObject payOrder(JSONObject in) throws Fail {
		JSONObject ord = myOrder(in);
		if (!ord.optString("ORDER_STATUS").equals("未支付") || !ord.optBoolean("deal"))
			throw new Fail(2, "没有该订单的支付记录");
		trace(ord, "已付款");
		notice(orderOwner.get(ord.optInt("ID")), ord, "订单已付款");
		return null;
	}

	/** 后台改订单状态（测试用）：已发货时给出运单号 */
	synchronized boolean setOrderStatus(String key, String status) {
		JSONObject ord = findOrder(key);
		if (ord == null)
			return false;
		if (status.equals("已发货") && ord.optString("SHIPPING_CODE").isEmpty())
			put(ord, "SHIPPING_CODE", "SF" + ord.optString("ORDER_NUMBER"));
		trace(ord, status);
		notice(orderOwner.get(ord.optInt("ID")), ord, "订单" + status);
		return true;
	}

	/** 快递查询（代替 api.ickd.cn）：按运单号或订单号回答该订单的跟踪记录 */
	synchronized JSONObject ickd(Map<String, String> q) {
		// Only nu is read, and any other query parameter, such as the courier code, is ignored. An
		// order number is matched as well as a waybill number.
		String nu = q.getOrDefault("nu", "");
		JSONObject ord = null;
		for (JSONObject x : orders.values())
			if (nu.equals(x.optString("SHIPPING_CODE")) || nu.equals(x.optString("ORDER_NUMBER")))
				ord = x;
		if (ord == null || nu.isEmpty())
			return o("errCode", 1, "message", "没有物流信息", "status", 0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<JSONObject> data = new ArrayList<>();
		for (JSONObject t : list(ord.optJSONArray("trace")))
			data.add(0, o("time", f.format(new Date(t.optJSONObject("statusTime").optLong("time"))),
					"context", t.optString("statusName")));
		JSONObject ship = shipping(ord.optString("shipping_id"));
		return o("errCode", 0, "message", "", "status", 3, "mailNo", nu,
				"expTextName", ship == null ? "" : ship.optString("SHIPPING_CMP_NAME"), "data", arr(data));
	}

	// ---------------------------------------------------------------- consignees

	@Ep
	JSONObject listConsignee(JSONObject in) throws Fail {
		return o("Consignee", arr(user(in).consignees));
	}

	@Ep
	JSONObject consigneeOperation(JSONObject in) throws Fail {
		User u = user(in);
		String op = s(in, "op");
		JSONObject c = null;
		for (JSONObject x : u.consignees)
			if (x.optString("id").equals(s(in, "id")))
				c = x;
		if (op.equals("2")) {
			if (c == null)
				throw new Fail(2, "地址不存在");
			u.consignees.remove(c);
			return null;
		}
		if (op.equals("0")) {
			c = o("id", next(), "consigneeName", "", "telNumber", "", "city", "", "address", "", "isDefault", 0);
			u.consignees.add(c);
		} else if (!op.equals("1") || c == null) {
			throw new Fail(2, "地址不存在");
		}
		String[][] fields = { { "consignee_name", "consigneeName" }, { "tel_number", "telNumber" }, { "city", "city" },
				{ "address", "address" } };
		for (String[] f : fields)
			if (!s(in, f[0]).isEmpty())
				put(c, f[1], s(in, f[0]));
		if ("1".equals(s(in, "is_default")) || u.consignees.size() == 1) {
			for (JSONObject x : u.consignees)
				put(x, "isDefault", 0);
			put(c, "isDefault", 1);
		}
		return o("id", c.optString("id"));
	}

	// ---------------------------------------------------------------- bonus

	boolean giveBonus(User u, JSONObject v) {
		for (JSONObject b : u.bonus)
			if (b.optString("id").equals(v.optString("id")))
				return false;
		long now = System.currentTimeMillis();
		JSONObject b = o("id", v.optString("id"), "bonus_code", v.optString("bonus_code"), "bonus_name", v.optString("bonus_name"),
				"bonus_value", v.optInt("bonus_value"), "bonus_min_total", v.optInt("bonus_min_total"),
				"bonus_restrict", v.optString("bonus_restrict", "-1"), "prod_id", v.optInt("prod_id", 1),
				"bonus_type", v.optString("bonus_type", "0"), "bonus_status", "1", "bonus_start_time", time(now),
				"bonus_end_time", time(now + v.optInt("days", 30) * DAY), "bonus_received_time", time(now));
		u.bonus.add(b);
		return true;
	}

	JSONObject voucher(String table, String key, String value) {
		for (JSONObject v : list(cat.optJSONArray(table)))
			if (v.optString(key).equalsIgnoreCase(value))
				return v;
		return null;
	}

	@Ep
	JSONObject getBonusList(JSONObject in) throws Fail {
		User u = user(in);
		for (JSONObject b : u.bonus)
			if (b.optString("bonus_status").equals("1") && b.optJSONObject("bonus_end_time").optLong("time") < System.currentTimeMillis())
				put(b, "bonus_status", "3");
		return o("Bonus", arr(u.bonus));
	}

	@Ep
	JSONObject getBonus(JSONObject in) throws Fail {
		User u = user(in);
		JSONObject v = voucher("vouchers", "id", s(in, "bonusId"));
		if (v == null)
			throw new Fail(2, "红包不存在");
		if (!giveBonus(u, v)) {
			ok("您已经领取过了");
			return o("message", "您已经领取过了");
		}
		ok("领取成功");
		return o("message", "领取成功，" + v.optString("bonus_name") + "已放入您的账户");
	}

	@Ep
	JSONObject getShareBonus(JSONObject in) throws Fail {
		User u = tokens.get(s(in, "token"));
		if (u == null)
			u = find(s(in, "phone"), "");
		if (u == null)
			throw new Fail(2, "请先注册或登录");
		JSONObject v = null;
		for (JSONObject x : list(cat.optJSONArray("vouchers")))
			if (x.optString("bonus_type").equals("1"))
				v = x;
		if (v == null || !giveBonus(u, v))
			throw new Fail(2, "您已经领取过分享红包了");
		ok("领取成功");
		return o("message", "领取成功");
	}

	@Ep
	JSONObject checkFCode(JSONObject in) throws Fail {
		User u = user(in);
		JSONObject f = voucher("fcodes", "f_code", s(in, "f_code"));
		if (f == null)
			throw new Fail(2, "F码无效");
		giveBonus(u, f);
		for (JSONObject b : u.bonus)
			if (b.optString("id").equals(f.optString("id")) && !b.optString("bonus_status").equals("1"))
				throw new Fail(2, "F码已使用");
		return o("id", f.optString("id"), "bonus_value", f.optInt("bonus_value"), "bonus_min_total", f.optInt("bonus_min_total"),
				"bonus_restrict", f.optString("bonus_restrict", "-1"));
	}

	// ---------------------------------------------------------------- notices, feedback, versions, posters

	void notice(User u, JSONObject ord, String title) {
		if (u == null)
			return;
		long now = System.currentTimeMillis();
		String action = "order://" + ord.optInt("ID");
		JSONObject n = null;
		for (JSONObject old : u.notices)
			if (old.optString("ACTION").equals(action))
				n = old;
		if (n == null) {
			n = o("ID", next(), "NOTIFY_TYPE", "2", "NOTIFY_START_TIME", time(now), "NOTIFY_END_TIME", time(now + 30 * DAY),
					"NOTIFY_TIME", time(now), "ACTION", action);
			u.notices.add(0, n);
		} else // one notice per order, changed in place, with a later change time than the last
			now = Math.max(now, n.optJSONObject("STATUS_CHANGE_TIME").optLong("time") + 1);
		put(n, "NOTIFY_TITLE", title);
		put(n, "NOTIFY_DESC", "订单 " + ord.optString("ORDER_NUMBER") + " " + ord.optString("ORDER_STATUS"));
		put(n, "NOTIFY_DETAIL_INFO", "订单 " + ord.optString("ORDER_NUMBER") + " 当前状态：" + ord.optString("ORDER_STATUS"));
		put(n, "STATUS_CHANGE_TIME", time(now));
	}

	@Ep
	JSONObject listNotify(JSONObject in) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		User u = tokens.get(s(in, "token"));
		if (u != null)
			l.addAll(u.notices);
		for (JSONObject n : list(cat.optJSONArray("notices"))) {
			JSONObject j = copy(n);
			j.remove("days");
			put(j, "ACTION", n.optString("ACTION").replace("{base}", base));
			put(j, "NOTIFY_START_TIME", time(t0));
			put(j, "NOTIFY_END_TIME", time(t0 + n.optInt("days", 30) * DAY));
			put(j, "STATUS_CHANGE_TIME", "");
			put(j, "NOTIFY_TIME", time(t0));
			extras(j, j.optString("ACTION"));
			l.add(j);
		}
		return o("Notifications", arr(l));
	}

	@Ep
	JSONObject userFeedback(JSONObject in) throws Fail {
		if (s(in, "appDesc").isEmpty())
			throw new Fail(2, "请输入反馈内容");
		feedback.add(s(in, "appDesc"));
		System.out.println("[backend] feedback: " + s(in, "appDesc"));
		ok("感谢您的反馈");
		return null;
	}

	String apkUrl() {
		return base + "/files/app/DollPrint-" + cat.optJSONObject("version").optString("appVersionName") + ".apk";
	}

	@Ep
	JSONObject getLatestVersion(JSONObject in) {
		JSONObject v = cat.optJSONObject("version");
		return o("version", v.optInt("version"), "releasenote", v.optString("releasenote"), "downloadUrl", apkUrl());
	}

	@Ep
	JSONObject checkVersionUpdate(JSONObject in) throws Fail {
		JSONObject v = cat.optJSONObject("version");
		if (v.optInt("version") <= in.optInt("app_version_code", 0))
			throw new Fail(1, "已是最新版本");
		return o("Version", o("appUpdateDetail", v.optString("appUpdateDetail"), "appMD5Code", FileMaker.md5(FileMaker.apk()),
				"appDownloadUrl", apkUrl(), "appVersionName", v.optString("appVersionName")));
	}

	@Ep
	JSONObject listPosterType(JSONObject in) {
		return o("poster_type_list", cat.optJSONArray("posterTypes"));
	}

	@Ep
	JSONObject listPoster(JSONObject in) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : list(cat.optJSONArray("posters")))
			if (p.optString("type").equals(s(in, "poster_type"))) {
				JSONArray fonts = new JSONArray();
				for (int i = 0; i < p.optJSONArray("fonts").length(); i++) {
					String f = p.optJSONArray("fonts").optString(i);
					fonts.put(o("fontName", f, "fontDownload", base + "/files/font/" + f + ".ttf"));
				}
				l.add(o("id", p.optString("id"), "posterImgUrl", img("poster" + p.optString("id")),
						"posterUrl", base + "/files/poster/" + p.optString("id") + ".zip", "fontList", fonts.toString()));
			}
		return o("poster_list", arr(l));
	}

	static String helpPage(String name) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助</title></head><body>"
				+ "<h1>" + (name.equals("FAQ1") ? "拍照常见问题" : "帮助中心") + "</h1>"
				+ "<p>拍照时请正对镜头，光线均匀，不要戴眼镜。</p>"
				+ "<p>订单付款后进入打印，发货后可在订单详情中查看物流。</p>"
				// 应用只在页面脚本调用桥的 showInfoFromJs(路径) 时打开常见问题页
				+ (name.equals("help") ? "<p><a href=\"#\" onclick=\"AndroidWebView.showInfoFromJs('/platform/api/FAQ1.do');"
						+ "return false;\">拍照常见问题</a></p>" : "")
				+ "</body></html>";
	}

	// ---------------------------------------------------------------- served files

	/** /files/ 下的文件；找不到时为 null */
	byte[] file(String p) {
		String[] a = p.split("/", 2);
		if (a.length < 2)
			return null;
		String name = a[1], stem = name.replaceAll("\\.[^.]*$", "");
		switch (a[0]) {
		case "img":
			return FileMaker.image(stem, 160, 160, name.endsWith(".jpg") ? "jpg" : "png");
		case "model":
		case "hair":
		case "glasses":
			return stem.matches("\\d+") ? modelZip(a[0], Integer.parseInt(stem)) : null;
		case "head":
			return heads.contains(stem) ? zips.computeIfAbsent("head" + stem, k -> FileMaker.headZip(stem)) : null;
		case "poster":
			for (JSONObject x : list(cat.optJSONArray("posters")))
				if (x.optString("id").equals(stem))
					return FileMaker.posterZip(stem, o("haveText", x.optInt("haveText"), "textInfo", x.optJSONArray("textInfo").toString(),
							"modelInfo", x.optJSONArray("modelInfo").toString(), "posterAmountID", x.optString("posterAmountID")).toString());
			return null;
		case "font":
			return FileMaker.font();
		case "app":
			return FileMaker.apk();
		case "upload":
			return uploads.get(name);
		default:
			return null;
		}
	}
}

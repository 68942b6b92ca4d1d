// Stand-in for the app's backend (the AppServcice endpoints, the account pages user/check/reg.aspx,
// the Qiniu bucket upload and the parcel-tracking query), on the JDK's HTTP server, loopback only.
// Wire format as HttpService / HttpServiceWithSession / UploadModelInfo use it; DES through the
// app's own DESEncoder. The endpoints and their state are in Api; the WeChat and Weibo sign-in
// web APIs (/weixin/, /weibo/) in SignIn.
package stubs.server;

import com.norvivex.http.DESEncoder;
import com.norvivex.http.SystemConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BackendServer {
	private static final Pattern API = Pattern.compile("^/platform/api/(\\w+)\\.do$");
	private static final Pattern ASPX = Pattern.compile("^/app/(user|check|reg)\\.aspx$");
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Charset GB2312 = Charset.forName("GB2312");
	/** 已发出的短信/邮件验证码：手机号或邮箱 -> 验证码 */
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();
	private static final Random RANDOM = new Random();
	private static volatile BackendServer last;

	private final DESEncoder des = new DESEncoder();
	final Api api;

	private BackendServer(HttpServer http, JSONObject catalogue) {
		this.api = new Api("http://127.0.0.1:" + http.getAddress().getPort(), catalogue);
	}

	/** port 0 = 任一空闲端口 */
	public static BackendServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			});
			BackendServer s = new BackendServer(http, loadCatalogue());
			http.createContext("/", ex -> s.handle(ex));
			http.setExecutor(pool);
			http.start();
			last = s;
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Backend stand-in listening on " + s.getBase());
	}

	public String getBase() {
		return api.base;
	}

	/** 最近一次发给该手机号或邮箱的验证码（checkCode 与测试用），没有则 null */
	public static String lastSmsCode(String mobileOrEmail) {
		return CODES.get(mobileOrEmail);
	}

	/** 最近启动的实例（测试用） */
	public static BackendServer current() {
		return last;
	}

	/** 后台改订单状态（如 "已发货"，测试用）；返回是否找到订单 */
	public boolean setOrderStatus(String orderIdOrNumber, String status) {
		return api.setOrderStatus(orderIdOrNumber, status);
	}

	/** 建模服务器繁忙级别（getServerBusyLevel 答的 busyLevel，测试用）：0 空闲，1 繁忙，2 过载 */
	public void setBusyLevel(int level) {
		api.busyLevel = level;
	}

	/** 这张照片（create_head_log_id）建模失败：processHead/processDoubleHead 不给它头像（测试用） */
	public void failHead(String createHeadLogId) {
		api.failedHeads.add(createHeadLogId);
	}

	/** 已收到的意见反馈 appDesc（测试用） */
	public List<String> feedback() {
		return api.feedback;
	}

	static String issueCode(String to, boolean email) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(to, code);
		System.out.println((email ? "Email to " : "SMS to ") + to + ": " + code);
		return code;
	}

	private static JSONObject loadCatalogue() throws IOException {
		String dir = System.getProperty("stubs.server.data");
		File f = dir != null ? new File(dir, "catalogue.json") : null;
		for (File d = new File("").getAbsoluteFile(); (f == null || !f.exists()) && d != null; d = d.getParentFile())
			f = new File(d, "stubs/server/data/catalogue.json");
		if (f == null || !f.exists())
			throw new IOException("stubs/server/data/catalogue.json not found (set -Dstubs.server.data)");
		try {
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("bad catalogue " + f, e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI());
			Matcher m;
			if (path.startsWith("/files/")) {
				byte[] b = api.file(path.substring(7));
				send(ex, b == null ? 404 : 200, mime(path), b == null ? utf8("not found") : b);
			} else if (path.equals("/qiniu/upload")) {
				// UploadManager 发的是原始字节，key 和 token 在查询串里
				JSONObject r = api.qiniuUpload(q.get("key"), q.get("token"), body);
				send(ex, r.has("error") ? 401 : 200, "application/json; charset=utf-8", utf8(r.toString()));
			} else if (path.equals("/ickd") || path.equals("/ickd/")) {
				send(ex, 200, "application/json; charset=utf-8", utf8(api.ickd(q).toString()));
			} else if (path.startsWith("/weixin/") || path.startsWith("/weibo/")) {
				JSONObject r = SignIn.answer(api.base, path, q);
				send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", utf8(r == null ? "not found" : r.toString()));
			} else if ((m = API.matcher(path)).matches()) {
				String name = m.group(1);
				if (name.equals("help") || name.equals("FAQ1")) {
					send(ex, 200, "text/html; charset=utf-8", utf8(Api.helpPage(name)));
				} else if (name.equals("uploadModel")) {
					Map<String, String> f = new LinkedHashMap<>();
					for (Map.Entry<String, byte[]> e : multipart(ctype, body).entrySet())
						f.put(e.getKey(), str(e.getValue()));
					send(ex, 200, "application/json; charset=utf-8", utf8(api.uploadModel(f).toString()));
				} else if (name.equals("processHead") || name.equals("processDoubleHead")) {
					stream(ex, name, body, q);
				} else {
					rpc(ex, name, body, q);
				}
			} else if ((m = ASPX.matcher(path)).matches()) {
				rpc(ex, m.group(1) + "_" + q.get("act"), body, q);
			} else {
				send(ex, 404, "text/plain", utf8("not found"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", utf8("server error: " + e));
		} finally {
			ex.close();
		}
	}

	/** 解析 {"SN":..,"Input":{..} 或 "a;b"}；返回 [input, randomKey 或 null] */
	private Object[] input(byte[] body, Map<String, String> q, Charset cs) throws Exception {
		JSONObject in = new JSONObject();
		String rk = null;
		String text = new String(body, cs).trim();
		if (text.startsWith("{")) {
			Object input = new JSONObject(text).opt("Input");
			if (input instanceof JSONObject) {
				in = (JSONObject) input;
			} else if (input instanceof String && ((String) input).contains(";")) {
				String[] p = ((String) input).split(";", 2);
				rk = des.decryptDES(p[0], SystemConstants.KEY);
				in = new JSONObject(des.decryptDES(p[1], rk));
			}
		}
		for (Map.Entry<String, String> e : q.entrySet())
			if (!e.getKey().equals("act") && !in.has(e.getKey()))
				in.put(e.getKey(), e.getValue());
		return new Object[] { in, rk };
	}

	private void rpc(HttpExchange ex, String name, byte[] body, Map<String, String> q) throws Exception {
		Object[] in;
		try {
			in = input(body, q, StandardCharsets.UTF_8);
		} catch (Exception e) {
			send(ex, 200, "application/json; charset=utf-8", utf8(Api.reply(2, "请求数据有误", null).toString()));
			return;
		}
		JSONObject r = api.call(name, (JSONObject) in[0]);
		if (r == null) {
			send(ex, 404, "text/plain", utf8("no such endpoint: " + name));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", utf8(seal(r, (String) in[1]).toString()));
	}

	/** processHead / processDoubleHead：逐行返回，每行一个完整应答（GB2312） */
	private void stream(HttpExchange ex, String name, byte[] body, Map<String, String> q) throws Exception {
		Object[] in = input(body, q, GB2312);
		List<JSONObject> lines = api.headLines(name, (JSONObject) in[0]);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=GB2312");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		for (JSONObject line : lines) {
			out.write((seal(line, (String) in[1]).toString() + "\n").getBytes(GB2312));
			out.flush();
			Thread.sleep(50);
		}
		out.close();
	}

	/** 加密请求的应答：Output 用 randomKey 加密成文本 */
	private JSONObject seal(JSONObject r, String rk) throws Exception {
		if (rk != null)
			r.put("Output", des.encryptDES(r.getJSONObject("Output").toString(), rk));
		return r;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
	}

	private static String mime(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".jpg"))
			return "image/jpeg";
		if (path.endsWith(".zip"))
			return "application/zip";
		if (path.endsWith(".ttf"))
			return "font/ttf";
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	/** multipart/form-data：字段名 -> 内容字节 */
	static Map<String, byte[]> multipart(String ctype, byte[] body) {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		int bi = ctype == null ? -1 : ctype.indexOf("boundary=");
		if (bi < 0)
			return parts;
		String b = ctype.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("--" + b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			Matcher m = PART_NAME.matcher(head);
			if (!m.find())
				continue;
			String val = part.substring(h + 4);
			if (val.endsWith("\r\n"))
				val = val.substring(0, val.length() - 2);
			parts.put(m.group(1), val.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String str(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}
}

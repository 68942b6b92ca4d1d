// Stand-in for the afinal library (net.tsz.afinal): one HTTP request of FinalHttp, run with
// java.net.HttpURLConnection on its own thread; stop() cancels it (no callback after stop).
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Each request makes a single attempt with HttpURLConnection on a new daemon thread, unlike
 * afinal's handler, an AsyncTask over Apache HttpClient that retries failed requests before
 * calling onFailure.
 */
public class HttpHandler<T> {

	private final String method;
	private final String url;
	private final String body;
	private final File target;
	private final boolean resume;
	private final AjaxCallBack<T> callBack;
	private final Handler poster;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	/**
	 * @param body   POST 正文（表单编码），GET 时为 null
	 * @param target 下载保存的文件；为 null 时结果是响应正文字符串
	 */
	public HttpHandler(String method, String url, String body, File target, boolean resume, AjaxCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.body = body;
		this.target = target;
		this.resume = resume;
		this.callBack = callBack;
		Looper looper = Looper.myLooper();
		this.poster = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void start() {
		Thread t = new Thread(this::work, "FinalHttp");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		stopped = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private void work() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			if (stopped) {
				return;
			}
			// These timeouts are fixed at 15 s to connect and 30 s to read, while afinal takes its
			// timeout from FinalHttp's configuration.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			long have = 0;
			if (target != null && resume && target.exists()) {
				have = target.length();
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
			}
			if (body != null) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String msg = conn.getResponseMessage();
				fail(new IOException("HTTP " + code + " " + url), code, msg != null ? msg : "HTTP " + code);
				return;
			}
			InputStream in = conn.getInputStream();
			if (target == null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				copy(in, buf, -1, 0);
				success((T) new String(buf.toByteArray(), StandardCharsets.UTF_8));
				return;
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL && have > 0;
			if (!append) {
				have = 0;
			}
			long len = conn.getContentLengthLong();
			long total = len < 0 ? -1 : len + have;
			File parent = target.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(target, append);
			try {
				copy(in, out, total, have);
			} finally {
				out.close();
			}
			if (!stopped) {
				success((T) target);
			}
		} catch (Throwable e) {
			if (!stopped) {
				fail(e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 复制数据；total > 0 时按约 200ms 间隔回报进度，结束时再报一次 */
	private void copy(InputStream in, OutputStream out, long total, long current) throws IOException {
		byte[] buf = new byte[8192];
		long last = 0;
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				if (stopped) {
					return;
				}
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				// Progress is sent at most every 200 ms. afinal instead spaces it by the
				// callback's rate, set through progress(boolean, int), and can switch it off.
				if (total > 0 && now - last >= 200) {
					last = now;
					loading(total, current);
				}
			}
		} finally {
			in.close();
		}
		if (total > 0) {
			loading(total, current);
		}
	}

	private void loading(final long count, final long current) {
		if (callBack != null) {
			poster.post(() -> {
				if (!stopped) {
					callBack.onLoading(count, current);
				}
			});
		}
	}

	private void success(final T result) {
		if (callBack != null) {
			poster.post(() -> {
				if (!stopped) {
					callBack.onSuccess(result);
				}
			});
		}
	}

	private void fail(final Throwable t, final int errorNo, final String msg) {
		if (callBack != null) {
			poster.post(() -> {
				if (!stopped) {
					callBack.onFailure(t, errorNo, msg);
				}
			});
		}
	}
}

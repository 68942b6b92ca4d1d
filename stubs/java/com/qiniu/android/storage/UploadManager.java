// Stand-in for the Qiniu SDK's UploadManager: instead of the Qiniu cloud it POSTs the bytes as
// the raw request body to the app's backend, CommonVariable.WEB_SERVER_ADDR +
// "/qiniu/upload?key=<key>&token=<token>", which answers as a bucket callback would. Progress
// and the outcome are reported on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.lanlebex.dollprint.utils.CommonVariable;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {
	private final Handler mMain = new Handler(Looper.getMainLooper());

	/**
	 * Unlike the Qiniu SDK, which rejects null or empty data, an empty token and a missing
	 * completion handler before it starts, this stub checks none of them and starts the thread at
	 * once.
	 */
	public void put(final byte[] data, final String key, final String token,
			final UpCompletionHandler handler, final UploadOptions options) {
		new Thread("qiniu-upload") {
			@Override
			public void run() {
				upload(new ByteArrayInputStream(data), data.length, key, token, handler, options);
			}
		}.start();
	}

	public void put(final File file, final String key, final String token,
			final UpCompletionHandler handler, final UploadOptions options) {
		new Thread("qiniu-upload") {
			@Override
			public void run() {
				InputStream in;
				try {
					in = new FileInputStream(file);
				} catch (IOException e) {
					finish(handler, key, new ResponseInfo(ResponseInfo.InvalidFile, e.toString()), null);
					return;
				}
				upload(in, file.length(), key, token, handler, options);
			}
		}.start();
	}

	private void upload(InputStream in, long length, final String key, String token,
			UpCompletionHandler handler, UploadOptions options) {
		HttpURLConnection conn = null;
		try {
			String url = CommonVariable.WEB_SERVER_ADDR + "/qiniu/upload?key="
					+ URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(String.valueOf(token), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// These timeouts are fixed here, while the Qiniu SDK takes them from its
			// configuration.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			String mime = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
			conn.setRequestProperty("Content-Type", mime);
			// The whole body goes out in one request, while the Qiniu SDK sends large files in
			// blocks that can resume.
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[16 * 1024];
			long sent = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
					finish(handler, key, new ResponseInfo(-2, "cancelled by user"), null);
					return;
				}
				out.write(buf, 0, n);
				sent += n;
				progress(options, key, length > 0 ? (double) sent / length : 1.0);
			}
			out.close();
			int status = conn.getResponseCode();
			InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			JSONObject json = null;
			if (body != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((n = body.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				body.close();
				try {
					json = new JSONObject(bytes.toString("UTF-8"));
				} catch (JSONException e) {
					json = null;
				}
			}
			finish(handler, key, new ResponseInfo(status, status == 200 ? null : "http status " + status), json);
		} catch (IOException e) {
			finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString()), null);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 忽略
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void progress(UploadOptions options, final String key, final double percent) {
		if (options == null || options.progressHandler == null) {
			return;
		}
		final UpProgressHandler p = options.progressHandler;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				p.progress(key, percent);
			}
		});
	}

	private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
			final JSONObject json) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				handler.complete(key, info, json);
			}
		});
	}
}

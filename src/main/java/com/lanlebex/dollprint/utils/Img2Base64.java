/*
 * Turns an image at a network URL or a local path into a Bitmap, returning null on failure. The
 * network path opens an HttpURLConnection with the shared timeouts from Common, decodes the
 * response stream, and always disconnects in the finally block.
 */
package com.lanlebex.dollprint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片读取：网络图片、本地图片转 Bitmap。失败都返回 null。
 */
public class Img2Base64 {
	private static final String TAG = "Img2Base64";

	/** 下载网络图片 */
	public static Bitmap getNetImg2BitMap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Common.SOCK_CONN_TIMEOUT);
			conn.setReadTimeout(Common.SOCK_READ_TIMEOUT);
			InputStream is = conn.getInputStream();
			// decodeStream can also return null when the bytes are not a decodable image, so
			// callers get null both for I/O failures and for bad data.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e) {
			Utils.LOGE(TAG, "下载图片失败：" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读本地图片 */
	public static Bitmap readBitmap(String path) {
		return Utils.decodeFile(path);
	}
}

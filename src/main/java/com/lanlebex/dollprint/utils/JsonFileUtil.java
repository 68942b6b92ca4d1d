/*
 * Reads a whole file at a filesystem path into a UTF-8 string, copying it 4 KB at a time into an
 * in-memory buffer, and returns null when opening or reading fails.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 SD 卡上的 json 文件（如模型目录下的 config.json）。
 */
public class JsonFileUtil {
	private static final String TAG = "JsonFileUtil";

	/** 读出文件全文（UTF-8），读不到时返回 null */
	public static String getJSON2Sdcard(Context context, String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding runs once, after all bytes are collected, so a multi-byte UTF-8 character
			// split across two 4096-byte reads is still decoded correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Utils.LOGE(TAG, "读取json文件失败：" + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

package com.lanlebex.dollprint.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载好的新版本 apk 以 content:// 地址交给安装程序（API 24 起不能交出 file:// 地址）。
 * 只读出应用主目录下的 apk 文件。
 */
public class ApkProvider extends ContentProvider {
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** 主目录下 apk 的 content:// 地址 */
	public static Uri getUri(Context context, File apk) {
		return Uri.parse("content://" + context.getPackageName() + ".apk/" + Uri.encode(apk.getName()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return APK_TYPE;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取文件名，地址里的目录部分不能走出主目录
		String name = new File(uri.getLastPathSegment()).getName();
		if (!name.endsWith(".apk")) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(Sdcard3DprintUtil.getAppHomePath(), name),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Wraps java.io.File for storage chores: existence checks, directory creation, listing, and
 * deletion, with whole-tree work handed to FileUtil. It also totals sizes recursively, shows them
 * as B/KB/MB/GB, and finds or removes the entry whose name is a prefix from AppKeyManager plus the
 * device ID. A null path gives false, null, 0 or an empty string rather than an exception.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件与目录：查找、删除、大小统计。
 */
public class FileSizeUtil {
	private static final String TAG = "FileSizeUtil";

	/** 文件是否存在（且是文件） */
	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	/** 路径（目录或文件）是否存在 */
	public static boolean isDirExists(String path) {
		return path != null && new File(path).exists();
	}

	/** 目录不存在时创建；存在或创建成功时为真 */
	public static boolean isFolderExists(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// isDirectory is tested first because mkdirs returns false for a directory that already
		// exists; if a plain file sits at the path, both checks fail and the result is false.
		return file.isDirectory() || file.mkdirs();
	}

	/** 同 isFolderExists：目录不存在时创建 */
	public static boolean isFolderExist(String path) {
		return isFolderExists(path);
	}

	/** 目录下所有条目的名字；不是目录时为 null */
	public static String[] getAllFileName(String dir) {
		if (dir == null) {
			return null;
		}
		File file = new File(dir);
		return file.isDirectory() ? file.list() : null;
	}

	/** 目录下所有条目的绝对路径；不是目录时为 null */
	public static String[] getAbAllFileName(String dir) {
		if (dir == null) {
			return null;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		return paths;
	}

	/**
	 * 目录中第一个名字以 end 结尾的文件的绝对路径；没有时为 ""。
	 */
	public static String getFileNameEnd(String dir, String end) {
		if (dir == null || end == null) {
			return "";
		}
		// listFiles is null for a missing path or a plain file. When several files match, the one
		// returned depends on listFiles order, which File leaves unspecified.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return "";
		}
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(end)) {
				return f.getAbsolutePath();
			}
		}
		return "";
	}

	/** 上一级目录的路径 */
	public static String getFileUpDir(String path) {
		if (path == null) {
			return "";
		}
		// For example, "a/b/c.jpg" gives "a/b"; a bare name or a root has no parent and gives "".
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	/** 删除文件或整个目录 */
	public static boolean delFolder(String path) {
		if (path == null) {
			return false;
		}
		return FileUtil.delFolder(path);
	}

	/** 删除目录中的全部内容（保留目录本身）；给的是文件时删除该文件 */
	public static boolean delAllFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// A missing path is not a file, so it also goes to FileUtil.delAllFile.
		if (file.isFile()) {
			return file.delete();
		}
		return FileUtil.delAllFile(file);
	}

	/** 删除单个文件 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		return deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		// Directories fail isFile, so false is returned and nothing is deleted.
		return file != null && file.isFile() && file.delete();
	}

	/** 文件或目录的总字节数 */
	public static long getFileOrFilesSize(String path) {
		if (path == null) {
			return 0;
		}
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		// A missing path is neither a file nor listable, so it adds 0 to the total.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File c : children) {
				size += sizeOf(c);
			}
		}
		return size;
	}

	/** 文件或目录的大小，已格式化为 B/KB/MB/GB 文本 */
	public static String getAutoFileOrFilesSize(String path) {
		return FormetFileSize(getFileOrFilesSize(path));
	}

	/** 字节数转为 B/KB/MB/GB 文本 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Each unit starts at 1.00 of that unit. For example, 1536 gives 1536 / 1024.0 = 1.5,
		// written "1.50KB" because "#.00" always prints two decimals.
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 设备 ID 以"前缀 + 加密 ID"为名存放在目录中；返回其中加密 ID 部分，没有时为 ""。
	 * 前缀不可得（为空）时不做查找。
	 */
	public static String getDevInfoFileName(Context context, String dir) {
		String header = AppKeyManager.getDevIDHeaderKey(context);
		String[] names = getAllFileName(dir);
		// Without the empty-prefix check, an empty prefix would match every name.
		if (ToolUtil.isEmpty(header) || names == null) {
			return "";
		}
		for (String name : names) {
			// For example, with prefix "dev_" the name "dev_abc" gives "abc"; a name equal to the
			// prefix alone is skipped.
			if (name.startsWith(header) && name.length() > header.length()) {
				return name.substring(header.length());
			}
		}
		return "";
	}

	/** 删除目录中保存设备 ID 的条目 */
	public static void deleteDevInfoFileName(Context context, String dir) {
		String header = AppKeyManager.getDevIDHeaderKey(context);
		String[] paths = getAbAllFileName(dir);
		if (ToolUtil.isEmpty(header) || paths == null) {
			return;
		}
		for (String path : paths) {
			// Unlike the lookup, a name equal to the prefix alone also matches here, and matching
			// directories are removed too.
			if (new File(path).getName().startsWith(header)) {
				delFolder(path);
			}
		}
	}

	/** 外部存储（FLASH）的总容量与可用容量 */
	public static String getFalshInfo(Context context) {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return "total:" + FormetFileSize(stat.getTotalBytes()) + ",available:"
					+ FormetFileSize(stat.getAvailableBytes());
		} catch (Exception e) {
			Utils.LOGE(TAG, "getFalshInfo: " + e);
			return "";
		}
	}
}

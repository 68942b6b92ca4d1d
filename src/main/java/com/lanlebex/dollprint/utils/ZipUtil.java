/*
 * Builds flat zip archives from files and extracts zips into a folder, streaming all data through
 * one 4 KB copy loop. getFileList narrows paths to existing regular files before zipFiles packs
 * them. Extraction canonicalizes each entry's target and skips any that would land outside the
 * destination folder.
 */
package com.lanlebex.dollprint.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip 打包与解压。失败时只记日志并返回 false。
 */
public class ZipUtil {
	private static final String TAG = "ZipUtil";

	/** 给出的路径中存在的文件 */
	public static List<File> getFileList(String... paths) {
		List<File> files = new ArrayList<File>();
		for (String path : paths) {
			File f = new File(path);
			// Directories and missing paths are both dropped with a log entry, so the returned
			// list can be shorter than the input, or empty.
			if (f.isFile()) {
				files.add(f);
			} else {
				Utils.LOGE(TAG, "文件不存在，不打包：" + path);
			}
		}
		return files;
	}

	/** 把文件按文件名平铺打进 zipFile；失败时删掉不完整的 zipFile */
	public static boolean zipFiles(List<File> files, File zipFile) {
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
			for (File f : files) {
				// Entries use only the file name. Two files with the same name in different
				// folders give a duplicate entry, which putNextEntry rejects with a ZipException,
				// and the whole archive then fails.
				zos.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					copy(in, zos);
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
			// Closing writes the zip's central directory; only after that succeeds is the archive
			// reported complete.
			zos.close();
			return true;
		} catch (IOException e) {
			Utils.LOGE(TAG, "打包失败：" + zipFile + " " + e);
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException ignored) {
				}
			}
			// On any failure the partial archive file is deleted, so no broken zip is left behind.
			zipFile.delete();
			return false;
		}
	}

	public static boolean upZipFile(String zipPath, String folderPath) {
		// A null path is reported as a failure without touching the filesystem.
		if (zipPath == null) {
			Utils.LOGE(TAG, "没有zip文件");
			return false;
		}
		return upZipFile(new File(zipPath), folderPath);
	}

	/** 把 zip 解压到 folderPath 下，保留其中的目录结构；跳出 folderPath 的条目不解 */
	public static boolean upZipFile(File zip, String folderPath) {
		ZipFile zipFile = null;
		try {
			File dir = new File(folderPath);
			// The result of mkdirs is not checked; if the folder cannot be created, writing the
			// first file throws and the method returns false.
			dir.mkdirs();
			// The trailing separator makes the prefix test exact. With root "/data/out/", an entry
			// "../outx/a" resolves to "/data/outx/a" and is skipped, which a bare "/data/out"
			// prefix would let through.
			String root = dir.getCanonicalPath() + File.separator;
			zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					Utils.LOGE(TAG, "跳过目录外的条目：" + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here because a file entry can come before its
				// directory entry, or without one.
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					copy(in, os);
				} finally {
					// Both streams are closed even when copying fails; an exception still ends
					// extraction with false, and files already written stay on disk.
					os.close();
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			Utils.LOGE(TAG, "解压失败：" + zip + " " + e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Copies until end of stream and closes neither stream, because the callers own them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}

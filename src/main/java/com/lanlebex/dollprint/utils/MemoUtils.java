/*
 * A process-wide singleton map from int keys to arbitrary objects. Every access is synchronized,
 * so values can be stored and read from different threads, and a later store under the same key
 * replaces the earlier one.
 */
package com.lanlebex.dollprint.utils;

import android.util.SparseArray;

/**
 * 备忘录：按 int 键记住一个对象（输入框上次合法的内容、预览上次显示的图片等），进程内有效。
 */
public class MemoUtils {
	private static MemoUtils sInstance;
	private final SparseArray<Object> mMemos = new SparseArray<Object>();

	/**
	 * The instance is created lazily on the first call; the class-level lock keeps two threads
	 * from building separate instances.
	 */
	public static synchronized MemoUtils GetInstance() {
		if (sInstance == null) {
			sInstance = new MemoUtils();
		}
		return sInstance;
	}

	/** 记下 key 对应的内容，覆盖旧值 */
	public synchronized void uploadMeno(Object memo, int key) {
		mMemos.put(key, memo);
	}

	/** 取出 key 对应的内容，没有时为 null */
	public synchronized Object getMeno(int key) {
		return mMemos.get(key);
	}
}

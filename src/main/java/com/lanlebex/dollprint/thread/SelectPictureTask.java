/*
 * Prepares a picked image: resolves its file path, reads its orientation from the MediaStore, and
 * writes a temporary copy through ImageHelper using that orientation and a computed sample size,
 * then reports the copy's path through the handler. One constructor takes the picker Intent, whose
 * URI run() turns into a path; the other takes the path directly.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.io.File;

public class SelectPictureTask extends Task {
	private static final String TAG = "SelectPictureTask";
	private Activity act;
	private TaskService.TaskHandler handler;
	private Intent data;
	private String url;
	private int result = 0;

	public SelectPictureTask(Activity act, TaskService.TaskHandler hanlder, Intent data) {
		super(act, hanlder);
		this.act = act;
		this.data = data;
		this.handler = hanlder;
	}

	public SelectPictureTask(Activity act, TaskService.TaskHandler hanlder, String url) {
		super(act, hanlder);
		this.act = act;
		this.url = url;
		this.handler = hanlder;
	}

	@Override
	public void run() {
		if (data != null) {
			Uri uri = data.getData();
			url = ToolUtil.getPath(act, uri);
		}
		// Matches MediaStore rows whose stored file path equals url; column 2 is orientation. If
		// several rows match, the last one wins, and no match leaves result at 0.
		String WHERE_CLAUSE = "(_data = ?)";
		ContentResolver resolver = act.getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.ImageColumns._ID,
						MediaStore.Images.ImageColumns.DATA,
						"orientation" }, WHERE_CLAUSE, new String[] { url }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result = cursor.getInt(2);
				Utils.LOGE(TAG, "orientation:" + result);
			}
		}
		File file = new File(url);
		// A missing file gives TASK_FAILED 74561; otherwise the sample size is computed against
		// Common.IMG_WIDTH and IMG_HEIGHT, and the temporary path is sent with TASK_OK 74560.
		if (file.exists()) {
			int sample = Utils.calculateInSampleSize(url, Common.IMG_WIDTH,
					Common.IMG_HEIGHT);
			Utils.LOGD(this.getClass(), "压缩系数：" + sample);
			String tmpUri = ImageHelper.saveTmpImage(url, act, result, sample);
			handler.sendObjectMessage(Task.TASK_OK,
					tmpUri, 74560);
		} else {
			handler.sendObjectMessage(Task.TASK_FAILED,
					null, 74561);
		}
	}
}

/*
 * Downloads a zip archive from mUrl into a directory built from the DIY base path, the id and the
 * position, unpacks it there, and deletes the archive. Before the download it copies face2.jpg and
 * face3.jpg from the standard mouth folder into the same directory. Success posts CUSTOM with the
 * id and code 196624. An IOException posts TASK_FAILED with the id and 65540, unless the task is
 * exiting. exitTask closes the streams so that a download in progress can be stopped.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHeadTask extends Task {
	private static final String TAG = DownloadHeadTask.class.getName();
	private String mUrl;
	private String mId;
	private int mPosition = 0;
	private TaskService.TaskHandler mHandler;
	private boolean isExit = false;
	private boolean isRun = false;
	private InputStream istream;
	private OutputStream output;

	public DownloadHeadTask(Context context, TaskService.TaskHandler handler, String url, String id, int positon) {
		super(context, handler);
		Utils.LOGD(TAG, "DownloadHeadTask");
		mHandler = handler;
		mUrl = url;
		mId = id;
		mPosition = positon;
	}

	@Override
	public TaskService.TaskHandler getHandler() {
		return this.mHandler;
	}

	@Override
	public void setHandler(TaskService.TaskHandler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		isRun = true;
		// The id is appended without a separator, so the base path is expected to end with one.
		// For example, "/a/diy/" with id "7" and position 2 gives "/a/diy/7/2".
		String finalDirPath = Sdcard3DprintUtil.SDcardDiyDir() + mId + "/" + mPosition;
		// The file name is the text after the last "/" of the URL. For example, ".../h/head.zip"
		// gives "head.zip"; a query string would stay in the name.
		String filename = mUrl.substring(mUrl.lastIndexOf("/") + 1);
		Utils.LOGD(TAG, "sdcardPath:" + finalDirPath);
		Utils.LOGD(TAG, "filename:" + filename);
		try {
			// 建立连接
			URL surl = new URL(mUrl);
			Utils.LOGD(TAG, "url openConnection");
			HttpURLConnection connection = (HttpURLConnection) surl.openConnection();
			connection.setConnectTimeout(Common.SOCK_CONN_TIMEOUT);
			connection.setReadTimeout(Common.SOCK_READ_TIMEOUT);
			// 使用URL连接对象的getInputStream()函数获得该文件的输入数据流
			Utils.LOGD(TAG, "openConnection getInputStream");
			istream = connection.getInputStream();
			File file = new File(finalDirPath);
			// The directory must exist before the two copies and the archive write.
			if (!file.exists()) {
				file.mkdirs();
				Utils.LOGD(TAG, "创建了新目录：" + finalDirPath);
			}
			FileUtil.copyFile(Sdcard3DprintUtil.getStandardPath() + File.separator + "mouth"
					+ File.separator + "face2.jpg", finalDirPath + File.separator+"face2.jpg");
			FileUtil.copyFile(Sdcard3DprintUtil.getStandardPath() + File.separator + "mouth"
					+ File.separator + "face3.jpg", finalDirPath + File.separator+"face3.jpg");

			output = new FileOutputStream(finalDirPath + "/" + filename); // 下载文件
			final int BUFFER_SIZE = 1024 * 4;
			byte[] buffer = new byte[BUFFER_SIZE];
			Utils.LOGD(TAG, "read while");
			while (true) {
				// Each read returns up to 4096 bytes, and exactly that count is written. A return
				// of -1 marks the end of the stream.
				int count = istream.read(buffer);
				if (count == -1) {
					break;
				}
				output.write(buffer, 0, count);
			}
			// 刷新缓存 关闭流
			output.flush();
			// The streams are closed before unzipping so that the whole archive is on disk.
			output.close();
			istream.close();

			File zipFile = new File(finalDirPath + "/" + filename);

			Utils.LOGD(TAG, "upZipFile");
			ZipUtil.upZipFile(zipFile, finalDirPath);

			mHandler.sendObjectMessage(Task.CUSTOM, mId,
					196624);
		} catch (IOException e) {
			// If the task is exiting, it returns without reporting. The finally block still
			// deletes the archive, but isRun is left true.
			if (getExitStatus()) {
				return;
			} else {
				isRun = false;
				if (!isExit) {
					mHandler.sendObjectMessage(Task.TASK_FAILED, mId,
							65540);
				}
			}
			e.printStackTrace();
		} finally {
			// 删除文件
			Utils.LOGD(TAG, "deleteFile");
			// Runs on success and on IOException, so after a successful unzip only the extracted
			// files and the two copied images remain.
			ToolUtil.deleteFile(finalDirPath + "/" + filename);
		}
		isRun = false;
	}

	/**
	 * Closing istream while run is reading can end the read with an IOException, and with isExit
	 * set no failure is posted. If istream.close throws, output is not closed.
	 */
	public void exitTask() {
		Utils.LOGD(TAG, "exitTask");
		isExit = true;
		try {
			istream.close();
			output.close();
		} catch (Exception e) {

		}
	}

	public boolean isRun() {
		return isRun;
	}

}

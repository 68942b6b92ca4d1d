/*
 * Downloads a new app package to a given path and reports its progress by broadcast. The
 * constructor starts the download with a separate FinalHttp instance, so creating the object is
 * enough to begin. Nothing happens when NetUtils reports no connection. Progress, success and
 * failure each send their own Intent action, and CommonVariable.Downloading is true while data
 * arrives and false once the download ends. On success the APK is installed at once if the app is
 * in the foreground; otherwise a notification offers the install.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.NewVersionAppEntity;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 下载最新的版本
 */
public class NewVersionDownloadTask extends FinalHttp {
	private Context mContext;
	private TaskService.TaskHandler mTaskHandler;
	NewVersionAppEntity newApp = null;
	String newAppDir = "";
	/**
	 * Handle for the running download, returned by FinalHttp.download.
	 */
	private HttpHandler<File> HttpHandler;
	long startTime = System.currentTimeMillis();
	private static final String TAG = "NewVersionDownloadTask";

	public NewVersionDownloadTask(Activity act, TaskService.TaskHandler handler, NewVersionAppEntity newApp,
			String newAppDir) {
		mContext = act;
		this.mTaskHandler = handler;
		this.newApp = newApp;
		this.newAppDir = newAppDir;
		startDownload();
	}

	private void startDownload() {
		if (NetUtils.isConnected(mContext)) {
			FinalHttp fh = new FinalHttp();
			Utils.LOGD("下载线程类", "下载地址是 ：" + newApp.getAppDownloadUrl() + "\n保存的路径是 ：" + newAppDir);
			// The false argument is afinal's resume flag, so the file is always fetched from the
			// start into newAppDir.
			HttpHandler = fh.download(newApp.getAppDownloadUrl(), newAppDir, false, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					CommonVariable.Downloading = false;
					Intent broadcast = new Intent();
					broadcast.setAction("TMAX_APP_DOWNSuccess_ROGRESS");
					mContext.sendBroadcast(broadcast);
					// Common.isInBackground chooses between a notification with id 273, which
					// carries newAppDir for a later install, and an immediate install.
					if (Common.isInBackground(mContext)) {
						Common.showAppDownNotification(mContext, 273,
								"您的3D逗偶已经下载完成", "3D逗偶下载完成", "您的逗偶已经下载完成，点击安装新版本。", newAppDir);
					} else {
						AppUtils.installApk(new File(newAppDir), mContext);
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					CommonVariable.Downloading = false;
					Intent broadcast = new Intent();
					broadcast.setAction("TMAX_APP_DOWNFail_ROGRESS");
					mContext.sendBroadcast(broadcast);
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onLoading(long count, long current) {
					// Set on every progress callback, so the flag becomes true only once bytes
					// arrive, not when the download is started.
					CommonVariable.Downloading = true;
					Intent broadcast = new Intent();
					broadcast.setAction("TMAX_APP_DOWNLOAD_ROGRESS");
					broadcast.putExtra("current", FileSizeUtil.FormetFileSize(current));
					broadcast.putExtra("count", FileSizeUtil.FormetFileSize(count));
					// The percentage is computed in float: 512000 of 2048000 gives 25. If count is
					// 0, the division gives Infinity or NaN, which the int cast turns into
					// Integer.MAX_VALUE or 0.
					broadcast.putExtra("progress", (int) (current * 100.0F / count));
					mContext.sendBroadcast(broadcast);
				}
			});
		}
	}

}

/*
 * Fetches a decoration archive from the DbTabDeco's download URL into its sdcard folder, unpacks
 * it there and records the decoration in the FinalDb. The constructor reads both paths from the
 * entity and starts the request at once, so callers receive progress through the handler without
 * any further call. stop() cancels the request held in HttpHandler. Stale database rows are
 * removed before downloading, and for full downloads the old folder is removed too.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Bundle;

import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.ZipUtil;
import com.quaranor.db.entity.DbTabDeco;

import java.io.File;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Downloads and unpacks one decoration archive; work starts from the constructor, and all progress
 * goes to the handler as CUSTOM with arg 3, 4 or 5, tagged by selectID.
 */
public class StandardModelDownLoad extends FinalHttp {
    private String TAG = StandardModelDownLoad.class.getSimpleName();
    private Context context;
    private String down_url;
    String filename;
    private String saveFile;
    private DbTabDeco tabDeco;
    FinalDb finalDb;
    private TaskService.TaskHandler mTaskHandler;
    private HttpHandler<File> HttpHandler;
    private int selectID;

    public StandardModelDownLoad(Context context, TaskService.TaskHandler hanlder, int selectID, DbTabDeco tabDeco) {
        this.mTaskHandler = hanlder;
        this.context = context;
        this.selectID = selectID;
        this.down_url = tabDeco.getDeco_down_url();
        this.saveFile = tabDeco.getDeco_sdcard_url();
        this.tabDeco = tabDeco;
        finalDb = Common.getFinalDb(context);
        startDownload();
    }

    /**
     * Does nothing when offline. isNeed2Down removes both the DB row and the local folder, while
     * isNeed2UpdateInfo removes only the DB row and keeps the files. The fresh row is saved only
     * in onSuccess, so a failed download leaves no row.
     */
    private void startDownload() {

        if (NetUtils.isConnected(context)) {
            if (tabDeco.isNeed2Down()) {
                finalDb.delete(AppDBOperate.finaDbByDeco_Server_ID(context, tabDeco.getDeco_server_id()));
                FileSizeUtil.delFolder(tabDeco.getDeco_sdcard_url());
            } else if (tabDeco.isNeed2UpdateInfo()) {
                finalDb.delete(AppDBOperate.finaDbByDeco_Server_ID(context, tabDeco.getDeco_server_id()));
            }
            FinalHttp fh = new FinalHttp();
            // The file name is everything after the last slash: for .../deco/a1.zip it is a1.zip,
            // saved as saveFile/a1.zip.
            filename = down_url.substring(down_url.lastIndexOf("/") + 1);
            Utils.LOGD("下载线程类", "下载地址是 ：" + down_url + "\n保存的路径是 ：" + saveFile + "/" + filename);
            // The download starts only when isFolderExists returns true for saveFile; otherwise no
            // request runs and no message is sent.
            if (FileSizeUtil.isFolderExists(saveFile)) {
                HttpHandler = fh.download(down_url, saveFile + "/" + filename, false, new AjaxCallBack<File>() {

                    @Override
                    public void onSuccess(File t) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectID", selectID);
                        bundle.putInt("deco_type", tabDeco.getDeco_type());
                        // Unpack the downloaded archive in place, then drop it
                        String zipFile = FileSizeUtil.getFileNameEnd(saveFile, ".zip");
                        Utils.LOGD(TAG, "#need zip file hair or glasses." + saveFile);
                        ZipUtil.upZipFile(zipFile, saveFile);
                        FileSizeUtil.delFolder(zipFile);
                        // The row is saved only after the archive is unpacked and deleted, so a
                        // stored row follows a completed unpack.
                        finalDb.save(tabDeco);
                        mTaskHandler.sendObjectMessage(Task.CUSTOM,
                                bundle, 5);
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectID", selectID);
                        bundle.putInt("deco_type", tabDeco.getDeco_type());
                        mTaskHandler.sendObjectMessage(Task.CUSTOM,
                                bundle, 4);
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectID", selectID);
                        bundle.putInt("deco_type", tabDeco.getDeco_type());
                        bundle.putString("current", FileSizeUtil
                                .FormetFileSize(current));
                        bundle.putString("count", FileSizeUtil
                                .FormetFileSize(count));
                        // Gives the percent of bytes received: current 500,000 of count 2,000,000
                        // gives 25. Because the division is in float, a count of 0 yields NaN
                        // (cast to 0) or Infinity (cast to Integer.MAX_VALUE) instead of throwing.
                        bundle.putInt("progress", (int) (current * 100f / count));
                        mTaskHandler.sendObjectMessage(
                                Task.CUSTOM, bundle,
                                3);
                    }
                });
            }
        }

    }

    /**
     * HttpHandler is assigned only when a download actually started, so calling this while
     * offline, or after the folder check failed, reaches a null field.
     */
    public void stop() {
        HttpHandler.stop();
    }

}

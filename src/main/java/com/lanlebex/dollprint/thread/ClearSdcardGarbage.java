/*
 * Background task that deletes leftover entries from the app's sdcard tree. run visits a fixed
 * series of directories. For most of them it lists the absolute child paths and asks
 * Sdcard3DprintUtil for the names it expects there, and checkFile deletes every child that matches
 * none of those names. The DIY and model folders instead use a rule on the folder name: a name
 * that Common.String2Int turns into -1 is deleted, and deeper levels are then checked against
 * keep-lists. The fields appAbPathFile and checkFile are reused as scratch state from one pass to
 * the next. When every pass is done, the handler receives one CUSTOM message.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;

/**
 * sdcard垃圾清理后台工具类主要负责清理sdcard文件夹下的残余文件
 * 
 */
public class ClearSdcardGarbage extends Task {
    private String TAG = "ClearSdcardGarbage";
    private Context context;
    
	/**
	 * This handler is used once, at the end of run, to report that cleanup is complete.
	 */
	private TaskService.TaskHandler mTaskHandler;
    /**
     * Holds the absolute paths of the directory being scanned in the current pass; each pass
     * overwrites it before calling checkFile.
     */
    String appAbPathFile[];

    /**
     * The keep-list for the current pass. It is reassigned for each directory, so entries from one
     * directory never protect files in another.
     */
    ArrayList<String> checkFile;

    public ClearSdcardGarbage(Activity mContext, TaskService.TaskHandler mHandler) {
        super(mContext, mHandler);
		Utils.LOGD(TAG, "# ClearSdcardGarbage");
		this.context = mContext;
		mTaskHandler = mHandler;
    }
    
    @Override
    public void run() {
        // Paired with the log at the end of run, this brackets the whole cleanup with timestamps.
        Utils.LOGE(TAG, "当前时间" + DataUtils.getStringDateHours("" + System.currentTimeMillis()));
        // 应用主目录
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getAppHomePath());
        // 获取该文件夹数据库中存在的子文件路径
        checkFile = Sdcard3DprintUtil.getCheckPathFile(context);
        // The app home keep-list is the only one built from the context; the later lists take no
        // arguments.
        checkFile(appAbPathFile,checkFile);

        // 相机目录
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getCameraPath());
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckCameraPathFile();
        // The camera root and its image, xml and zip subfolders are checked in separate passes.
        // Each level gets its own keep-list, so a name allowed in one subfolder gives no
        // protection in another.
        checkFile(appAbPathFile,checkFile);

        //sImage
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getCameraPath() + Sdcard3DprintUtil.sImage);
        // 获取该文件夹数据库中存在的子文件路径
        checkFile = Sdcard3DprintUtil.getCheckCameraImgPathFile();
        checkFile(appAbPathFile,checkFile);

        //sXml
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getCameraPath() + Sdcard3DprintUtil.sXml);
        // 获取该文件夹数据库中存在的子文件路径
        checkFile = Sdcard3DprintUtil.getCheckCameraXmlPathFile();
        checkFile(appAbPathFile,checkFile);

        //sZip
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getCameraPath() + Sdcard3DprintUtil.sZip);
        // 获取该文件夹数据库中存在的子文件路径
        checkFile = Sdcard3DprintUtil.getCheckCameraZipPathFile();
        checkFile(appAbPathFile,checkFile);

        // DIY目录：文件夹名不是数字的都删除
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardDiyDir());
        // The DIY root is checked by name only. If the last path segment converts to -1, the whole
        // folder is deleted; other folders are left for the deeper check further down.
        if(appAbPathFile!=null&&appAbPathFile.length>0){
            for(int i=0;i<appAbPathFile.length;i++){
                int localDiyID = Common.String2Int(StringHelper.getSubStringRight(appAbPathFile[i],"/",false));
                if(-1==localDiyID){
                    //删除该文件夹名字
                    FileSizeUtil.delFolder(appAbPathFile[i]);
                    Utils.LOGE(TAG,"检测到了有一个非法文件入侵,必须干死！！！");
                }
            }
        }

        //下载模型文件
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getDownloadPath());
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckDownloadPathFile();
        // The download root is checked against its own list; the model subfolders beneath it are
        // handled later with the per-folder rule.
        checkFile(appAbPathFile,checkFile);

        //场景文件
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardSenceDir());
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckScenePathFile();
        checkFile(appAbPathFile,checkFile);

        //**************************************************************************
        //检测注册模型存储目录
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath());
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckStandardPathFile();
        checkFile(appAbPathFile,checkFile);

        //检测截图存储目录
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardScreenshotDir());
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckScreenshotPathFile();
        checkFile(appAbPathFile,checkFile);

        // 收集各模型目录下的子文件夹
        ArrayList<String> downDatePath = new ArrayList<String>();
        // 身体模型下载目录
        String modelSdcardPath[];
        // Children of the three download model folders and the three registered model subfolders
        // are gathered into one list, so the same numeric-name rule and keep-list apply to all
        // six.
        modelSdcardPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardDownloadBodyDir());
        // 发型模型下载目录
        String hairSdcardPath[];
        hairSdcardPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardDownloadHairDir());
        String glassSdcardPath[];
        //眼镜模型下载目录
        glassSdcardPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardDownloadGlassesDir());

        //注册的发型存储位置
        String hairStandPath[];
        hairStandPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + Sdcard3DprintUtil.Hair);
        //注册的眼镜存储位置
        String glassStandPath[];
        glassStandPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + Sdcard3DprintUtil.Glasses);
        //注册的身体模型存储位置
        String modelStandPath[];
        modelStandPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + Sdcard3DprintUtil.Body);

        // A null or empty listing adds nothing, so a missing directory simply contributes no
        // entries.
        if(modelSdcardPath!=null&&modelSdcardPath.length>0){
            for(int i=0;i<modelSdcardPath.length;i++){
                downDatePath.add(modelSdcardPath[i]);
            }
        }
        if(hairSdcardPath!=null&&hairSdcardPath.length>0){
            for(int i=0;i<hairSdcardPath.length;i++){
                downDatePath.add(hairSdcardPath[i]);
            }
        }
        if(glassSdcardPath!=null&&glassSdcardPath.length>0){
            for(int i=0;i<glassSdcardPath.length;i++){
                downDatePath.add(glassSdcardPath[i]);
            }
        }
        if(hairStandPath!=null&&hairStandPath.length>0){
            for(int i=0;i<hairStandPath.length;i++){
                downDatePath.add(hairStandPath[i]);
            }
        }
        if(glassStandPath!=null&&glassStandPath.length>0){
            for(int i=0;i<glassStandPath.length;i++){
                downDatePath.add(glassStandPath[i]);
            }
        }
        if(modelStandPath!=null&&modelStandPath.length>0){
            for(int i=0;i<modelStandPath.length;i++){
                downDatePath.add(modelStandPath[i]);
            }
        }

        // downDatePath is never null here. Each folder whose name converts to -1 is deleted whole.
        // The contents of every other folder are matched against the same model keep-list, which
        // is fetched again on each iteration.
        if(downDatePath!=null&&downDatePath.size()>0){
            for(int i=0;i<downDatePath.size();i++){
                //先将文件名取出来
                int model_server_id = Common.String2Int(StringHelper.getSubStringRight(downDatePath.get(i),"/",false));
                if(-1==model_server_id){
                    //删除该文件夹名字
                    FileSizeUtil.delFolder(downDatePath.get(i));
                    Utils.LOGE(TAG,"检测到了有一个非法文件入侵,必须干死！！！");
                }else{
                    appAbPathFile = FileSizeUtil.getAbAllFileName(downDatePath.get(i));
                    //检查数据数据库是否存在垃圾文件
                    checkFile.clear();
                    checkFile = Sdcard3DprintUtil.getCheckModelPathFile();
                    checkFile(appAbPathFile,checkFile);
                }
            }
        }
        //检测注册的嘴巴存储目录
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + Sdcard3DprintUtil.sMouth);
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckMouthPathFile();
        checkFile(appAbPathFile,checkFile);
        String diySdcardPath[];
        // The DIY root is listed again after the earlier name check, so folders deleted there are
        // no longer present. The walk goes two levels down: server-ID folders, then creator
        // folders inside them.
        diySdcardPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardDiyDir());
        if(diySdcardPath!=null&&diySdcardPath.length>0){
            Utils.LOGE(TAG,"diySdcardPath.length============="+diySdcardPath.length);
            // 轮循每个服务器ID模型文件夹
            for(int i=0; i<diySdcardPath.length; i++){
                // 找到每个服务器下的创建者ID的文件夹
                String diyCreatServerIDPath[];
                diyCreatServerIDPath = FileSizeUtil.getAbAllFileName(diySdcardPath[i]);
                if(diyCreatServerIDPath!=null){
                    // 轮循每个创建ID模型文件夹
                    for(int j=0; j<diyCreatServerIDPath.length; j++){
                        // The test looks at the whole absolute path, not just the last segment, so
                        // a dot anywhere in the path causes the entry to be deleted whole instead
                        // of having its contents checked.
                        if(diyCreatServerIDPath[j].contains(".")){
                            Utils.LOGE(TAG,"检测到了有一个非法文件入侵,必须干死！！！");
                            FileSizeUtil.delFolder(diyCreatServerIDPath[j]);
                        }else{
                            appAbPathFile = FileSizeUtil.getAbAllFileName(diyCreatServerIDPath[j]);
                            checkFile.clear();
                            // Every creator folder is checked against the same keep-list,
                            // regardless of which server-ID folder it sits in.
                            checkFile = Sdcard3DprintUtil.getCheckDiyCreatIDPathFile();
                            checkFile(appAbPathFile,checkFile);
                        }
                    }
                }
            }

        }
        //**************************************************************************
        //检测注册的头部存储目录
        appAbPathFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + Sdcard3DprintUtil.Head);
        // 获取该文件夹数据库中存在的子文件路径
        checkFile.clear();
        checkFile = Sdcard3DprintUtil.getCheckHeadPathFile();
        checkFile(appAbPathFile,checkFile);
        // 清理完成，通知主线程
        mTaskHandler.sendObjectMessage(Task.CUSTOM, "", 10016);
        Utils.LOGE(TAG, "当前时间" + DataUtils.getStringDateHours("" + System.currentTimeMillis()));
    }
    
    /**
     * With a null listing this does nothing. With an empty keep-list, every entry in the listing
     * is deleted.
     */
    public void checkFile(String[] apptPathFile, ArrayList<String> checkFile) {
        if (apptPathFile != null) {
            for (int i = 0; i < apptPathFile.length; i++) {
                // 首先默认数据库需要清理的文件
                boolean delTag = true;
                for (String str : checkFile) {
                    // 如果找到就说明此文件不需要删除
                    if (apptPathFile[i].endsWith(str)) {
                        delTag = false;
                        break;
                    }
                }
                if (delTag) {
                    // 删除该文件夹名字
                    FileSizeUtil.delFolder(apptPathFile[i]);
                    Utils.LOGE(TAG, "检测到了有一个非法文件入侵,必须干死！！！");
                } else {
                    Utils.LOGE(TAG, "此文件有效————————" + apptPathFile[i]);
                }
            }
        }
    }
}

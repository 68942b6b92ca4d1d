/*
 * Reads creation, favourite and standard-model lists through AppDBOperate and trims them into
 * windows taken from the end of the query result. It also deletes records through FinalDb together
 * with their folders on storage. The recent lists walk backward and drop goods entries, so they
 * can hold fewer than the requested count. The favourite lists are first bubble-sorted by user
 * update time so the latest updated come first. getRecentUse(context, num), which
 * getFavorite(context, num) also calls, writes the createFirstModel preference.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.os.Message;

import com.galdarix.dollprint.R;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @Description: Android交互Cocos2d-x静态底层的公共数据操作
 */
public class AndroidCocosConnectUtil {
    private static final String TAG = "AndroidUnityConnectUtil";
    /**
     * Window size used by the overloads that take no count.
     */
    private static final int defaultNum = 5;

    /**
     * 限制返回的数量
     *
     * @param context
     * @return
     */

    public static ArrayList<DbTabCreation> getRecentUse(Context context) {
        List<DbTabCreation> creationAllList = AppDBOperate.getDBEffectiveDate(context);
        ArrayList<DbTabCreation> creatRecentList = new ArrayList<DbTabCreation>();
        int creatNum = creationAllList.size();
        int creatLast = 0;
        // Only the last defaultNum positions are scanned, and the list's tail becomes the head of
        // the result. For example, 8 entries give creatLast 3, so indices 7 down to 3 are read,
        // while 3 entries give creatLast 0 and all are read. Goods entries in the window are
        // skipped, not replaced.
        if (defaultNum < creatNum) {
            creatLast = creatNum - defaultNum;
        }

        for (int i = creatNum - 1; i >= creatLast; i--) {
            if (!creationAllList.get(i).isGoods()) {
                creatRecentList.add(creationAllList.get(i));
            }
        }
        return creatRecentList;
    }

    public static List<DbTabCreation> getRecentAllUse(Context context) {
        List<DbTabCreation> mCreationAllList = AppDBOperate.getDBEffectiveDate(context);
        List<DbTabCreation> mCreatRecentList = new ArrayList<DbTabCreation>();
        int mCreatNum = mCreationAllList.size();
        // Returns the whole list in reverse order with goods entries excluded, and no count limit.
        for (int i = mCreatNum - 1; i >= 0; i--) {
            if (!mCreationAllList.get(i).isGoods()) {
                mCreatRecentList.add(mCreationAllList.get(i));
            }
        }
        return mCreatRecentList;
    }

    public static List<DbTabCreation> getRecentUse(Context context, int num) {
        List<DbTabCreation> mCreationAllList = AppDBOperate.getDBEffectiveDate(context);
        List<DbTabCreation> mCreatRecentList = new ArrayList<DbTabCreation>();
        int mCreatNum = mCreationAllList.size();
        int mCreatLast = 0;
        // A count of zero or less leaves mCreatLast at or above mCreatNum, so the loop does not
        // run and an empty list comes back.
        if (num < mCreatNum) {
            mCreatLast = mCreatNum - num;
        }

        for (int i = mCreatNum - 1; i >= mCreatLast; i--) {
            if (!mCreationAllList.get(i).isGoods()) {
                mCreatRecentList.add(mCreationAllList.get(i));
            }
        }
        // createFirstModel is set false when the first returned creation has HeadID "-1" and true
        // otherwise. An empty result leaves the stored value as it was.
        if (mCreatRecentList != null && mCreatRecentList.size() > 0) {
            if (!"-1".equals(mCreatRecentList.get(0).getHeadID())) {
                Common.setSPBoolean(context, "createFirstModel", true);
            } else {
                Common.setSPBoolean(context, "createFirstModel", false);
            }
        }

        return mCreatRecentList;
    }

    public static List<DbTabCreation> getFavorite(Context context, int num) {
        List<DbTabCreation> mCreationAllList = AppDBOperate.getDBFavorEffectiveDate(context);
        List<DbTabCreation> mCreatFavoriteList = new ArrayList<DbTabCreation>();
        int mCreatNum = mCreationAllList.size();
        int mCreatLast = 0;
        if (num < mCreatNum) {
            mCreatLast = mCreatNum - num;
        }
        // This call writes the createFirstModel preference from the recent non-goods creations, as
        // getRecentUse(context, num) does.
        getRecentUse(context, num);

        for (int i = 0; i < mCreationAllList.size(); i++) {
            // The inner loop runs j from 0 to size-i-2 and compares j with j+1, giving a bubble-style
            // pass that moves later update times toward the end. It swaps entries in place in the
            // list returned by the database query.
            for (int j = 0; j < mCreationAllList.size() - 1 - i; j++) {
                // The strict > keeps entries with equal update times in their query order, and it
                // leaves the largest time at the end, which the backward loop below reads first.
                if (mCreationAllList.get(j).getUser_update_time() > mCreationAllList.get(
                        j + 1).getUser_update_time()) {
                    Utils.LOGE(TAG, "需要调整数据位置");
                    DbTabCreation dbTabCreation = mCreationAllList.get(j);
                    mCreationAllList.set(j, mCreationAllList.get(j + 1));
                    mCreationAllList.set(j + 1, dbTabCreation);
                }
            }
        }

        // The window is the last num positions of the sorted list, and non-favourites in it reduce
        // the count. For example, num 3 over 10 entries reads indices 9, 8 and 7 and keeps those
        // whose isFavor is true.
        for (int i = mCreatNum - 1; i >= mCreatLast; i--) {
            if (mCreationAllList.get(i).isFavor()) {
                mCreatFavoriteList.add(mCreationAllList.get(i));
            }
        }

        return mCreatFavoriteList;
    }

    /**
     * Same as getFavorite(context, num) with defaultNum as the count, but without the preference
     * write.
     */
    public static ArrayList<DbTabCreation> getFavorite(Context context) {
        List<DbTabCreation> mCreationAllList = AppDBOperate.getDBFavorEffectiveDate(context);
        ArrayList<DbTabCreation> mCreatFavoriteList = new ArrayList<DbTabCreation>();
        int mCreatNum = mCreationAllList.size();
        int mCreatLast = 0;
        if (defaultNum < mCreatNum) {
            mCreatLast = mCreatNum - defaultNum;
        }

        for (int i = 0; i < mCreationAllList.size(); i++) {
            for (int j = 0; j < mCreationAllList.size() - 1 - i; j++) {
                if (mCreationAllList.get(j).getUser_update_time() > mCreationAllList.get(
                        j + 1).getUser_update_time()) {
                    Utils.LOGE(TAG, "需要调整数据位置");
                    DbTabCreation dbTabCreation = mCreationAllList.get(j);
                    mCreationAllList.set(j, mCreationAllList.get(j + 1));
                    mCreationAllList.set(j + 1, dbTabCreation);
                }
            }
        }

        for (int i = mCreatNum - 1; i >= mCreatLast; i--) {
            if (mCreationAllList.get(i).isFavor()) {
                mCreatFavoriteList.add(mCreationAllList.get(i));
            }
        }

        return mCreatFavoriteList;
    }

    /**
     * @Title:模型编辑保存
     * @Description: 保存模型编辑
     * @param context
     * @param dbTabCreation
     */
    public static void saveEdit(Context context, List<DbTabCreation> dbTabCreation, int position) {
        FinalDb db = Common.getFinalDb(context);
        try {
            // Persists the entry at position through FinalDb.save, and a bad position or database
            // error is only printed.
            db.save(dbTabCreation.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title:模型删除
     * @Description: 删除模型
     * @param: context
     * @param: tab_CreationsList
     */
    public static void deleteModel(Context context, List<DbTabCreation> tab_CreationsList,
                                   int position) {
        try {
            // Delegates with isShowToast true, and an out-of-range position is caught here and
            // printed.
            deleteModel(context, tab_CreationsList.get(position), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * HeadID selects the case. "-2" removes the row and the folder above the screenshot file. "-1"
     * deletes nothing and only posts the tip message. Any other id removes the row and the DIY
     * folders. A null HeadID throws inside the try and is only printed.
     */
    public static void deleteModel(final Context context, DbTabCreation tab_Creations,
                                   boolean isShowToast) {

        // The toast and the closing of the default dialog run in onTaskObject after
        // sendObjectMessage posts to this handler, not inline in deleteModel.
        TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

            @Override
            public void onTaskObject(Message msg) {
                ToastUtil.showToast(context, R.string.str_stand_delete_tip_value,
                        1000);
                DialogUtil.closeDefaultDialog();
            }
        };

        FinalDb db = Common.getFinalDb(context);
        try {
            if (tab_Creations.getHeadID().equals("-2")) {
                db.delete(tab_Creations);

                // 删除多了最近作品的文件夹
                FileSizeUtil.delFolder(FileSizeUtil.getFileUpDir(
                        tab_Creations.getScreen_shot_url()));
            } else if (tab_Creations.getHeadID()
                    .equals("-1")) {
                if (isShowToast) {
                    mHandler.sendObjectMessage(0, 0);
                }
            } else {
                db.delete(tab_Creations);
                // 删除DIY文件夹
                // 判斷還有沒有DIY作品，有就刪除整個DIY資料夾，沒有就刪除當前
                String headPathChild = tab_Creations.getHeadPath().substring(0,
                        tab_Creations.getHeadPath().lastIndexOf(File.separator)); // 子文件夹
                // For example, the head path /a/diy/x1/head.png gives headPathChild /a/diy/x1 and
                // headPath /a/diy. If /a/diy lists exactly one entry and /a/diy/x1 exists, the
                // whole of /a/diy goes, otherwise only /a/diy/x1.
                String headPath = headPathChild.substring(0, headPathChild.lastIndexOf(File.separator)); // 父文件夹
                int diyNum = FileSizeUtil.getAllFileName(headPath).length;
                if (diyNum > 0 && diyNum <= 1
                        && FileSizeUtil.isFileExist(headPathChild)) { // 只有一個文件就將整個文件夾都刪除
                    Utils.LOGD(TAG, headPath);
                    FileSizeUtil.delFolder(headPath);
                } else {
                    Utils.LOGD(TAG, headPathChild);
                    FileSizeUtil.delFolder(headPathChild);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param context
     * @param tab_CreationsList
     * @Title: setFavorite
     * @Description: 设置或取消收藏
     */
    public static void setFavorite(Context context, List<DbTabCreation> tab_CreationsList,
                                   int position) {
        FinalDb db = Common.getFinalDb(context);
        try {
            // Writes the entry as it stands without changing user_update_time, so its place in the
            // favourite sort is kept.
            db.update(tab_CreationsList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFavorite(Context context, DbTabCreation tab_CreationsList) {
        FinalDb db = Common.getFinalDb(context);
        try {
            // Stamping the current time before the update makes this entry sort last in
            // getFavorite's ascending sort, so it is returned first.
            tab_CreationsList.setUser_update_time(System.currentTimeMillis());
            db.update(tab_CreationsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title:deleteStandModel
     * @Description:删除标准模型
     * @param context,dbTabModel
     */

    public static void deleteStandModel(Context context, DbTabModel dbTabModel) {

        FinalDb db = Common.getFinalDb(context);
        try {
            db.delete(dbTabModel);
            Utils.LOGD(TAG, "# DB DEL " + dbTabModel.getId());
            // Here headPathChild is the stored body file path itself and headPath is its folder. A
            // folder listing exactly one entry is deleted whole, and otherwise delFolder is given
            // the file path. A null listing only logs, and the row is already deleted either way.
            String headPathChild = dbTabModel.getBody_sdcard_url();
            String headPath = headPathChild.substring(0, headPathChild.lastIndexOf(File.separator));
            String[] file = FileSizeUtil.getAllFileName(headPath);
            if (file != null) {
                int diyNum = FileSizeUtil.getAllFileName(headPath).length;
                if (diyNum > 0 && diyNum <= 1) { // 只有一個文件就將整個文件夾都刪除
                    Utils.LOGD(TAG, headPath);
                    FileSizeUtil.delFolder(headPath);
                } else {
                    Utils.LOGD(TAG, headPathChild);
                    FileSizeUtil.delFolder(headPathChild);
                }
            } else {
                Utils.LOGD(TAG, "# Dir 大哥啊----> 文件都没了,你还删个求啊!!!");
            }

            Utils.LOGD(TAG, "# Dir DEL " + headPath);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @Title:deleteDecoModel
     * @Description:删除装饰物
     * @param context,dbTabDeco
     */

    public static void deleteDecoModel(Context context, DbTabDeco dbTabDeco) {

        FinalDb db = Common.getFinalDb(context);
        try {
            db.delete(dbTabDeco);
            Utils.LOGE(TAG, "# DB DEL" + dbTabDeco.getDeco_server_id());
            // Applies the same folder rule as deleteStandModel to the decoration's stored path.
            String headPathChild = dbTabDeco.getDeco_sdcard_url();
            String headPath = headPathChild.substring(0, headPathChild.lastIndexOf(File.separator));
            String[] file = FileSizeUtil.getAllFileName(headPath);
            if (file != null) {
                int diyNum = FileSizeUtil.getAllFileName(headPath).length;
                if (diyNum > 0 && diyNum <= 1) { // 只有一個文件就將整個文件夾都刪除
                    Utils.LOGD(TAG, headPath);
                    FileSizeUtil.delFolder(headPath);
                } else {
                    Utils.LOGD(TAG, headPathChild);
                    FileSizeUtil.delFolder(headPathChild);
                }
            } else {
                Utils.LOGD(TAG, "# Dir 文件不存在!!!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title:standModelTab
     * @Description: 获取模板作品 获取标准作品列表
     */
    public static List<DbTabModel> standModelTab(Context context) {
        // Callers receive this full list, in query order, as the return value.
        List<DbTabModel> mStandAllList = AppDBOperate.getDBStandEffectiveDate(context);
        List<DbTabModel> mCreatRecentList = new ArrayList<DbTabModel>();
        int mCreatNum = mStandAllList.size();
        int mCreatLast = 0;
        if (defaultNum < mCreatNum) {
            mCreatLast = mCreatNum - defaultNum;
        }

        for (int i = mCreatNum - 1; i >= mCreatLast; i--) {
            mCreatRecentList.add(mStandAllList.get(i));
        }
        return mStandAllList;
    }


}

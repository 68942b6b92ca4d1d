/*
 * Checks 3D model records against files on local storage and passes the ones that pass to native
 * display methods, keeping Java-side references to what was shown. showModel and checkModelList
 * check each part file (hair, head, body, glass) with checkModel and the part's normal-map texture
 * with one of the two checkNormal overloads. They edit the record in place: an optional part that
 * fails is cleared, a failed normal map sets the record's material tag to 47872, and a missing
 * head or body rejects the whole record. Records that pass are dumped through AppDBOperate, sent
 * to nativeShowModle or nativeShowAllModle, and stored in mCurrentModle, mFavorModeles or
 * mRecentlyUsedModeles. The Handle methods only show a toast.
 */
package com.weldaria.cocos2dx.nativeclass;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One shared instance created by getInstance; every native method is an instance method, so calls
 * go through that instance.
 */
public class CocosNativeCourier {

    /**
     * showModel and checkNormal read the low four bits of a tag: 1 is hair, 2 is head, 4 is body
     * and 8 is glass. TagALL's low nibble is 0xF, so TagALL & 4 == 4 and all four parts are
     * checked.
     */
    public static final int TagALL = 0x0000EE0F;
    public static final int TagFAVOR = 0x0000CC01;

    /**
     * Each part mask sets exactly one of the low four bits. For example, 0xEE08 & 8 == 8 while &
     * 1, & 2 and & 4 are all 0, so passing TagGLASS to checkNormal checks only the glass normal
     * map.
     */
    public static final int TagHAIR = 0x0000EE01;
    public static final int TagHEAD = 0x0000EE02;
    public static final int TagBODY = 0x0000EE04;
    public static final int TagGLASS = 0x0000EE08;

    /**
     * showModels compares this by equality, not as a bit mask; it and TagFAVOR choose which list
     * field receives the shown models.
     */
    public static final int TagRecentlyUsed = 0x0000CC02;

    /**
     * Created lazily by getInstance and then held in this static field for later calls.
     */
    private static CocosNativeCourier cc = null;

    /**
     * Only the first call's context and handler are kept; later calls return the existing instance
     * and ignore their arguments.
     */
    public static CocosNativeCourier getInstance(Context context, Handler hander) {
        if (cc == null) {
            cc = new CocosNativeCourier(context, hander);
        }
        return cc;
    }

    //当前显示的模型
    private DbTabCreation mCurrentModle;
    //最近使用的集合
    private ArrayList<DbTabCreation> mRecentlyUsedModeles;
    //我的收藏集合
    private ArrayList<DbTabCreation> mFavorModeles;

    private static final String TAG = "CocosNativeCourier";

    public DbTabCreation getCurrentModle() {
        return mCurrentModle;
    }

    public void setCurrentModle(DbTabCreation currentModle) {
        mCurrentModle = currentModle;
    }

    public ArrayList<DbTabCreation> getRecentlyUsedModeles() {
        return mRecentlyUsedModeles;
    }

    public void setRecentlyUsedModeles(ArrayList<DbTabCreation> recentlyUsedModeles) {
        mRecentlyUsedModeles = recentlyUsedModeles;
    }

    public ArrayList<DbTabCreation> getFavorModeles() {
        return mFavorModeles;
    }

    public void setFavorModeles(ArrayList<DbTabCreation> favorModeles) {
        mFavorModeles = favorModeles;
    }

    /**
     * Used by the Handle methods to show their toasts.
     */
    private Context mContext;
    private Handler mHandler;

    /**
     * Private, so instances come only from getInstance; running init here means mCurrentModle is
     * non-null from construction.
     */
    private CocosNativeCourier(Context context, Handler hander) {
        mContext = context;
        mHandler = hander;
        init();
    }

    /**
     * Placeholder record with every part path empty, so getCurrentModle returns a record without
     * parts rather than null until showModel or setCurrentModle replaces it.
     */
    private void init() {
        mCurrentModle = new DbTabCreation("baseId", "baseName");
        mCurrentModle.setBodyPath("");
        mCurrentModle.setHairPath("");
        mCurrentModle.setHeadPath("");
        mCurrentModle.setGlassPath("");
    }

    // 检查并显示单个模型，头模和身体缺失时不显示
    public boolean showModel(DbTabCreation entity, int Tag) {
        // Returns false for a null entity, or when the head or body bit is set and that part fails
        // checkModel, and in that case mCurrentModle is not changed. Hair and glass that fail are
        // cleared on the entity and display goes on. Edits are made in place even when false is
        // returned: hair is cleared before head is checked. Example: Tag 0xF checks all four
        // parts, while Tag 1 checks only hair, so a missing body is not noticed.
        boolean bRet = false;
        if (entity != null) {
            if ((Tag & 1) == 1) {//头发
                String hair = entity.getHairPath();
                Utils.LOGD(TAG, "# 开始检查头发：" + hair);
                //如果头发模型不合法，置空
                if (checkModel(hair, ".c3b", ".obj")) {
                    Utils.LOGD(TAG, "设置头发：" + hair);
                    // The part mask limits checkNormal to the hair normal map. A false result sets
                    // tag 47872, the value both checkNormal overloads log as having no normal map.
                    if (checkNormal(TagHAIR, entity)) {

                    } else {
                        entity.setMtlTag(47872);
                    }
                } else {
                    entity.setHairPath("");
                }
            }
            if ((Tag & 2) == 2) {//头模
                String head = entity.getHeadPath();
                Utils.LOGD(TAG, "# 开始检查头模：" + head);
                //如果头模不合法，返回错误，不显示
                if (checkModel(head, ".c3b", ".obj")) {
                    Utils.LOGD(TAG, "设置头模：" + head);
                } else {
                    Utils.LOGE(TAG, "# 没有头模，直接退出不显示！");
                    return bRet;
                }
            }
            if ((Tag & 4) == 4) {//身体
                String body = entity.getBodyPath();
                Utils.LOGD(TAG, "# 开始检查身体：" + body);
                //如果身体模型不合法，返回错误，不显示
                if (checkModel(body, ".c3b", ".obj")) {
                    Utils.LOGD(TAG, "设置身体：" + body);
                } else {
                    Utils.LOGE(TAG, "# 没有身体，直接退出不显示！");
                    return bRet;
                }
                // The body normal map is checked only after the body file passes. Once the tag is
                // 47872, later checkNormal calls on this entity return false without touching
                // files, so the glass step sets 47872 again.
                if (checkNormal(TagBODY, entity)) {

                } else {
                    entity.setMtlTag(47872);
                }
            }
            if ((Tag & 8) == 8) {//眼镜
                String glass = entity.getGlassPath();
                Utils.LOGD(TAG, "# 开始检查眼镜：" + glass);
                //如果眼镜模型不合法，置空
                if (checkModel(glass, ".c3b", ".obj")) {
                    Utils.LOGD(TAG, "设置眼镜：" + glass);
                    if (checkNormal(TagGLASS, entity)) {

                    } else {
                        entity.setMtlTag(47872);
                    }
                } else {
                    entity.setGlassPath("");
                }
            }

            // The entity is stored only after every requested check, so the dump and the native
            // call both see the edited record.
            mCurrentModle = entity;
            mCurrentModle.setHeight(entity.getHeight());

            bRet = true;
            AppDBOperate.DBCreationDump(mCurrentModle);

            nativeShowModle(mCurrentModle, Tag);
        }
        return bRet;
    }

    /**
     * True only when the path is non-empty, names an existing file, and ends, ignoring case, with
     * one of the two extensions. For example, "/x/Body.C3B" passes with ".c3b", while a missing
     * file or "/x/body.fbx" fails.
     */
    static public boolean checkModel(String modelPath, String modelMtl, String modelObj) {
        String path = modelPath;
        if (!ToolUtil.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                if ((!ToolUtil.isEmpty(modelMtl)) && path.toLowerCase().endsWith(modelMtl.toLowerCase())) {
                    return true;
                } else if ((!ToolUtil.isEmpty(modelObj)) && path.toLowerCase().endsWith(modelObj.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }


    //Mtl里的is_normal Tag 检查是否存在
    static public boolean checkNormal(int Tag, DbTabCreation entity) {
        // Checks one part's normal map, chosen by Tag's low bits, according to the entity's
        // material tag. 47872 returns false. 47873 checks that the hair, body or glass normal path
        // exists and ends in .jpg or .png, and any failure breaks out of the switch with false. A
        // set head bit returns true without a file check, and any other tag, such as 47874,
        // returns true directly.
        boolean b = false;
        switch (entity.getMtlTag()) {
            case 47872:
                Utils.LOGW(TAG, "# 没有法线贴图！");
                break;
            case 47873:
                if ((Tag & 1) == 1) {//头发
                    String mpath = entity.getMtlHairNomalPath();
                    Utils.LOGD(TAG, "# 检查发型法线贴图 path = " + mpath);
                    File f = new File(mpath);
                    if (!f.exists()) {
                        Utils.LOGE(TAG, "# 发型法线贴图不存在，不使用法线贴图！");
                        break;
                    }
                    if (!(mpath.toLowerCase().endsWith(".jpg")
                            || mpath.toLowerCase().endsWith(".png"))) {
                        Utils.LOGE(TAG, "# 发型法线贴图不合法，不使用法线贴图！");
                        break;
                    }
                }
                if ((Tag & 2) == 2) {//头
                    Utils.LOGD(TAG, "# 头不使用法线贴图！");
                    b = true;
                    break;
                }
                if ((Tag & 4) == 4) {//身体
                    String mpath = entity.getMtlBodyNomalPath();
                    Utils.LOGD(TAG, "# 检查身体法线贴图 path = " + mpath);
                    File f = new File(mpath);
                    if (!f.exists()) {
                        Utils.LOGE(TAG, "# 身体法线贴图不存在，不使用法线贴图！");
                        break;
                    }
                    if (!(mpath.toLowerCase().endsWith(".jpg")
                            || mpath.toLowerCase().endsWith(".png"))) {
                        Utils.LOGE(TAG, "# 身体法线贴图不合法，不使用法线贴图！");
                        break;
                    }
                }
                if ((Tag & 8) == 8) {//眼镜
                    String mpath = entity.getMtlGlassNomalPath();
                    Utils.LOGD(TAG, "# 检查眼镜法线贴图 path = " + mpath);
                    File f = new File(mpath);
                    if (!f.exists()) {
                        Utils.LOGE(TAG, "# 眼镜法线贴图不存在，不使用法线贴图！");
                        break;
                    }
                    if (!(mpath.toLowerCase().endsWith(".jpg")
                            || mpath.toLowerCase().endsWith(".png"))) {
                        Utils.LOGE(TAG, "# 眼镜法线贴图不合法，不使用法线贴图！");
                        break;
                    }
                }
            // Reached by fall-through from 47873 when no check broke out, so a passed check and
            // any unlisted tag both give true.
            default:
                b = true;
                break;
        }
        return b;
    }

    //按材质标记检查模型目录下的法线贴图是否存在
    static public boolean checkNormal(String path, int MtlTag) {
        // For each material tag, gets the normal-map path under the given directory from
        // Sdcard3DprintUtil, then returns false if that file is missing or does not end in .jpg or
        // .png. 47872 and unlisted tags return true with no file check, so a record already set to
        // 47872 always passes here, unlike the entity overload.
        String mtlPath = "";
        Utils.LOGD(TAG, "# 检查法线贴图 path = " + path + " mtlTag = " + MtlTag);
        switch (MtlTag) {
            case 47872:
                Utils.LOGD(TAG, "# 没有法线贴图！");
                break;
            case 47873:
                mtlPath = Sdcard3DprintUtil.SDcard_nice_normalPic(path);
                Utils.LOGD(TAG, "# 开始检查次世代法线贴图 = " + mtlPath);
                File f = new File(mtlPath);
                if (!f.exists()) {
                    Utils.LOGE(TAG, "# 法线贴图不存在，不使用法线贴图！" + mtlPath);
                    return false;
                }
                if (!(mtlPath.toLowerCase().endsWith(".jpg")
                        || mtlPath.toLowerCase().endsWith(".png"))) {
                    Utils.LOGE(TAG, "# 法线贴图不合法，不使用法线贴图！" + mtlPath);
                    return false;
                }
                break;
            case 47874:
                mtlPath = Sdcard3DprintUtil.SDcard_gypsum_normalPic(path);
                Utils.LOGD(TAG, "# 开始检查塑料法线贴图 = " + mtlPath);
                f = new File(mtlPath);
                if (!f.exists()) {
                    Utils.LOGE(TAG, "# 法线贴图不存在，不使用法线贴图！" + mtlPath);
                    return false;
                }
                if (!(mtlPath.toLowerCase().endsWith(".jpg")
                        || mtlPath.toLowerCase().endsWith(".png"))) {
                    Utils.LOGW(TAG, "# 法线贴图不合法，不使用法线贴图！" + mtlPath);
                    return false;
                }
                break;
            case 47875:
                mtlPath = Sdcard3DprintUtil.SDcard_metal_normalPic(path);
                Utils.LOGD(TAG, "# 开始检查金属法线贴图 = " + mtlPath);
                f = new File(mtlPath);
                if (!f.exists()) {
                    Utils.LOGE(TAG, "# 法线贴图不存在，不使用法线贴图！" + mtlPath);
                    return false;
                }
                if (!(mtlPath.toLowerCase().endsWith(".jpg")
                        || mtlPath.toLowerCase().endsWith(".png"))) {
                    Utils.LOGE(TAG, "# 法线贴图不合法，不使用法线贴图！" + mtlPath);
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    //检查模型是否存在
    static public boolean checkModelList(ArrayList<DbTabCreation> modelList) {
        // Checks every record and returns false at the first one whose background picture is set
        // but missing or not .jpg/.png, or whose body or head is empty or fails checkModel. A null
        // list returns false and an empty list returns true. Edits are in place, so records
        // checked before a failing one keep the changes already made to them.
        if (modelList == null) {
            Utils.LOGD(TAG, "# 模型列表为空！");
        } else if (modelList.size() != 0) {
            for (DbTabCreation c : modelList) {
                String bg_path = c.getModleBgPic();
                Utils.LOGW(TAG, "# 开始检查虚化背景图：" + bg_path);
                // An empty background path is accepted; only a non-empty one has to exist.
                if (!ToolUtil.isEmpty(bg_path)) {
                    File f = new File(bg_path);
                    if ((!f.exists())
                            || !(bg_path.toLowerCase().endsWith(".jpg")
                            || bg_path.toLowerCase().endsWith(".png"))) {
                        Utils.LOGE(TAG, "# 虚化背景图不合法，直接退出！");
                        return false;
                    }
                }
                Utils.LOGD(TAG, "# getMtlTag ：" + c.getMtlTag());
                //Body
                String body = c.getBodyPath();
                Utils.LOGD(TAG, "# 开始检查身体：" + body);
                //如果身体模型不合法，返回错误，不显示
                if (!ToolUtil.isEmpty(body)) {
                    if (checkModel(body, ".c3b", ".obj")) {
                        String bodyPath = FileUtil.getFilePathWithoutName(body);
                        // Normal maps are looked up in the body file's directory. Body runs first,
                        // so if its map fails the record's tag becomes 47872, and the hair and
                        // glass calls then return true without a file check.
                        if (checkNormal(bodyPath, c.getMtlTag())) {
                            //Nothing to do
                        }
                        else{
                            c.setMtlTag(47872);
                        }
                    } else {
                        Utils.LOGE(TAG, "# 身体模型不合法，返回错误，并不显示！");
                        return false;
                    }
                } else {
                    Utils.LOGW(TAG, "# 没有身体模型，返回错误，并不显示！");
                    return false;
                }
                //Head
                Utils.LOGD(TAG, "# getMtlTag ：" + c.getMtlTag());
                String head = c.getHeadPath();
                Utils.LOGD(TAG, "# 开始检查头模：" + head);
                //如果头模不合法，返回错误，不显示
                if (!ToolUtil.isEmpty(head)) {
                    if (checkModel(head, ".c3b", ".obj")) {
                        //Nothing to do
                    } else {
                        Utils.LOGE(TAG, "# 头模不合法，返回错误，并不显示！");
                        return false;
                    }
                } else {
                    Utils.LOGW(TAG, "# 头模不存在，返回错误，并不显示！");
                    return false;
                }
                //Hair
                Utils.LOGD(TAG, "# getMtlTag ：" + c.getMtlTag());
                // Unlike head and body, hair that is empty or fails checkModel does not reject the
                // record; its path is cleared and checking goes on.
                String hair = c.getHairPath();
                Utils.LOGD(TAG, "# 开始检查头发：" + hair);
                //如果头发模型不合法，置空
                if (!ToolUtil.isEmpty(hair)) {
                    if (checkModel(hair, ".c3b", ".obj")) {
                        String hairPath = FileUtil.getFilePathWithoutName(hair);
                        if (checkNormal(hairPath, c.getMtlTag())) {

                        } else {
                            c.setMtlTag(47872);
                        }
                    } else {
                        Utils.LOGE(TAG, "# 头发模型不合法，设置为空");
                        c.setHairPath("");
                        c.setMtlGlassNomalPath("");
                    }
                } else {
                    Utils.LOGW(TAG, "# 头发模型不存在，返回错误，并不显示！");
                    c.setHairPath("");
                    c.setMtlGlassNomalPath("");
                }
                //Glass
                Utils.LOGD(TAG, "# getMtlTag ：" + c.getMtlTag());
                String glass = c.getGlassPath();
                Utils.LOGD(TAG, "# 开始检查眼镜：" + glass);
                //如果眼镜模型不合法，置空
                if(!ToolUtil.isEmpty(glass)){
                    if (checkModel(glass, ".c3b", ".obj")) {
                        String glassPath = FileUtil.getFilePathWithoutName(glass);
                        if (checkNormal(glassPath, c.getMtlTag())) {

                        } else {
                            c.setMtlTag(47872);
                        }
                    } else {
                        Utils.LOGE(TAG, "# 眼镜模型不合法，设置为空");
                        c.setGlassPath("");
                        c.setMtlGlassNomalPath("");
                    }
                }else{
                    Utils.LOGW(TAG, "# 眼镜模型不存在，设置为空！");
                    c.setGlassPath("");
                    c.setMtlGlassNomalPath("");
                }
                Utils.LOGD(TAG, "# getMtlTag ：" + c.getMtlTag());
            }
            return true;
        } else {
            return true;
        }
        // Reached only for a null list.
        return false;
    }

    //显示模型列表
    public boolean showModels(ArrayList<DbTabCreation> modelList, int Tag) {
        // Accepts only TagFAVOR or TagRecentlyUsed. Any other tag, or a list that fails
        // checkModelList, returns false and leaves the stored lists unchanged. On success each
        // record is dumped, the whole list goes to nativeShowAllModle, and the list reference
        // itself is stored, so the caller's later changes to it show through the getter.
        if (Tag == TagFAVOR) {//收藏
            if (checkModelList(modelList)) {
                Iterator<DbTabCreation> it = modelList.iterator();
                while (it.hasNext()) {
                    DbTabCreation entity = it.next();
                    AppDBOperate.DBCreationDump(entity);
                }

                nativeShowAllModle(modelList, Tag);

                Utils.LOGD(TAG, "# 显示我的收藏数量：" + modelList.size());
                mFavorModeles = modelList;
                return true;
            }
        } else if (Tag == TagRecentlyUsed) {//最近使用
            if (checkModelList(modelList)) {
                Iterator<DbTabCreation> it = modelList.iterator();
                while (it.hasNext()) {
                    DbTabCreation entity = it.next();
                    AppDBOperate.DBCreationDump(entity);
                }

                nativeShowAllModle(modelList, Tag);

                Utils.LOGD(TAG, "# 显示最近使用数量：" + modelList.size());
                mRecentlyUsedModeles = modelList;
                return true;
            }
        }
        return false;
    }

    /**
     * Null returns false without calling native code. Any non-null path returns true without
     * checking the file or the native result.
     */
    public boolean switchBg(String bgPicPath) {
        boolean b = false;

        if (null != bgPicPath) {
            nativeSwitchBg(bgPicPath);
            b = true;
        }
        return b;
    }

    /**
     * Shows a fixed toast through the context given at construction.
     */
    public void HandleCocosCallBack(int state){
        Toast.makeText(mContext, "回调", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast containing PicName as the model id.
     */
    public void HandleForScreenShot(String PicName, String path){
        Toast.makeText(mContext, "截屏的模型id为" + PicName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the path straight to native code and drops the native boolean result.
     */
    public void screenShot(String path) {
        nativeScreenShot(path);
    }

    /**
     * Shows a toast with the model id.
     */
    public void HandleForFavor(String ModleID, String IsFavor){
        Toast.makeText(mContext, "收藏的模型id为" + ModleID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes this courier to the native side together with the flag.
     */
    public void setCurrentModleFavorState(boolean b){
        nativeSetCurrentModleFavorState(b, this);
    }

    /**
     * Shows a toast with the model id.
     */
    public void HandleForDelete(String ModleID, String FavorState){
        Toast.makeText(mContext, "删除的模型id为" + ModleID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes only this courier to the native side.
     */
    public void deleteCurrentShowModle(){
        nativeDeleteCurrentShowModle(this);
    }

    /**
     * These methods are declared native, so a library implementing them must be loaded before any
     * call, or Java throws UnsatisfiedLinkError.
     */
    public native boolean nativeChangeState(int state);
    public native int nativeGetState();

    public native boolean nativeHideMask(boolean show);

    public native boolean nativeScreenShot(String path);

    public native boolean nativeAndroidMsg(int msg);

    public native boolean nativeSwitchBg(String BGPicPath);

    /**
     * showModels calls this with the checked list and the same tag.
     */
    public native boolean nativeShowAllModle(ArrayList<DbTabCreation> modelList, int tag);

    /**
     * showModel calls this with the edited, stored entity and the same part mask it checked.
     */
    public native boolean nativeShowModle(DbTabCreation model, int tag);

    public native boolean nativeSetAutoLocNum(int num);

    public native boolean nativeOperatePoseInfo(ArrayList<ModelPoseInfo> modelPosInfoList);

    /**
     * 函数名：nativeSetCurrentModleFavorState
     * 说明： 设置当前显示模型的收藏状态
     */
    public native boolean nativeSetCurrentModleFavorState(boolean b, CocosNativeCourier courdiet);

    /**
     * 函数名：nativeDeleteCurrentShowModle
     * 说明： 删除当前显示的模型
     */
    public native boolean nativeDeleteCurrentShowModle(CocosNativeCourier courdiet);

    /**
     * 函数名：nativeAccessShareArea
     * 说明： 调用分享页面
     */
    public native boolean nativeAccessShareArea(boolean b);

    /**
     * 函数名：nativeSwitchRotating
     * 说明： 摄像机切换自旋模式
     */
    public native boolean nativeSwitchRotating(boolean b);

}

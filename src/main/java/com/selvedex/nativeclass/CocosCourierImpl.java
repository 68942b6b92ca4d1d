/*
 * Holds the scene state for the native renderer as a lazily created singleton and declares the
 * native calls that drive it. The current model and animation are stored first by showModle and
 * then passed to native code. The favourite and recently used lists are replaced by showModeles
 * according to the tag. The getters therefore report whatever was last shown or set, and the
 * native methods are called directly by CocosCourier.
 */
package com.selvedex.nativeclass;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * cocos 收发器
 */
public class CocosCourierImpl {
    private Context mContext;
    /**
     * Created by the first getInstance call; the context and handler given then stay for the life
     * of the process.
     */
    private static CocosCourierImpl cc = null;
    private Handler mHandler;
    private DbTabAnim mCurrentAnim;
    private DbTabCreation mCurrentModle;
    /**
     * Both lists start null until set or shown; the setters store the caller's list reference, so
     * later changes to that list are seen here.
     */
    private ArrayList<DbTabCreation> mRecentlyUsedModeles;
    private ArrayList<DbTabCreation> mFavorModeles;


    public final static int TagSINGER = 0xCC01;
    public final static int TagFAVOR = 0xCC02;
    public final static int TagRECENTLYUSED = 0xCC03;

    public static CocosCourierImpl getInstance(Context context, Handler hander) {
        if (cc == null) {
            cc = new CocosCourierImpl(context, hander);
        }
        return cc;
    }
    
    public DbTabAnim getmCurrentAnim() {
        return mCurrentAnim;
    }
    
    public void setmCurrentAnim(DbTabAnim mCurrentAnim) {
        this.mCurrentAnim = mCurrentAnim;
    }


    public DbTabCreation getCurrentModle() {
        return mCurrentModle;
    }


    public void setCurrentModle(DbTabCreation mCurrentModle) {
        this.mCurrentModle = mCurrentModle;
    }


    public ArrayList<DbTabCreation> getRecentlyUsedModeles() {
        return mRecentlyUsedModeles;
    }


    public void setRecentlyUsedModeles(
            ArrayList<DbTabCreation> mRecentlyUsedModeles) {
        this.mRecentlyUsedModeles = mRecentlyUsedModeles;
    }


    public ArrayList<DbTabCreation> getFavorModeles() {
        return mFavorModeles;
    }


    public void setFavorModeles(ArrayList<DbTabCreation> mFavorModeles) {
        this.mFavorModeles = mFavorModeles;
    }

    private CocosCourierImpl(Context context, Handler hander) {
        mContext = context;
        mHandler = hander;
        init();
    }

    /**
     * 空初始化
     */
    private void init() {
        // A placeholder with empty part paths, so getCurrentModle returns a non-null model before
        // the first showModle, unless null is set later.
        mCurrentModle = new DbTabCreation("baseId", "baseName");
        mCurrentModle.setBodyPath("");
        mCurrentModle.setHairPath("");
        mCurrentModle.setHeadPath("");
        mCurrentModle.setGlassPath("");
        
        
    }

    /**
     * 显示一组模型
     * @param list
     * @param tag
     * @return
     */
    public boolean showModeles(ArrayList<DbTabCreation> list, int tag) {
        // Each list branch replaces the stored list before the native call, so the stored list
        // changes even when the native call returns false.
        boolean result = false;

        if (tag == CocosCourierImpl.TagFAVOR) {//显示收藏
            mFavorModeles = list;
            result = nativeShowSeriesModle(mFavorModeles, tag);
        } else if (tag == CocosCourierImpl.TagRECENTLYUSED) {//显示最近使用
            mRecentlyUsedModeles = list;
            result = nativeShowSeriesModle(mRecentlyUsedModeles, tag);
        } else {
            result =  false;
        }

        return result;
    }

    /**
     * 显示单个模型 
     * @param entity
     * @param anim
     * @return
     */
    public boolean showModle(DbTabCreation entity, DbTabAnim anim) {
        // The fields are updated before the native call, so getters report this model and
        // animation even if the call fails.
        mCurrentModle = entity;
        mCurrentAnim = anim;
        return nativeShowModle(mCurrentModle, mCurrentAnim);
    }


    /**
     * 截屏并保存图片
     * @param picName
     */
    public void screenShot(String picName) {
        nativeScreenShot(picName);
    }
    
    /**
     * 切换背景，始终返回false
     * @param url
     * @return
     */
    public boolean switchBg(String url) {
        // The native boolean result is discarded.
        nativeSwitchBg(url);
        return false;
    }

    /**
     * 录像/开始录像
     * @param isRecord
     * @return
     */
    public native boolean nativeRecording(boolean isRecord);


    /**
     * 设置自动切换锁定第几号人
     * @param locNum
     */
    public native void nativeSetAutoLocNum(int locNum);
    
    /**
     * 是否进入镜头跟踪模式
     * @param isAccess
     */
    public native boolean nativeAccessShareArea(boolean isAccess);

    /**
     * 操作姿势的脚本信息
     * @param poseInfo
     */
    public native boolean nativeOperatePoseInfo(ArrayList<ModelPoseInfo> poseInfo);


    /**
     * 切换模型旋转状态 
     * @param isRotate
     */
    public native void nativeSwitchRotating(boolean isRotate);

    /**
     * 显示一个模型
     * @param model
     * @param anim
     * @return
     */
    private native boolean nativeShowModle(DbTabCreation model, DbTabAnim anim);

    /**
     * 展示一组套系了
     * @param models
     * @param tag
     * @return
     */
    private native boolean nativeShowSeriesModle(ArrayList<DbTabCreation> models, int tag);


    /**
     * 截屏并保存图片
     * @param picName
     */
    private native void nativeScreenShot(String picName);


    /**
     * 切换背景
     * @param url
     * @return
     */
    private native boolean nativeSwitchBg(String url);

    /**
     * 测试灯光
     * @param direciton
     */
    public native void nativeTestLightDireciton(int direciton);

    /**
     * 是否允许镜头控制
     * @param isOpenControl
     */
    public native void nativeOperateCameraControl(boolean isOpenControl);

    /**
     * 开启景深效果
     * @param isDisplay
     */
    public native void nativeOperateDepOfForce(boolean isDisplay);

}

/*
 * Gives other code a single entry point to the native scene through a lazily created singleton.
 * That singleton forwards each call to the CocosCourierImpl singleton. The first getInstance call
 * creates both objects, and the implementation keeps the context and handler of that first call.
 * Later getInstance calls only replace _msgHandler. Every instance method dereferences
 * _CocosCourierImpl, so getInstance must run before any of them.
 */
package com.selvedex.nativeclass;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * cocos 收发器<br>
 * 收：所有的发送调度给CocosCourierImpl类实现，然后在该类中实现对应的通知</br>
 * 发：从该类接受其他类的调用<br>
 *
 */
public class CocosCourier {
    /**
     * Both singletons are created together on the first getInstance call and are never reset.
     */
    private static CocosCourier _mCosCourier = null;
    private static CocosCourierImpl _CocosCourierImpl = null;
    private static Handler _msgHandler;

    /**
     * Same values as the constants in CocosCourierImpl, so either set can be passed to
     * showModeles.
     */
    public static final int TagSINGER = 0xCC01;
    public static final int TagFAVOR = 0xCC02;
    public static final int TagRECENTLYUSED = 0xCC03;

    public static CocosCourier getInstance(
            Context context, Handler handler) {
        if (_mCosCourier == null) {
            _mCosCourier = new CocosCourier(context);
            _CocosCourierImpl = CocosCourierImpl.getInstance(context, handler);
        }
        // Assigned on every call, unlike the implementation, which keeps the handler given on the
        // first call.
        _msgHandler = handler;
        return _mCosCourier;
    }

    /**
     * 构造函数
     * @param context
     */
    private CocosCourier(Context context) {

    }

    /**
     * 展示多个模型 该模型主要业务功能是：显示该列表中的所有模型。
     * @param listModle
     * @param tag
     * @return
     */
    public boolean showModeles(ArrayList<DbTabCreation> listModle, int tag) {
        // Only TagFAVOR and TagRECENTLYUSED lead to a native call; TagSINGER or any other tag
        // returns false.
        return _CocosCourierImpl.showModeles(listModle, tag);
    }

    /**
     * 展示一个模型
     * @param model
     * @param anim
     * @return
     */
    public boolean showModle(DbTabCreation model, DbTabAnim anim) {
        return _CocosCourierImpl.showModle(model, anim);
    }


    /**
     * 截屏并保存图片
     * @param picName
     */
    public void screenShot(String picName) {
        _CocosCourierImpl.screenShot(picName);
    }

    /**
     * 切换背景
     * @param url
     * @return
     */
    public boolean switchBackground(String url) {
        // The implementation always returns false here, so this result does not show whether the
        // switch worked.
        return _CocosCourierImpl.switchBg(url);
    }

    /**
     * 获取当前显示模型的实体
     * @return
     */
    public DbTabCreation getCurrentModel() {
        // Returns whatever the implementation last stored, which is the placeholder model until a
        // model is shown or set.
        return _CocosCourierImpl.getCurrentModle();
    }

    /**
     * 录像/开始录像
     * @param isRecord
     * @return
     */
    public boolean recordVideo(boolean isRecord) {
        return _CocosCourierImpl.nativeRecording(isRecord);
    }

    /**
     * 设置自动切换锁定第几号人
     * @param locNum
     */
    public void setAutoLocNum(int locNum) {
        _CocosCourierImpl.nativeSetAutoLocNum(locNum);
    }

    /**
     * 是否进入镜头跟踪模式
     */
    public void accessShareLogic(boolean isAcess){
        _CocosCourierImpl.nativeAccessShareArea(isAcess);
    }


    /**
     * 操作姿势的脚本信息
     * @param mPoseInfo
     */
    public void operatePoseInfo(ArrayList<ModelPoseInfo> mPoseInfo){
        _CocosCourierImpl.nativeOperatePoseInfo(mPoseInfo);
    }


    /**
     * 切换模型旋转状态 
     * @param isRotate
     */
    public void switchRotateState(boolean isRotate) {
        _CocosCourierImpl.nativeSwitchRotating(isRotate);
    }

    /**
     * 保存用户当前选择的模型 在显示模型中<br>
     * 不保存到数据库<br>
     * @param dbTabCreation
     */
    public void setCurrentModel(DbTabCreation dbTabCreation){
        // Only replaces the stored reference; nothing is sent to the native side.
        _CocosCourierImpl.setCurrentModle(dbTabCreation);
    }

    /**
     * 全局保存最近使用模型
     * @param creationList
     */
    public void setRecentlyUsedModeles(ArrayList<DbTabCreation> creationList) {
        // Stores the list reference without calling native code; a later showModeles with
        // TagRECENTLYUSED replaces it.
        _CocosCourierImpl.setRecentlyUsedModeles(creationList);
    }

    /**
     * 全局保存模型到收藏模型中
     * @param creationList
     */
    public void setFavorModeles(ArrayList<DbTabCreation> creationList) {
        _CocosCourierImpl.setFavorModeles(creationList);
    }

    /**
     * 测试灯光
     * @param direciton
     */
    public void testLightDireciton(int direciton) {
        _CocosCourierImpl.nativeTestLightDireciton(direciton);
    }

    /**
     * 开启镜头控制 <br>
     *  该模型允许用户移动视角
     * @param isOpenControl
     */
    public void operateCameraControl(boolean isOpenControl) {
        _CocosCourierImpl.nativeOperateCameraControl(isOpenControl);
    }

    /**
     * 开启景深效果
     * @param isDisplay
     */
    public void operateDepOfForce(boolean isDisplay) {
        _CocosCourierImpl.nativeOperateDepOfForce(isDisplay);
    }
}

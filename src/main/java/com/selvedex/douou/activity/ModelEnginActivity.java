/*
 * Hosts the Cocos2d-x GL surface and stacks one Java overlay (an IModelView) on top of it, chosen
 * by the VIEW_ID extra of the current intent. Each onResume posts a message that runs
 * checkStartMode. That method either refreshes the overlay already showing or removes every non-GL
 * child and builds a new one in switchView. Overlays that need the engine get an EnginLoadingView
 * until a "BOOTED" message sets isBooted. Engine messages arrive as prefixed strings, are moved to
 * the UI thread and are forwarded to the current overlay. "SCREEN" results go to screenHandler,
 * which saves creation thumbnails when the static isSaveCreation flag is set and otherwise copies
 * the image for sharing.
 */
package com.selvedex.douou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ModelEnginActivity extends Cocos2dxActivity{
	protected static final String TAG = ModelEnginActivity.class.getSimpleName();
	/** VIEW_ID 无界面 */
	public static final int VIEW_NONE = 1000;
	/**VIEW_ID 头模生成以及其编辑状态*/
	public static final int VIEW_CREATE_HEAD = 1001;
	/**VIEW_ID 作品库界面*/
	public static final int VIEW_CREATION_LIB = 1002;
	/**VIEW_ID 模型编辑界面（初次编辑和再次编辑）*/
	public static final int VIEW_EDIT_MODEL = 1003;
	/**VIEW_ID 加载环境（加载引擎）*/
	public static final int VIEW_ENGIN_LOAD = 1004;
	/**VIEW_ID 展示作品（展示：作品详情、头模详情）*/
	public static final int VIEW_CREATION_SHOW = 1005;
	/**VIEW_ID 分享截图（分享话题）*/
	public static final int VIEW_CREATE_SHARE_PIC = 1006;
	/**VIEW_ID 录制视频和分享*/
	public static final int VIEW_CREATE_SHARE_MOVIE = 1007;
	
	/**
	 * 模型界面实现的接口规范
	 */
	public interface IModelView {
		/**
		 * Implementations receive the same frame layout that holds the GL surface; this is called
		 * right after construction in switchView and startEnginIfNotBooted.
		 */
		public void attachContentView(ViewGroup parent);
		/**
		 * Called on the outgoing overlay in checkStartMode after its child views are already
		 * removed from the layout, and before the replacement is built.
		 */
		public void onExitWindows();
		/**
		 * 模型加载成功以后
		 */
		public void onModelLoaded();
		/**
		 * 返回键的点击事件
		 */
		public void onBackPressed();
		/**
		 * 模型被点击
		 */
		public void onClicked();
		/**
		 * 截图完成
		 */
		public void onTakePic();
		/**
		 * 引擎启动成功
		 */
		public void onEnginBootSucess();
		
		/**
		 * 点击进入单人界面
		 */
		public void enterSingleMode(int position);
		/**
		 * 数据保存成功
		 */
		public void dateInsertSuccess();
	}
	
	/**
	 * mState is mapped from mViewID in checkStartMode (0 for none or library, 2 for head creation
	 * or editing, 7 for show and share) and is only logged here. mViewID starts at 0, which
	 * matches no case, so nothing is built until an intent supplies VIEW_ID.
	 */
	private int mState, mViewID = 0;
	private FrameLayout mMainFramelayout;
	private String mCreationID, mHeadID;
	private int mShowType;
	private IModelView mContentView;
	/**
	 * Set in onCreate and returned by getJavaActivity; screenHandler also reads it to get the
	 * screen width.
	 */
	private static ModelEnginActivity mActivity;
	
	private GLSurfaceView mSurfaceView;
	/**
	 * Set only by the engine's BOOTED message; it gates startEnginIfNotBooted, the boot-success
	 * post in switchView and forwarding of the back key.
	 */
	private boolean isBooted = false;//引擎是否已启动
	/**
	 * Once true, it stays true until setnoCreatLibEditEnter changes it; checkStartMode reads the
	 * intent extra only while this is false.
	 */
	public boolean noCreatLibEditEnter =false;
	public boolean isFirstEnter = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.LOGD(TAG, "onCreate");
		
		setContentView(R.layout.act_model_engin);
		mActivity = this;
		mMainFramelayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
		mSurfaceView = getGLSurfaceView();
		// The GL surface is added first, so it sits beneath every overlay; the removal loop in
		// checkStartMode keeps it.
		mMainFramelayout.addView(mSurfaceView);
		
		// On recreation, the saved fields are rebuilt into a fresh intent so that the first
		// checkStartMode on resume reopens the same screen; other extras, such as poster_id or
		// noNeedBoot, are not carried over.
		if (null != savedInstanceState) {
			Utils.LOGD(getClass(), "画面被回收了！");
			Intent intent = new Intent();
			intent.putExtra("VIEW_ID", savedInstanceState.getInt("VIEW_ID"));
			intent.putExtra("CREATION_ID", savedInstanceState.getString("CREATION_ID"));
			intent.putExtra("HEAD_ID", savedInstanceState.getString("HEAD_ID"));
			intent.putExtra("SHOW_TYPE", savedInstanceState.getInt("SHOW_TYPE"));
			setIntent(intent);
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Utils.LOGD(TAG, "onNewIntent");
		// The next onResume runs checkStartMode, which reads its extras from getIntent, so the new
		// intent must be installed here.
		setIntent(intent);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("VIEW_ID", mViewID);
		outState.putString("CREATION_ID", mCreationID);
		outState.putString("HEAD_ID", mHeadID);
		outState.putInt("SHOW_TYPE", mShowType);
	}
	protected void onResume() {
		super.onResume();
		// Posting to the handler runs checkStartMode on the main looper after onResume has
		// returned, rather than inside it.
		mmmHandler.sendEmptyMessage(0);
		
		if (isBooted) {
		}
	}
	
	/**
	 * Created on the main thread, so both messages run on the UI thread: what 0 runs
	 * checkStartMode and what 1 tells the current overlay that the engine booted.
	 */
	private Handler   mmmHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				checkStartMode();
			}else if(msg.what==1){
				mContentView.onEnginBootSucess();
			}
			
		};
		
	};

	private void checkStartMode() {
		Utils.LOGE(TAG, "checkStartMode\u65b9\u6cd5\u88ab\u6267\u884c\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
		Intent intent = getIntent();
		// The current mViewID is the default, so an intent without VIEW_ID keeps the screen that
		// is already chosen.
		mViewID = intent.getIntExtra("VIEW_ID", mViewID);
		mCreationID = intent.getStringExtra("CREATION_ID");
		mHeadID = intent.getStringExtra("HEAD_ID");
		mShowType = intent.getIntExtra("SHOW_TYPE", 0);
		
		Utils.LOGE(TAG, "mViewID =" + mViewID);
		// not2Reflush is false only when this call first picks up noCreatLibEditEnter as true from
		// the intent. For example, if the field is false and the extra is true, the field becomes
		// true and not2Reflush stays false, so an open EditModelView is rebuilt rather than
		// refreshed.
		boolean not2Reflush = false;
		if(!noCreatLibEditEnter)
		{
			noCreatLibEditEnter = intent.getBooleanExtra("noCreatLibEditEnter", false);
			if(!noCreatLibEditEnter)
			{
				not2Reflush = true;
			}
		}
		else
		{
			not2Reflush = true;
		}
		Utils.LOGE(TAG, "mContentView != null = "+(mContentView != null));
		Utils.LOGE(TAG, "mContentView instanceof EditModelView = "+(mContentView instanceof EditModelView));
		Utils.LOGE(TAG, "noCreatLibEditEnter = "+noCreatLibEditEnter+
				"intent.noCreatLibEditEnter = "+intent.getBooleanExtra("noCreatLibEditEnter", false));
		
		// The editor overlay is kept and only refreshed when it asks for an update or a material
		// picker.
		if((mViewID == VIEW_EDIT_MODEL) && (mContentView != null) && (mContentView instanceof EditModelView) && not2Reflush)
		{
			EditModelView view = (EditModelView) mContentView;
			if(view.need2Update())
			{
				view.updateData();
			}
			if(view.need2PopMaterialSelect())
			{
				view.popMaterialSelectWindows();
			}
		}
		else 
		{
			if ((mViewID == VIEW_CREATION_SHOW) && (mContentView != null) && (mContentView instanceof CreationShowView)) 
			{
				CreationShowView view = (CreationShowView) mContentView;
				if(view.need2PopMaterialSelect())
				{
					view.popMaterialSelectWindows();
				}
				// Reopening the same creation keeps the current show overlay; a different ID falls
				// through to a full rebuild.
				if (TextUtils.equals(mCreationID, view.getCreationID())) 
				{//如果是打开的同一个作品就不刷新
					return;
				}
			}
			
			//只有作品库界面有双模式；且  跳转到该界面的模式变了才切换
			if (mViewID == VIEW_CREATION_LIB) {
				Utils.LOGE(TAG, "mViewID ========    mShowType ======= VIEW_CREATION_LIB"+mShowType  );
				
				if ((null != mContentView) && (mContentView instanceof CreationLibView)){
					
					CreationLibView view = (CreationLibView) mContentView;
					
					// In mode 1 the library overlay is kept when no show type is requested or the
					// requested one matches its own; any other type falls through to a rebuild.
					if(CreationLibView.ENGIN_MODE == 1){
			
						
							if((mShowType == 0) || ((mShowType != 0) && 
							view.getShowType()==mShowType)){
								Utils.LOGE(TAG, "是单人偶模式");
										if(view.need2PopMaterialSelect())
										{
											view.popMaterialSelectWindows();
										}
							return;
							}
					}else if(CreationLibView.ENGIN_MODE == 0)
					{
						//如果是多人偶模式
						view.enableClick();
						// In mode 0 the view is kept when no show type is given, or when one is
						// given and the view needs no update. Otherwise the new type is set on the
						// existing view and execution continues on to the rebuild below.
						if((mShowType != 0) && (!view.need2Update())) 
						{
							Utils.LOGE(TAG, "是多人偶模式");
							return;
						} else if(mShowType == 0){
							return;
						}
						view.setShowType(mShowType);
					}
				}
			}
			if ((mViewID == ModelEnginActivity.VIEW_CREATE_SHARE_PIC) && (null != mContentView) && (mContentView instanceof CreateSharePicView)) {
				String posterId = intent.getStringExtra("poster_id");
				if (null == posterId || "".equals(posterId)) {
					((CreateSharePicView) mContentView).updateCurruntType();
				} else {
					((CreateSharePicView) mContentView).showPosterById(posterId);
					// Clearing the extra stops a later resume with the same intent from showing
					// this poster again.
					intent.putExtra("poster_id", "");
				}
			} else {
				switch (mViewID) {
				case VIEW_NONE:
				case VIEW_CREATION_LIB:
					mState = 0;
					break;
				case VIEW_CREATE_HEAD:
				case VIEW_EDIT_MODEL:
					mState = 2;
					break;
				case VIEW_CREATION_SHOW:
				case VIEW_CREATE_SHARE_PIC:
				case VIEW_CREATE_SHARE_MOVIE:
					mState = 7;
					break;
				}
				Utils.LOGD(TAG,">> State = " + mState);
				Utils.LOGD(TAG,">> VIEW_ID = " + mViewID);
				Utils.LOGD(TAG,">> CREATION_ID = " + mCreationID);
				Utils.LOGD(TAG,">> HEAD_ID = " + mHeadID);
				Utils.LOGD(TAG,">> SHOW_TYPE = " + mShowType);
				// Children are visited from the last index down, so removing one does not shift
				// those still to visit; the GL surface is never removed.
				int viewCount = mMainFramelayout.getChildCount();
				for (int i=viewCount-1; i>=0; i--) {
					View v = mMainFramelayout.getChildAt(i);
					if (v != mSurfaceView) {
						v.destroyDrawingCache();
						mMainFramelayout.removeView(v);
					}
				}
				// onExitWindows runs only after the old overlay's children are gone, just before
				// switchView replaces mContentView.
				if (mContentView!=null) {
					mContentView.onExitWindows();
				}
				switchView();
			}
		}
	}
	
	/**
	 * Overlays that need the engine go through startEnginIfNotBooted, which installs the loading
	 * overlay and returns false until boot. VIEW_CREATE_HEAD does not wait for the engine, and
	 * VIEW_NONE is normalised to VIEW_CREATION_LIB.
	 */
	private void switchView() {
		switch (mViewID) {
		case VIEW_CREATE_HEAD:
			Utils.LOGD(TAG,">> 切换到生成头模界面");
			mContentView = new CreateHeadView(this);
			mContentView.attachContentView(mMainFramelayout);
			mViewID = VIEW_CREATE_HEAD;
			break;
		case VIEW_NONE:
		case VIEW_CREATION_LIB:
			if (startEnginIfNotBooted()) {
				Utils.LOGD(TAG,">> 切换到作品库界面");
				mContentView = new CreationLibView(this, mShowType);
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_CREATION_LIB;
			}
			break;
		case VIEW_EDIT_MODEL:
			if (startEnginIfNotBooted()) {
				//显示出来
				CocosCourier.getInstance(this, null).showModeles(new ArrayList<>(), 52227);
				// A creation ID takes priority over a head ID; the boolean passed to EditModelView
				// is true only when editing from a head ID.
				if (!ToolUtil.isEmpty(mCreationID)) {
					mContentView = new EditModelView(this, mCreationID, false);
				} else if (!ToolUtil.isEmpty(mHeadID)) {
					mContentView = new EditModelView(this, mHeadID, true);
				} else {
					// Returning here, like the other early returns below, skips the boot-success
					// post at the end of this method.
					ToastUtil.showToast(this, "模型编辑失败！");
					return;
				}
				Utils.LOGD(TAG,">> 切换到编辑界面");
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_EDIT_MODEL;
			}
			break;
		case VIEW_CREATION_SHOW:
			if (startEnginIfNotBooted()) {
				Utils.LOGD(TAG,">> 切换到作品秀界面");
				if (ToolUtil.isEmpty(mCreationID)) {
					ToastUtil.showToast(this, "模型数据解析错误！");
					return;
				}
				// With noNeedBoot, the engine display call is skipped, and the method returns
				// before the boot-success post.
				boolean noNeedBoot = getIntent().getBooleanExtra("noNeedBoot", false);
				if (!noNeedBoot)
				{
					//显示出来
					CocosCourier.getInstance(this, null).showModeles(new ArrayList<>(), 52227);
				}
			
				boolean isBackCreatLib =getIntent().getBooleanExtra("isBackCreatlib", false);
				mContentView = new CreationShowView(this, mCreationID, mShowType,isBackCreatLib);
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_CREATION_SHOW;
				if (noNeedBoot) return;
			}
			break;
		case VIEW_CREATE_SHARE_PIC:
			Utils.LOGD(TAG,">> 切换到制作截图的界面");
			// The creation ID is checked before the engine, so a missing ID never shows the
			// loading overlay.
			if (ToolUtil.isEmpty(mCreationID)) {
				ToastUtil.showToast(this, "模型数据解析错误！");
				return;
			}
			if (startEnginIfNotBooted()) {
				Utils.LOGD(TAG,">> 切换到制作截图的界面");
				mContentView = new CreateSharePicView(this, mCreationID, ModelEnginActivity.VIEW_CREATION_SHOW);
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_CREATE_SHARE_PIC;
			}
			break;
		}
		
		// When the engine is already up, the newly attached overlay is sent onEnginBootSucess
		// through mBootSucessHandler on a later loop pass.
		if (isBooted) {
			mBootSucessHandler.sendEmptyMessage(0);
		}
	}
	public boolean isnoCreatLibEditEnter() {
		return noCreatLibEditEnter;
	}

	public void setnoCreatLibEditEnter(boolean noCreatLibEditEnter) {
		this.noCreatLibEditEnter = noCreatLibEditEnter;
	}


	public boolean isFirstEnter() {
		return isFirstEnter;
	}


	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}


	/**
	 * Returns true when the engine is ready. Otherwise it replaces mContentView with an
	 * EnginLoadingView and returns false, so the caller builds nothing else.
	 */
	private boolean startEnginIfNotBooted() {
		if (isBooted) {
			return true;
		} else {
			Utils.LOGD(TAG,">> 切换到引擎启动界面");
			mContentView = new EnginLoadingView(this);
			mContentView.attachContentView(mMainFramelayout);
			return false;
		}
	}

	/**
	 * Returns the instance most recently stored in onCreate, or null before any onCreate has run.
	 */
	public static Object getJavaActivity() {
		return mActivity;
	}
	
	@Override
	public void handleCocosMsg(final String msg) {
		// Everything in this method runs on the UI thread, whatever thread delivers the message.
		// TAKEPIC_PRE must be tested before TAKEPIC, because "TAKEPIC_PRE" also starts with
		// "TAKEPIC".
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.LOGD(TAG,"Engin >>>>>> " + msg);
				if (msg.startsWith("MUL_SINGLE")) {
					Utils.LOGD(TAG,"Engin >>>>>> MUL_SINGLE");
					// For example, "MUL_SINGLE:3" splits into "MUL_SINGLE" and "3", and
					// enterSingleMode(3) is called. A missing or non-numeric index is caught, and
					// nothing happens.
					String[] strPosition = msg.split(":");
					try {
						mContentView.enterSingleMode(Integer.parseInt(strPosition[1]));
					} catch (Exception e) {
					}
				} else if (msg.startsWith("SCREEN")) {
					// The whole "SCREEN..." text is handed to screenHandler, which parses the
					// path.
					screenHandler.sendObjectMessage(
							Task.TASK_OK, msg , 1);
					
				} else if (msg.startsWith("BOOTED")) {
					isBooted = true;
					Utils.LOGD(TAG,"Engin >>>>>> BOOTED");
					Utils.LOGD(TAG,"Engin State = " + mState);
					Utils.LOGD(TAG,"Engin after set State");
					
					// The 100 ms delay posts what 1, which calls onEnginBootSucess on whichever
					// overlay is current when the message runs.
					mmmHandler.sendEmptyMessageDelayed(1, 100);
					
				} else if (msg.startsWith("TAKEPIC_PRE")) {
					Utils.LOGD(TAG,"Engin >>>>>> TAKEPIC_PRE");

					// Only the library overlay receives the pre-capture callback.
					if ((mViewID == VIEW_CREATION_LIB) && (null != mContentView) && (mContentView instanceof CreationLibView)) {
						CreationLibView view = (CreationLibView) mContentView;
						view.takePicPre();
					}
				} else if (msg.startsWith("TAKEPIC")) {
					Utils.LOGD(TAG,"Engin >>>>>> TAKEPIC");
					mContentView.onTakePic();
				} else if (msg.startsWith("LOADED")) {
					Utils.LOGD(TAG,"Engin >>>>>> LOADED");
					mContentView.onModelLoaded();
				} else if (msg.startsWith("CLICKED")) {
					Utils.LOGD(TAG,"Engin >>>>>> CLICKED");
					mContentView.onClicked();
				}
			}
		});
		
	}
	
	//异步执行截图
	TaskService.TaskHandler screenHandler = new TaskService.TaskHandler()
	{
		@Override
		public void onTaskOk(Message ms)
		{
			
			// The message text is split on ":" and its second field is taken as the image path.
			// That field is shortened with StringHelper.getSubStringLeft at ".png", or at ".jpg"
			// if there is no ".png".
			String[] ps = ms.toString().split(":");
			if (ps[1].contains(".png")) {
				ps[1] = StringHelper.getSubStringLeft(ps[1], ".png", true);
			}
			else if (ps[1].contains(".jpg")) {
				ps[1] = StringHelper.getSubStringLeft(ps[1], ".jpg", true);
			}
			Utils.LOGE(TAG, "Engin >>>>>> SCREEN : " + ps[1]);
			File file = new File(ps[1]);
			// The current model from CocosCourier supplies every target path used in the save
			// branch.
			DbTabCreation me = CocosCourier.getInstance(ModelEnginActivity.this, null).getCurrentModel();
			//路径不对
			if (! file.exists()) 
			{
				return;
			}
			
			if (isSaveCreation) 
			{// 保存截图
				// The flag is cleared at once, so each time it is set, only one screenshot is
				// saved as the creation image.
				isSaveCreation = false;
				
				// The square side is half the screen width. With a 1080 px wide screen and a
				// 1080x1920 bitmap, imageWith is 540 and the centred crop is left 270, top 690,
				// right 810, bottom 1230. A 400x400 bitmap is clamped to 0, 0, 400, 400.
				int imageWith = (int) (Common.getScreenWidth(mActivity) / 2.0F);
				
				//保存原图
				String path = me.getScreen_shot_url();
				FileUtil.copyFile(ps[1], path);
				Utils.LOGD(TAG, me.getScreen_shot_url());
				
				//截取原图
				Bitmap bitmap = Utils.safeOpenBitmap(ModelEnginActivity.this,ps[1],imageWith,imageWith);
				if (null == bitmap) 
				{
					ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
					return;
				}
				int left = (int) ((bitmap.getWidth() - imageWith) / 2.0F);
				if (left <= 0) {
					left = 0;
				}
				int top = (int) ((bitmap.getHeight() - imageWith) / 2.0F);
				if (top <= 0) {
					top = 0;
				}
				int right = left + imageWith;
				if (right >= bitmap.getWidth()) {
					right = bitmap.getWidth();
				}
				int bottom = top + imageWith;
				if (bottom >= bitmap.getHeight()) {
					bottom = bitmap.getHeight();
				}
				
				Utils.LOGD(TAG, "left = " + left + " top = " + top);
				Bitmap bitmaps = Utils.cropSreenshot(bitmap, new Rect(left, top,right, bottom));
				if(null == bitmaps){
					ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
					Utils.recyleBitmap(bitmaps);
					return;
				}
				// The corner radius is a seventh of the side, for example 540 / 7 = 77 px.
				Bitmap roundBmp = Utils.getRoundCornerBitmap(bitmaps,imageWith, imageWith, imageWith/7);
				
				if ( null == roundBmp) {
					ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
					Utils.recyleBitmap(bitmaps);
					Utils.recyleBitmap(roundBmp);
					return;
				}
				//保存圆角
				if (!Utils.saveBitmap(roundBmp,
						me.getScreen_thumb_nails_url())) {
					ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
					Utils.recyleBitmap(bitmaps);
					Utils.recyleBitmap(roundBmp);
					return;
				}
				//保存裁剪后的图
				boolean nav=Utils.saveBitmap(bitmaps,
						me.getScreen_thumb_nails_url().replace(
								Sdcard3DprintUtil.sView_png,
								Sdcard3DprintUtil.sThumbView));
				
				if (!nav) {
					Utils.recyleBitmap(bitmaps);
					Utils.recyleBitmap(roundBmp);
					return;
				}
				
				Utils.LOGD(TAG, "缩略图：" + me.getScreen_thumb_nails_url());
			
				// After the thumbnails are written, the capture is copied to the screenshot path
				// again and the temporary file is deleted. The model is then saved to the
				// database.
				FileUtil.copyFile(file.getAbsolutePath(), me.getScreen_shot_url());
				FileSizeUtil.delAllFile(file.getAbsolutePath());
				Utils.LOGD(TAG, "截图：" + me.getScreen_shot_url());
				AppDBOperate appDBOperate = new AppDBOperate(
						ModelEnginActivity.this);
				appDBOperate.savedit2DB(ModelEnginActivity.this, me);// 保存到数据库
				
				
			} else {
				Utils.LOGE(TAG, "点击了分享朋友圈");
				// For sharing, the capture is copied to the common screenshot path and the
				// temporary file is deleted. A share-picture overlay is then told the new path
				// through its own handler.
				String screenshotPath = Common.getScreenshotPath();
				Utils.LOGD(TAG, "screenshotPath = " + screenshotPath);
				FileUtil.copyFile(file.getAbsolutePath(), screenshotPath);
				FileSizeUtil.delAllFile(file.getAbsolutePath());
				if ((mViewID == VIEW_CREATE_SHARE_PIC)
						&& (null != mContentView)
						&& (mContentView instanceof CreateSharePicView)) {

					//通知更新显示
					((CreateSharePicView) mContentView).getHandler().sendObjectMessage(Task.CUSTOM,
							screenshotPath,17);
				}
			}
			
			// Reached by both branches unless an earlier return in the save branch stops it.
			mContentView.dateInsertSuccess();
		}
	}
	;
	
		

	
	public void stopEngin() {
	}
	
	private Handler mBootSucessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mContentView.onEnginBootSucess();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is forwarded to the overlay, and only after
		// boot. The event still always goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {//如果点击的是back键
			if (isBooted) {
				
				mContentView.onBackPressed();//将返回事件处理权交由具体模块
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public int getViewID() {
		return mViewID;
	}

	/**
	 * This changes the default that checkStartMode uses when the next intent has no VIEW_ID.
	 */
	public void setViewID(int viewID) {
		mViewID = viewID;
	}

	public String getCreationID() {
		return mCreationID;
	}

	public void setCreationID(String creationID) {
		mCreationID = creationID;
	}

	public String getHeadID() {
		return mHeadID;
	}

	public void setHeadID(String headID) {
		mHeadID = headID;
	}

	public int getShowType() {
		return mShowType;
	}

	public void setShowType(int showType) {
		mShowType = showType;
	}
	
	//是否保存作品的开关
	public static boolean isSaveCreation = false;
	
}

/*
 * Hosts a Cocos2d-x GL surface inside a frame layout and swaps Java overlay views (IModelView
 * implementations) on top of it, according to a view ID carried by the launching intent. Every
 * onResume posts a message that runs checkStartMode. That method reads the intent extras and
 * either reuses the current overlay or removes every child except the GL surface and calls
 * switchView. Views that need the engine show an EnginLoadingView until the engine sends "BOOTED"
 * through handleCocosMsg, which sets isBooted and notifies the current view. Other engine messages
 * are forwarded to the current view, and "SCREEN" messages go to screenHandler, which either
 * stores a creation's screenshot and thumbnails and saves the model to the database, or copies a
 * share screenshot.
 */
package com.lanlebex.dollprint.activity;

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
import com.weldaria.cocos2dx.nativeclass.CocosNativeCourier;
import com.weldaria.cocos2dx.nativeclass.DbTabCreation;
import com.lanlebex.dollprint.utils.ActivitiesManager;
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

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 模型引擎的界面
 * 
 */
public class ModelEnginActivity extends Cocos2dxActivity {
	protected static final String TAG = ModelEnginActivity.class.getSimpleName();

	// 界面ID
	private int mViewID = 0;
	/**
	 * Values for mViewID, read from the VIEW_ID extra; switchView treats VIEW_NONE the same as
	 * VIEW_CREATION_LIB.
	 */
	public static final int VIEW_NONE = 1000;
	public static final int VIEW_CREATE_HEAD = 1001;
	public static final int VIEW_CREATION_LIB = 1002;
	public static final int VIEW_EDIT_MODEL = 1003;
	public static final int VIEW_ENGIN_LOAD = 1004;
	public static final int VIEW_CREATION_SHOW = 1005;
	public static final int VIEW_CREATE_SHARE_PIC = 1006;
	// 作品或头模的ID
	private String mCreationID;
	/**
	 * When both IDs are set, switchView builds the edit view from mCreationID and uses mHeadID
	 * only if mCreationID is empty.
	 */
	private String mHeadID;

	/**
	 * Static reference set in onCreate and returned by getJavaActivity; screenHandler also reads
	 * it for the screen width.
	 */
	private static ModelEnginActivity mActivity;
	private GLSurfaceView mSurfaceView;
	private FrameLayout mMainFramelayout;
	/**
	 * Current overlay, null until switchView or startEnginIfNotBooted assigns it; engine callbacks
	 * and the boot handlers call into it without a null check.
	 */
	private IModelView mContentView;
	/**
	 * Set by checkStartMode to 0, 2 or 7 depending on the view ID; in this class it is only
	 * logged.
	 */
	private int mState;
	/**
	 * Becomes true only when the engine sends "BOOTED", and is never reset here; it gates the
	 * resume state change, back-key forwarding and the boot notification in switchView.
	 */
	private boolean isBooted = false;
	/**
	 * Once true, it stays true unless setnoCreatLibEditEnter clears it; checkStartMode uses it to
	 * decide whether an existing edit view may be reused.
	 */
	public boolean noCreatLibEditEnter = false;
	private int mShowType; // 类型
	public boolean isFirstEnter = true;

	/**
	 * 获得实例
	 * 
	 * @return 当前类的实例，即本身
	 */
	public static Object getJavaActivity() {
		// Returns null before the first onCreate has run.
		return mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.LOGD(TAG, "onCreate");
        setContentView(R.layout.act_model_engin);
		mActivity = this;
		mMainFramelayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
		mSurfaceView = getGLSurfaceView();
		// The GL surface becomes the first child, and checkStartMode's removal loop always keeps
		// it.
		mMainFramelayout.addView(mSurfaceView);
		ActivitiesManager.getInstance().pushActivity(this);
		// After the activity is recreated, the intent is rebuilt from the saved fields, so the
		// checkStartMode posted from onResume reopens the same view.
		if (savedInstanceState != null) {
			Utils.LOGD(getClass(), "画面被回收了！");
			Intent intent = new Intent();
			intent.putExtra("VIEW_ID", savedInstanceState.getInt("VIEW_ID"));
			intent.putExtra("CREATION_ID", savedInstanceState.getString("CREATION_ID"));
			intent.putExtra("HEAD_ID", savedInstanceState.getString("HEAD_ID"));
			intent.putExtra("SHOW_TYPE", savedInstanceState.getInt("SHOW_TYPE"));
			setIntent(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Utils.LOGD(TAG, "onNewIntent");
		// Only replaces the intent; the next onResume runs checkStartMode, which reads the new
		// extras.
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read back in onCreate.
		outState.putInt("VIEW_ID", mViewID);
		outState.putString("CREATION_ID", mCreationID);
		outState.putString("HEAD_ID", mHeadID);
		outState.putInt("SHOW_TYPE", mShowType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting the message makes checkStartMode run after onResume returns, not inline.
		mmmHandler.sendEmptyMessage(0);
		if (isBooted) {
			// The engine gets state 21 on every resume once booted; stopEngin sends 22.
			CocosNativeCourier.getInstance(this, null).nativeChangeState(21);
		}
	}

	/**
	 * Message 0 runs checkStartMode; message 1 is sent 100 ms after "BOOTED" and notifies
	 * whichever view is current, for example the loading view.
	 */
	private Handler mmmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				checkStartMode();
			} else if (msg.what == 1) {
				mContentView.onEnginBootSucess();
			}
		}
	};

	private void checkStartMode() {
		Utils.LOGE(TAG, "checkStartMode方法被执行。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。");
		Intent intent = getIntent();
		// A missing VIEW_ID keeps the previous mViewID; a missing SHOW_TYPE becomes 0.
		mViewID = intent.getIntExtra("VIEW_ID", mViewID);
		mCreationID = intent.getStringExtra("CREATION_ID");
		mHeadID = intent.getStringExtra("HEAD_ID");
		mShowType = intent.getIntExtra("SHOW_TYPE", 0);
		Utils.LOGE(TAG, "mViewID =" + mViewID);
		// not2Reflush is false only on the call where the intent first sets noCreatLibEditEnter;
		// for example, with the flag false and the extra true, the flag becomes true and the edit
		// view is rebuilt instead of reused.
		boolean not2Reflush = false;
		if (noCreatLibEditEnter) {
			not2Reflush = true;
		} else {
			noCreatLibEditEnter = intent.getBooleanExtra("noCreatLibEditEnter", false);
			if (!noCreatLibEditEnter)

				not2Reflush = true;
		}
		Utils.LOGE(TAG, "mContentView != null = " + (mContentView != null));
		Utils.LOGE(TAG, "mContentView instanceof EditModelView = " + (mContentView instanceof EditModelView));
		Utils.LOGE(TAG, "noCreatLibEditEnter = " + noCreatLibEditEnter + "intent.noCreatLibEditEnter = "
				+ intent.getBooleanExtra("noCreatLibEditEnter", false));
		// A reused edit view is only refreshed and possibly shows the material picker; nothing is
		// removed or rebuilt.
		if (mViewID == VIEW_EDIT_MODEL && mContentView != null
				&& mContentView instanceof com.lanlebex.dollprint.activity.EditModelView && not2Reflush) {
			final EditModelView view = (EditModelView) mContentView;

			if (view.need2Update()) {
				view.updateData();
			}
			if (view.need2PopMaterialSelect()) {
				view.popMaterialSelectWindows();
			}
		} else {
			// A show view for the same creation ID is kept as is; a different ID falls through and
			// rebuilds the view.
			if (mViewID == VIEW_CREATION_SHOW && mContentView != null
					&& mContentView instanceof com.lanlebex.dollprint.activity.CreationShowView) {
				CreationShowView view = (CreationShowView) mContentView;
				if (view.need2PopMaterialSelect()) {
					view.popMaterialSelectWindows();
				}
				if (TextUtils.equals(mCreationID, view.getCreationID())) {
					return;
				}
			}
			if (mViewID == VIEW_CREATION_LIB) {
				Utils.LOGE(TAG, "mViewID ========    mShowType ======= VIEW_CREATION_LIB" + mShowType);
				if (mContentView != null && mContentView instanceof com.lanlebex.dollprint.activity.CreationLibView) {
					CreationLibView view = (CreationLibView) mContentView;
					// In mode 1 the library view is kept when no show type was requested or it
					// matches the view's type; otherwise it is rebuilt.
					if (CreationLibView.ENGIN_MODE == 1) {
						if (mShowType == 0 || (mShowType != 0 && view.getShowType() == mShowType)) {
							Utils.LOGE(TAG, "是单人偶模式");
							if (view.need2PopMaterialSelect()) {
								view.popMaterialSelectWindows();
							}
							return;
						}
					} else if (CreationLibView.ENGIN_MODE == 0) {
						// In mode 0 the view is kept if no show type was requested, or if one was
						// requested but the view needs no update; otherwise the type is set and
						// execution continues to the rebuild below.
						view.enableClick();
						if (mShowType != 0 && view.need2Update() == false) {
							Utils.LOGE(TAG, "是多人偶模式");
							return;
						} else if (mShowType == 0) {
							return;
						}
						view.setShowType(mShowType);
					}
				}
			}
			// A poster ID is shown once and then cleared to an empty string, so a later resume
			// calls updateCurruntType instead.
			if (mViewID == VIEW_CREATE_SHARE_PIC && mContentView != null
					&& mContentView instanceof com.lanlebex.dollprint.activity.CreateSharePicView) {
				String posterId = intent.getStringExtra("poster_id");
				if (posterId != null && !"".equals(posterId)) {
					((CreateSharePicView) mContentView).showPosterById(posterId);
					intent.putExtra("poster_id", "");
				} else {
					((CreateSharePicView) mContentView).updateCurruntType();
				}
			} else {
				// View IDs outside these cases leave mState unchanged.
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
					mState = 7;
					break;
				}
				Utils.LOGD(TAG, ">> State = " + mState);
				Utils.LOGD(TAG, ">> VIEW_ID = " + mViewID);
				Utils.LOGD(TAG, ">> CREATION_ID = " + mCreationID);
				Utils.LOGD(TAG, ">> HEAD_ID = " + mHeadID);
				Utils.LOGD(TAG, ">> SHOW_TYPE = " + mShowType);

				// 移除之前的所有视图
				int viewCount = mMainFramelayout.getChildCount();
				// Iterating from the last index keeps the indices of children not yet visited
				// valid while views are removed.
				for (int i = viewCount - 1; i >= 0; --i) {
					View v = mMainFramelayout.getChildAt(i);
					if (v != mSurfaceView) {
						v.destroyDrawingCache();
						mMainFramelayout.removeView(v);
					}
				}

				if (mContentView != null) {
					// The old view is told it is leaving after its children are detached and
					// before the new view is created.
					mContentView.onExitWindows();
				}

				// 切换到指定的视图
				switchView();
			}
		}
	}

	/**
	 * 切换视图
	 */
	private void switchView() {
		switch (mViewID) {
		case VIEW_NONE:
		case VIEW_CREATION_LIB:
			// When the engine is not booted, only the loading view is attached and mViewID is left
			// unchanged, so a later checkStartMode builds the library.
			if (startEnginIfNotBooted()) {
				Utils.LOGD(TAG, ">> 切换到作品库界面");
				mContentView = new CreationLibView(this, mShowType);
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_CREATION_LIB;
			}
			break;
		case VIEW_CREATE_HEAD:
			Utils.LOGD(TAG, ">> 切换到生成头模界面");
			mContentView = new CreateHeadView(this);
			mContentView.attachContentView(mMainFramelayout);
			mViewID = VIEW_CREATE_HEAD;
			break;
		case VIEW_EDIT_MODEL:
			if (startEnginIfNotBooted()) {
				// The engine receives state 0 and an empty model list before the edit view is
				// built.
				CocosNativeCourier.getInstance(this, null).nativeChangeState(0);
				CocosNativeCourier.getInstance(this, null).showModels(new ArrayList<String>(), 52226);
				// The third argument is false for a creation ID and true for a head ID.
				if (!ToolUtil.isEmpty(mCreationID)) {
					mContentView = new EditModelView(this, mCreationID, false);
				} else if (!ToolUtil.isEmpty(mHeadID)) {
					mContentView = new EditModelView(this, mHeadID, true);
				} else {
					// With neither ID, the method returns before the boot notification, and
					// mContentView still points at the view that was already exited.
					ToastUtil.showToast(this, "模型编辑失败！");
					return;
				}
				Utils.LOGD(TAG, ">> 切换到编辑界面");
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_EDIT_MODEL;
			}
			break;
		case VIEW_CREATION_SHOW:
			if (startEnginIfNotBooted()) {
				Utils.LOGD(TAG, ">> 切换到作品秀界面");
				if (ToolUtil.isEmpty(mCreationID)) {
					ToastUtil.showToast(this, "模型数据解析错误！");
					return;
				}
				CocosNativeCourier.getInstance(this, null).nativeChangeState(0);
				CocosNativeCourier.getInstance(this, null).showModels(new ArrayList<String>(), 52226);
				// Read from the current intent, defaulting to false.
				boolean isBackCreatLib = getIntent().getBooleanExtra("isBackCreatlib", false);
				mContentView = new CreationShowView(this, mCreationID, mShowType, isBackCreatLib);
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_CREATION_SHOW;
			}
			break;

		case VIEW_CREATE_SHARE_PIC:
			Utils.LOGD(TAG, ">> 切换到制作截图的界面");
			// Unlike VIEW_CREATION_SHOW, the creation ID is checked before the engine, so a
			// missing ID never shows the loading view.
			if (ToolUtil.isEmpty(mCreationID)) {
				ToastUtil.showToast(this, "模型数据解析错误！");
				return;
			}
			if (startEnginIfNotBooted()) {
				Utils.LOGD(TAG, ">> 切换到制作截图的界面");
				mContentView = new CreateSharePicView(this, mCreationID, VIEW_CREATION_SHOW);
				mContentView.attachContentView(mMainFramelayout);
				mViewID = VIEW_CREATE_SHARE_PIC;
			}
			break;
		}

		// When booted, the new view is notified through a handler message, so onEnginBootSucess
		// runs after switchView returns.
		if (isBooted) {
			mBootSucessHandler.sendEmptyMessage(0);
		}
	}

	private Handler mBootSucessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mContentView.onEnginBootSucess();
				break;

			default:
				break;
			}
		}
	};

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
	 * 如果引擎未启动，就进行引擎的启动
	 * 
	 * @return 返回当前引擎是是否启动了
	 */
	private boolean startEnginIfNotBooted() {
		// The loading view is attached on top of whatever checkStartMode left in the layout.
		if (!isBooted) {
			Utils.LOGD(TAG, ">> 切换到引擎启动界面");
			mContentView = new EnginLoadingView(this);
			mContentView.attachContentView(mMainFramelayout);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void handleCocosMsg(final String msg) {
		// Engine messages are handled on the UI thread because the handling touches views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.LOGD(TAG, "Engin >>>>>> " + msg);
				if (msg.startsWith("MUL_SINGLE")) {
					Utils.LOGD(TAG, "Engin >>>>>> MUL_SINGLE");
					// For example, "MUL_SINGLE:3" passes 3; a missing or non-numeric part is
					// silently ignored.
					String[] strPosition = msg.split(":");
					try {
						mContentView.enterSingleMode(Integer.parseInt(strPosition[1]));
					} catch (Exception e) {
					}

				} else if (msg.startsWith("SCREEN")) {
					// The whole message string is handed to screenHandler with Task.TASK_OK.
					screenHandler.sendObjectMessage(Task.TASK_OK, msg, 1);
				} else if (msg.startsWith("BOOTED")) {
					isBooted = true;
					Utils.LOGD(TAG, "Engin >>>>>> BOOTED");
					Utils.LOGD(TAG, "Engin State = " + mState);
					Utils.LOGD(TAG, "Engin after set State");
					// Notification of the current view is delayed 100 ms through mmmHandler
					// message 1.
					mmmHandler.sendEmptyMessageDelayed(1, 100L);
				} else if (msg.startsWith("LOADED")) {
					Utils.LOGD(TAG, "Engin >>>>>> LOADED");
					mContentView.onModelLoaded();
				} else if (msg.startsWith("CLICKED")) {
					Utils.LOGD(TAG, "Engin >>>>>> CLICKED");
					mContentView.onClicked();
				} else if (msg.startsWith("TAKEPIC_PRE")) {
					Utils.LOGD(TAG, "Engin >>>>>> TAKEPIC_PRE");
					if (mViewID == VIEW_CREATION_LIB && mContentView != null
							&& mContentView instanceof com.lanlebex.dollprint.activity.CreationLibView) {
						CreationLibView view = (CreationLibView) mContentView;
						view.takePicPre();
					}
				} else if (msg.startsWith("TAKEPIC")) {
					Utils.LOGD(TAG, "Engin >>>>>> TAKEPIC");
					mContentView.onTakePic();
				} 
			}
		});
	}

	/**
	 * 停止引擎的运行
	 */
	public void stopEngin() {
		CocosNativeCourier.getInstance(this, null).nativeChangeState(22);
	}

	TaskService.TaskHandler screenHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
            // The text after the first colon is taken as the file path and cut at ".png" or ".jpg"
            // when either is present.
            String[] ps = msg.toString().split(":");
            String path;
            if (ps[1].contains(".png")) {
				path = StringHelper.getSubStringLeft(ps[1], ".png", true);
            } else if (ps[1].contains(".jpg")) {
				path = StringHelper.getSubStringLeft(ps[1], ".jpg", true);
			} else {
                path=ps[1];
            }
			Utils.LOGE(TAG, "Engin >>>>>> SCREEN : " + path);
			File file = new File(path);
			DbTabCreation me = CocosNativeCourier.getInstance(ModelEnginActivity.this, null).getCurrentModle();
			if (file.exists()) {
				// The static flag is reset here, so each save request stores at most one
				// screenshot.
				if (isSaveCreation) {
					isSaveCreation = false;
					// The thumbnail side is half the screen width; for example, 1080 px gives 540.
					int imageWith = (int) (Common.getScreenWidth(mActivity) / 2f);
                    FileUtil.copyFile(path, me.getScreen_shot_url());
					Utils.LOGD(TAG, me.getScreen_shot_url());
					Bitmap tempOri = Utils.safeOpenBitmap(ModelEnginActivity.this, path, imageWith, imageWith);
					if (tempOri == null) {
						ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
						return;
					}

					// Centre crop clamped to the bitmap: a 800×1000 bitmap with side 540 gives
					// left 130, top 230, right 670, bottom 770.
					int left = (int) ((tempOri.getWidth() - imageWith) / 2f);
					left = left > 0 ? left : 0;
					int top = (int) ((tempOri.getHeight() - imageWith) / 2f);
					top = top > 0 ? top : 0;
					int right = left + imageWith;
					right = right < tempOri.getWidth() ? right : tempOri.getWidth();
					int bottom = top + imageWith;
					bottom = bottom < tempOri.getHeight() ? bottom : tempOri.getHeight();
					Utils.LOGD(TAG, "left = " + left + " top = " + top);
					Bitmap temp = Utils.cropSreenshot(tempOri, new Rect(left, top, right, bottom));
					if (temp == null) {
						ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
						Utils.recyleBitmap(temp);
						return;
					}

					// 将图片处理成圆角
					Bitmap result = Utils.getRoundCornerBitmap(temp, imageWith, imageWith, imageWith / 7);
					if (result == null) {
						ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
						Utils.recyleBitmap(temp);
						Utils.recyleBitmap(result);
						return;
					} else {
						if (!Utils.saveBitmap(result, me.getScreen_thumb_nails_url())) {
							ToastUtil.showToast(ModelEnginActivity.this, "截图失败！");
							Utils.recyleBitmap(temp);
							Utils.recyleBitmap(result);
							return;
						}
						// The square crop without rounded corners is saved next to the rounded
						// thumbnail, at a path where sView_png is replaced by sThumbView.
						if (!Utils.saveBitmap(temp,
								me.getScreen_thumb_nails_url().replace(Sdcard3DprintUtil.sView_png, Sdcard3DprintUtil.sThumbView))) {
							Utils.recyleBitmap(temp);
							Utils.recyleBitmap(result);
							return;
						}
						Utils.recyleBitmap(temp);
						Utils.recyleBitmap(result);
						Utils.LOGD(TAG, "缩略图：" + me.getScreen_thumb_nails_url());
					}
					// 把截图拷贝到作品文件夹
                    FileUtil.copyFile(file.getAbsolutePath(), me.getScreen_shot_url());
					// The engine's file is deleted after it has been copied into the creation's
					// screenshot path.
					FileSizeUtil.delAllFile(file.getAbsolutePath());
					Utils.LOGD(TAG, "截图：" + me.getScreen_shot_url());
					AppDBOperate appDBOperate = new AppDBOperate(ModelEnginActivity.this);
					// The model record is saved only after every image file was written; each
					// failure above returns first.
					appDBOperate.savedit2DB(ModelEnginActivity.this, me);
				} else {
					Utils.LOGE(TAG, "点击了分享朋友圈");
					// Without a pending save, the screenshot is copied to the shared screenshot
					// path and, if the share view is current, that path is posted to it with
					// Task.CUSTOM and 17.
					String screenshotPath = Common.getScreenshotPath();
					Utils.LOGD(TAG, "screenshotPath = " + screenshotPath);
					FileUtil.copyFile(file.getAbsolutePath(),
							screenshotPath);
					FileSizeUtil.delAllFile(file.getAbsolutePath());
					// 拷贝并显示在页面
					if (mViewID == VIEW_CREATE_SHARE_PIC && mContentView != null
							&& mContentView instanceof com.lanlebex.dollprint.activity.CreateSharePicView) {
						((CreateSharePicView) mContentView).getHandler().sendObjectMessage(
								Task.CUSTOM, screenshotPath, 17);
					}
				}
				// Reached only when the file exists and no failure caused an early return.
				mContentView.dateInsertSuccess();
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press is forwarded, and only after boot; super still
		// handles the event afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (isBooted) {
				mContentView.onBackPressed();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Contract for every overlay that switchView or startEnginIfNotBooted can install; the
	 * activity forwards engine events to it.
	 */
	public interface IModelView {
		/**
		 * 生成需要的视图
		 * 
		 * @param contentView
		 *            父容器视图
		 */
		public void attachContentView(ViewGroup contentView);

		/**
		 * 退出界面的处理
		 */
		public void onExitWindows();

		/**
		 * 引擎启动成功
		 */
		public void onEnginBootSucess();

		/**
		 * 模型加载完成
		 */
		public void onModelLoaded();

		/**
		 * 模型被点击
		 */
		public void onClicked();

		/**
		 * 点击了拍照按钮
		 */
		public void onTakePic();

		/**
		 * 数据插入成功，供各个界面设置完数据后清除标志位
		 */
		public void dateInsertSuccess();

		/**
		 * Receives the index parsed from a "MUL_SINGLE:n" engine message.
		 */
		public void enterSingleMode(int position);

		/**
		 * Called from dispatchKeyEvent for a back press once the engine has booted.
		 */
		public void onBackPressed();
		
	}

	public int getViewID() {
		return mViewID;
	}

	public void setViewID(int viewID) {
		this.mViewID = viewID;
	}

	public String getCreationID() {
		return mCreationID;
	}

	public void setCreationID(String creationID) {
		this.mCreationID = creationID;
	}

	public String getHeadID() {
		return mHeadID;
	}

	public void setHeadID(String headID) {
		this.mHeadID = headID;
	}

	public int getShowType() {
		return mShowType;
	}

	public void setShowType(int showType) {
		this.mShowType = showType;
	}

	/**
	 * Static flag that screenHandler checks to choose between saving a creation and making a share
	 * screenshot; it is cleared after one save.
	 */
	public static boolean isSaveCreation = false;
}

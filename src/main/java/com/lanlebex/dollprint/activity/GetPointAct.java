/*
 * Shows the front photo with eleven draggable markers, places them on facial features, and saves
 * their positions as an XML point file before the next step. On startup the photo is decoded, and
 * face detection runs through FacePPUtil, or after the guide screen returns. Results arrive in
 * mDetectHandler, which falls back to Android's FaceDetector and then to a fixed default layout.
 * While a marker is dragged, a magnifier shows the photo under it. The create button either opens
 * ModelEnginActivity or uploads the photos through UploadZipTask, depending on the mode parsed
 * from the take_act_mode extra. mFacePosition, the image matrix and mFrontIsSaved tie these steps
 * together.
 */
package com.lanlebex.dollprint.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.UploadZipTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.FacePPUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.QiniuManager;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.MagnifierView;
import com.quaranor.db.entity.ModeParam;
import com.selvedex.douou.activity.ModelEnginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 描点界面
 */
public class GetPointAct extends BaseActivity {

	private static final String TAG = "GetPointActivity";

	/**
	 * Path of the image to mark, read from the frontImagePath extra; while empty, setImage returns
	 * before decoding anything.
	 */
	private String mFrontImagePath = "";

	/**
	 * Set to true once complete() has written the XML; every touch on a marker resets it, so the
	 * next complete() rewrites the file with the edited positions.
	 */
	private boolean mFrontIsSaved = false;

	/**
	 * The eleven markers, in the same order as the points returned by facePartPosition and the
	 * items written by saveXML.
	 */
	private ImageView[] mButtons;

	private Button mBtnBack;

	private RelativeLayout mRlback;

	private Button mBtnCreate;

	private ImageView mIvGuid;

	private ImageView mFacePic;

	/**
	 * Zoom of the magnifier relative to the on-screen scale: with a display scale of 0.5, the
	 * shader scale is 0.5 × 2 = 1.0.
	 */
	private int FACTOR = 2;

	/**
	 * Magnifier radius in pixels, set from half of dim_magnifier_width in initData before setImage
	 * sizes the drawable.
	 */
	private int RADIUS;

	/**
	 * Local matrix of the magnifier's bitmap shader, rebuilt from scratch on each touch event.
	 */
	private Matrix mMatrix = new Matrix();

	/**
	 * x and y scale of the magnifier shader: the display matrix's scales multiplied by FACTOR.
	 */
	private float[] mTrans = new float[2];

	private Bitmap mDisplayFrontBitmap;

	private MagnifierView mMagnifierView; // 放大镜ImageView

	private ShapeDrawable mDrawable; // 放大镜ShapeDrawable

	private DisplayMetrics dm;

	/**
	 * Width and height of the image file itself, read by a bounds-only decode; saveXY scales back
	 * to these.
	 */
	private int mImageWidth;

	private int mImageHeight;

	/**
	 * Size of the decoded display bitmap, which can differ from the file size; saveXY divides by
	 * it.
	 */
	private int mRealWidth;

	private int mRealHeight;

	/**
	 * x scale of Common.sImageMatrix, used to map detection coordinates from bitmap pixels to view
	 * pixels.
	 */
	private float mScreenScaleSize;

	/**
	 * Latch so that only the first detection result, success or failure, places the markers; it
	 * also stops onResume from showing the wheel dialog again.
	 */
	private boolean isFaceDetected = false;

	/**
	 * Eleven feature points in view pixels, relative to the image's top-left corner; showFacePoint
	 * adds the image translation.
	 */
	private Point[] mFacePosition;

	private int mLoadStatus; // 加载状态

	/**
	 * Upload task currently running; cleared when the upload completes.
	 */
	private UploadZipTask zipThread;

	private ImageView mStandNodeGuid;

	private AnimationDrawable mAnimationDrawable;

	/**
	 * Mode parsed from the take_act_mode JSON extra; it chooses the create button's label and what
	 * happens after create.
	 */
	private ModeParam mMode;

	/**
	 * Receives messages from UploadZipTask; msg.arg1 selects between progress, completion and the
	 * check done by case 110.
	 */
	private TaskService.TaskHandler uploadPhotoHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			QiniuManager.QiniuUploadProgress progress;
			QiniuManager.QiniuUploadCommplete complete;
			String headId = null;
			switch (msg.arg1) {
			// Progress is only logged.
			case 4660: // 上传的进度
				progress = (QiniuManager.QiniuUploadProgress) msg.obj;
				Utils.LOGD(TAG, " ### 上传进度 = " + progress.getPercent());
				break;
			case 4661:
				complete = (QiniuManager.QiniuUploadCommplete) msg.obj;
				JSONObject jsonObject = complete.getResponse();
				// The upload has finished, so the task reference is dropped.
				zipThread = null;
				try {
					// The button and dialog are reset before parsing, so a JSONException still
					// leaves the screen usable.
					mBtnCreate.setEnabled(true);
					Common.dismissWheelDialog();
					Utils.LOGD(TAG, "jsonObject = " + jsonObject.toString());
					// getString throws when create_head_log_id is missing; the catch only logs it,
					// and the activity stays on this screen.
					headId = jsonObject.getString("create_head_log_id");
					ModeParamHelper.setHeadId(headId, mMode);
					Utils.LOGD(TAG, "create_head_log_id = " + headId);

					// The mode moves one state forward, and the updated JSON is passed on, so the
					// next screen continues the sequence from there.
					ModeParamHelper.TAKE_ACT_MODE takeMode = ModeParamHelper.getNextState(mMode.getCurrentMode());
					mMode.setCurrentMode(takeMode.getValueInt());

					String modeSp = Utils.getGsonParser().toJson(mMode);
					//模式结束，生成模型，进入主界面
					if (takeMode == ModeParamHelper.TAKE_ACT_MODE.upload_double_photo_finish) {
					// This is the same hand-off as the normal-mode path in startMainFragment: it
					// flags creation, sets firstHome and opens ModelEnginActivity with VIEW_ID
					// 1001.
					Common.sIsCreating = true;
					Common.setSPBoolean(GetPointAct.this, "firstHome",true);
					Intent i = new Intent(GetPointAct.this, ModelEnginActivity.class);
					i.putExtra("VIEW_ID", 1001);
					i.putExtra("take_act_mode",modeSp);
					startActivity(i);
					mActivity.finish();
					// This break inside the try leaves the switch, skipping the statements after
					// the try block.
					break;
					} else {
						// Any state other than the finish state returns to TakePictureAct to
						// capture the next photo, with onlySelectPic set to false.
						Bundle bdl = new Bundle();
						bdl.putString("take_act_mode",modeSp);
						bdl.putBoolean("onlySelectPic", false);
						Common.JumpActivity(GetPointAct.this,
								TakePictureAct.class, bdl, true);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.LOGE(TAG, "create_head_log_id = " + headId);
				}
				break;
			case 110:
				// During creation, a lost connection is sent through lostNet, which feeds back
				// into onTaskFailed here.
				if (Common.sIsCreating) {
					if (!Common.isNetworkConnected(mContext)) {
						lostNet(196612);
						return;
					}
					Utils.LOGD(TAG, "------>PROGRESS_START ");
				}
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			// A toast is shown only when the failure carries an object; the button is re-enabled
			// and the dialog closed in every case.
			if (msg.obj != null) {
				ToastUtil.showToast(mContext, msg.obj.toString());
			}
			mBtnCreate.setEnabled(true);
			Common.dismissWheelDialog();
		}
	};

	/**
	 * Handles the outcome of faceDetect; on success, mFacePosition has already been filled by the
	 * finish listener.
	 */
	private TaskService.TaskHandler mDetectHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			Utils.LOGD(TAG, "onTaskOk");
			Common.dismissWheelDialog();
			// A second result after the first is ignored, so markers that were already placed or
			// moved by the user are not reset.
			if(isFaceDetected)
				return;
			isFaceDetected = true;

			showFacePoint();
		}

		@Override
		public void onTaskFailed(Message msg) {
			Utils.LOGD(TAG, "onTaskFailed");
			if(isFaceDetected)
				return;
			isFaceDetected = true;

			// When the remote result fails, the local detector is tried. If it also finds nothing,
			// a dialog offers a link to the FAQ page. showFacePoint still runs afterwards, but it
			// acts only when some points exist.
			if (!faceDetectLocal(mDisplayFrontBitmap, mScreenScaleSize)) { // 人脸都识别不出来
				Utils.LOGD(TAG, "本地概略识别失败");
				DialogUtil.showDefaultDialog(GetPointAct.this, R.drawable.ico_tips_dialog,R.string.str_photo_isnot_standard, R.string.str_i_know_value, R.string.str_guid_values, 0, null,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bdl = new Bundle();
						// The guide button opens the FAQ page in the app's own web activity and
						// closes the dialog.
						bdl.putString("webUrl", CommonVariable.WEB_SERVER_ADDR + "/platform/api/FAQ1.do");
						Common.JumpActivity(GetPointAct.this,AppOwnWebActivity.class,bdl);
						DialogUtil.closeDefaultDialog();
					}
				}, null);
			}

			showFacePoint();
			Common.dismissWheelDialog();
		}

	};

	/**
	 * Click handling for back, create and help; the back button and its surrounding layout both
	 * lead to back().
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back_id:
			case R.id.rlayout_back_id:
				back();
				break;
			case R.id.btn_create_id:
				// 友盟统计
				if (!com.lanlebex.dollprint.utils.Utils.DEBUG) {
					MobclickAgent.onEvent(GetPointAct.this,	"clickCreateHead");
					Map<String, String> map = new HashMap<String, String>();
					map.put("统计生成点击时间", DataUtils.getStringToday());
					MobclickAgent.onEventValue(getApplicationContext(),"clickCreateHead", map, 1);
				}
				complete();
				break;
			case R.id.iv_help_id:
				// The guide is opened for result with request code 17458; onActivityResult starts
				// detection when it returns 1.
				Bundle bdl = new Bundle();
				bdl.putInt("guidType", 12817);
				bdl.putInt("userPress", 4660);
				Common.JumpActivityForResult(GetPointAct.this,
						UserGuidActivity.class, 17458, bdl);
				break;
			}
		}
	};

	// 按钮移动监听器
	View.OnTouchListener mButtonMoveListener = new View.OnTouchListener() {

		int lastX, lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On every touch event, the magnifier is first re-aimed at the marker's current
			// centre: the centre in view pixels minus the image translation gives its offset
			// inside the image.
			Matrix ma = mFacePic.getImageMatrix();
			Utils.LOGD(TAG, "Button>>> W:" + v.getMeasuredWidth() + " H:" + v.getMeasuredHeight());

			float[] m = new float[9];
			ma.getValues(m);
			float imgleft = (int)m[2];
			float imgtop = (int)m[5];

			RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			int btnX = (btnParams.leftMargin + v.getWidth() / 2);
			int btnY = (btnParams.topMargin + v.getHeight() / 2);

			float x = (btnX - imgleft) ;
			float y = (btnY - imgtop) ;
			// m now holds the shared display matrix, so m[0] and m[4] convert view pixels to
			// bitmap pixels. The result, times mTrans and subtracted from RADIUS, puts that pixel
			// at the lens centre. With scale 0.5, mTrans 1 and x = 100, bitmap pixel 200 lands at
			// RADIUS.
			Common.sImageMatrix.getValues(m);
			mMatrix.setScale(mTrans[0], mTrans[1]);
			Utils.LOGD(getClass(), "描点时放大镜的X方向放大次数：" + mTrans[0] + " Y方向放大次数：" + mTrans[1]);

			mMatrix.postTranslate(RADIUS - mTrans[0] * x / m[0],	RADIUS - mTrans[1] * y / m[4]);
			mDrawable.getPaint().getShader().setLocalMatrix(mMatrix);

			mMagnifierView.setDrawable(mDrawable);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				mMagnifierView.setVisibility(View.VISIBLE);
				// The shizi view is shown and hidden together with the magnifier, only while a
				// finger is down.
				findViewById(R.id.shizi).setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				mMagnifierView.setVisibility(View.INVISIBLE);
				findViewById(R.id.shizi).setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_MOVE:
				// The marker's margins are set so that its centre sits on the raw touch point.
				params.leftMargin = (int) event.getRawX() - v.getWidth() / 2;
				params.topMargin = (int) event.getRawY() - v.getHeight() / 2; // 设置顶部的高度
				v.setLayoutParams(params);
				v.postInvalidate();
				break;
			}
			// Any touch counts as an edit, so the saved file is rewritten by the next complete().
			mFrontIsSaved = false;
			// Consuming every event keeps MOVE and UP coming to this marker.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.memCheck(this);
		
		// The mode must be parsed before initView, which reads mMode.getCurrentMode().
		if (getIntent().getExtras() != null) {
			String modeSp = getIntent().getExtras().getString("take_act_mode");
			mMode = Utils.getGsonParser().fromJson(modeSp, ModeParam.class);
		}
		setContentView(R.layout.act_getpoint);
		// The order matters: the views are found first, then listeners attach to them, then
		// initData uses the magnifier and image views.
		initView();
		initListener();
		initData();
	}

	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			mFrontImagePath = getIntent().getExtras().getString(
					"frontImagePath");
		}

		mMagnifierView.setVisibility(View.INVISIBLE);
		findViewById(R.id.shizi).setVisibility(View.INVISIBLE);

		dm = Common.getDisplayMetrics(this);
		// RADIUS must be known before setImage sizes the magnifier drawable.
		RADIUS = getResources().getDimensionPixelOffset(
				R.dimen.dim_magnifier_width) / 2;// 放大镜半径的像素

		setImage(); // 在蒙板层中显示图片

	}

	private void initView() {
		// Every marker is an ImageView; complete() and saveXML loop over exactly 11 of them.
		mButtons = new ImageView[] {
				(ImageView) findViewById(R.id.nodebtn1),
				(ImageView) findViewById(R.id.nodebtn2),
				(ImageView) findViewById(R.id.nodebtn3),
				(ImageView) findViewById(R.id.nodebtn4),
				(ImageView) findViewById(R.id.nodebtn5),
				(ImageView) findViewById(R.id.nodebtn6),
				(ImageView) findViewById(R.id.nodebtn7),
				(ImageView) findViewById(R.id.nodebtn8),
				(ImageView) findViewById(R.id.nodebtn9),
				(ImageView) findViewById(R.id.nodebtn10),
				(ImageView) findViewById(R.id.nodebtn11) };

		mBtnBack = (Button) findViewById(R.id.btn_back_id);
		mRlback = (RelativeLayout) findViewById(R.id.rlayout_back_id);
		mBtnCreate = (Button) findViewById(R.id.btn_create_id);
		
		// In the double_woman mode, the create button is relabelled to select the next picture.
		if(mMode.getCurrentMode() == ModeParamHelper.TAKE_ACT_MODE.double_woman.getValueInt()) {
			mBtnCreate.setText(R.string.str_select_next_pic);
		}
		mIvGuid = (ImageView) findViewById(R.id.iv_help_id);
		mFacePic = (ImageView) findViewById(R.id.img_face_pic_id);
		mMagnifierView = (MagnifierView) findViewById(R.id.magnifier_view);
		mStandNodeGuid = (ImageView) findViewById(R.id.stand_node);
		mStandNodeGuid.setImageResource(R.drawable.animation_point);
		// Starts the marker-placement guide animation.
		mAnimationDrawable = (AnimationDrawable) mStandNodeGuid.getDrawable();
		mAnimationDrawable.start();
		
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        com.lanlebex.dollprint.utils.Utils.LOGD(TAG, "onResume");
	        // While detection is pending, the wheel dialog is shown again on each resume; the
	        // detection handlers dismiss it.
	        if(!isFaceDetected)
	        	Common.showWheelDialog(this);
	    }

	private void initListener() {
		mBtnBack.setOnClickListener(mListener);
		mRlback.setOnClickListener(mListener);
		mBtnCreate.setOnClickListener(mListener);
		mIvGuid.setOnClickListener(mListener);

		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setOnTouchListener(mButtonMoveListener);
		}

	}

	private void back() {
		// Goes back to BeautyAct with the next image name from ImageHelper and the unchanged mode
		// JSON from the intent.
		Bundle bdl = new Bundle();
		bdl.putString("frontImagePath", ImageHelper.getNextImageName(true));
		bdl.putString("take_act_mode", getIntent().getExtras().getString("take_act_mode"));
		Common.JumpActivity(this, BeautyAct.class, bdl,true);
	}

	private void complete() {
			// saveXML returns false when any marker lies outside the image; complete() goes on
			// either way, and the flag only decides whether the next call tries to save again.
			if (!mFrontIsSaved) {
				mFrontIsSaved = saveXML();
			}
			// This finds the horizontal spread of the markers' left margins. For example, margins
			// from 300 to 400 give a spread of 100, which is under 128, so a dialog offers to
			// retake the photo or to ignore and continue.
			int mostLeft = Integer.MAX_VALUE;
			int mostRight = Integer.MIN_VALUE;
			for (int i = 0; i < 11; i++) {
				if (mostLeft > ((RelativeLayout.LayoutParams) mButtons[i].getLayoutParams()).leftMargin) {
					mostLeft = ((RelativeLayout.LayoutParams) mButtons[i].getLayoutParams()).leftMargin;
				}

				if (mostRight < ((RelativeLayout.LayoutParams) mButtons[i].getLayoutParams()).leftMargin) {
					mostRight = ((RelativeLayout.LayoutParams) mButtons[i].getLayoutParams()).leftMargin;
				}
			}
			Utils.LOGD(TAG, "mostLeft:" + mostLeft + " mostRight:" + mostRight);
			if (mostRight - mostLeft < 128) {
				DialogUtil.showDefaultDialog(GetPointAct.this,
						R.drawable.ico_tips_dialog,
						R.string.str_pic_demin_low_value,
						R.string.str_camera_retake_value,
						R.string.str_ignore_value, 0,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retake opens TakePictureAct without extras and closes this
								// screen.
								Intent intent = new Intent();
								intent.setClass(GetPointAct.this,
										TakePictureAct.class);
								startActivity(intent);
								finish();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startMainFragment();
							}
						}, null);
				return;
			}
		startMainFragment();
	}

	/**
	 * In normal mode, create opens the model engine directly with the original mode JSON; any
	 * other mode uploads the photos first and continues in uploadPhotoHandler.
	 */
	private void startMainFragment() {
		//normal 模式
		if(mMode.getCurrentMode() == ModeParamHelper.TAKE_ACT_MODE.normal.getValueInt()) {
		Common.sIsCreating = true;
		Common.setSPBoolean(this, "firstHome",true);
		Intent i = new Intent(this, ModelEnginActivity.class);
		i.putExtra("VIEW_ID", 1001);
		i.putExtra("take_act_mode", getIntent().getExtras().getString("take_act_mode"));
		startActivity(i);
		finish();
	} else {
		//double 模式，上传图片和信息
			Utils.LOGD(TAG, "double model upload pic");
			// The create button stays disabled until uploadPhotoHandler re-enables it on
			// completion or failure, which blocks a second upload.
			if (Common.isNetworkConnected(mContext)) {
				mLoadStatus = 196610;
				Common.showWheelDialog(mActivity);
				mBtnCreate.setEnabled(false);
				zipThread = new UploadZipTask(mContext, uploadPhotoHandler, false);
				TaskService.newTask(zipThread, "UploadZipTask");
				Utils.LOGD(TAG, "# start upload");
			} else {
				lostNet(196612);
			}
		}
	}
	
	/**
	 * Posts a failure through uploadPhotoHandler, so onTaskFailed resets the button and the wheel
	 * dialog.
	 */
	private void lostNet(int error) {
		mLoadStatus = 196612;
		uploadPhotoHandler.sendObjectMessage(
				Task.TASK_FAILED,
				null, error);
		Utils.LOGD(TAG, "网络异常");
	}

	public void setImage() {
		if (mFrontImagePath == null || "".equals(mFrontImagePath))
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads just the file's dimensions without loading its pixels; these
		// are the sizes saveXY converts back to.
		options.inJustDecodeBounds = true;
		Utils.LOGD(getClass(), "Front Image Path:" + mFrontImagePath);
		BitmapFactory.decodeFile(mFrontImagePath, options);

		mImageWidth = options.outWidth;
		mImageHeight = options.outHeight;
		Utils.LOGD(TAG, "图片实际大小： W:" + mImageWidth + " H:" + mImageHeight);

		Bitmap bitmap1 = Utils.safeCreateBitmap(this, mFrontImagePath,
				1);
		// If decoding fails, the method stops here: there is no display bitmap, no magnifier
		// drawable and no detection.
		if (bitmap1 == null || !Utils.isCopyBitmapSafty(bitmap1)) {
			return;
		}
		// RGB_565 is the bitmap config Android's FaceDetector works with, and faceDetectLocal
		// later receives this copy.
		mDisplayFrontBitmap = Utils.copy(bitmap1, Bitmap.Config.RGB_565, true); // 这个屏幕像素为Bitmap的w,h
		Utils.recyleBitmap(bitmap1);
		mFacePic.setImageBitmap(mDisplayFrontBitmap);
		// The shared matrix positions the photo. Marker placement and saving read it back through
		// mFacePic.getImageMatrix().
		mFacePic.setImageMatrix(Common.sImageMatrix);
		
		//获取图片缩放比例
		float[] mValues = new float[9];
		Common.sImageMatrix.getValues(mValues);
		
		// Only the x scale is kept, and detection mapping applies it to both axes.
		mScreenScaleSize = mValues[0];

		Utils.LOGD(getClass(), "setImage(): 图片显示缩放系数：" + mValues[0]);
		// 判断是否有引导
		if (!Common.getSPBoolean(this, "isGuidGetPoint")) {
			Bundle bdl = new Bundle();
			bdl.putInt("guidType", 12817);
			Common.JumpActivityForResult(this, UserGuidActivity.class,17458, bdl);
		} else {
			faceDetect(mDisplayFrontBitmap);
		}

		mRealWidth = mDisplayFrontBitmap.getWidth();
		mRealHeight = mDisplayFrontBitmap.getHeight();

		// CLAMP repeats the edge pixels when the lens reaches past the border of the photo.
		BitmapShader shader = new BitmapShader(mDisplayFrontBitmap,	Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setShader(shader);
		mTrans[0] = mValues[0] * FACTOR;
		mTrans[1] = mValues[4] * FACTOR;
		mMatrix.setScale(mTrans[0], mTrans[1]);
		mDrawable.getPaint().getShader().setLocalMatrix(mMatrix);

		// The drawable is a circle whose diameter is twice RADIUS.
		mDrawable.setBounds(0, 0, RADIUS * 2, RADIUS * 2); // 设置范围

		mMagnifierView.setDrawable(mDrawable);
	}

	// 通过两眼中点和两眼距离来确定所有描点坐标
	private Point[] facePartPosition(PointF eye, int eyeDis) {
		// Builds the eleven points from the eye midpoint and the eye distance. With eye (400,300)
		// and distance 160, the outline points are at x 224 and 576, y 316. The eyes are at x 320
		// and 480. The nose sits at y 406 and the mouth at y 486, with x 340 and 460. The jaw
		// sides are at x 280 and 520, and the jaw middle at y 566. eyeDis / 2 is integer division,
		// so an odd distance drops half a pixel.
		float halfEyeDis = eyeDis / 2;
		Point leftEye = new Point((int) (eye.x - eyeDis / 2),
				(int) (eye.y));
		Point rightEye = new Point((int) (eye.x + eyeDis / 2),
				(int) (eye.y));

		// 脸部
		int pLeft = (int) (eye.x - 2.2f * halfEyeDis);
		float eyeLineLenth = eyeDis / 5.0f * 7.0f;
		float faceLineLenth = eyeDis / 5.0f * 8.0f;
		int pTop = (int) (eye.y - eyeLineLenth);
		int pRight = (int) (eye.x + 2.2f * halfEyeDis);
		int pBottom = (int) (eye.y + faceLineLenth);
		Point leftOutLine = new Point(pLeft, (pTop + pBottom) / 2);
		Point rightOutLine = new Point(pRight, (pTop + pBottom) / 2);
		// 鼻子
		int noseBaseLine = (int) (eye.y + eyeDis / 3.0f * 2.0f);
		Point leftNose = new Point(
				(int) (eye.x - halfEyeDis / 3 * 2),
				noseBaseLine);
		Point midNose = new Point((int) eye.x, noseBaseLine);
		Point rightNose = new Point(
				(int) (eye.x + halfEyeDis / 3 * 2),
				noseBaseLine);
		// 嘴巴
		int mouthBaseLine = (int) (noseBaseLine + eyeDis / 2.0f);
		Point leftMouth = new Point((int) (eye.x - halfEyeDis / 4 * 3),
				mouthBaseLine);
		Point rightMouth = new Point((int) (eye.x + halfEyeDis / 4 * 3),
				mouthBaseLine);
		// 下巴
		int jawBaseLine = mouthBaseLine;
		Point leftJaw = new Point(
				(int) (eye.x - halfEyeDis * 3 / 2), jawBaseLine);
		Point rightJaw = new Point(
				(int) (eye.x + halfEyeDis * 3 / 2), jawBaseLine);
		Point midJaw = new Point((int) eye.x, jawBaseLine
				- noseBaseLine + jawBaseLine);

		return new Point[] { leftOutLine, rightOutLine, leftEye, rightEye,
				leftNose, rightNose, leftMouth, rightMouth, leftJaw, rightJaw,
				midJaw };
	}

	private boolean faceDetectLocal(Bitmap bitmap, float screenScaleSize) {
		Utils.LOGD(TAG, "开始本地识别");
		Utils.LOGD(TAG, "图片W：" + bitmap.getWidth() + " H:" + bitmap.getHeight());
		Utils.LOGD(TAG, "缩放：" + screenScaleSize);
		// The first face with confidence above 0.2 is used. Its eye midpoint and eye distance are
		// scaled into view pixels, and the method returns true once points exist. If no face
		// passes the threshold, it returns false.
		FaceDetector.Face[] mFace = CommonUtils.findFace(bitmap); // 获取人脸
		if (mFace != null && mFace.length > 0) { // 如果检测出人脸且数量大于等于1
			int count = mFace.length;
			Utils.LOGD(TAG, "发现" + count + "张脸");
			for (int i = 0; i < count; i++) {
				if (mFace[i].confidence() > 0.2) {
					PointF eyeMid = CommonUtils.getMidEye(mFace[i]);// 人脸两眼中间的位置
					float eyeDis = mFace[i].eyesDistance(); // 人脸两眼的距离
					PointF realEyeMid = new PointF(eyeMid.x * screenScaleSize, eyeMid.y * screenScaleSize);

					mFacePosition = facePartPosition(realEyeMid, (int) (eyeDis * screenScaleSize));

					if (mFacePosition == null || mFacePosition.length == 0) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void setDefaultPosition() {
		Utils.LOGD(TAG, "使用默认锚点。");
		// The default layout has its eye midpoint at the horizontal centre and a quarter of the
		// screen height, with a fixed eye distance of 160. On a 1080×1920 screen, that midpoint is
		// (540,480).
		mFacePosition = facePartPosition(new PointF(dm.widthPixels / 2, dm.heightPixels / 4.0f * 1.0f), 160); // 宽度固定	
		// The first marker's width sizes all of them; unlike showFacePoint, these margins do not
		// add the image translation.
		int width = mButtons[0].getWidth();
		for (int i = 0; i < mButtons.length; i++) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (mButtons[i]
					.getLayoutParams());
			params.leftMargin = mFacePosition[i].x - width / 2;
			params.topMargin = mFacePosition[i].y - width / 2;
			mButtons[i].setLayoutParams(params);
		}
	}

	private void faceDetect(Bitmap bitmap) {
		// Both outcomes go through mDetectHandler. A null result, or a result that yields no
		// points, sends a failure; otherwise the points are already stored in mFacePosition when
		// success is sent.
		final FacePPUtil facePP = new FacePPUtil(this, mDetectHandler);
		facePP.setFinishListener(new FacePPUtil.FinishListner() {
			
			@Override
			public void handle(String rlt) {
				if (rlt == null){
					mDetectHandler.sendEmptyFailedMessage();
				} else {
					mFacePosition = facePP.handleJsonToPoint(rlt, mScreenScaleSize);
				 	if (mFacePosition == null || mFacePosition.length == 0) {
				 		// 读取锚点信息失败
				 		mDetectHandler.sendEmptyFailedMessage();
					} else {
						mDetectHandler.sendEmptySucessMessage();
					}
				}
			}
		});
	 	facePP.detect(bitmap);
	}

	// 展示锚点
	private void showFacePoint() {
		// Each point is shifted by the image translation and then centred on its marker. If any
		// marker would land off screen, a dialog is shown and all markers switch to the default
		// layout, without saving. Only when every point fits is the XML written.
		int width = mButtons[0].getWidth();
		if (mFacePosition != null && mFacePosition.length > 0) {
			Matrix ma = mFacePic.getImageMatrix();
			float[] m = new float[9];
			ma.getValues(m);
			// The translation is truncated to whole pixels, just as the touch listener and saveXY
			// do, so all three conversions agree.
			float imgleft = (int)m[2];// 记录x轴的偏移
			float imgtop = (int)m[5]; // 记录y轴的偏移

			float imgscalse = m[0]; // 读取图片的缩放比例

			Utils.LOGD(TAG, "Image x oft: " + imgleft + " y oft: " + imgtop + " scale:" + imgscalse);

			for (int i = 0; i < mButtons.length; i++) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtons[i].getLayoutParams();
				int leftMargin = (int) (mFacePosition[i].x - width / 2 + imgleft);
				int topMargin = (int) (mFacePosition[i].y - width / 2 + imgtop);
				if (leftMargin < 0 || leftMargin > dm.widthPixels
						|| topMargin < 0 || topMargin > dm.heightPixels) {
					Utils.LOGD(TAG, "锚点边界检查失败");
					Utils.LOGD(TAG, "leftMargin: " + leftMargin + " topMargin: " + topMargin);
					// 读取默认点
					DialogUtil.showDefaultDialog(GetPointAct.this,R.drawable.ico_tips_dialog,R.string.str_photo_isnot_standard,R.string.str_i_know_value, null);
					
					setDefaultPosition();
					
					return;
				}

				params.leftMargin = leftMargin;
				params.topMargin = topMargin;

				mButtons[i].setLayoutParams(params);
			}
			saveXML();
		}
	}

	public boolean saveXML() {
		// The output is a serialization archive with a count of 11 and one item per marker. Any
		// marker outside the image makes saveXML return false before the file is touched.
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"
				+ "<!DOCTYPE boost_serialization>"
				+ "<boost_serialization signature=\"serialization::archive\" version=\"9\">"
				+ "<val class_id=\"0\" tracking_level=\"0\" version=\"0\">"
				+ "<count>11</count><item_version>0</item_version>";
		String tail = "</val></boost_serialization>";
		String content = "";
		for (int i = 0; i < 11; i++) {
			String xy = saveXY(i);
			if (xy == null) {
				return false;
			}
			content += xy;
		}
		content = header + content + tail;
		
		// Creates the xml directory under the camera path if it does not exist yet.
		File file = new File(Sdcard3DprintUtil.getCameraPath() + "xml");// 创建文件路径

		if (!file.exists()) {// 判断是否存在
			file.mkdirs();
		}
		boolean isSuccess = false;
		// The front point file is overwritten on each successful save.
		file = new File(Sdcard3DprintUtil.getCameraPath() + "xml", "front.bpt.xml"); // 生成正面点文件
		try {
			FileWriter fw = new FileWriter(file);
			fw.write(content);
			fw.flush();
			fw.close();
			// Success is reported only after the write and close both completed; an IOException
			// leaves it false.
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public String saveXY(int i) {

		// Converts a marker centre to pixel coordinates in the original image file. Take an image
		// at left 40, scale 1.0, display width 720 and file width 1440: a centre at x 400 gives
		// 360, then 1440 × 360 / 720 = 720.
		Matrix ma = mFacePic.getImageMatrix();
		float[] m = new float[9];
		ma.getValues(m);
		float imgleft = (int)m[2];// 记录x轴的偏移
		float imgtop = (int)m[5]; // 记录y轴的偏移

		 float imgscalse = m[0]; //读取图片的缩放比例
		 
		RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) mButtons[i].getLayoutParams();
		int btnX = (btnParams.leftMargin + mButtons[i].getWidth() / 2);
		int btnY = (btnParams.topMargin + mButtons[i].getHeight() / 2);
		 
		 // The marker centre must lie within the displayed image. A centre exactly on an edge is
		 // accepted, and anything outside makes the caller abort the save.
		 if(btnX < imgleft || btnY < imgtop || btnX > (imgleft + mRealWidth * imgscalse) ||
				 btnY > (imgtop + mRealHeight * imgscalse)) {
			 return null;
		 }
		
		float x = (btnX - imgleft);
		float y = (btnY - imgtop);

		// 换算为原始图片中的坐标
		 float offX = mImageWidth * x / (float) (mRealWidth * imgscalse);
		 float offY = mImageHeight * y / (float) (mRealHeight * imgscalse);

		// Index 0 carries the class header and the other items use a plain tag, in the layout of
		// the serialization header above.
		return (i == 0 ? "<item class_id=\"1\" tracking_level=\"0\" version=\"0\">"
				: "<item>")
				+ "<column>"
				+ ((int) offX)
				+ "</column><row>"
				+ ((int) offY) + "</row></item>";
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the guide's request code is handled here. Result 1 starts detection; any other
		// result leaves the markers where the layout put them.
		if (requestCode == 17458) {
			if (resultCode == 1) {
				faceDetect(mDisplayFrontBitmap);
			}
		}
	}

	private float getRotatedX(int x) {

		return 0;
	}

	private float getRotatedY(int y) {

		return 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The wheel dialog is closed whenever the screen stops; onResume reopens it if detection
		// is still pending.
		Common.dismissWheelDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the display bitmap that both the image view and the magnifier shader draw from.
		Utils.recyleBitmap(mDisplayFrontBitmap);
		
		Utils.memCheck(this);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// The back key goes through back(), which opens BeautyAct instead of simply closing this
		// screen.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			Utils.LOGD(getClass(), "onKeyDown: back pressed");
			back();
		}
		return false ;
	}

}

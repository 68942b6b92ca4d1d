/*
 * Draws a circular ring view that can show a face picture clipped to an oval inside the ring, with
 * an orange arc spinning around it. A picture arrives either directly through setOrignalImage or
 * through ShowPicTask, which loads it, finds a face and posts the bitmap to mHandler after storing
 * the face centre and width. The handler wraps the bitmap in an oval ShapeDrawable filled by a
 * bitmap shader. onDraw scales the ring bitmap on its first pass, then fits the face so its centre
 * sits mid-view, and draws the ring and, while SpinThread runs, the arc. SpinThread and onDraw
 * share angelOrange, and detaching recycles the bitmaps.
 */
package com.lanlebex.dollprint.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.FaceDetector;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

public class ModelDialogRoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;
	private String TAG = ModelDialogRoundProgressBar.class.getSimpleName();
	private Paint paint;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	/**
	 * Default only; the constructor overwrites it with the styled attribute at index 0, falling
	 * back to 100.
	 */
	private long max = 1000;
	private boolean textIsDisplayable;
	private int style;
	private long progressOrange;
	private long progressWhite;
	private final float ROUNDLENGTH = 90f;
	private RectF mOval;
	private Bitmap circle;
	private boolean isturnArround = false;
	/**
	 * Sweep of the spinning arc in degrees, recomputed from angelOrange on each frame while
	 * spinning.
	 */
	private float swapedAngel = 90f;
	/**
	 * Spinner phase in degrees; SpinThread adds 3 per step and onDraw folds it into the range 0 to
	 * 450.
	 */
	private float angelOrange = 0f;
	private SpinThread mSpinThread;
	// 旋转的速度
	private int spinSpeed = 15;
	private boolean isCreate = false;
	private boolean isOpen = false;
	private Matrix mMartix = new Matrix();
	private Bitmap bmpRound;
	private ShapeDrawable mDrawable;
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Scale factor reused twice: first to fit the ring bitmap to the view height, then to fit the
	 * face picture to the view width.
	 */
	private float scaleRadio = 1.0f;
	/**
	 * Face width in source-bitmap pixels; together with mPadding on each side it is fitted to the
	 * view width.
	 */
	private int faceWidth = 0;
	/**
	 * False until onDraw has applied the shader matrix and bounds to the current mDrawable.
	 */
	private boolean isInitDrawable = false;
	/**
	 * Inset of the face oval and the arc from the view edge: one eleventh of the scaled ring
	 * width, e.g. 30 px for a 330 px ring.
	 */
	private int mPadding;
	private Bitmap bmp;
	private Bitmap mCircleBmp;

	/**
	 * Half the view width, used as both the x and the y of the ring's centre.
	 */
	private int mViewCenter;
	private Context mContext;

	public ModelDialogRoundProgressBar(Context context) {
		this(context, null);
	}

	public ModelDialogRoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ModelDialogRoundProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Utils.LOGD(getClass(), "ModelDialogRoundProgressBar");
		mContext = context;
		paint = new Paint();
		mOval = new RectF();
		// Ring artwork; onDraw scales it to the view height on the first draw.
		circle = Utils.safeCreateBitmap(context, R.drawable.create_circle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ModelDialogRoundProgressBar);
		textColor = mTypedArray.getResources().getColor(R.color.progress_color);
		roundColor = Color.WHITE;// 内圆的颜色
		roundProgressColor = getResources().getColor(R.color.redOrange);// 外圆的颜色
		textSize = getContext().getResources().getDimensionPixelOffset(
				R.dimen.dim_progress_num);
		// Attributes are read by raw index into the styleable array, and each call supplies the
		// value used when the attribute is absent.
		roundWidth = mTypedArray.getDimension(
				4, getContext()
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.dim_model_progressbar_width_value));
		max = mTypedArray.getInteger(0,
				100);
		textIsDisplayable = mTypedArray.getBoolean(
				8, false);

		style = mTypedArray.getInt(6, 0);
		mTypedArray.recycle();
	}

	/**
	 * Only stores the flag; onDraw overwrites it, setting false once a face drawable is fitted and
	 * true while there is none.
	 */
	public void displayTextProgress(boolean open) {
		this.textIsDisplayable = open;
	}

	/**
	 * Loading runs through TaskService and the result reaches mHandler; the context is cast to
	 * Activity, so any other context throws ClassCastException.
	 */
	public void setShowPicture(String path) {
		TaskService.newTask(new ShowPicTask((Activity)mContext, mHandler, path));
	}
	
	public void setShowPicture(int resID){
		TaskService.newTask(new ShowPicTask((Activity)mContext, mHandler, resID));
	}

	/*
	 * 设置原始图片
	 */
	public void setOrignalImage(int resid) {
		// No face detection here: the picture's centre is the focus, with the bitmap width used
		// for both x and y, and clearing isInitDrawable makes the next onDraw refit it.
		bmpRound = Utils.decodeResource(mContext, resid);
		faceWidth = bmpRound.getWidth();
		centerX = faceWidth / 2;
		centerY = centerX;
		BitmapShader shader = new BitmapShader(bmpRound, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setShader(shader);
		isInitDrawable = false;
		invalidate();
	}

	class ShowPicTask extends Task {
		private Activity context;
		private String picpath;
		private int resId; 
		private TaskService.TaskHandler hanlder;

		public ShowPicTask(Activity act, TaskService.TaskHandler hanlder, String path) {
			super(act, hanlder);
			this.context = act;
			this.picpath = path;
			this.hanlder = hanlder;
		}

		public ShowPicTask(Activity act, TaskService.TaskHandler hanlder, int resid) {
			super(act, hanlder); 
			this.context = act; 
			this.resId = resid;
			this.hanlder = hanlder;
		}
		
		@Override
		public void run() {
			// A non-null path takes precedence over resId; the path constructor leaves resId at 0.
			if (picpath != null)
				bmp = Utils.safeCreateBitmap(context, picpath, 1);
			else
				bmp = Utils.safeCreateBitmap(context, resId);
			if (bmp == null) {
				Utils.LOGE(getClass(), "不能打开图像" + picpath);
				// arg1 3 routes the failure to the matching case in mHandler.onTaskFailed.
				hanlder.sendObjectMessage(Task.TASK_FAILED, null,
						3);
				return;
			} else {
				// Only the first detected face is used; its eye midpoint becomes the centre that
				// onDraw places mid-view, and its width sets the zoom.
				FaceDetector.Face[] face = CommonUtils.findFace(bmp);
				if (face != null && face.length > 0) {
					PointF eyeMid = CommonUtils.getMidEye(face[0]);
					faceWidth = CommonUtils.getFaceWidth(mContext, face[0]);
					centerX = (int) eyeMid.x;
					centerY = (int) eyeMid.y;
					// arg1 1 selects the branch in onTaskObject that installs the bitmap as
					// bmpRound.
					hanlder.sendObjectMessage(Task.CUSTOM,
							bmp, 1);
				} else {
					Utils.LOGE(getClass(), "解析到的脸部信息为空");
					hanlder.sendObjectMessage(Task.TASK_FAILED, null,
							3);
					// With no face found, nothing else receives this bitmap, so it is recycled
					// here.
					Utils.recyleBitmap(bmp);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Utils.LOGD(getClass(), "ModelDialogRound消失");
		Utils.LOGD(getClass(), "ModelDialogRound消失，回收头像图像和圆圈图像");
		// All bitmaps are recycled on detach; the ring is reloaded on re-attach and the face
		// picture must be set again.
		Utils.recyleBitmap(bmpRound);
		Utils.recyleBitmap(mCircleBmp);
		Utils.recyleBitmap(circle);
		Utils.recyleBitmap(bmp);
		bmpRound = null;
		mCircleBmp = null;
		circle = null;
		bmp = null;
		mDrawable = null;
		isInitDrawable = false;
	}

	TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
 		@Override
		public void onTaskObject(Message msg) {
			switch (msg.arg1) {
			case 1:

				bmpRound = (Bitmap) msg.obj;
				Utils.LOGD(TAG, "Bmp Face Detected");
				if (bmpRound != null) {
					// CLAMP repeats the picture's edge pixels wherever the scaled and shifted
					// picture does not cover the oval.
					BitmapShader shader = new BitmapShader(bmpRound,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					mDrawable = new ShapeDrawable(new OvalShape());
					mDrawable.getPaint().setShader(shader);
					isInitDrawable = false;
					invalidate();
				}
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			switch (msg.arg1) {
			case 3:
				// When isCreate is false, a redraw lets onDraw fall back to its no-picture state.
				if (!isCreate) {
					Utils.LOGD(TAG, "接收图片失败");
					invalidate();
				}
				break;
			}
		}
	};

	public void setTextSize() {
		this.textSize = getContext().getResources().getDimensionPixelOffset(
				R.dimen.dim_model_download_progress_textsize_value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The first pass only builds the scaled ring and draws nothing. Example: a 330 px tall
		// view and a 110 px ring bitmap give scale 3.0.
		if (mCircleBmp == null) {
			scaleRadio = getHeight() / (circle.getHeight() + 0.0F);
			mMartix.reset();
			mMartix.setScale(scaleRadio, scaleRadio);
			mCircleBmp = Utils.createBitmap(circle, 0, 0, circle.getWidth(),
					circle.getHeight(), mMartix, true);
			// The original is recycled only when a distinct scaled copy was returned, so the ring
			// in use is not freed.
			if (mCircleBmp != circle) {
				Utils.recyleBitmap(circle);
			}
			mPadding = mCircleBmp.getWidth() / 11;
			mViewCenter = getWidth() / 2;
		} else {
			if (mDrawable != null) {
				// The shader matrix and bounds are set once per drawable; isInitDrawable is reset
				// whenever a new drawable is installed.
				if (!isInitDrawable) {
					textIsDisplayable = false;
					// Fits faceWidth plus mPadding on each side into the view width, then shifts
					// the picture so the face centre lands at width/2 - mPadding, the middle of
					// the oval whose bounds start at mPadding. Example: width 330, faceWidth 100
					// and mPadding 30 give scale 2.0625.
					scaleRadio = getWidth() * 1.0f
							/ (faceWidth + mPadding * 2);
					mMartix.reset();
					mMartix.setScale(scaleRadio, scaleRadio);
					mMartix.postTranslate(getWidth() / 2 - mPadding
							- centerX * scaleRadio, getWidth() / 2 - mPadding
							- centerY * scaleRadio);
					mDrawable.getPaint().getShader().setLocalMatrix(mMartix);
					mDrawable.setBounds(mPadding, mPadding,
														getWidth()-mPadding, getWidth() - mPadding);
					isInitDrawable = true;
				}
				mDrawable.draw(canvas);
			} else {
				// With no face picture the text flag is switched back on every frame.
				textIsDisplayable = true;
			}
			canvas.drawBitmap(mCircleBmp, 0, 0, null);
			// The radius keeps the circle mPadding inside the view edge; mOval spans the same
			// inset square, so the arc overlays the circle.
			int radius = mViewCenter - mPadding;
			paint.setStrokeWidth(roundWidth);
			paint.setColor(Color.parseColor("#ffffff"));
			paint.setAntiAlias(true); // 消除锯齿
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(mViewCenter, mViewCenter, radius, paint); // 画出圆圈
			mOval.set(mPadding, mPadding, mViewCenter + radius, mViewCenter
					+ radius);
			if (mSpinThread != null) {
				// Folding into 0 to 450 gives one cycle: from 0 to 180 a 90-degree arc moves
				// round; from 180 to 270 its tail catches up to an end fixed at -90 (at 200: start
				// -160, sweep 70); from 270 to 360 it regrows from -90 (at 300: sweep 30); from
				// 360 to 450 a 90-degree arc moves on from 270 and meets the start of the next
				// cycle.
				angelOrange %= 450;
				if (angelOrange >= 0 && angelOrange <= 180) {
					swapedAngel = 90;
				} else if (angelOrange > 180 && angelOrange <= 270) {
					swapedAngel = 270 - angelOrange;
				} else if (angelOrange > 270 && angelOrange <= 360) {
					swapedAngel = angelOrange - 270;
				} else {
					swapedAngel = 90;
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(roundProgressColor);
				if (180 < angelOrange && angelOrange <= 270) {
					canvas.drawArc(mOval, angelOrange - 360, swapedAngel, false, paint);
				} else if (270 < angelOrange && angelOrange <= 360) {
					canvas.drawArc(mOval, -90, swapedAngel, false, paint);
				} else if (360 < angelOrange && angelOrange <= 450) {
					canvas.drawArc(mOval, angelOrange - 90, 90, false, paint);
				} else {
					canvas.drawArc(mOval, angelOrange, 90, false, paint);
				}

			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reloads the ring only after a detach has nulled it; the first attach keeps the bitmap
		// loaded by the constructor.
		if (circle == null) {
			circle = Utils.safeCreateBitmap(mContext, R.drawable.create_circle);
		}
	}

	/*
	 * 获取最大值.需要同步
	 */
	public synchronized long getMax() {
		return max;
	}

	/*
	 * 设置最大值，需要同步
	 */
	public synchronized void setMax(long max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/*
	 * 获取进度.需要同步
	 */
	public synchronized long getProgress() {
		return progressOrange;
	}

	/*
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(long progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are capped at max, and negative values throw.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progressOrange = progress;
			postInvalidate();
		}
	}

	/*
	 * 设置增量
	 */
	public synchronized void setProgressByIncrement(long progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Only the increment is capped at max before it is added to the running total.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progressOrange += progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void startTurnArround() {
		Utils.LOGD(ModelDialogRoundProgressBar.class, "startTurnArround()");
		// Starts a new spinner only when none is running, so repeated calls do not stack threads.
		if (mSpinThread == null || !mSpinThread.isAlive()) {
			mSpinThread = new SpinThread();
			mSpinThread.start();
		}
	}

	public void stopTurnArround() {
		Utils.LOGD(ModelDialogRoundProgressBar.class, "stopTurnArround()");
		if (mSpinThread != null) {
			// Resetting the phase and dropping the thread reference makes onDraw stop drawing the
			// arc; stopSpin ends the loop after its current sleep.
			angelOrange = 0;
			mSpinThread.stopSpin();
			mSpinThread = null;
			invalidate();
		}
	}

	private class SpinThread extends Thread {

		private boolean isRun = false;

		public void stopSpin() {
			isRun = false;
		}

		@Override
		public synchronized void start() {
			isRun = true;
			super.start();
		}

		@Override
		public void run() {
			while (isRun) {
				// Each step advances 3 degrees and requests a redraw from this background thread
				// through postInvalidate.
				angelOrange = angelOrange + 3;
				postInvalidate();
				try {
					Thread.sleep(spinSpeed);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}

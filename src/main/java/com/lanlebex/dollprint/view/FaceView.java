/*
 * Draws a camera framing guide over the image an ImageView shows: four corner brackets around a
 * centered box in take-picture mode, and a dashed cross through the screen center. All geometry
 * comes from the activity's display metrics, not from the view's own size, so the guide is laid
 * out as if the view filled the screen. One line colour, chosen by the lock flag, is used for the
 * whole frame, and when Utils.DEBUG is set the two face areas given to setFaceArea are outlined as
 * well. Detected faces are stored by setFaces and cleared by clearFaces, each with a redraw, and
 * the static prepareMatrix builds the mapping from camera face coordinates to view pixels.
 */
package com.lanlebex.dollprint.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;

/**
 * 人脸识别相关活动显示
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public  class FaceView extends ImageView{
	private static final String TAG = "FaceView";
	private Drawable mFaceIndicator;
	private Matrix mMatrix = new Matrix();
	private RectF mRect = new RectF();
	/**
	 * Faces from the camera's own detector; kept only when the first face reports both eyes.
	 */
	private Camera.Face[] mFaces;
	/**
	 * Faces from the bitmap-based FaceDetector, read by drawLocaolFaceRect.
	 */
	private FaceDetector.Face[] mFacesLocal;
	/**
	 * Outlined in onDraw only when both areas are non-null and Utils.DEBUG is set.
	 */
	private RectF leftArea;
	private RectF rightArea;

	private Paint mLinePaint;
	private int mCameraId;
	private int mDisplayOrientation;
	private boolean islocked = true;
	private boolean isSupportFaceDetected = true;
	/**
	 * Starts true, so the corner brackets are drawn until setIsTakePicMode(false) is called.
	 */
	private boolean isTakePicMode = true;
	/**
	 * Must be an Activity, because onDraw casts it to read the display metrics.
	 */
	private Context mContext;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 initPaint();
		 mContext = context;
	}
	/**
	 * 设置人脸框，对于系统自带的人脸识别
	 * @param faces
	 */
	public void setFaces(Camera.Face[] faces) {
		// A null or empty array is ignored without a redraw, so the previous faces stay stored;
		// clearFaces is the way to remove them.
		if (faces != null && faces.length > 0) {
			// Only the first face is checked: if it lacks either eye position the whole array is
			// dropped, and invalidate still runs.
			if (faces[0].leftEye == null || faces[0].rightEye == null) {
				mFaces = null;
			} else {
				mFaces = faces;
			}
			invalidate();
		}
	}
	/**
	 * 设置摄像头ID
	 * @param cameraId
	 */
	public void setCameraId(int cameraId) {
	        this.mCameraId = cameraId;
	}
	
	/**
	 * 设置是否锁定（锁定时线条为白色，否则为红色）
	 * @param islocked
	 */
	public void setIslocked(boolean islocked) {
			this.islocked = islocked;
	}
	/**
	 * 设置是否支持人脸识别
	 * @param isSupportFaceDetected
	 */
	public void setIsSupportFaceDetetced(boolean isSupportFaceDetected) {
			this.isSupportFaceDetected = isSupportFaceDetected;
	}
	
	/**
	 * 设置是否是拍摄模式
	 * @param isTakePicMode
	 */
	public void setIsTakePicMode(boolean isTakePicMode) {
			this.isTakePicMode = isTakePicMode;
	}
	/**
	 * 设置显示方向
	 * @param displayOrientation
	 */
	public void setDisplayOrientation(int displayOrientation) {
	        this.mDisplayOrientation = displayOrientation;
	}
	
	/**
	 * 清除人脸框并刷新
	 */
	public void clearFaces() {
			mFaces = null;
			mFacesLocal = null;
			invalidate();
	}
	/**
	 * 设置人脸区域
	 * @param left
	 * @param right
	 */
	public void setFaceArea(RectF left, RectF right)
	{
		leftArea = left;
		rightArea = right;
	}

	/**
	 * 画图
	 * 显示背景虚线和实线框
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onDraw(Canvas canvas) {
			// super.onDraw runs first, so the lines are drawn over the image.
			super.onDraw(canvas);
			canvas.save();
			
			int color;
			if(islocked){
				color = Color.WHITE;
			}else {
				color = Color.RED;
			}
			// The same paint colour applies to the brackets, the dashes and the debug rectangles.
			mLinePaint.setColor(color);
			// Sizes come from the display rather than getWidth/getHeight, so on a view smaller
			// than the screen the guide is placed in screen coordinates.
			DisplayMetrics dm = Common.getDisplayMetrics((Activity)mContext);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// Example: a 1080 x 1920 display gives a box from (180, 480) to (900, 1440) with
			// brackets 135 px long.
			int top = (height/2)-(height/4);
			int left = (width/6);
			int bottom = (height/2)+(height/4);
			int right = (width*5/6);
			int length = width/8;
			/**
			 * 增加实线框
			 */
			if(isTakePicMode)
			{
				// Each group of four numbers in solid_rect is one segment x0,y0,x1,y1 for
				// drawLines; the eight segments form an L at each corner, one horizontal and one
				// vertical arm, each length pixels long.
				mLinePaint.setStrokeWidth(5);
				float[] solid_rect = { 
							/*left*/left,bottom, left+length,bottom,
							left,bottom, left,bottom-length,
							left,top,left+length,top,
							left,top,left,top+length,
							/*right*/
							right,top,right-length,top,
							right,top,right,top+length,
							right,bottom,right-length,bottom,
							right,bottom,right,bottom-length,
						};
			canvas.drawLines(solid_rect, mLinePaint);
			}
			/**
			 * 增加虚线
			 */
			// 每段虚线的长度及段间距
			int dottedLen = length/4;
			// Example continued: dottedLen 33 and interval 16 by integer division, so each dash is
			// 33 px with 16 px gaps, and the first dash on each side starts interval/2 = 8 px from
			// the center, leaving a 16 px gap across it.
			int interval = dottedLen/2;
			int midWidth = width/2;
			int midHeight = height/2;
			// Dash k starts (dottedLen+interval)*k past that first offset; with the numbers above,
			// the six dashes per horizontal side end 286 px from the center and the eight per
			// vertical side end 384 px away.
			float[] dashed_rect = { 
					//横虚线，中心向左6段
					midWidth-interval/2,midHeight, midWidth-dottedLen-interval/2,midHeight,
					midWidth-interval/2-(dottedLen+interval)*1,midHeight, midWidth-interval/2-(dottedLen+interval)*1-dottedLen,midHeight,
					midWidth-interval/2-(dottedLen+interval)*2,midHeight, midWidth-interval/2-(dottedLen+interval)*2-dottedLen,midHeight,
					midWidth-interval/2-(dottedLen+interval)*3,midHeight, midWidth-interval/2-(dottedLen+interval)*3-dottedLen,midHeight,
					midWidth-interval/2-(dottedLen+interval)*4,midHeight, midWidth-interval/2-(dottedLen+interval)*4-dottedLen,midHeight,
					midWidth-interval/2-(dottedLen+interval)*5,midHeight, midWidth-interval/2-(dottedLen+interval)*5-dottedLen,midHeight,

					//横虚线，中心向右6段
					interval/2+midWidth,midHeight, midWidth+dottedLen+interval/2,midHeight,
					interval/2+midWidth+(dottedLen+interval)*1,midHeight, interval/2+midWidth+(dottedLen+interval)*1+dottedLen,midHeight,
					interval/2+midWidth+(dottedLen+interval)*2,midHeight, interval/2+midWidth+(dottedLen+interval)*2+dottedLen,midHeight,
					interval/2+midWidth+(dottedLen+interval)*3,midHeight, interval/2+midWidth+(dottedLen+interval)*3+dottedLen,midHeight,
					interval/2+midWidth+(dottedLen+interval)*4,midHeight, interval/2+midWidth+(dottedLen+interval)*4+dottedLen,midHeight,
					interval/2+midWidth+(dottedLen+interval)*5,midHeight, interval/2+midWidth+(dottedLen+interval)*5+dottedLen,midHeight,

					//竖虚线，中心向上8段
					midWidth,midHeight-interval/2, midWidth,midHeight-dottedLen-interval/2,
					midWidth,midHeight-interval/2-(dottedLen+interval)*1, midWidth,midHeight-interval/2-(dottedLen+interval)*1-dottedLen,
					midWidth,midHeight-interval/2-(dottedLen+interval)*2, midWidth,midHeight-interval/2-(dottedLen+interval)*2-dottedLen,
					midWidth,midHeight-interval/2-(dottedLen+interval)*3, midWidth,midHeight-interval/2-(dottedLen+interval)*3-dottedLen,
					midWidth,midHeight-interval/2-(dottedLen+interval)*4, midWidth,midHeight-interval/2-(dottedLen+interval)*4-dottedLen,
					midWidth,midHeight-interval/2-(dottedLen+interval)*5, midWidth,midHeight-interval/2-(dottedLen+interval)*5-dottedLen,
					midWidth,midHeight-interval/2-(dottedLen+interval)*6, midWidth,midHeight-interval/2-(dottedLen+interval)*6-dottedLen,
					midWidth,midHeight-interval/2-(dottedLen+interval)*7, midWidth,midHeight-interval/2-(dottedLen+interval)*7-dottedLen,

					//竖虚线，中心向下8段
					midWidth,interval/2+midHeight, midWidth,midHeight+dottedLen+interval/2,
					midWidth,interval/2+midHeight+(dottedLen+interval)*1, midWidth,interval/2+midHeight+(dottedLen+interval)*1+dottedLen,
					midWidth,interval/2+midHeight+(dottedLen+interval)*2, midWidth,interval/2+midHeight+(dottedLen+interval)*2+dottedLen,
					midWidth,interval/2+midHeight+(dottedLen+interval)*3, midWidth,interval/2+midHeight+(dottedLen+interval)*3+dottedLen,
					midWidth,interval/2+midHeight+(dottedLen+interval)*4, midWidth,interval/2+midHeight+(dottedLen+interval)*4+dottedLen,
					midWidth,interval/2+midHeight+(dottedLen+interval)*5, midWidth,interval/2+midHeight+(dottedLen+interval)*5+dottedLen,
					midWidth,interval/2+midHeight+(dottedLen+interval)*6, midWidth,interval/2+midHeight+(dottedLen+interval)*6+dottedLen,
					midWidth,interval/2+midHeight+(dottedLen+interval)*7, midWidth,interval/2+midHeight+(dottedLen+interval)*7+dottedLen,
			};

			// The dashes use whatever stroke width the paint holds, which is 5 on both paths, set
			// in initPaint and again in the bracket branch.
			canvas.drawLines(dashed_rect, mLinePaint);   
			/**
			 * 增加人脸识别区域
			 */
		    if(rightArea != null && leftArea != null)
			{
		    	// The face areas are outlined only when Utils.DEBUG is set, with the same colour
		    	// and width as the guide.
		    	if(Utils.DEBUG)
		    	{
			    	canvas.drawRect(rightArea, mLinePaint); 
			    	canvas.drawRect(leftArea, mLinePaint); 
		    	}
			}
			canvas.restore();
		}
	
	/**
	 * 画人脸框并显示在屏幕上
	 */
	private void drawLocaolFaceRect()
	{
	    // Only the first detected face is used: the box is built around the midpoint between the
	    // eyes from the eye distance.
	    if (mFacesLocal != null) {  
	        if (mFacesLocal.length < 1) {  
	                return;  
	        }  
	        PointF midPoint = new PointF();  
		    mFacesLocal[0].getMidPoint(midPoint);  
		    float dist = mFacesLocal[0].eyesDistance();
		    float distameter = dist/2;
	        // Example: eyes 100 px apart centered at (500, 600) give half-distance 50, so left 390
	        // and right 610 (2.2 half-distances each side), top 600 - 140 = 460 and bottom 600 +
	        // 160 = 760, a box reaching further below the eyes than above.
	        int left = (int)(midPoint.x-2.2f*distameter); 
	        int top = (int)(midPoint.y-((dist/5)*7));  
	        int right =  (int)(midPoint.x+2.2f*distameter);  
	        int bottom = (int)(midPoint.y+((dist/5)*8));  
	        // The box is stored in mRect and reported in a log line and a toast; this method
	        // itself does not draw on the canvas.
	        mRect.set(left, top, right, bottom);  
	        Utils.LOGD(TAG,"left:"+left +" top:"+top+" right:"+ right+" bottom:"+bottom+
	        		"eyeMid的坐标：（"+midPoint.x+","+midPoint.y+").");
	        Toast.makeText(mContext,"left:"+left +" top:"+top+"\nright:"+ right+" bottom:"+bottom+
	        		"\n eyeMid的坐标：（"+midPoint.x+","+midPoint.y+").",Toast.LENGTH_SHORT).show();  
	    } 
	}
	
	/**
	 * 初始化画笔
	 */
	private void initPaint() {  
		// Stroke-only, anti-aliased paint shared by every shape in onDraw; onDraw sets its colour
		// each frame.
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		mLinePaint.setStyle(Style.STROKE);  
		mLinePaint.setStrokeWidth(5f);  
		mLinePaint.setAlpha(180);
	}
	
    /**
     * 将人脸识别的矩阵和proview预览矩阵相结合
     * @param matrix
     * @param mirror
     * @param displayOrientation
     * @param viewWidth
     * @param viewHeight
     */
	public static void prepareMatrix(Matrix matrix, boolean mirror,int displayOrientation, int viewWidth, int viewHeight) {
	        // Need mirror for front camera.
	        matrix.setScale(mirror ? -1 : 1, 1);
	        // This is the value for android.hardware.Camera.setDisplayOrientation.
	        matrix.postRotate(displayOrientation);
	        // Camera driver coordinates range from (-1000, 1000).
	        // UI coordinates range from (0, 0) to (width, height).
	        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
	        // Each post call applies after the previous ones, so a point is mirrored, rotated,
	        // scaled, then moved. Example: with no mirror and rotation 0 on a 1000 x 2000 view,
	        // camera point (-1000, -1000) scales to (-500, -1000) and shifts to (0, 0), while
	        // (1000, 1000) maps to (1000, 2000).
	        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}
}

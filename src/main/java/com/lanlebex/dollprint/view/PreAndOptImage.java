/*
 * Shows a bitmap under an overlay and lets the user drag it with one finger or scale and rotate it
 * with two. setBitmap stores the bitmap and invalidates. onDraw passes the bitmap to the inner
 * view only when it differs from the one last remembered in MemoUtils. Every draw applies
 * mImageMatrix, which onTouchEvent rebuilds from a snapshot taken when the gesture starts.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.MemoUtils;
import com.lanlebex.dollprint.utils.Utils;

public class PreAndOptImage extends RelativeLayout {
	private String TAG = "CustomImgView";
	private ImageView mImgShowBitmap;
	private ImageView mImgFrontBg;
	private Context mContext;
	private DisplayMetrics mDisplayMetrics;
	public PreAndOptImage(Context context) {
		super(context);
		
		this.mContext = context; 
		this.mDisplayMetrics = Common.getDisplayMetrics(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	public PreAndOptImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context; 
		
		this.mDisplayMetrics = Common.getDisplayMetrics(context);
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only this constructor inflates the layout and looks up the two inner image views that
		// onDraw uses.
		inf.inflate(R.layout.view_preview_choose, this);
		mImgShowBitmap = (ImageView) this.findViewById(R.id.iv_show_bitmap_id);
		mImgFrontBg = (ImageView) this.findViewById(R.id.iv_alignment_id);

	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The comparison is by reference, so the inner image and the overlay are reset only when a
		// different bitmap object arrives, not on every redraw caused by touch.
		if(mBitmap == null || mBitmap == (Bitmap)MemoUtils.GetInstance().getMeno(0x1234)){
			Utils.LOGD(TAG, "bitmap 与上次备忘录中数据相同，不设置bitmap");
		}else{
			Utils.LOGD(TAG, "bitmap 与上次备忘录中数据不同");
			MemoUtils.GetInstance().uploadMeno(mBitmap,0x1234);
			// The overlay is centred in this view with size argument 0.689 of the width; e.g. a
			// 400 px wide view gives centre (200, h/2) and 275.
			mImgFrontBg.setBackgroundDrawable(ImageHelper.getHollowBg(mContext,this, new PointF(getWidth()/2,getHeight()/2), (int) (getWidth()*0.689)));

			mImgShowBitmap.setImageBitmap(mBitmap);
		}
		mImgShowBitmap.setImageMatrix(mImageMatrix);
	}
	
	/**
	 * mMatrix holds the transform being built during a gesture, and mSavedMatrix is the snapshot
	 * it is rebuilt from on each move, so deltas are measured from the start of the gesture
	 * instead of piling up per event.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	
	public Matrix getmImageMatrix() {
		return mImageMatrix;
	}

	public void setmImageMatrix(Matrix mImageMatrix) {
		this.mImageMatrix = mImageMatrix;
	}

	private Matrix mImageMatrix = new Matrix();
	private Bitmap mBitmap;
	
	// We can be in one of these 3 states
			static final int NONE = 0;
			static final int DRAG = 1;
			static final int ZOOM = 2;
			/**
			 * Gesture state is DRAG after the first finger goes down, ZOOM after a second finger
			 * lands far enough away, and NONE after any finger lifts.
			 */
			private int mode = NONE;

			// Remember some things for zooming
			private PointF mStart = new PointF();
			private PointF mMid = new PointF();
			private float mOldDist = 1f;
			private float oldRotation = 0;
			
			
			public void setBitmap(Bitmap bitmap){
				this.mBitmap = bitmap;
				this.invalidate();
			}
			
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Utils.LOGD(TAG, "第一个手指按下。");
				mMatrix.set(mImageMatrix);
				mSavedMatrix.set(mImageMatrix);
				mStart.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Utils.LOGD(TAG, "第二个手指按下。");
				// Spacings of 10 px or less are ignored, which also keeps the later scale division
				// away from a near-zero starting distance.
				mOldDist = spacing(event);
				oldRotation = rotation(event);
				if (mOldDist > 10f) {
					mSavedMatrix.set(mImageMatrix);
					midPoint(mMid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Utils.LOGD(TAG, "开启移动操作。");
				if (mode == DRAG) {
					mMatrix.set(mSavedMatrix);
					// Translation is the offset of the first pointer from its down position; e.g.
					// down at (100,100) and now at (130,90) moves the image by (30,-10).
					mMatrix.postTranslate(event.getX() - mStart.x, event.getY()
							- mStart.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					float rotation = rotation(event) - oldRotation;
					if (newDist > 10f) {
						mMatrix.set(mSavedMatrix);
						// Scale is the ratio of current to starting finger spacing (100 px growing
						// to 150 px gives 1.5). It is applied around the starting midpoint,
						// followed by the change in angle between the fingers.
						float scale = newDist / mOldDist;
						mMatrix.postScale(scale, scale, mMid.x, mMid.y);
						mMatrix.postRotate(rotation, mMid.x, mMid.y);
					}
				}
				break;
			}
			// After this, mImageMatrix and mMatrix are the same object, so later edits to mMatrix
			// are also seen through getmImageMatrix.
			mImageMatrix = mMatrix;
			invalidate();
			return true; // indicate event was handled
		}
		
		
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
		
		/**
		 * Gives the angle in degrees of the vector from pointer 1 to pointer 0, between -180 and
		 * 180 as atan2 returns it.
		 */
		private float rotation(MotionEvent event) {
		    double delta_x = (event.getX(0) - event.getX(1));
		    double delta_y = (event.getY(0) - event.getY(1));
		    double radians = Math.atan2(delta_y, delta_x);
		    return (float) Math.toDegrees(radians);
		}
		

}

/*
 * Draws outline rectangles on a transparent SurfaceView placed on top of other views, redrawing
 * them in a background loop. Callers set two rectangles with setRect and a face rectangle with
 * setFaceRect, then call drawLine to start the loop. The loop clears the surface and strokes each
 * non-null rectangle on every frame until the view detaches.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanlebex.dollprint.utils.Utils;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	final Paint p = new Paint();
	protected SurfaceHolder sh = getHolder();
	private RectF mRect1, mRect2, mFace;
	private int mWidth, mHeight;
	/**
	 * Written on the UI thread at detach and read by the drawing thread, hence volatile; once it
	 * is true the loop exits.
	 */
	private volatile boolean mDetached;

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sh.addCallback(this);
		sh.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mDetached = true;
	}

	public void setRect(RectF r1, RectF r2) {
		// All rectangles share one Paint, so whichever of setRect (green) or setFaceRect (red) ran
		// last decides the colour of every rectangle.
		p.setColor(0xFF00FF00);
		mRect1 = r1;
		mRect2 = r2;
	}

	public void setFaceRect(RectF r) {
		Utils.LOGD(">>>",
				"draw face rect. l = " + r.left + " t = " + r.top + " r = "
						+ r.right + " b = " + r.bottom);
		p.setColor(0xFFFF0000);
		mFace = r;
	}

	public void drawLine() {
		// Each call configures the shared paint and starts another drawing thread.
		p.setAntiAlias(true); // 消除锯齿
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(6);

		// The thread redraws every 30 ms until the view leaves its window or the thread is
		// interrupted.
		new Thread() {

			@Override
			public void run() {
				while (!mDetached) {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						return;
					}

					Canvas canvas = sh.lockCanvas();
					// lockCanvas returns null when the surface is not available, and the frame is
					// then skipped.
					if (canvas != null) {
						// CLEAR mode wipes the previous frame to full transparency before the
						// rectangles are redrawn.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if (mRect1 != null)
							canvas.drawRect(mRect1, p);
						if (mRect2 != null)
							canvas.drawRect(mRect2, p);
						if (mFace != null) {
							canvas.drawRect(mFace, p);
						}
						sh.unlockCanvasAndPost(canvas);
					}

				}
			}
		}.start();
	}
}

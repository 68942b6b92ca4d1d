/*
 * Clips the drawn image to a rounded rectangle that covers the whole view. Each onDraw rebuilds
 * the path from the current size and corner radius, clips the canvas to it and then lets ImageView
 * draw, so the image pixels fall inside the curve. The radius is read from the styleable
 * attributes with an 8 px fallback, and it can be changed through the setter. The new radius
 * applies the next time onDraw runs. Each constructor also forces a software layer.
 */
package com.lanlebex.dollprint.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galdarix.dollprint.R;

/**
 * ImageView that clips its content to a rounded rectangle.
 */
@SuppressLint("DrawAllocation")
public class RoundImageView extends ImageView {

	private float mCornerRadius = 8;
	private Path clipPath;
	private DrawFilter mFilter;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clipPath = new Path();
		// Flags value 0 clears nothing, and the filter adds anti-aliasing and bitmap filtering to
		// every draw, which softens the clipped corners and any scaled bitmap.
		mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundImageView);
		// Index 0 of the RoundImageView styleable is rounded to whole pixels, and 8 is used when
		// the attribute is absent.
		mCornerRadius = a.getDimensionPixelSize(0, 8);
		a.recycle();
		 closeHardwareAcc();
	}

	// Path clipping needs a software layer
	private void closeHardwareAcc() {
		 setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public RoundImageView(Context context) {
		this(context, null);
		clipPath = new Path();
		mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		 closeHardwareAcc();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		clipPath = new Path();
		mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundImageView);
		mCornerRadius = a.getDimensionPixelSize(0, 8);
		a.recycle();
		 closeHardwareAcc();
	}

	public float getCornerRadius() {
		return mCornerRadius;
	}

	public void setCornerRadius(float mCornerRadius) {
		this.mCornerRadius = mCornerRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(mFilter);
		try{
			// Without the reset, each frame would add another rounded rectangle to the same path.
			clipPath.reset();
			// The rectangle uses local coordinates from (0,0) to the view size and ignores
			// padding. For example, a 100x60 view with radius 8 gets an 8 px curve at each corner.
			clipPath.addRoundRect(
					new RectF(0, 0, getWidth(), getHeight()),
					mCornerRadius, mCornerRadius, Path.Direction.CW);
			// The clip must come before super.onDraw to affect the image. If clipping throws, the
			// exception is dropped and the image is drawn without rounding.
			canvas.clipPath(clipPath);
		}catch(Exception e){
			
		}
		super.onDraw(canvas);
	}

}

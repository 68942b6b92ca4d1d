package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlebex.dollprint.utils.CircleProgressArea;

/**
 * A custom ImageView that draws the ProgressCircle_foreground drawable's layer
 * masked with a portion of another drawable specified by the setProgress method
 * of {@link ProgressCircle}'s methods .
 * 
 */
public class ForegroundImageView extends ImageView {

	private int progress = 0;
	private int max = 100;

	public ForegroundImageView(Context context) {
		super(context);
	}

	public ForegroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Only the stored value changes, followed by a redraw; setMax does not redraw.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	
	public int getProgress() {
		return progress;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public int getMax() {
		return max;
	}

	/**
	 * Draws the remaining-progress angle first, then the image on top, between save and restore so
	 * the canvas state does not leak to later drawing.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		//整个动画进度-铺满的进度 的角度，表示剩余进度 的角度
		float angle = CircleProgressArea.getAngle(progress, max);
		int height = getHeight();
		int width = getWidth();
		canvas.save();
		int pivot;
		//根据宽/高中较大者计算中点
		pivot = (height > width) ? height / 2 : width / 2; 
		//先画 剩余进度 的角度
		CircleProgressArea.clipArea(angle, pivot, canvas);
		//然后 铺满的进度 的角度
		super.onDraw(canvas);
		canvas.restore();
	}

}

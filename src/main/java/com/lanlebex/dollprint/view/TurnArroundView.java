/*
 * Draws a full circle in the bar paint with an arc in the rim paint on top. The arc's start and
 * sweep come from angelOrange, which a background SpinThread raises by 3 degrees every spinSpeed
 * ms before requesting a redraw. onMeasure forces a square size, and onSizeChanged derives the arc
 * bounds, radius and paints from it. spin() starts the thread and stopSpinning() ends it. If
 * neither happens first, a 20 s timer stops the spin, dismisses the wheel dialog through Common
 * and sends a failure message to the handler given to spin.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/***
 * Spinning ring widget; stroke widths and colors are configurable.
 */
public class TurnArroundView extends View {
	private final String TAG = "TurnArroundView";
	private final int SPIN = 0x11;

	private Context mContext;
	private int layout_height = 0;
	private int layout_width = 0;
	private int fullRadius = 10;

	private int circleRadius = 10;

	private int barWidth = 20;
	private int rimWidth = 20;
	private float textSize = 20f;

	private int mViewCenter = 0;
	private int paddingTop = 5;
	private int paddingBottom = 5;
	private int paddingLeft = 5;
	private int paddingRight = 5;

	private int barColor = 0xAA000000;
	private int rimColor = 0xAADDDDDD;
	private int textColor = 0xFF000000;

	private Paint whitePaint = new Paint();
	private Paint orangePaint = new Paint();
	private Paint textPaint = new Paint();

	private RectF rectBounds = new RectF();

	private int spinSpeed = 10;
	/**
	 * Sweep in degrees of the arc in its fixed-length phases.
	 */
	private float ROUNDLENGTH = 90f;
	private float swapedAngel = ROUNDLENGTH;
	/**
	 * Written by SpinThread and read in onDraw, where it is reduced modulo 450.
	 */
	private float angelOrange = 0;

	private SpinThread mSpinThread;

	private TaskService.TaskHandler mHandler;
	public TurnArroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		parseAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.ModelDialogRoundProgressBar));
	}

	public TurnArroundView(Context context) {
		this(context, null);
		mContext = context;
	}

	public TurnArroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
		parseAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.ModelDialogRoundProgressBar));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

		final int widthWithoutPadding = width - getPaddingLeft()
				- getPaddingRight();
		final int heigthWithoutPadding = height - getPaddingTop()
				- getPaddingBottom();

		int size = 0;

		// The smaller inner side becomes the square's side. Example: 200x120 with 10 px padding on
		// each side gives inner 180x100, so the view measures 120x120.
		if (widthWithoutPadding > heigthWithoutPadding) {
			size = heigthWithoutPadding;
		} else {
			size = widthWithoutPadding;
		}

		setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size
				+ getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layout_width = w;
		layout_height = h;
		setupBounds();
		setupPaints();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both coordinates use width/2, which relies on the square size set in onMeasure.
		canvas.drawCircle(mViewCenter, mViewCenter, fullRadius, whitePaint);

		// Draw the rim
		// 角度漂移值范围
		angelOrange %= 450;
		// With the angle in [0,450), up to 180 the arc is 90 degrees starting at the angle. From
		// 180 to 270 it shrinks toward -90 (top), and from 270 to 360 it grows from -90. From 360
		// to 450 it is 90 degrees starting at angle-90. Example: 300 gives a 30 degree arc
		// clockwise from the top.
		if (0 <= angelOrange && angelOrange <= 180) {
			swapedAngel = ROUNDLENGTH;
		} else if (180 < angelOrange && angelOrange <= 270) {
			swapedAngel = 270 - angelOrange;
		} else if (270 < angelOrange && angelOrange <= 360) {
			swapedAngel = angelOrange - 270;
		} else {
			swapedAngel = ROUNDLENGTH;
		}
		if (180 < angelOrange && angelOrange <= 270) {
			canvas.drawArc(rectBounds, -360 + angelOrange, swapedAngel, false,
					orangePaint);
		} else if (270 < angelOrange && angelOrange <= 360) {
			canvas.drawArc(rectBounds, -90, swapedAngel, false, orangePaint);
		} else if (360 < angelOrange && angelOrange <= 450) {
			canvas.drawArc(rectBounds, -ROUNDLENGTH + angelOrange, ROUNDLENGTH,
					false, orangePaint);
		} else {
			canvas.drawArc(rectBounds, angelOrange, ROUNDLENGTH, false,
					orangePaint);
		}

	}

	public void spin() {
		// A new thread is created only when none exists or the previous one has finished.
		if (mSpinThread == null || !mSpinThread.isAlive()) {
			mSpinThread = new SpinThread();
			mSpinThread.start();
		}
	}
	
	public void spin(TaskService.TaskHandler handler){
		// The handler stays stored, so a later spin() without one still reports a timeout to it.
		mHandler = handler;
		if (mSpinThread == null || !mSpinThread.isAlive()) {
			mSpinThread = new SpinThread();
			mSpinThread.start();
		}
	}

	public void stopSpinning() {
		if (mSpinThread != null) {
			// The loop ends after its current sleep of at most spinSpeed ms. Clearing the
			// reference lets the next spin create a fresh thread.
			mSpinThread.stopSpin();
			mSpinThread = null;
		}
	}

	private void setupPaints() {
		whitePaint.setColor(barColor);
		whitePaint.setAntiAlias(true);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setStrokeWidth(barWidth);

		orangePaint.setColor(rimColor);
		orangePaint.setAntiAlias(true);
		orangePaint.setStyle(Paint.Style.STROKE);
		orangePaint.setStrokeWidth(rimWidth);

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
	}

	private void setupBounds() {
		// Width should equal to Height, find the min value to steup the circle
		int minValue = Math.min(layout_width, layout_height);

		// Calc the Offset if needed
		int xOffset = layout_width - minValue;
		int yOffset = layout_height - minValue;

		// Add the offset to the padding
		paddingTop = this.getPaddingTop() + (yOffset / 2);
		paddingBottom = this.getPaddingBottom() + (yOffset / 2);
		paddingLeft = this.getPaddingLeft() + (xOffset / 2);
		paddingRight = this.getPaddingRight() + (xOffset / 2);

		// Example: 200x120 gives minValue 120 and xOffset 80, so 40 px is added to the left and
		// right padding and the circle is centred.
		int width = getWidth();
		int height = getHeight();

		// Insetting by half the rim stroke keeps the arc's stroke inside the padded square.
		rectBounds = new RectF(paddingLeft + (rimWidth / 2.0f), paddingTop
				+ (rimWidth / 2.0f), width - paddingRight - (rimWidth / 2.0f),
				height - paddingBottom - (rimWidth / 2.0f));

		// Calculate the radius
		fullRadius = (width - paddingRight - barWidth) / 2;
		circleRadius = (fullRadius - barWidth) + 1;
		mViewCenter = width / 2;
	}

	private void parseAttributes(TypedArray a) {
		// the width
		barWidth = (int) a.getDimension(
				4, getContext()
						.getResources().getDimensionPixelOffset(
								R.dimen.dim_model_progressbar_width_value));

		rimWidth = (int) a
				.getDimension(
						4,
						getContext()
								.getResources()
								.getDimensionPixelOffset(
										R.dimen.dim_model_progressbar_width_value));

		// Speed and both colours are fixed here whatever the XML says, so the setters are the only
		// way to change them.
		spinSpeed = 10;

		rimColor = getResources().getColor(R.color.redOrange);

		barColor = getResources().getColor(R.color.white);

		a.recycle();
	}

	private class SpinThread extends Thread {
		private boolean isRun = false;
		private Timer mTimer = null;

		public synchronized void stopSpin() {
			isRun = false;
			if (mTimer != null) {
				mTimer.cancel();
			}
			Utils.LOGE(TAG, "## 手动掉起停止转圈，并且关闭计时器。");
		}

		public synchronized void start() {
			// isRun is set before the thread starts so that run() sees true unless stopSpin gets
			// in first.
			isRun = true;
			super.start();
		}

		@Override
		public void run() {
			// Give up after 20 seconds and report a failure
			synchronized (this) {
			if (!isRun) {
				return;
			}
			// Creating the timer under the same monitor as stopSpin means a stop either comes
			// before this block, so run returns without a timer, or comes after it and cancels the
			// timer.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's thread after 20000 ms. Clearing isRun ends the spin
					// loop, and the handler then gets a failure message.
					Utils.LOGE(TAG, "## 計時時間到");
					isRun = false;
					Common.dismissWheelDialog();
					if (mHandler != null) {
						mHandler.sendEmptyFailedMessage();
					}
					mTimer.cancel();
				}
			}, 20000);
			}
			while (isRun) {
				// 3 degrees per tick wraps the 450 degree cycle every 150 ticks, which is about
				// 1.5 s at the default 10 ms sleep.
				angelOrange = angelOrange + 3;
				postInvalidate();
				try {
					// An interrupt only cuts the sleep short, and the loop keeps running until
					// isRun is false.
					Thread.sleep(spinSpeed);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
		if (whitePaint != null) {
			whitePaint.setColor(this.barColor);
		}
	}

	public void setBarWidth(int barWidth) {
		// Only the paint changes; the bounds keep the layout from the last size change.
		this.barWidth = barWidth;
		if (whitePaint != null) {
			whitePaint.setStrokeWidth(this.barWidth);
		}
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
		if (orangePaint != null) {
			orangePaint.setColor(this.rimColor);
		}
	}

	public void setRimWidth(int rimWidth) {
		// The stroke changes immediately, but rectBounds keeps the half-width inset computed from
		// the old rim width until the next size change.
		this.rimWidth = rimWidth;
		if (orangePaint != null) {
			orangePaint.setStrokeWidth(this.rimWidth);
		}
	}

	public void setSpinSpeed(int speed) {
		// Levels 1 to 6 map to sleeps of 30 down to 5 ms, and any other value keeps the current
		// speed.
		switch (speed) {
		case 1:
			spinSpeed = 30;
			break;
		case 2:
			spinSpeed = 25;
			break;
		case 3:
			spinSpeed = 20;
			break;
		case 4:
			spinSpeed = 15;
			break;
		case 5:
			spinSpeed = 10;
			break;
		case 6:
			spinSpeed = 5;
			break;

		default:

			break;
		}
	}

}

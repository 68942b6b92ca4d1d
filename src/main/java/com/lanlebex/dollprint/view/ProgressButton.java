/*
 * A button that paints its own rounded track, its progress and a centred label. setProgress clamps
 * progress into 0..mMax. Progress is drawn either as a filled bar growing from the left
 * (TYPE_FILL) or as a 2 px line tracing the border clockwise (TYPE_STROKE). Colours, text, size
 * and corner radii come from the ProgressButton styleable attributes in the constructor. The
 * setters only store values for the next draw; of the class's own setters, only setProgress
 * invalidates. onMeasure sizes the button to the label's text bounds plus padding.
 */
package com.lanlebex.dollprint.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;

public class ProgressButton extends Button {
	private Context mContext;
	private int mProgress;// 显示的进度
	private Paint mPaint;// 绘制进度条画笔
	private int mTextColor;// 进度条文本颜色
	private int mSecondColor;// 进度条底色
	private int mBkgColor;// 进度条背景色BKG
	private int mBorderColor;// 按钮边框

	private int mRoundX;// 水平方向圆角半径
	private int mRoundY;// 竖直方向圆角半径
	private String mShowText;// 显示的文字
	/**
	 * This is the upper end of the progress range: updateProgress clamps to it and the fill width
	 * divides by it, so it must not be zero.
	 */
	private int mMax;
	private float mTextSize;
	private int mFillStyle;
	/**
	 * Inset in pixels applied on every side of the track, the fill and the outline.
	 */
	private int mMargin;
	public static final int TYPE_FILL = 0x00;//类型-填充进度按钮
	public static final int TYPE_STROKE = 0x01;//类型-边框进度按钮
	private int currentType = TYPE_FILL;
	
	public ProgressButton(Context context) {
		// Chains to the three-argument constructor, which sets the label from the attribute or the
		// class name; the label is then replaced with a string resource.
		this(context, null);
		mShowText = context.getResources().getString(R.string.str_ok_value);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mPaint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressButton);
		mTextColor = mTypedArray.getColor(R.styleable.ProgressButton_text_color,
				0XFFFF0000);
		mMargin = 4;
		mBkgColor = mTypedArray.getColor(R.styleable.ProgressButton_bkg_color,
				mContext.getResources().getColor(R.color.light_green));
		mBorderColor = mTypedArray.getColor(R.styleable.ProgressButton_border_color,
				context.getResources().getColor(R.color.redOrange));
		mSecondColor = mTypedArray.getColor(R.styleable.ProgressButton_second_color,
				-1);
		mTextSize = mTypedArray.getDimensionPixelOffset(
				R.styleable.ProgressButton_text_size, 30);
		mRoundX = mTypedArray.getDimensionPixelOffset(
				R.styleable.ProgressButton_round_radiusX, 6);
		mRoundY = mTypedArray.getDimensionPixelOffset(
				R.styleable.ProgressButton_round_radiusY, 6);
		mShowText = mTypedArray.getString(R.styleable.ProgressButton_showtext);
		if (mShowText == null) {
			// Without a showtext attribute the label falls back to the fully qualified class name,
			// so mShowText is non-null after construction.
			mShowText = ProgressButton.class.getName();
		}
		this.setGravity(Gravity.CENTER);
		mMax = mTypedArray.getInteger(R.styleable.ProgressButton_max, 100);
		mFillStyle = mTypedArray.getInt(R.styleable.ProgressButton_fillstyle, 0);
		mTypedArray.recycle();

		mPaint.setColor(mBkgColor);// 设置画笔颜色
		mPaint.setTextSize(mTextSize);// 设置画笔字体大小
		mPaint.setAntiAlias(true); // 抗锯齿
		// strokWidth is declared further down with an initializer of 2.0f; field initializers run
		// before this body, so the paint starts with that width.
		mPaint.setStrokeWidth(strokWidth);
	}
	
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		// The clip bounds, inset by mMargin on each side, are painted in mSecondColor as the track
		// under either progress style.
		Rect rect = new Rect();
			mPaint.setColor(mSecondColor);// 设置画笔颜色
			// 通过canvas获取当前的画板大小
			canvas.getClipBounds(rect);
			rect.left += mMargin;
			rect.top += mMargin;
			rect.right += -mMargin;
			rect.bottom += -mMargin;
			canvas.drawRoundRect(new RectF(rect), mRoundX, mRoundY, mPaint);
		if(currentType == TYPE_FILL){
			mPaint.setColor(mBkgColor);// 设置画笔颜色
			// Fill width is taken against mMax, e.g. progress 50 of 100 on a 200 px view with
			// margin 4 gives left + 100 - 8.
			rect.right = rect.left + mProgress * getWidth() / mMax-mMargin*2;
			canvas.drawRoundRect(new RectF(rect), mRoundX, mRoundY, mPaint);
			// The outline reuses rect with its right edge reset to the full inset width. It leaves
			// the paint in STROKE style until the label section switches back to FILL.
			if(isNeedOutRect()){//needOutRect为true,显示外部边框
				rect.right = rect.left + getWidth()-mMargin*2;
				mPaint.setStyle(Style.STROKE);
				mPaint.setColor(mBorderColor);// 设置画笔颜色
				canvas.drawRoundRect(new RectF(rect), mRoundX, mRoundY, mPaint);
			}
		}else 
		if(currentType == TYPE_STROKE){
			rect= new Rect();
			mPaint.setColor(mBorderColor);// 设置画笔颜色
			canvas.drawRoundRect(new RectF(rect), mRoundX, mRoundY, mPaint);
			canvas.getClipBounds(rect);
			// Each quarter of a 0..100 range, in fixed steps of 25 whatever mMax is, adds one side
			// clockwise inside the padding. The order is: top edge left to right, right edge
			// downward, bottom edge right to left, then left edge upward, each 2 px thick.
			if(mProgress >=0 && mProgress<25)
			{
				Rect temp=new Rect(rect.left+getPaddingLeft(),rect.top+getPaddingTop(), rect.left
						+mProgress*(getWidth()-getPaddingLeft()-getPaddingRight())/25-getPaddingRight(), rect.top+getPaddingTop()+2);

				canvas.drawRect(temp, mPaint);
			}else if(mProgress<50)
			{
				Paint p=new Paint(mPaint);
				Rect temp=new Rect(rect.left+getPaddingLeft(),rect.top+getPaddingTop(), rect.right-getPaddingRight(), rect.top+getPaddingTop()+2);
				canvas.drawRect(temp, mPaint);
				p=new Paint(mPaint);
				temp=new Rect(rect.right-getPaddingRight()-2,rect.top+getPaddingTop(), rect.right-getPaddingRight(), rect.top+getPaddingTop()+(mProgress-25)*(getHeight()-getPaddingTop()-getPaddingBottom())/25);
				canvas.drawRect(temp, mPaint);
			}else if(mProgress<75)
			{
				Paint p=new Paint(mPaint);
				Rect temp=new Rect(rect.left+getPaddingLeft(),rect.top+getPaddingTop(), rect.right-getPaddingRight(), rect.top+getPaddingTop()+2);
				canvas.drawRect(temp, mPaint);
				p=new Paint(mPaint);
				temp=new Rect(rect.right-getPaddingRight()-2,rect.top+getPaddingTop(), rect.right-getPaddingRight(), rect.bottom-getPaddingBottom());
				canvas.drawRect(temp, mPaint);
				p=new Paint(mPaint);
				// E.g. progress 60 with a 200 px width and 10 px padding on each side: the inner
				// width is 180, so the bottom line reaches 10 * 180 / 25 = 72 px back from the
				// right.
				temp=new Rect(rect.right-getPaddingRight()-(mProgress-50)*(getWidth()-getPaddingLeft()-getPaddingRight())/25,rect.bottom-getPaddingBottom()-2, rect.right-getPaddingRight(), rect.bottom-getPaddingBottom());
				canvas.drawRect(temp, mPaint);
			}else if(mProgress<=100)
			{
				Paint p=new Paint(mPaint);
				Rect temp=new Rect(rect.left+getPaddingLeft(),rect.top+getPaddingTop(), rect.right-getPaddingRight(), rect.top+getPaddingTop()+2);
				canvas.drawRect(temp, mPaint);
				p=new Paint(mPaint);
				temp=new Rect(rect.right-getPaddingRight()-2,rect.top+getPaddingTop(), rect.right-getPaddingRight(), rect.bottom-getPaddingBottom());
				canvas.drawRect(temp, mPaint);
				p=new Paint(mPaint);
				temp=new Rect(rect.left+getPaddingLeft(),rect.bottom-getPaddingBottom()-2, rect.right-getPaddingRight(), rect.bottom-getPaddingBottom());
				canvas.drawRect(temp, mPaint);

				p=new Paint(mPaint);
				temp=new Rect(rect.left+getPaddingLeft(),rect.bottom-getPaddingBottom()-(mProgress-75)*(getHeight()-getPaddingTop()-getPaddingBottom())/25, rect.left+getPaddingLeft()+2, rect.bottom-getPaddingBottom());
				canvas.drawRect(temp, mPaint);
			}
			
		}
		
		// 画出文字
		canvas.getClipBounds(rect);
		Rect bounds = new Rect();
		mPaint.getTextBounds(mShowText, 0, mShowText.length(), bounds);
		//计算文字起点
		float xr,yr;
		// The label is centred in the space left after margins and padding; e.g. width 200, margin
		// 4, no padding and text 80 px wide gives xr = left + 56.
		xr=rect.left+(getWidth()- mMargin*2-bounds.width()-getPaddingLeft()-getPaddingRight())/2.0f+getPaddingLeft();
		yr=rect.top+(getHeight()- mMargin*2-bounds.height()-getPaddingTop()-getPaddingBottom())/2.0f+getPaddingTop();
		mPaint.setStyle(Style.FILL);
		// 文字颜色
		mPaint.setColor(mTextColor);
		// drawText takes a baseline, so the text height is added to the top position yr.
		canvas.drawText(mShowText, xr, bounds.height()+yr, mPaint);
		// The parent Button draws last, on top of the custom painting.
		super.onDraw(canvas);
	}

	/**
	 * 用于刷新进度数值的View
	 * 
	 * @param progress
	 */
	private void updateProgress(int progress) {
		// Values of zero or less become 0 with red-orange text. Values above mMax become mMax,
		// e.g. 150 with mMax 100 gives 100. Both non-zero cases switch to gray text and a light
		// green border.
		if (progress > 0 && progress <= mMax) {
			mTextColor = mContext.getResources().getColor(
					R.color.col_mod_download_gray);
			mProgress = progress;
			mBorderColor = mContext.getResources().getColor(
					R.color.light_green);

			mProgress = progress;
			this.invalidate();

		} else if (progress <= 0) {
			mTextColor = mContext.getResources().getColor(R.color.redOrange);
			mProgress = 0;
			this.invalidate();
		} else if (progress > mMax) {
			mTextColor = mContext.getResources().getColor(
					R.color.col_mod_download_gray);
			mBorderColor = mContext.getResources().getColor(
					R.color.light_green);
			mProgress = mMax;
			this.invalidate();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The desired size is the label's text bounds plus padding, measured with the current
		// mTextSize; this is where a value from setTextSize reaches the paint.
		Rect bounds = new Rect();
		mPaint.setTextSize(mTextSize);
		mPaint.getTextBounds(mShowText, 0, mShowText.length(), bounds);
		setMeasuredDimension(
				getMeasureWidth(bounds.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				getMeasureHeight(bounds.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	private int getMeasureHeight(int defaultHeight, int heightMeasureSpec) {
		int result = defaultHeight;
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int specMode = MeasureSpec.getMode(heightMeasureSpec);

		// EXACTLY takes the parent's size and AT_MOST caps the text-based height; e.g. text
		// needing 40 px with a 30 px limit gives 30.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			// UNSPECIFIED mode keeps the default height regardless of specSize.
			result = defaultHeight;
		}
		Utils.LOGD("ProgressButton", "Height size:" + result);
		return result;
	}

	private int getMeasureWidth(int defaultWidth, int widthMeasureSpec) {
		int result = defaultWidth;
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int specMode = MeasureSpec.getMode(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = defaultWidth;
		}
		Utils.LOGD("ProgressButton", "Width size:" + result);
		return result;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int mProgress) {
		this.updateProgress(mProgress);
	}

	public int getBkgColor() {
		return mBkgColor;
	}

	public void setBkgColor(int mBkgColor) {
		this.mBkgColor = mBkgColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	/**
	 * Stores the colour used for the custom label only; the TextView colour is left unchanged.
	 */
	@Override
	public void setTextColor(int mTextColor) {
		this.mTextColor = mTextColor;
	}

	@Override
	public void setTextSize(float f) {
		// The argument is in dip and is stored as pixels, applied to the paint at the next
		// onMeasure.
		this.mTextSize = Utils.dip2px(mContext, f);
	}

	private int type= Common.BY_ORIGINAL;

	public void setParamsType(int parseInt) {
		type = parseInt;
	}

	public int getRoundRadius() {
		return mRoundX;
	}

	public void setRoundRadius(int round) {
		// Sets both corner radii to the same value.
		mRoundX = mRoundY = round;
	}

	/**
	 * Returns the custom label rather than the TextView text.
	 */
	@Override
	public String getText() {
		return mShowText;
	}
	
	public int getSecondColor() {
		return mSecondColor;
	}

	public void setSecondColor(int mSecondColor) {
		this.mSecondColor = mSecondColor;
	}


	public void setText(String mShowText) {
		this.mShowText = mShowText;
	}

	/**
	 * 最大值
	 * @return
	 */
	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		mMax = max;
	}

	public int getMargin() {
		return mMargin;
	}

	public void setMargin(int mMargin) {
		this.mMargin = mMargin;
	}

	public void onlyDoBg() {
		// Strips the button down to a plain square-cornered background with no label and no inset.
		setRoundRadius(0);
		setText("");
		setMargin(0);
		setStrokWidth(0);
	}

	public void setType(int type2) {
		// Any value other than the two type constants falls back to TYPE_FILL.
		if(type2 != TYPE_FILL && type2 != TYPE_STROKE)
			 currentType = TYPE_FILL;
		else
		 currentType = type2;
	}
	private float strokWidth=2.0f;
	public float getStrokWidth() {
		return strokWidth;
	}

	public void setStrokWidth(float strokWidth) {
		this.strokWidth = strokWidth;
	}
	private boolean needOutRect=true;
	/**
	 * Read only in TYPE_FILL mode, where true adds the border outline.
	 */
	public boolean isNeedOutRect() {
		return needOutRect;
	}

	public void setNeedOutRect(boolean needOutRect) {
		this.needOutRect = needOutRect;
	}
}

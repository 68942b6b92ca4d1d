package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 竖排文字视图：文字从上到下排成一列，一列排满（或遇到换行符）后从右向左换到下一列。
 */
public class TextViewVertical extends View {

	private String mText = "";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextViewVertical(Context context) {
		super(context);
		init();
	}

	public TextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.BLACK);
		setTextSize(15);
	}

	public void setText(String text) {
		mText = (text == null) ? "" : text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		invalidate();
	}

	public Typeface getTypeface() {
		return mPaint.getTypeface();
	}

	/**
	 * 与 TextView 一样，单位为 sp
	 */
	public void setTextSize(float size) {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				size, getResources().getDisplayMetrics()));
		invalidate();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float charHeight = fm.descent - fm.ascent;
		float colWidth = mPaint.getTextSize();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		// 第一列在最右边
		float x = getWidth() - getPaddingRight() - colWidth;
		float y = top;
		for (int i = 0; i < mText.length(); i++) {
			char c = mText.charAt(i);
			if (c == '\n') {
				x -= colWidth;
				y = top;
				continue;
			}
			// 本列放不下时换到左边一列（每列至少放一个字）
			if (y > top && y + charHeight > bottom) {
				x -= colWidth;
				y = top;
			}
			String s = String.valueOf(c);
			float charX = x + (colWidth - mPaint.measureText(s)) / 2;
			canvas.drawText(s, charX, y - fm.ascent, mPaint);
			y += charHeight;
		}
	}
}

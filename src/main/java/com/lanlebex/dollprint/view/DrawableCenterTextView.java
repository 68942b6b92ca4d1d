/*
 * A TextView that, when it has a left compound drawable, adds the icon width, the drawable padding
 * and the text width, then shifts the canvas right by half the leftover space before the normal
 * draw. Icon and text therefore appear centered as one block. With no left drawable, or when the
 * content fills the width, it draws as a plain TextView.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标和文字作为一个整体在控件中水平居中的 TextView（android:drawableLeft 的图标默认贴在最左边）。
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
		init();
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 文字从左边排起，整体居中由 onDraw 平移完成
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			CharSequence text = getText();
			// The whole text is measured as one line with the view's own paint.
			float textWidth = text == null ? 0 : getPaint().measureText(text.toString());
			float bodyWidth = left.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
			// Example: a 200 px view with 10 px padding on each side, a 24 px icon, 8 px drawable
			// padding and 98 px of text leaves 200 - 20 - 130 = 50, so the canvas moves 25 px.
			float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
			if (space > 0) {
				canvas.save();
				canvas.translate(space / 2, 0);
				super.onDraw(canvas);
				// restore undoes the translation, so later drawing on the same canvas is not
				// shifted.
				canvas.restore();
				return;
			}
		}
		super.onDraw(canvas);
	}
}

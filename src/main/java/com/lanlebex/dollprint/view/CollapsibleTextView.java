/*
 * A vertical LinearLayout holding a text view and a right-aligned toggle label below it. After
 * setDesc, the next measure pass reads how many lines the full text wraps to; if there are more
 * than three, it limits the text to three and shows the toggle. Clicks then switch between all
 * lines and three, swapping the label.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠的说明文字：超过 COLLAPSED_LINES 行时只显示前几行，下面的“展开/收起”切换全文。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	/** 折叠时显示的行数 */
	private static final int COLLAPSED_LINES = 3;
	private static final String LABEL_EXPAND = "展开";
	private static final String LABEL_COLLAPSE = "收起";

	private TextView mDescView;
	private TextView mToggleView;
	private boolean mExpanded = false;
	/** 设置新文字后，在下一次测量时判断是否需要折叠 */
	private boolean mNeedCheck = false;

	public CollapsibleTextView(Context context) {
		super(context);
		init(context);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mDescView = new TextView(context);
		addView(mDescView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggleView = new TextView(context);
		mToggleView.setVisibility(GONE);
		mToggleView.setOnClickListener(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = android.view.Gravity.RIGHT;
		addView(mToggleView, lp);
	}

	/**
	 * 设置说明文字，默认折叠
	 */
	public void setDesc(CharSequence desc, TextView.BufferType type) {
		mDescView.setText(desc, type);
		// Max lines is reset to unlimited so the next measure sees the real line count of the new
		// text, not a count capped by an earlier collapse.
		mDescView.setMaxLines(Integer.MAX_VALUE);
		mToggleView.setVisibility(GONE);
		mExpanded = false;
		mNeedCheck = true;
		// requestLayout triggers the onMeasure pass where the collapse check runs.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass measures the text with no line limit, so getLineCount reflects the full
		// wrapped text at the current width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mNeedCheck) {
			return;
		}
		// The flag is cleared before measuring again, so the second super.onMeasure and later
		// passes skip the check; a later width change does not re-decide the folding.
		mNeedCheck = false;
		// 先量出全文的行数，再决定是否折叠
		if (mDescView.getLineCount() > COLLAPSED_LINES) {
			mDescView.setMaxLines(COLLAPSED_LINES);
			mToggleView.setText(LABEL_EXPAND);
			mToggleView.setVisibility(VISIBLE);
			// Measuring again is needed because the new line limit and the now-visible toggle
			// change the height measured just before.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onClick(View v) {
		// setMaxLines on a TextView requests its own layout, and mNeedCheck stays false, so
		// onMeasure does not undo the user's choice.
		mExpanded = !mExpanded;
		mDescView.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		mToggleView.setText(mExpanded ? LABEL_COLLAPSE : LABEL_EXPAND);
	}
}

/*
 * Shows one selectable tab: an inflated layout with a label and an underline bar, restyled by
 * setIsSelected as selected (check colour, red-orange bar) or unselected (uncheck colour,
 * transparent bar). The label's text size follows the block's height after the first layout.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Utils;

public class OrderSelectBlock extends LinearLayout {
	private TextView mTvText;
	private View mLineBar;
	private int checkColor;
	private int uncheckColor;

	public OrderSelectBlock(Context context) {
		this(context, null);
	}

	public OrderSelectBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.layout_status_select, this);
		mTvText = (TextView) findViewById(R.id.tv_text_id);
		mLineBar = (View) findViewById(R.id.view_line_id);
		checkColor = getResources().getColor(R.color.black);
		uncheckColor = getResources().getColor(R.color.gray);

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the sizing run once. 30% of the height is
				// converted from px to dip and passed to setTextSize, which reads it as sp; e.g. a
				// block 120 px high at density 2 gives 36 px, so 18.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mTvText.setTextSize(Utils.px2dip(getContext(), getHeight() * 0.3f));
			}
		});

	}

	public OrderSelectBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmText(int strRes) {
		mTvText.setText(strRes);
	}

	public void setIsSelected(boolean selseted) {
		if (selseted) {
			mTvText.setTextColor(checkColor);
			mLineBar.setBackgroundResource(R.color.redOrange);
		} else {
			mTvText.setTextColor(uncheckColor);
			mLineBar.setBackgroundResource(R.color.touming);
		}
	}

	public void setText(String tagName) {
		mTvText.setText(tagName);
	}

	/**
	 * Only stores the colours; they take effect at the next setIsSelected call.
	 */
	public void setTextColor(int checkColor, int uncheckColor) {
		this.checkColor = checkColor;
		this.uncheckColor = uncheckColor;
	}
}

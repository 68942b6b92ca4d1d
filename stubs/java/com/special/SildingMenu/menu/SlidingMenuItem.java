// Stand-in for the SlidingMenu library's SlidingMenuItem: one menu row, an icon and a title,
// built in code.
package com.special.SildingMenu.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingMenuItem extends LinearLayout {
	public SlidingMenuItem(Context context, int iconRes, String title) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(12);
		setPadding(pad, pad, pad, pad);
		setClickable(true);

		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		addView(icon, new LayoutParams(dp(30), dp(30)));

		TextView label = new TextView(context);
		label.setText(title);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = dp(12);
		addView(label, lp);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}

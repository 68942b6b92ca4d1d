/*
 * Shows one platform's binding state as a row inflated from a layout: an icon, a name, a status
 * text and a status icon. The host first calls initViewSize with the background height, which
 * scales both icons and both text sizes as fractions of that height and stores it. setIsBind later
 * reuses the stored height to restore the status icon's size, so calling it before initViewSize
 * leaves that icon at zero size. setIcon and setName hide their view on a zero resource id, a null
 * bitmap or an empty string instead of showing blank content.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

public class BindPlatformBlock extends RelativeLayout {
	private Context mContext;
	private ImageView icon;
	private ImageView statusIcon;
	private TextView name;
	private TextView status;
	/**
	 * Last value passed to setIsBind, returned by getIsBind; a new block starts unbound.
	 */
	private boolean mIsBind = false;
	/**
	 * Background height in pixels saved by initViewSize; setIsBind sizes the status icon from it.
	 */
	private int mBgHeight = 0;

	public BindPlatformBlock(Context context) {
		super(context);
		init(context);
	}

	public BindPlatformBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BindPlatformBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor ends here, so the child views exist before any setter runs; inflating with
	 * this as root attaches the layout's views to the block itself.
	 */
	private void init(Context context) {
		mContext = context;
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_status_bind, this);
		icon = (ImageView) findViewById(R.id.icon);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		name = (TextView) findViewById(R.id.name);
		status = (TextView) findViewById(R.id.status);
	}

	public void initViewSize(int bgHeight) {
		mBgHeight = bgHeight;
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		// Example: bgHeight 100 gives a 32 px square icon and a 27 px status icon, and text sizes
		// of 24 px and 22 px converted to dip, since setTextSize(float) reads its value in scaled
		// units rather than pixels.
		params.width = (int) (bgHeight * 0.32);
		params.height = (int) (bgHeight * 0.32);
		icon.setLayoutParams(params);
		params = statusIcon.getLayoutParams();
		params.width = (int) (bgHeight * 0.27);
		params.height = (int) (bgHeight * 0.27);
		statusIcon.setLayoutParams(params);
		name.setTextSize(Utils.px2dip(mContext, bgHeight * 0.24F));
		status.setTextSize(Utils.px2dip(mContext, bgHeight * 0.22F));
	}

	public void setIsBind(boolean isBind) {
		mIsBind = isBind;
		if (mIsBind) {
			statusIcon.setVisibility(VISIBLE);
			ViewGroup.LayoutParams param = statusIcon.getLayoutParams();
			// Restores the 0.27 size because the unbound branch zeroes the width; for bgHeight 100
			// this is 27 px.
			param.width = (int) (mBgHeight * 0.27);
			param.height = (int) (mBgHeight * 0.27);
			statusIcon.setLayoutParams(param);
			status.setText(R.string.str_binding_value);
			status.setTextColor(mContext.getResources().getColor(
					R.color.redOrange));

		} else {
			statusIcon.setVisibility(INVISIBLE);
			ViewGroup.LayoutParams param = statusIcon.getLayoutParams();
			// Width zero together with INVISIBLE removes the icon's horizontal space, while its
			// height is left as it was.
			param.width = 0;
			statusIcon.setLayoutParams(param);
			status.setText(R.string.str_unbind_value);
			status.setTextColor(mContext.getResources().getColor(
					R.color.col_changeText));
		}
	}

	public boolean getIsBind() {
		return mIsBind;
	}

	public void setIcon(int iconRes) {
		// A resource id of 0 hides the icon with GONE; a later valid id sets the image but leaves
		// the visibility as it is.
		if (iconRes == 0) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(iconRes);
		}
	}

	public void setIcon(Bitmap iconRes) {
		if (iconRes == null) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageBitmap(iconRes);
		}
	}

	public void setName(int nameRes) {
		if (nameRes == 0) {
			name.setVisibility(View.GONE);
		} else {
			name.setText(nameRes);
		}
	}

	public void setName(String nameRes) {
		// An empty name hides the label with GONE, the same as resource id 0 in the overload
		// above.
		if (ToolUtil.isEmpty(nameRes)) {
			name.setVisibility(View.GONE);
		} else {
			name.setText(nameRes);
		}
	}

}

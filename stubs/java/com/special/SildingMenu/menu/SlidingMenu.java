// Stand-in for the SlidingMenu library: attachToActivity moves the activity's content into
// this view with a menu panel (user header and menu items, built in code) beside it. Opening
// slides the content right to uncover the panel; a swipe from the left edge opens it, a swipe
// left or a tap on the uncovered content closes it. A tap on the user header shows the user page.
package com.special.SildingMenu.menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	/** Whether the (last) menu is open; the app reads it on the back key. */
	public static boolean isOpened = false;

	private final Activity mActivity;
	private final LinearLayout mMenuPanel;
	private final LinearLayout mItemLayout;
	private final ImageView mUserIcon;
	private final TextView mUserName;
	private final TextView mNotifyNum;
	private final FrameLayout mContentHolder;
	private final List<SlidingMenuItem> mMenuItems = new ArrayList<SlidingMenuItem>();
	private OnMenuListener mMenuListener;
	private boolean mOpened = false;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mConsuming;
	private boolean mInTreeDispatch;

	public SlidingMenu(Activity activity) {
		super(activity);
		mActivity = activity;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		isOpened = false;

		mMenuPanel = new LinearLayout(activity);
		mMenuPanel.setOrientation(LinearLayout.VERTICAL);
		mMenuPanel.setPadding(dp(16), dp(48), dp(16), dp(16));
		mMenuPanel.setVisibility(INVISIBLE);

		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setPadding(dp(12), dp(12), dp(12), dp(24));
		mUserIcon = new ImageView(activity);
		mUserIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		header.addView(mUserIcon, new LinearLayout.LayoutParams(dp(56), dp(56)));
		mUserName = new TextView(activity);
		mUserName.setTextColor(Color.WHITE);
		mUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		nameLp.leftMargin = dp(12);
		header.addView(mUserName, nameLp);
		mNotifyNum = new TextView(activity);
		mNotifyNum.setTextColor(Color.WHITE);
		mNotifyNum.setBackgroundColor(Color.RED);
		mNotifyNum.setGravity(Gravity.CENTER);
		mNotifyNum.setPadding(dp(6), 0, dp(6), 0);
		mNotifyNum.setVisibility(GONE);
		header.addView(mNotifyNum, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(20)));
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity instanceof HomePageAct) {
					((HomePageAct) mActivity).switchContent(Common.USERHOMEPAGE);
				}
			}
		});
		mMenuPanel.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mItemLayout = new LinearLayout(activity);
		mItemLayout.setOrientation(LinearLayout.VERTICAL);
		mMenuPanel.addView(mItemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(mMenuPanel, new LayoutParams(menuWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		mContentHolder = new FrameLayout(activity);
		// The content keeps the window's background, so it covers the menu's background until
		// opening slides it aside.
		TypedArray window = activity.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mContentHolder.setBackground(window.getDrawable(0));
		window.recycle();
		addView(mContentHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content views into this menu and puts the menu in their place. */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			children.add(content.getChildAt(i));
		}
		content.removeAllViews();
		for (View child : children) {
			mContentHolder.addView(child);
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	public void addMenuItem(SlidingMenuItem item) {
		mMenuItems.add(item);
		mItemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public List<SlidingMenuItem> getMenuItems() {
		return mMenuItems;
	}

	/** Shows the signed-in user's picture and name (the app's icon and no name when signed out). */
	public void initUserIcon() {
		mUserIcon.setImageResource(mActivity.getApplicationInfo().icon);
		String icon = UserInfoUtils.isUserAlreadyLogin(mActivity) ? UserInfoUtils.getsUserIconImg(mActivity) : null;
		if (!TextUtils.isEmpty(icon)) {
			if (icon.startsWith("http://") || icon.startsWith("https://")) {
				FinalBitmap.create(mActivity).display(mUserIcon, icon);
			} else if (new File(icon).exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(icon);
				if (bmp != null) {
					mUserIcon.setImageBitmap(bmp);
				}
			}
		}
		showUserName();
	}

	public void showUserName() {
		String name = UserInfoUtils.isUserAlreadyLogin(mActivity) ? UserInfoUtils.getNickName(mActivity) : null;
		mUserName.setText(name == null ? "" : name);
	}

	public void setNotifyNum(int num) {
		if (num > 0) {
			mNotifyNum.setText(String.valueOf(num));
			mNotifyNum.setVisibility(VISIBLE);
		} else {
			mNotifyNum.setVisibility(GONE);
		}
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void openMenu() {
		mMenuPanel.setVisibility(VISIBLE);
		mContentHolder.setTranslationX(menuWidth());
		mOpened = true;
		isOpened = true;
		if (mMenuListener != null) {
			mMenuListener.openMenu();
		}
	}

	public void closeMenu() {
		mContentHolder.setTranslationX(0);
		mMenuPanel.setVisibility(INVISIBLE);
		mOpened = false;
		isOpened = false;
		if (mMenuListener != null) {
			mMenuListener.closeMenu();
		}
	}

	/**
	 * Sees the activity's touch events first (window coordinates); returns true when the menu
	 * takes the event: a swipe that opens or closes it, or a tap on the uncovered content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The activity hands each event here before the view tree does; when the view tree asks
		// again for the same event, the menu has already answered.
		return !mInTreeDispatch && takeEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mInTreeDispatch = true;
		try {
			return super.dispatchTouchEvent(ev);
		} finally {
			mInTreeDispatch = false;
		}
	}

	private boolean takeEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mConsuming = mOpened && mDownX > menuWidth();
			return mConsuming;
		case MotionEvent.ACTION_MOVE:
			if (!mConsuming) {
				float dx = ev.getX() - mDownX;
				boolean horizontal = Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY);
				if (horizontal && !mOpened && dx > 0 && mDownX < getEdgeWidth()) {
					cancelChildren(ev);
					mConsuming = true;
					openMenu();
				} else if (horizontal && mOpened && dx < 0) {
					cancelChildren(ev);
					mConsuming = true;
					closeMenu();
				}
			}
			return mConsuming;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = mConsuming;
			if (consumed && mOpened && ev.getActionMasked() == MotionEvent.ACTION_UP && mDownX > menuWidth()) {
				closeMenu();
			}
			mConsuming = false;
			return consumed;
		}
		return mConsuming;
	}

	/** Children saw the start of a gesture the menu now takes: they get a cancel. */
	private void cancelChildren(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		mActivity.getWindow().superDispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private int getEdgeWidth() {
		return getResources().getDisplayMetrics().widthPixels / 6;
	}

	private int menuWidth() {
		return (int) (getResources().getDisplayMetrics().widthPixels * 0.7f);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}

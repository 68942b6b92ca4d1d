/*
 * Shows a notice-settings screen with three toggle rows (receive notice, activity message, order
 * message). It sizes the rows and dividers as fractions of the screen height. Each toggle is
 * stored with Common.setSPBoolean under a key that matches the name of a static flag. onClick
 * reads the stored value, flips it, writes both the stored value and the static flag, then
 * repaints icons through initView or initBackShow. While the receive-notice toggle is closed, all
 * three icons are greyed and the other two rows are made unclickable.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingNoticeActivity extends BaseActivity {
	private String TAG = "SettingActivity";
	@ViewInject(click = "onClick", id = R.id.mImg_back)
	ImageView mImg_back;
	@ViewInject(click = "onClick", id = R.id.mReceive_Notice)
	LinearLayout mReceive_Notice;
	@ViewInject(click = "onClick", id = R.id.mActivity_message)
	LinearLayout mActivity_message;
	@ViewInject(click = "onClick", id = R.id.mOrder_message)
	LinearLayout mOrder_message;
	@ViewInject(id = R.id.mReceive_Notice_pic)
	ImageView mReceive_Notice_pic;
	@ViewInject(id = R.id.mActivity_message_pic)
	ImageView mActivity_message_pic;
	@ViewInject(id = R.id.mOrder_message_pic)
	ImageView mOrder_message_pic;
	@ViewInject(id = R.id.mReceive_Notice_tv)
	TextView mReceive_Notice_tv;
	@ViewInject(id = R.id.mActivity_message_tv)
	TextView mActivity_message_tv;
	@ViewInject(id = R.id.mOrder_message_tv)
	TextView mOrder_message_tv;
	@ViewInject(id=R.id.first_line)
	View mFirstLine;
	@ViewInject(id=R.id.second_line)
	View mSecondLine;
	/**
	 * Process-wide static flags, false until onClick sets them; initView and initBackShow draw
	 * from these fields as they stand and do not read the stored values themselves.
	 */
	public static boolean isCloseReceive_Notice = false;
	public static boolean isCloseActivitymessage = false;
	public static boolean isCloseOrder_message = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_setting);
		// All sizes below scale with screen height; for a 1920 px screen the divider top margin is
		// (int)72.96 = 72, the row height is (int)140.16 = 140 and the side padding is (int)49.92
		// = 49.
		int ScreenHeight = Common.getScreenHeight(this);
		// The cast requires each divider's and row's parent to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mFirstLine.getLayoutParams();
		layoutparams.topMargin = (int)(ScreenHeight*0.038);
		mFirstLine.setLayoutParams(layoutparams);
		LinearLayout.LayoutParams layoutparamsLine = (LinearLayout.LayoutParams) mSecondLine.getLayoutParams();
		layoutparamsLine.topMargin = (int)(ScreenHeight*0.038);
		mSecondLine.setLayoutParams(layoutparamsLine);
		int PadLeftRight  = (int)(ScreenHeight*0.026);
		// ScreenHeight*0.022 pixels is passed through Utils.px2dip because setTextSize(float)
		// reads its argument in scaled units rather than pixels.
		float TextSize = Utils.px2dip(this, ScreenHeight*0.022F);
		
		LinearLayout.LayoutParams layoutparams3 = (LinearLayout.LayoutParams)mReceive_Notice.getLayoutParams();
		layoutparams3.height = (int)(ScreenHeight*0.073);
		mReceive_Notice.setLayoutParams(layoutparams3);
		mReceive_Notice.setPadding(PadLeftRight, 0, PadLeftRight, 0);
		mReceive_Notice_tv.setTextSize(TextSize);
		

		LinearLayout.LayoutParams layoutparams4 = (LinearLayout.LayoutParams)mOrder_message.getLayoutParams();
		layoutparams4.height = (int)(ScreenHeight*0.073);
		mOrder_message.setLayoutParams(layoutparams4);
		mOrder_message.setPadding(PadLeftRight, 0, PadLeftRight, 0);
		mOrder_message_tv.setTextSize(TextSize);

		LinearLayout.LayoutParams layoutparams5 = (LinearLayout.LayoutParams)mActivity_message.getLayoutParams();
		layoutparams5.height = (int)(ScreenHeight*0.073);
		mActivity_message.setLayoutParams(layoutparams5);
		mActivity_message.setPadding(PadLeftRight, 0, PadLeftRight, 0);
		mActivity_message_tv.setTextSize(TextSize);

		// Runs after sizing so the icons and row clickability match the current static flags when
		// the screen opens.
		initView();
	}

	private void initView() {
		// When receive notice is closed, painting only the master icon is enough, because that
		// case also greys the other two icons.
		if (isCloseReceive_Notice) {
			initBackShow(R.id.mReceive_Notice_pic);
		} else {
			initBackShow(R.id.mReceive_Notice_pic);
			initBackShow(R.id.mActivity_message_pic);
			initBackShow(R.id.mOrder_message_pic);
		}
	}

	private void initBackShow(int id) {

		switch (id) {
		case R.id.mReceive_Notice_pic:
			// A closed master greys both child icons whatever their own flags hold, and disables
			// clicks on their rows so they cannot be toggled.
			if (isCloseReceive_Notice) {
				mReceive_Notice_pic
						.setBackgroundResource(R.drawable.pic_notice_noselect);
				mOrder_message_pic.setBackgroundResource(R.drawable.pic_notice_noselect);
				mOrder_message.setClickable(false);
				mActivity_message_pic.setBackgroundResource(R.drawable.pic_notice_noselect);
				mActivity_message.setClickable(false);
			} else {
				mReceive_Notice_pic
						.setBackgroundResource(R.drawable.pic_notice_select);
				// Reopening the master paints only its own icon; the child icons are repainted
				// from their flags by initView's else branch.
				mActivity_message.setClickable(true);
				mOrder_message.setClickable(true);
			}
			break;
		case R.id.mActivity_message_pic:
			if (isCloseActivitymessage) {
				mActivity_message_pic
						.setBackgroundResource(R.drawable.pic_notice_noselect);
			} else {
				mActivity_message_pic
						.setBackgroundResource(R.drawable.pic_notice_select);
			}
			break;

		case R.id.mOrder_message_pic:
			if (isCloseOrder_message) {
				mOrder_message_pic
						.setBackgroundResource(R.drawable.pic_notice_noselect);
			} else {
				mOrder_message_pic
						.setBackgroundResource(R.drawable.pic_notice_select);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Bound through the ViewInject click attribute on the back image and the three rows.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mImg_back:
			finish();
			break;
		case R.id.mReceive_Notice:
			// The flip starts from the stored value rather than the static field; for example,
			// stored false becomes true, and initView then greys all three icons.
			isCloseReceive_Notice = Common.getSPBoolean(SettingNoticeActivity.this,
					"isCloseReceive_Notice");
			if (isCloseReceive_Notice) {
				Common.setSPBoolean(SettingNoticeActivity.this, "isCloseReceive_Notice",
						false);
				isCloseReceive_Notice = false;
			} else {
				Common.setSPBoolean(SettingNoticeActivity.this, "isCloseReceive_Notice",
						true);
				isCloseReceive_Notice = true;
			}
			initView();
			break;
		case R.id.mActivity_message:
			// Same read-flip-write pattern, but only this row's icon is repainted, and the master
			// state is left alone.
			isCloseActivitymessage = Common.getSPBoolean(SettingNoticeActivity.this,
					"isCloseActivitymessage");
			if (isCloseActivitymessage) {
				Common.setSPBoolean(SettingNoticeActivity.this, "isCloseActivitymessage",
						false);
				isCloseActivitymessage = false;
			} else {
				Common.setSPBoolean(SettingNoticeActivity.this, "isCloseActivitymessage",
						true);
				isCloseActivitymessage = true;
			}
			initBackShow(R.id.mActivity_message_pic);
			break;
		case R.id.mOrder_message:
			// Same pattern as the activity-message row; reachable only while the master is open,
			// since a closed master makes this row unclickable.
			isCloseOrder_message = Common.getSPBoolean(SettingNoticeActivity.this,
					"isCloseOrder_message");
			if (isCloseOrder_message) {
				Common.setSPBoolean(SettingNoticeActivity.this, "isCloseOrder_message",
						false);
				isCloseOrder_message = false;
			} else {
				Common.setSPBoolean(SettingNoticeActivity.this, "isCloseOrder_message",
						true);
				isCloseOrder_message = true;
			}
			initBackShow(R.id.mOrder_message_pic);
			break;

		default:
			break;
		}
	}

}

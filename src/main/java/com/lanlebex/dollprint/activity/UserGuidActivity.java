/*
 * Shows a full-screen background colour parsed from a hex string, then opens the guide dialog
 * chosen by the guidType extra. When the dialog reports through mHandler the activity closes,
 * setting result 1 unless the userPress extra was 4660. Every launch marks the guide as done, and
 * leaving the foreground also closes the screen.
 */
package com.lanlebex.dollprint.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.TaskService;

public class UserGuidActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout btn = new LinearLayout(this);
		LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		btn.setLayoutParams(param);
		btn.setBackgroundColor(Color.parseColor("#992c2d38"));
		setContentView(btn);
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			int type = getIntent().getExtras().getInt("guidType");
			isUserPressGuide = (getIntent().getExtras().getInt("userPress") == 4660);
			DialogUtil.showGuidDialog(this,type,mHandler);
		}
		Common.setSPBoolean(this, "isGuidGetPoint", true);// 为真时，做过引导,
		
	}
	TaskService.TaskHandler mHandler = new TaskService.TaskHandler(){
		@Override
		public void onTaskOk(Message msg) {
			// Result 1 is set only for a launch without that userPress value.
			if (!isUserPressGuide) {
				setResult(1,null);
			}
			finish();
		}
	};
	/** 是否由用户主动点击进入引导 */
	private boolean isUserPressGuide = false;
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here means the overlay never stays behind another screen.
		finish();
	}
}

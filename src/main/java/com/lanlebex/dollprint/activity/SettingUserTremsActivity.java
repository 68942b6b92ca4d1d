/*
 * Shows the act_setting_terms layout and closes the screen when the back image is tapped.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdarix.dollprint.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingUserTremsActivity extends BaseActivity {
	@ViewInject(click = "onClick", id = R.id.mImg_back)
	ImageView mImg_back;
	private String TAG = "SettingUserTremsActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_terms);
		
	}
	
	/**
	 * Bound through the ViewInject click attribute; only the back image id finishes the activity,
	 * and any other id does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mImg_back:
			finish();
			break;

		default:
			break;
		}
	}

}

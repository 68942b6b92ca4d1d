/*
 * Base class for the app's activities. onCreate starts the push agent, registers the activity with
 * ActivitiesManager and sets mActivity and mContext. onDestroy reverses that registration and
 * passes the activity to TaskService.onDestroy. All JumpActivity overloads lead to the
 * four-argument form. Analytics page tracking runs only when Utils.DEBUG is false.
 */
package com.lanlebex.dollprint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlebex.dollprint.utils.ActivitiesManager;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import net.tsz.afinal.FinalActivity;

public abstract class BaseActivity extends FinalActivity {

	/**
	 * Taken from the runtime subclass, such as "AppOwnWebActivity", and used for logs and
	 * analytics page names.
	 */
	public String TAG = getClass().getSimpleName();

	public Activity mActivity;
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		ActivitiesManager.getInstance().pushActivity(this);

		mActivity = this;
		mContext = this.getApplicationContext();
	}

	public void JumpActivity(Class<?> activity) {
		JumpActivity(activity, false);
	}

	public void JumpActivity(Class<?> activity, boolean isfinish) {
		JumpActivity(activity, null, isfinish);
	}

	public void JumpActivity(Class<?> activity, Bundle bdl) {
		JumpActivity(activity, bdl, false);
	}

	/**
	 * Starts without a transition animation and adds extras only for a non-null Bundle. finish
	 * runs after startActivity, and only when isfinish is true.
	 */
	public void JumpActivity(Class<?> activity, Bundle bdl, boolean isfinish) {
		Intent intent = new Intent(BaseActivity.this, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (bdl != null) {
			intent.putExtras(bdl);
		}
		startActivity(intent);
		if (isfinish) {
			finish();
		}
	}

	/**
	 * Sends no extras; the result comes back to onActivityResult with requestCode.
	 */
	public void JumpActivityForResult(Class<?> activity, int requestCode) {
		Intent intent = new Intent(BaseActivity.this, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, requestCode);
	}

	public String getEdittext(EditText editText) {
		return editText.getText().toString().trim();
	}

	public String getTextView(TextView textView) {
		return textView.getText().toString().trim();
	}

	public String getResString(int str) {
		return getResources().getString(str);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause check the same DEBUG condition, so page start and end events stay
		// paired.
		if (!Utils.DEBUG) {
			MobclickAgent.onResume(this);
			MobclickAgent.onPageStart(TAG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!Utils.DEBUG) {
			MobclickAgent.onPause(this);
			MobclickAgent.onPageEnd(TAG);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivitiesManager.getInstance().popActivity(this);
		TaskService.onDestroy(this);

		// Leak checking runs only in debug builds, after the activity has been unregistered.
		if (Utils.DEBUG) {
			// 检测内存泄露
			Utils.memCheck(this);
		}
	}

}

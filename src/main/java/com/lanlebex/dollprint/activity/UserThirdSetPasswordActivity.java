/*
 * Lets a third-party account set a login password by confirming a phone number with an SMS code.
 * Get-code validates the number, sends a code request and starts a 60-second Timer. Each tick
 * lowers mTime and posts to mHandlerCommon, which updates the button text on the handler side.
 * Submit checks the number and both password entries, then posts the number, code and password. On
 * success it clears stored user info and closes the screen. An SMS content observer is registered
 * in onCreate with the same handler and code field, and is unregistered in onDestroy.
 */
package com.lanlebex.dollprint.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.SmsUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 第三方账户登陆密码绑定
 * 
 */
public class UserThirdSetPasswordActivity extends BaseActivity {

	private String TAG = "UserThirdSetPasswordActivity";

	@ViewInject (click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;
	@ViewInject (id = R.id.phoneLayout)
	RelativeLayout phoneLayout;
	@ViewInject (id = R.id.mTelephoneNumInput)
	EditText mTelephoneNumInput;
	@ViewInject (id = R.id.mPwdInput)
	EditText mPwdInput;
	@ViewInject (id = R.id.mConfirmPwdInput)
	EditText mConfirmPwdInput;
	@ViewInject(click = "onClick", id = R.id.mGetCode)
	TextView mGetCode;
	@ViewInject (id = R.id.mCodeInput)
	EditText mCodeInput;
	@ViewInject (click = "onClick", id = R.id.mSubmit)
	Button mSubmit;

	/**
	 * Seconds left on the countdown: startTimer sets it to 60, the Timer thread lowers it and
	 * mHandlerCommon reads it.
	 */
	private int mTime;
	/**
	 * Null while no countdown runs; it is cancelled and nulled at zero, when the code request
	 * fails, or before a restart.
	 */
	private Timer mTimer = null;
	SmsUtil content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_thriduser_set_password);
		initView();
		content = new SmsUtil(this, mHandlerCommon, mCodeInput);
		// Watches the SMS provider URI and its descendants; the observer is removed in onDestroy,
		// so it lives only as long as this activity.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}
	
	/**
	 * 控件初始化
	 * */
	private void initView() {
		mTelephoneNumInput.addTextChangedListener(watcher);
		mCodeInput.addTextChangedListener(watcher);
		mPwdInput.addTextChangedListener(watcher);
		mConfirmPwdInput.addTextChangedListener(watcher);
		
		// These run after the watchers are attached, so afterTextChanged fires and Submit starts
		// gray and unclickable.
		mPwdInput.setText("");
		mConfirmPwdInput.setText("");
		
		String phoneNumber = getIntent().getStringExtra("phoneNumber");
		// A number passed in by the caller is shown and locked; without one the user types it.
		if(!TextUtils.isEmpty(phoneNumber)){
			mTelephoneNumInput.setText(phoneNumber);
			mTelephoneNumInput.setEnabled(false);
		}
	}

	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			back();
			break;
		case R.id.mGetCode:
			// An invalid number sends no request and leaves the button clickable; a valid one
			// requests a code of type "forgot".
			if (ToolUtil.checkPhoneNum(getApplicationContext(), mTelephoneNumInput
					.getText().toString().trim())) {
				mGetCode.setClickable(false);
				mCodeInput.requestFocus();
				// Cancelling any running timer first keeps two timers from both lowering mTime.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				startTimer();
				TaskService.newTask(new ConnectServerTask(
						this, mTaskHandlerCode,
						CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=phone",
						new String[][] { { "lang", CommonVariable.sCurrentCountry }, 
										 { "mobile", mTelephoneNumInput.getText().toString().trim() },
										 { "type", "forgot" } }));
			}
			break;
		case R.id.mSubmit:
			// Both password entries go to checkPhoneRegist together with the number before
			// anything is sent.
			boolean isPhoneRegist = ToolUtil.checkPhoneRegist(getApplicationContext(),
					mTelephoneNumInput.getText().toString().trim(), mPwdInput.getText().toString().trim(),mConfirmPwdInput.getText().toString().trim());
			if (isPhoneRegist) {
				// When offline, no request is sent and this code shows no message.
				if (NetUtils.isConnected(getApplicationContext())) {
					TaskService.newTask(new ConnectServerTask(this,
							mHandlerThridSetPass,
							CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=passwd",
							new String[][] {
									{ "lang", CommonVariable.sCurrentCountry },
									{ "user_mobile", mTelephoneNumInput.getText().toString().trim() },
									{ "code", mCodeInput.getText().toString().trim() },
									{ "password", mPwdInput.getText().toString().trim() } },
							true));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back always returns to UserLoginActivity rather than to whatever screen came before.
	 */
	private void back() {
		Common.JumpActivity(this, UserLoginActivity.class, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The repeat-count check lets a held back key trigger only once; returning true consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			result = true;
		}
		return result;
	}

	// 验证码定时器时长
	private void startTimer() {
		mTimer = new Timer();
		// Starting at 60, the first tick after 1000 ms shows 59; after 60 ticks mTime is 0 and the
		// handler switches to the resend text.
		mTime = 60;
		mGetCode.setText(mTime
				+ getApplicationContext().getResources().getString(
						R.string.str_miao_value));
		mTimer.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, so the view is only changed through
				// mHandlerCommon.
				mTime--;
				mHandlerCommon.sendObjectMessage(
						Task.CUSTOM, "", 0);
			}
		}, 1000, 1000);
	}

	// 更新验证码timer
	private TaskService.TaskHandler mHandlerCommon = new TaskService.TaskHandler() {
		@Override
		public void onTaskObject(Message msg) {
			super.onTaskObject(msg);
			switch (msg.arg1) {
			case 0:
				// At zero the handler stops the timer itself, so ticks stop arriving.
				if (mTime <= 0) {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					mGetCode.setClickable(true);
					mGetCode.setText(getApplicationContext()
							.getResources()
							.getString(R.string.str_resend_value));
				} else {
					mGetCode.setText(mTime + getApplicationContext()
							.getResources()
							.getString(R.string.str_miao_value));
				}
				break;
			default:
				break;
			}
		}

	};

	// 公用获取验证码的接口
	private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			try {
				String jsonResult = ((JSONObject) msg.obj).getString("msg");
				ToastUtil.showToast(getApplicationContext(),jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			// A failed code request stops the countdown and restores the get-code text so another
			// request can be made.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mGetCode.setText(getResources().getString(R.string.str_GetCode_value));
			mGetCode.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	private TaskService.TaskHandler mHandlerThridSetPass = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			try {
				String mes = ((JSONObject) msg.obj).getString("msg");
				// On success the stored phone-password flag is set to false and user info is
				// cleared before the screen closes.
				UserInfoUtils.setNohasPhonePassword(getApplicationContext(), false);
				ToolUtil.clearUserInfo(UserThirdSetPasswordActivity.this);
				ToastUtil.showToast(getApplicationContext(), mes);
				UserThirdSetPasswordActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		KeyBoardUtils.closeKeybord(mTelephoneNumInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mPwdInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mConfirmPwdInput, getApplicationContext());
		return super.onTouchEvent(event);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// All four fields must hold non-blank text after trimming before Submit becomes
			// clickable.
			if (mTelephoneNumInput.getText().toString().trim().equals("")
					|| mCodeInput.getText().toString().trim().equals("")|| mPwdInput.getText().toString().trim().equals("")
					|| mConfirmPwdInput.getText().toString().trim().equals("")) {
				mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
				mSubmit.setClickable(false);
			} else {
				mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mSubmit.setClickable(true);
			}
		}
	};
}

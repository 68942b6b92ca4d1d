/*
 * Binds a new phone number to the signed-in account in two server calls: a verification-code
 * request for the typed number, then a bind request carrying the token, the number and the code. A
 * TextWatcher on both fields makes submit clickable only when both are non-empty. A
 * GetCodeTimerTask countdown keeps the get-code button disabled until it reaches zero or the code
 * request fails. After a successful bind, the number is stored as the user name and the bound
 * phone through UserInfoUtils, and the screen jumps to UserBindPhoneActivity.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定手机：由 UserBindPhoneActivity 启动（无 extras；旧号码已验证或用户选择旧号码不再使用），
 * 给新号码发验证码（check.aspx?act=phone, type=bind），再以 reg.aspx?act=bind 绑定新号码，
 * 成功后回到 UserBindPhoneActivity 显示新号码。
 */
public class UserUpdatePhoneActivity extends BaseActivity {
	@ViewInject(click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;
	@ViewInject(id = R.id.title_id)
	TextView mTitle;
	@ViewInject(click = "onClick", id = R.id.mTelephoneNumInput)
	EditText mTelephoneNumInput;
	@ViewInject(click = "onClick", id = R.id.mCodeInput)
	EditText mCodeInput;
	@ViewInject(click = "onClick", id = R.id.mGetCode)
	TextView mGetCode;
	@ViewInject(click = "onClick", id = R.id.mSubmit)
	Button mSubmit;

	private GetCodeTimerTask mTimerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_updatephone);
		mTitle.setText(R.string.str_update_phone_title_value);
		mTelephoneNumInput.addTextChangedListener(watcher);
		mCodeInput.addTextChangedListener(watcher);
		// Only clickability is set here; the watcher also switches the background once either
		// field changes.
		mSubmit.setClickable(false);
	}

	private String getPhone() {
		return mTelephoneNumInput.getText().toString().trim();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			finish();
			break;
		case R.id.mTelephoneNumInput:
			mTelephoneNumInput.setCursorVisible(true);
			break;
		case R.id.mCodeInput:
			mCodeInput.setCursorVisible(true);
			break;
		case R.id.mGetCode:
			// The button is disabled and the countdown started before the request goes out; if the
			// request fails, mTaskHandlerCode undoes both.
			if (ToolUtil.checkPhoneNum(getApplicationContext(), getPhone())) {
				mGetCode.setClickable(false);
				mCodeInput.requestFocus();
				startTimer();
				// 给新号码发验证码
				TaskService.newTask(new ConnectServerTask(this, mTaskHandlerCode,
						CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=phone", new String[][] {
								{ "lang", CommonVariable.sCurrentCountry },
								{ "mobile", getPhone() },
								{ "type", "bind" } }));
			}
			break;
		case R.id.mSubmit:
			// Only the phone format is checked here; an empty code is kept out only by the watcher
			// leaving submit unclickable while either field is blank.
			if (ToolUtil.checkPhoneNum(getApplicationContext(), getPhone())) {
				// 绑定新号码
				String[][] phoneBindStr = new String[][] {
						{ "lang", "" + Common.getCountry(getApplicationContext()) },
						{ "token", UserInfoUtils.getsUserToken(getApplicationContext()) },
						{ "user_mobile", getPhone() },
						{ "code", mCodeInput.getText().toString().trim() } };
				Common.showWheelDialog(this);
				TaskService.newTask(new ConnectServerTask(this, mTaskHandlerBind,
						CommonVariable.WEB_SERVER_ADDR + "/app/reg.aspx?act=bind", phoneBindStr, true));
			}
			break;
		default:
			break;
		}
	}

	private void startTimer() {
		// Cancelling the previous timer first keeps two countdowns from writing to mGetCode at
		// once.
		if (mTimerTask != null) {
			mTimerTask.cancelTimer();
		}
		mTimerTask = new GetCodeTimerTask(mContext);
		mTimerTask.startTimer(new GetCodeTimerTask.TimerListener() {

			@Override
			public void onCountdown(int time_left) {
				// At zero the button becomes clickable again with the resend text; otherwise it
				// shows the seconds left followed by the unit string.
				if (time_left <= 0) {
					mGetCode.setClickable(true);
					mGetCode.setText(getResources().getString(R.string.str_resend_value));
				} else {
					mGetCode.setText(time_left + getResources().getString(R.string.str_miao_value));
				}
			}
		});
	}

	private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			try {
				// The reply is cast to JSONObject and its "msg" shown; a missing "msg" is only
				// printed, and no toast appears.
				ToastUtil.showToast(getApplicationContext(), ((JSONObject) msg.obj).getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			// Failure undoes startTimer: it stops the countdown and restores the original get-code
			// label so the user can retry at once.
			if (mTimerTask != null) {
				mTimerTask.cancelTimer();
			}
			mGetCode.setText(getResources().getString(R.string.str_GetCode_value));
			mGetCode.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), String.valueOf(msg.obj));
		}
	};

	private TaskService.TaskHandler mTaskHandlerBind = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			Common.dismissWheelDialog();
			// The number is read from the field when the reply arrives, so an edit made while the
			// request was running is what gets stored.
			String phoneNumber = getPhone();
			UserInfoUtils.setUserName(mContext, phoneNumber);
			UserInfoUtils.setUserBindPhoneNum(mContext, phoneNumber);
			UserInfoUtils.setUserAlreadyBind(mContext, true);
			try {
				ToastUtil.showToast(mContext, ((JSONObject) msg.obj).getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Common.JumpActivity(UserUpdatePhoneActivity.this, UserBindPhoneActivity.class, true);
		}

		@Override
		public void onTaskFailed(Message msg) {
			Common.dismissWheelDialog();
			ToastUtil.showToast(mContext, String.valueOf(msg.obj));
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fields holding only spaces count as blank because of trim.
			if (getPhone().equals("") || mCodeInput.getText().toString().trim().equals("")) {
				mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
				mSubmit.setClickable(false);
			} else {
				mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mSubmit.setClickable(true);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here; each such touch hides the keyboard
		// for both fields.
		KeyBoardUtils.closeKeybord(mTelephoneNumInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any countdown and allows a resend at once. mTimerTask is not
		// cleared, so every later pause repeats this.
		if (mTimerTask != null) {
			mTimerTask.cancelTimer();
			mGetCode.setClickable(true);
			mGetCode.setText(getResources().getString(R.string.str_resend_value));
		}
	}
}

/*
 * Resets a forgotten password either by phone with an SMS code or by email, with the mode chosen
 * once in onCreate from CommonVariable.sCurrentVersion. initView sets CURRENT_TYPE and attaches
 * one shared watcher, which makes the submit button clickable only when every field of that mode
 * is filled. onClick validates input and posts a ConnectServerTask whose result arrives on one of
 * three TaskHandlers. Requesting a code disables that button and starts a countdown that
 * re-enables it, and an SMS content observer is registered for the screen's lifetime. Both are
 * released in onDestroy, and back goes to the login screen.
 */
package com.lanlebex.dollprint.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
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
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.SmsUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户忘记密码界面
 * 
 */
public class UserForgetPasswordActivity extends BaseActivity {
	private String TAG = "UserForgetPasswordActivity";
	// 常用变量
	private final int TELEPHONE = 1, EMAIL = 2;
	// 短信发送验证码，得到短信中的验证码后，自动填入EditText中。
	SmsUtil content;

	// 控件定义
	@ViewInject(id = R.id.teleRegisterRelative, click = "onClick")
	RelativeLayout teleRegisterRelative;

	@ViewInject(id = R.id.teleRegister)
	TextView teleRegister;

	@ViewInject(id = R.id.lin_back, click = "onClick")
	LinearLayout lin_back;

	@ViewInject(id = R.id.emailLayout)
	LinearLayout emailLayout;

	@ViewInject(id = R.id.teleRegisterSelect)
	LinearLayout teleRegisterSelect;

	// 用户名
	@ViewInject(id = R.id.mTelephoneNumInput)
	EditText mTelephoneNumInput;

	// 邮箱
	@ViewInject(id = R.id.mEmailAddressInput)
	EditText mEmailAddressInput;

	// 密码
	@ViewInject(id = R.id.mPwdInput)
	EditText mPwdInput;

	// 确认密码
	@ViewInject(id = R.id.mConfirmPwdInput)
	EditText mConfirmPwdInput;

	// 验证码
	@ViewInject(id = R.id.mCodeInput)
	EditText mCodeInput;

	@ViewInject(id = R.id.phoneLayout)
	RelativeLayout phoneLayout;

	@ViewInject(id = R.id.mGetCode, click = "onClick")
	TextView mGetCode;

	// 详细信息
	@ViewInject(id = R.id.mDetailLayout)
	LinearLayout mDetailLayout;

	@ViewInject(id = R.id.mSubmit, click = "onClick")
	Button mSubmit;// 提交按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_forgot_password);
		// Version "2" selects email mode and any other value selects phone mode. Only that mode's
		// fields are watched for the life of the screen.
		if (CommonVariable.sCurrentVersion.equals("2")) {
			initView(EMAIL);
		} else {
			initView(TELEPHONE);
		}
		// The observer is registered with notifyForDescendants true, so changes under any SMS URI
		// reach it. onDestroy unregisters this same instance.
		content = new SmsUtil(this, new TaskService.TaskHandler(), mCodeInput);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	/**
	 * CURRENT_TYPE is set before the listeners are added because the watcher and onClick branch on
	 * it. Clearing the password fields afterwards fires the watcher, so the submit button starts
	 * grey and unclickable.
	 */
	private void initView(int type) {
		switch (type) {
		case TELEPHONE:
			CURRENT_TYPE = TELEPHONE;
			mTelephoneNumInput.addTextChangedListener(watcher);
			mCodeInput.addTextChangedListener(watcher);
			mPwdInput.addTextChangedListener(watcher);
			mConfirmPwdInput.addTextChangedListener(watcher);
			phoneLayout.setVisibility(View.VISIBLE);
			mPwdInput.setText("");
			mConfirmPwdInput.setText("");
			break;
		case EMAIL:
			CURRENT_TYPE = EMAIL;
			mEmailAddressInput.addTextChangedListener(watcher);
			mPwdInput.addTextChangedListener(watcher);
			mConfirmPwdInput.addTextChangedListener(watcher);
			// Only email mode changes emailLayout. In phone mode its visibility is whatever the
			// layout gives it.
			phoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
			mPwdInput.setText("");
			mConfirmPwdInput.setText("");
			break;
		}
	}

	/**
	 * Written only by initView. Before that it is 0, which matches neither mode.
	 */
	private int CURRENT_TYPE;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			back();
			break;
		case R.id.mGetCode:// 获取验证码
			// The request is sent only when checkPhoneNum accepts the trimmed number. The button
			// is disabled and the countdown started first, so repeated taps cannot send more
			// requests until it ends or mTaskHandlerCode reports a failure.
			boolean phone1 = ToolUtil.checkPhoneNum(
					getApplicationContext(), mTelephoneNumInput.getText()
							.toString().trim());
			if (phone1) {
				mGetCode.setClickable(false);
				mCodeInput.requestFocus();
				/* 开启timetask，进行获取验证码的倒计时 */
				startTimer();
				TaskService.newTask(new ConnectServerTask(
						UserForgetPasswordActivity.this, mTaskHandlerCode,
						CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=phone",
						new String[][] { { "lang", CommonVariable.sCurrentCountry },
								{ "mobile", mTelephoneNumInput.getText().toString().trim() },
								{ "type", "forgot" } }));
			}
			break;
		case R.id.mSubmit:// 提交按钮
			// A phone reset needs checkPhoneRegist to accept the number and both passwords, plus a
			// live network. The number, the SMS code and the new password then go to the passwd
			// endpoint.
			if (CURRENT_TYPE == TELEPHONE) { // 忘记密码电话方式
				boolean telepho;
				telepho = ToolUtil.checkPhoneRegist(
						getApplicationContext(), mTelephoneNumInput.getText()
								.toString().trim(),mPwdInput.getText().toString().trim(), mConfirmPwdInput.getText().toString().trim());
				if (telepho && NetUtils.isConnected(getApplicationContext())) {
					TaskService.newTask(new ConnectServerTask(
							UserForgetPasswordActivity.this,
							mTaskHandlerFindPwdPhone,
							CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=passwd",
							new String[][] { { "lang", CommonVariable.sCurrentCountry },
									{ "user_mobile",
											mTelephoneNumInput.getText().toString().trim() },
									{ "code", mCodeInput.getText().toString().trim() },
									{ "password", mPwdInput.getText().toString().trim() } },
							true));
				}
			} else if (CURRENT_TYPE == EMAIL) { // 忘记密码邮箱方式
				// An email reset posts the address with an empty password and type forgot. An
				// address that isEmail rejects shows a tip toast instead.
				if (ToolUtil.isEmail(mEmailAddressInput.getText()
						.toString().trim())) {
					TaskService.newTask(new ConnectServerTask(
							UserForgetPasswordActivity.this,
							mTaskHandlerFindPwdEmail,
							CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=email",
							new String[][] {
									{ "lang", CommonVariable.sCurrentCountry },
									{ "userEmail",
											mEmailAddressInput.getText().toString().trim() },
									{ "password", "" }, { "type", "forgot" },
									{ "user_type","1" } }, true));
				} else if (CURRENT_TYPE == EMAIL) {
					ToastUtil.showToast(getApplicationContext(), R.string.str_email_register_tip_value);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown runs on while the screen is paused (e.g. to read the SMS) and stops
		// here; mTimerTask stays null until the first code request.
		if (mTimerTask != null) {
			mTimerTask.cancelTimer();
		}
		// Pairs with the registration in onCreate.
		this.getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}

	/**
	 * Opens the login screen through Common.JumpActivity. Both the back view and the back key use
	 * it.
	 */
	private void back() {
		Common.JumpActivity(UserForgetPasswordActivity.this,
						UserLoginActivity.class, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not open the login screen
		// repeatedly. Other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			back();
			return true;
		}
		return false;
	}

	// 获取验证码回调异步处理
	private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler() {

		// On success the server's msg field is shown. The countdown keeps running, so the code
		// button stays disabled until it ends.
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			try {
				String jsonResult = ((JSONObject) msg.obj).getString("msg");
				ToastUtil.showToast(getApplicationContext(),
						jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// On a failed request the button gets its original label back and becomes clickable again,
		// and the failure text from msg.obj is shown.
		@Override
		public void onTaskFailed(Message msg) {
			mGetCode.setText(getResources().getString(
					R.string.str_GetCode_value));
			mGetCode.setClickable(true);
			ToastUtil.showToast(getApplicationContext(),
					msg.obj.toString());
		}

	};
	private TaskService.TaskHandler mTaskHandlerFindPwdPhone = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			try {
				String jsonResult = ((JSONObject) msg.obj).getString("msg");
				ToastUtil.showToast(getApplicationContext(),
						jsonResult);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUser", true);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(getApplicationContext(),
					msg.obj.toString());
		}

	};

	// 邮箱找回密码异步处理
	private TaskService.TaskHandler mTaskHandlerFindPwdEmail = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			switch (msg.arg1) {
			case 10006:
				try {
					String jsonResult = ((JSONObject) msg.obj).getString("msg");
					ToastUtil.showToast(getApplicationContext(),
							jsonResult);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(getApplicationContext(),
					msg.obj.toString());
		}

	};

	// 输入监听，所有必填项不为空时提交按钮可用
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean bt = true;
			if (CURRENT_TYPE == TELEPHONE) {
				bt = (mTelephoneNumInput.getText().toString().trim().equals("") || mCodeInput.getText().toString().trim().equals("")) || (mPwdInput.getText().toString().trim().equals("") || mConfirmPwdInput.getText().toString().trim().equals(""));
			} else if (CURRENT_TYPE == EMAIL) {
				bt = (mEmailAddressInput.getText().toString().trim().equals("")) || (mPwdInput.getText().toString().trim().equals("") || mConfirmPwdInput.getText().toString().trim().equals(""));
			}
			if (!bt) {
				mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mSubmit.setClickable(true);
			} else {
				mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
				mSubmit.setClickable(false);
			}

		}
	};

	private GetCodeTimerTask mTimerTask;

	/**
	 * Each code request creates a new GetCodeTimerTask and keeps it in mTimerTask so onDestroy can
	 * cancel it.
	 */
	private void startTimer() {
		mTimerTask = new GetCodeTimerTask(mContext);
		mTimerTask
				.startTimer(new GetCodeTimerTask.TimerListener() {

					@Override
					public void onCountdown(int time_left) {
						// At zero or below the countdown is over: the button becomes clickable
						// again with the resend label. Otherwise 42 seconds left shows as "42"
						// followed by the seconds string.
						if (time_left <= 0) {
							mGetCode.setClickable(true);
							mGetCode.setText(getApplicationContext()
									.getResources().getString(
											R.string.str_resend_value));
						} else {
							mGetCode.setText(time_left + getApplicationContext().getResources().getString(R.string.str_miao_value));
						}
					}

				});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard from every input regardless of mode, for touches that no child view
		// took.
		KeyBoardUtils.closeKeybord(mTelephoneNumInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mEmailAddressInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mPwdInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mConfirmPwdInput, getApplicationContext());
		return super.onTouchEvent(event);
	}
}

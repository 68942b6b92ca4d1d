/*
 * Runs the sign-up screen in one of two modes, phone or email, chosen from
 * CommonVariable.sCurrentVersion. A shared text watcher and the terms checkbox both call
 * checkStatus, which makes the register button clickable only when every field for the current
 * mode is filled and the box is ticked. Clicks send requests through TaskService as
 * ConnectServerTask jobs, and the replies come back on one of three TaskHandler fields. A
 * successful registration stores the returned token, queues an UpdateUserDevInfoTask and closes
 * the screen. The SMS observer registered in onCreate and the countdown started by the code button
 * are both released in onDestroy.
 */
package com.lanlebex.dollprint.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.thread.UpdateUserDevInfoTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.AppUtils;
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

public class UserRegisterActivity extends BaseActivity {
	@ViewInject(click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;

	@ViewInject(click = "onClick", id = R.id.mTelephoneNumInput)
	EditText mTelephoneNumInput;
	@ViewInject(click = "onClick", id = R.id.mCodeInput)
	EditText mCodeInput;
	@ViewInject(click = "onClick", id = R.id.mEmailAddressInput)
	EditText mEmailAddressInput;
	@ViewInject(click = "onClick", id = R.id.mPwdInput)
	EditText mPwdInput;
	@ViewInject(click = "onClick", id = R.id.mConfirmPwdInput)
	EditText mConfirmPwdInput;

	@ViewInject(click = "onClick", id = R.id.mGetCode)
	TextView mGetCode;
	@ViewInject(click = "onClick", id = R.id.mRegister)
	Button mRegister;
	@ViewInject(click = "onClick", id = R.id.tv_agree)
	TextView mTvAgree;
	@ViewInject(id = R.id.cb_agree)
	CheckBox mCbAgree;

	@ViewInject(id = R.id.mLinewrap)
	LinearLayout mLinewrap;
	@ViewInject(id = R.id.mLinefill)
	LinearLayout mLinefill;
	@ViewInject(id = R.id.emailLayout)
	LinearLayout emailLayout;

	private final int TELEPHONE = 1;
	private final int EMAIL = 2;

	/**
	 * Holds TELEPHONE or EMAIL once initView runs; while it is still 0, checkStatus matches
	 * neither mode and keeps the register button unclickable, and the register click sends
	 * nothing.
	 */
	private int CURRENT_TYPE = 0;

	/**
	 * Replaced by a new instance on every code request and null until the first one, which is why
	 * cancelTimer checks it before use.
	 */
	private GetCodeTimerTask mTimerTask;
	/**
	 * Kept as a field so onDestroy can unregister the same observer that onCreate registered.
	 */
	SmsUtil content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_register);

		// Any value other than "2" falls through to phone mode.
		if (CommonVariable.sCurrentVersion.equals("2")) {
			// 海外
			initView(EMAIL);// 默认邮箱
		} else {
			// 国内
			initView(TELEPHONE);// 默认手机
		}
		// 监听短信，自动填入验证码
		content = new SmsUtil(this, new TaskService.TaskHandler(), mCodeInput);
		// Observes the SMS provider and its descendant URIs; this registration must stay paired
		// with the unregister call in onDestroy.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

		// Ticking or unticking the terms box runs the same check as typing, so the button follows
		// both kinds of input.
		mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkStatus();
			}
		});
	}

	/**
	 * Shared by every input that initView attaches it to; only afterTextChanged acts,
	 * re-evaluating the button after each edit.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkStatus();
		}
	};

	/**
	 * Only the chosen mode's fields get the watcher, so edits to the other mode's inputs never
	 * change the button. CURRENT_TYPE is set before the watchers are added, so any check they
	 * trigger already sees the right mode.
	 */
	private void initView(int type) {
		switch (type) {
			case TELEPHONE:
				// 国内版，默认是手机号注册
				CURRENT_TYPE = TELEPHONE;
				mTelephoneNumInput.addTextChangedListener(watcher);
				mCodeInput.addTextChangedListener(watcher);
				mPwdInput.addTextChangedListener(watcher);
				mConfirmPwdInput.addTextChangedListener(watcher);

				mPwdInput.setText("");
				mConfirmPwdInput.setText("");

				mTelephoneNumInput.setCursorVisible(true);
				mTelephoneNumInput.requestFocus();

				// Phone mode hides mLinewrap and shows mLinefill; email mode does the reverse and
				// also shows emailLayout, which phone mode leaves as the layout defines it.
				mLinewrap.setVisibility(View.GONE);
				mLinefill.setVisibility(View.VISIBLE);

				break;
			case EMAIL:
				// 海外版，默认是邮箱注册
				CURRENT_TYPE = EMAIL;
				mEmailAddressInput.addTextChangedListener(watcher);
				mPwdInput.addTextChangedListener(watcher);
				mConfirmPwdInput.addTextChangedListener(watcher);

				mPwdInput.setText("");
				mConfirmPwdInput.setText("");

				mEmailAddressInput.setCursorVisible(true);
				mEmailAddressInput.requestFocus();

				emailLayout.setVisibility(View.VISIBLE);
				mLinewrap.setVisibility(View.VISIBLE);
				mLinefill.setVisibility(View.GONE);

				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks on every return to the screen, for example after the terms page, so the button
		// matches the current input.
		checkStatus();
	}

	/**
	 * Receives clicks from every view annotated with click = "onClick"; the input-field cases only
	 * make the cursor visible.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_back:
				this.finish();
				break;
			case R.id.mTelephoneNumInput:
				// 手机号码
				mTelephoneNumInput.setCursorVisible(true);
				break;
			case R.id.mCodeInput:
				// 验证码
				mCodeInput.setCursorVisible(true);
				break;
			case R.id.mEmailAddressInput:
				// 邮箱地址
				mEmailAddressInput.setCursorVisible(true);
				break;
			case R.id.mPwdInput:
				// 输入密码
				mPwdInput.setCursorVisible(true);
				break;
			case R.id.mConfirmPwdInput:
				// 再次输入密码
				mConfirmPwdInput.setCursorVisible(true);
				break;
			case R.id.mGetCode:
				// 获取验证码
				if (ToolUtil.checkPhoneNum(getApplicationContext(), mTelephoneNumInput.getText().toString().trim())) {
					mGetCode.setClickable(false);
					mCodeInput.requestFocus();
					startTimer();
					// The countdown starts before the server replies; if the request fails,
					// mTaskHandlerCode stops it and restores the label.
					TaskService.newTask(
							new ConnectServerTask(UserRegisterActivity.this, mTaskHandlerCode, CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=phone",
									new String[][] { { "lang", CommonVariable.sCurrentCountry },
											{ "mobile", mTelephoneNumInput.getText().toString().trim() },
											{ "type", "reg" } }));
				}
				break;
			case R.id.mRegister:
				// 注册
				switch (CURRENT_TYPE) {
					case TELEPHONE:
						if (ToolUtil.checkPhoneRegist(getApplicationContext(), mTelephoneNumInput.getText().toString().trim(), mPwdInput.getText().toString().trim(), mConfirmPwdInput.getText().toString().trim())) {
							// Sends only when the local checks pass and a network is connected;
							// otherwise the click ends with no request. Phone registration goes to
							// reg.aspx with user_type "0", an empty user_email and the SMS code.
							if (NetUtils.isConnected(getApplicationContext())) {
								// 手机号注册
								TaskService.newTask(
										new ConnectServerTask(UserRegisterActivity.this, mTaskHandlerRegisterPhone, CommonVariable.WEB_SERVER_ADDR + "/app/reg.aspx?act=register",
												new String[][] { { "lang", CommonVariable.sCurrentCountry },
														{ "user_mobile", mTelephoneNumInput.getText().toString().trim() },
														{ "user_email", "" },
														{ "user_password", mPwdInput.getText().toString().trim() },
														{ "user_type", "0" },
														{ "code", mCodeInput.getText().toString().trim() } }, true));
							}
						}
						break;
					case EMAIL:
						if (ToolUtil.checkEmailRegist(getApplicationContext(), mEmailAddressInput.getText().toString().trim(), mPwdInput.getText().toString().trim(), mConfirmPwdInput.getText().toString().trim())) {
							// Email registration goes to check.aspx with user_type "1". It sends
							// no verification code and uses different parameter names, userEmail
							// and password, than the phone request.
							if (NetUtils.isConnected(getApplicationContext())) {
								// 邮箱注册
								TaskService.newTask(
										new ConnectServerTask(UserRegisterActivity.this, mTaskHandlerRegisterEmail, CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=email",
												new String[][] { { "lang", CommonVariable.sCurrentCountry },
														{ "userEmail", mEmailAddressInput.getText().toString().trim() },
														{ "password", mPwdInput.getText().toString().trim() },
														{ "type", "reg" },
														{ "user_type", "1" } }, true, true));
							}
						}
						break;
				}
				break;
			case R.id.tv_agree:
				JumpActivity(SettingUserTremsActivity.class);
				break;
		}
	}

	private void checkStatus() {
		boolean buttonEnable = false;
		if (CURRENT_TYPE == TELEPHONE) {
			if (!mTelephoneNumInput.getText().toString().trim().equals("") && !mCodeInput.getText().toString().trim().equals("") && !mPwdInput.getText().toString().trim().equals("") && !mConfirmPwdInput.getText().toString().trim().equals("") && mCbAgree.isChecked()) {
				buttonEnable = true;
			} else {
				buttonEnable = false;
			}
		} else if (CURRENT_TYPE == EMAIL) {
			if (!mEmailAddressInput.getText().toString().trim().equals("") && !mPwdInput.getText().toString().trim().equals("") && !mConfirmPwdInput.getText().toString().trim().equals("") && mCbAgree.isChecked()) {
				buttonEnable = true;
			} else {
				buttonEnable = false;
			}
		}
		if (buttonEnable) {
			mRegister.setBackgroundResource(R.drawable.act_general_dialogbtn1);
			mRegister.setClickable(true);
		} else {
			mRegister.setBackgroundResource(R.drawable.draw_general_btngray);
			mRegister.setClickable(false);
		}
	}

	/**
	 * The listener shows the seconds left followed by a unit string. At 0 or below it switches to
	 * the resend text and makes the code button clickable again.
	 */
	private void startTimer() {
		mTimerTask = new GetCodeTimerTask(mContext);
		mTimerTask.startTimer(new GetCodeTimerTask.TimerListener() {

			@Override
			public void onCountdown(int time_left) {
				if (time_left <= 0) {
					mGetCode.setClickable(true);
					mGetCode.setText(getApplicationContext().getResources().getString(R.string.str_resend_value));
				} else {
					mGetCode.setText(time_left + getApplicationContext().getResources().getString(R.string.str_miao_value));
				}
			}
		});
	}

	/**
	 * Also resets the label to the initial get-code text; called when the code request fails and
	 * in onDestroy.
	 */
	private void cancelTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancelTimer();
		}
		mGetCode.setText(getResources().getString(R.string.str_GetCode_value));
	}

	// 注册手机
	private TaskService.TaskHandler mTaskHandlerRegisterPhone = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			// Only arg1 equal to 10006 is acted on; any other value does nothing after the base
			// handler runs.
			switch (msg.arg1) {
				case 10006:
					try {
						// Expects msg.obj to be a JSONObject whose Output object holds token. The
						// token is stored before UpdateUserDevInfoTask reads it back through
						// getsUserToken, so this order matters. A missing key throws
						// JSONException, which is only logged and leaves the screen open.
						JSONObject jsonObject = (JSONObject) msg.obj;
						JSONObject jsonOutput = jsonObject.getJSONObject("Output");
						UserInfoUtils.setsUserToken(getApplicationContext(), jsonOutput.getString("token"));
						// This task reports back to this same handler. finish() is called right
						// after queuing it, without waiting for its result.
						TaskService.newTask(
								new UpdateUserDevInfoTask(UserRegisterActivity.this, mTaskHandlerRegisterPhone, AppUtils.getChannelCode(getApplicationContext()) + "", UserInfoUtils.getsReg_Dev_Id(getApplicationContext()), CommonVariable.sUser_Type_Login, UserInfoUtils.getsUserToken(getApplicationContext())));

						ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			// Shows msg.obj as text and keeps the screen open so the user can correct the input.
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	// 注册邮箱
	private TaskService.TaskHandler mTaskHandlerRegisterEmail = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			switch (msg.arg1) {
				case 10006:
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						JSONObject jsonOutput = jsonObject.getJSONObject("Output");
						UserInfoUtils.setsUserToken(getApplicationContext(), jsonOutput.getString("token"));
						// Passes sUser_Type_Reg_Email where the phone flow passes
						// sUser_Type_Login, and reports to mTaskHandlerRegisterPhone rather than
						// this handler.
						TaskService.newTask(
								new UpdateUserDevInfoTask(UserRegisterActivity.this, mTaskHandlerRegisterPhone, AppUtils.getChannelCode(getApplicationContext()) + "", UserInfoUtils.getsReg_Dev_Id(getApplicationContext()), CommonVariable.sUser_Type_Reg_Email, UserInfoUtils.getsUserToken(getApplicationContext())));

						ToastUtil.showToast(getApplicationContext(), jsonObject.getString("msg"));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
			// Unlike the phone handler, a failure with arg1 equal to 10010 also closes the screen
			// after the toast.
			switch (msg.arg1) {
				case 10010:
					finish();
					break;
			}
		}
	};

	// 获取验证码
	private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			// Only shows the server's msg; the countdown keeps running.
			try {
				JSONObject jsonObject = (JSONObject) msg.obj;
				String jsonResult = jsonObject.getString("msg");
				ToastUtil.showToast(getApplicationContext(), jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			// Restores the code button and stops the countdown so the user can request a code
			// again at once.
			mGetCode.setClickable(true);
			cancelTimer();
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for touches that no child view consumes. It hides the keyboard for all five inputs,
		// including those unused in the current mode.
		KeyBoardUtils.closeKeybord(mTelephoneNumInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mEmailAddressInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mPwdInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mConfirmPwdInput, getApplicationContext());
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the SMS observer and stops the countdown so neither outlives the activity.
		getContentResolver().unregisterContentObserver(content);
		cancelTimer();
	}

}

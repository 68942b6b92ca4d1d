/*
 * Binds a phone number to the user's account, or, when one is already bound, verifies that number
 * by SMS code before moving on to change it. onStart picks one of three layouts (not bound, bound,
 * bound and updating), and initUserInfo decides which number and request type the code request
 * uses. The get-code button starts a 60-second countdown, driven by a Timer that posts to
 * mHandlerCommon, and sends the code request. Submit then posts either a bind or a verify request,
 * and each request is answered by its own TaskHandler. An SMS content observer is registered in
 * onCreate and removed in onDestroy.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

public class UserBindPhoneActivity extends BaseActivity {
	private String TAG = "UserBindPhoneActivity";


	/**
	 * True only in the BindAndUpdate layout; it decides whether submit sends the bind request or
	 * the verify request.
	 */
	private boolean isUserUpdateBinded = false;

	@ViewInject(click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;
	@ViewInject(id = R.id.phoneLayout)
	RelativeLayout phoneLayout;
	@ViewInject(id = R.id.phoneBind_tip)
	TextView phoneBind_tip;
	@ViewInject(click = "onClick", id = R.id.mTelephoneNumInput)
	EditText mTelephoneNumInput;

	@ViewInject(id = R.id.mUserBindedLayout)
	LinearLayout mUserBindedLayout;
	@ViewInject(id = R.id.mCodeLayout)
	RelativeLayout mCodeLayout;
	
	@ViewInject(id = R.id.mUserBindedBottomLine)
	RelativeLayout mUserBindedBottomLine;
	@ViewInject(click = "onClick", id = R.id.mUpdatePhoneBind)
	RelativeLayout mUpdatePhoneBind;
	@ViewInject(id = R.id.mCodeLine)
	LinearLayout mCodeLine;
	@ViewInject(click = "onClick", id = R.id.mCodeInput)
	EditText mCodeInput;
	@ViewInject(click = "onClick", id = R.id.mGetCode)
	TextView mGetCode;
	
	@ViewInject(id = R.id.mSpacelayout)
	RelativeLayout mSpacelayout;
	
	@ViewInject(id = R.id.mCodeTopLine)
	RelativeLayout mCodeTopLine;
	@ViewInject(id = R.id.mCodeBottomLine)
	View mCodeBottomLine;
	
	@ViewInject(id = R.id.mPhoneBindedNum)
	TextView mPhoneBindedNum;
	@ViewInject(click = "onClick", id = R.id.mSubmit)
	Button mSubmit;
	@ViewInject(click = "onClick", id = R.id.mPhoneNoUse)
	TextView mPhoneNoUse;
	
	private String userBindPhone;

	private String mPhoneNum; // 用于获取验证码和提交的电话号码
	/**
	 * Layout modes passed to initView; the values only need to differ from each other.
	 */
	private final int NoBind = 1, BindNoUpdate = 2, BindAndUpdate = 3;
	/**
	 * Built by initUserInfo and used as the code request's parameters, so it holds the number as
	 * it was the last time initUserInfo ran.
	 */
	private String[][] jsonInfo = null;
	private Timer mTimer = null;
	/**
	 * Seconds left on the resend countdown. It is decremented on the Timer thread and read by
	 * mHandlerCommon.
	 */
	private int mTime;// 点击验证之后倒计时数
	// 系统短信观察者
	SmsUtil content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_phonebind);

		// Masks the stored number for display only when it has at least 11 characters, replacing
		// the characters at indexes 3 to 6; for example 12345678901 becomes 123****8901. A shorter
		// or empty number leaves userBindPhone null.
		if (!ToolUtil.isEmpty(UserInfoUtils.getUserBindPhoneNum(getApplicationContext()))
				&& 11 <= UserInfoUtils.getUserBindPhoneNum(getApplicationContext()).length()) {
			userBindPhone = UserInfoUtils.getUserBindPhoneNum(getApplicationContext()).replace(
					UserInfoUtils.getUserBindPhoneNum(getApplicationContext()).substring(3, 7),
					"****");
		}

		content = new SmsUtil(this,mHandlerCommon,mCodeInput);

		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
				content);

	}

	/**
	 * Runs on every start, so returning from another screen refreshes the layout from the stored
	 * bind state and rebuilds the request parameters.
	 */
	@Override
	protected void onStart() {
		// 更新界面，正确显示绑定或未绑定的信息
		if (UserInfoUtils.isUserAlreadyBind(getApplicationContext())) {
			initView(BindNoUpdate);
		} else {
			initView(NoBind);
		}

		initUserInfo();
		// Submit starts unclickable after each layout refresh; only the TextWatcher turns it back
		// on once the required fields are filled.
		mSubmit.setClickable(false);
		super.onStart();
	}

	@SuppressLint("ResourceAsColor")
	private void initView(int type) {
		// Each mode sets visibility for the phone, code and bound-number rows. NoBind watches both
		// inputs, BindAndUpdate watches only the code field, and BindNoUpdate hides submit
		// entirely.
		switch (type) {
		case NoBind:// 未绑定 手机显示
			isUserUpdateBinded = false;

			mTelephoneNumInput.addTextChangedListener(watcher);
			mCodeInput.addTextChangedListener(watcher);

			phoneBind_tip.setText(Common.getString(getApplicationContext(),
					R.string.str_noBind_tip_value));
			phoneLayout.setVisibility(View.VISIBLE);
			mCodeLayout.setVisibility(View.VISIBLE);
			mCodeLine.setVisibility(View.VISIBLE);
			mCodeBottomLine.setVisibility(View.VISIBLE);
			mUserBindedBottomLine.setVisibility(View.GONE);
			mCodeTopLine.setVisibility(View.GONE);
			mUserBindedLayout.setVisibility(View.GONE);
			mSpacelayout.setVisibility(View.GONE);
			mSubmit.setVisibility(View.VISIBLE);
			mPhoneNoUse.setVisibility(View.VISIBLE);

			mSubmit.setText(Common.getString(getApplicationContext(),
					R.string.str_Confirm_submit_value));

			break;
		case BindNoUpdate:// 已绑定
			isUserUpdateBinded = false;

			phoneBind_tip.setText(Common.getString(getApplicationContext(),
					R.string.str_Bind_tip_value));
			phoneLayout.setVisibility(View.GONE);
			mCodeLayout.setVisibility(View.GONE);
			mCodeLine.setVisibility(View.GONE);
			mUserBindedBottomLine.setVisibility(View.VISIBLE);
			mCodeTopLine.setVisibility(View.GONE);
			mCodeBottomLine.setVisibility(View.GONE);
			mUserBindedLayout.setVisibility(View.VISIBLE);
			mSpacelayout.setVisibility(View.VISIBLE);
			mSubmit.setVisibility(View.GONE);
			mPhoneNoUse.setVisibility(View.GONE);

			mPhoneBindedNum.setText(userBindPhone);

			mSubmit.setText(Common.getString(getApplicationContext(),
					R.string.str_Confirm_submit_value));

			break;
		case BindAndUpdate:// 修改绑定
			// Setting this flag routes the next submit to the verify request instead of the bind
			// request.
			isUserUpdateBinded = true;

			mCodeInput.addTextChangedListener(watcher);

			phoneLayout.setVisibility(View.GONE);
			phoneBind_tip.setText(Common.getString(getApplicationContext(),
					R.string.str_Bind_tip_value));
			phoneLayout.setVisibility(View.GONE);
			mCodeLayout.setVisibility(View.VISIBLE);
			mCodeLine.setVisibility(View.GONE);
			mCodeBottomLine.setVisibility(View.VISIBLE);
			mUserBindedBottomLine.setVisibility(View.VISIBLE);
			mCodeTopLine.setVisibility(View.VISIBLE);
			mUserBindedLayout.setVisibility(View.VISIBLE);
			mSpacelayout.setVisibility(View.VISIBLE);
			mSubmit.setVisibility(View.VISIBLE);
			mPhoneNoUse.setVisibility(View.VISIBLE);

			// userBindPhone is null when the stored number was shorter than 11 characters, in
			// which case the bound-number row shows empty text.
			mPhoneBindedNum.setText(userBindPhone);

			mSubmit.setText(Common.getString(getApplicationContext(),
					R.string.str_update_phoneNum_value));

			break;

		default:
			break;
		}
	}

	/**
	 * When bound, the code request asks for type "ver" on the stored number. Otherwise it asks for
	 * type "bind" on whatever is in the phone field right now, which is why the get-code click
	 * calls this again before sending.
	 */
	private void initUserInfo() {
		if (UserInfoUtils.isUserAlreadyBind(getApplicationContext())) {
			//获取验证码
			jsonInfo = new String[][] {
					{ "lang", CommonVariable.sCurrentCountry },
					{ "mobile", UserInfoUtils.getUserBindPhoneNum(getApplicationContext()) },
					{ "type", "ver" } };
			mPhoneNum = UserInfoUtils.getUserBindPhoneNum(getApplicationContext());
		} else if (!UserInfoUtils.isUserAlreadyBind(getApplicationContext())) {
			//绑定
			jsonInfo = new String[][] {
					{ "lang", CommonVariable.sCurrentCountry },
					{ "mobile", mTelephoneNumInput.getText().toString().trim() },
					{ "type", "bind" } };
			mPhoneNum = mTelephoneNumInput.getText().toString().trim();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			finish();
			break;
		case R.id.mTelephoneNumInput:
			mTelephoneNumInput.setCursorVisible(true);
			break;
		case R.id.mUpdatePhoneBind:// 修改手机号码
			initView(BindAndUpdate);
			break;
		case R.id.mCodeInput:
			mCodeInput.setCursorVisible(true);
			break;
		case R.id.mGetCode:
			// Calling initUserInfo here picks up a number typed since onStart. A number rejected
			// by ToolUtil.checkPhoneNum skips both the timer and the request.
			initUserInfo();
			if (ToolUtil.checkPhoneNum(getApplicationContext(), mPhoneNum)) {
				mGetCode.setClickable(false);
				mCodeInput.requestFocus();

				// Cancels any leftover countdown first, so two timers never decrement mTime
				// together.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}

				startTimer();

				// 获取验证码
				TaskService
						.newTask(new ConnectServerTask(this, mTaskHandlerCode,
								CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=phone", jsonInfo));

			}
			break;
		case R.id.mPhoneNoUse:// 更新手机号码
			Common.JumpActivity(this, UserUpdatePhoneActivity.class, true);
			break;
		case R.id.mSubmit:
			// Bound users pass straight through because mPhoneNum is their stored number. Unbound
			// users need a phone field that passes checkPhoneNum. When offline, submit does
			// nothing.
			if ((UserInfoUtils.isUserAlreadyBind(getApplicationContext()))
					|| (!UserInfoUtils.isUserAlreadyBind(getApplicationContext()) && ToolUtil
							.checkPhoneNum(getApplicationContext(),
									mTelephoneNumInput.getText().toString().trim()))) {

				if (NetUtils.isConnected(getApplicationContext())) {
					// The bind request carries the login token, mPhoneNum and the typed code. The
					// verify request omits the token and checks the code against mPhoneNum, which
					// in this mode is the currently bound number.
					if (!isUserUpdateBinded) {// 未绑定或已绑定

						//绑定手机
						String[][] phoneBindStr = new String[][] {
								{ "lang", "" + Common.getCountry(getApplicationContext()) },
								{ "token", UserInfoUtils.getsUserToken(getApplicationContext()) },
								{ "user_mobile", mPhoneNum },
								{ "code", mCodeInput.getText().toString().trim() } };

						TaskService
								.newTask(new ConnectServerTask(this, mTaskHandlerBind,
										CommonVariable.WEB_SERVER_ADDR + "/app/reg.aspx?act=bind", phoneBindStr, true));

					} else { // 绑定且更新手机号码
						//更新手机号码
						String[][] updatePhoneBindStr = new String[][] {
								{ "lang", "" + Common.getCountry(getApplicationContext()) },
								{ "user_mobile", mPhoneNum },
								{ "code", mCodeInput.getText().toString().trim() } };

						TaskService.newTask(new ConnectServerTask(this, mHandlerUpdateBind,
								CommonVariable.WEB_SERVER_ADDR + "/app/reg.aspx?act=verify", updatePhoneBindStr, true));
					}

				}
			}
			break;
		}
	}

	/**
	 * The first tick fires after one second and then once every second, so the label counts down
	 * from 60. mHandlerCommon resets the button when mTime reaches 0, about 60 seconds after the
	 * tap.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTime = 60;
		mGetCode.setText(mTime
				+ getApplicationContext().getResources().getString(R.string.str_miao_value));
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mTime--;
				// Timer runs its tasks on its own thread, so the label update is posted to
				// mHandlerCommon as a CUSTOM message with arg1 0 instead of being done here.
				mHandlerCommon.sendObjectMessage(Task.CUSTOM, "", 0);
			}
		}, 1 * 1000, 1 * 1000);
	}

	private TaskService.TaskHandler mHandlerCommon = new TaskService.TaskHandler() {

		@Override
		public void onTaskObject(Message msg) {
			super.onTaskObject(msg);

			// arg1 0 is the countdown tick; other codes are ignored.
			switch (msg.arg1) {
			case 0:
				// At zero the timer stops and the button turns into a resend button. Otherwise the
				// label shows the seconds left, e.g. 59, then 58.
				if (mTime <= 0) {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}

					mGetCode.setClickable(true);
					mGetCode.setText(getApplicationContext().getResources().getString(
							R.string.str_resend_value));

				} else {
					mGetCode.setText(mTime
							+ getApplicationContext().getResources().getString(
									R.string.str_miao_value));
				}
				break;

			default:
				break;
			}
		}

	};

	private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);

			try {
				// msg.obj is cast to JSONObject; if the "msg" key is missing, the exception is
				// printed and no toast appears.
				String jsonResult = ((JSONObject) msg.obj).getString("msg");
				ToastUtil.showToast(getApplicationContext(), jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 网络请求数据失败
		@Override
		public void onTaskFailed(Message msg) {
			// A failed code request ends the countdown early and re-enables the button so the user
			// can retry at once.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mGetCode.setText(getResources().getString(R.string.str_GetCode_value));
			mGetCode.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	private TaskService.TaskHandler mTaskHandlerBind = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);

			// The stored user name and bound number are taken from the phone field's text at the
			// moment of success. The bind flag is then set, so the next onStart shows the bound
			// layout.
			String phoneNumber = mTelephoneNumInput.getText().toString().trim();
			UserInfoUtils.setUserName(mContext, phoneNumber);
			UserInfoUtils.setUserBindPhoneNum(getApplicationContext(), phoneNumber);
			UserInfoUtils.setUserAlreadyBind(getApplicationContext(), true);

			Bundle bdl = new Bundle();
			// HomePageAct receives isUser=true in the bundle.
			bdl.putBoolean("isUser", true);
			Common.JumpActivity(UserBindPhoneActivity.this, HomePageAct.class, bdl, true);

		}

		// 网络请求数据失败
		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	private TaskService.TaskHandler mHandlerUpdateBind = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);

			try {
				// Once the code for the current number is accepted, the server message is shown
				// and the flow moves to UserUpdatePhoneActivity. A missing "msg" key skips both
				// steps.
				String backMsg = ((JSONObject) msg.obj).getString("msg");
				ToastUtil.showToast(getApplicationContext(), backMsg);
				Common.JumpActivity(UserBindPhoneActivity.this, UserUpdatePhoneActivity.class,
						true);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}

		// 网络请求数据失败
		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};

	// 文本变化监听
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// && binds tighter than ||, so submit is enabled when (phone and code are filled and the
		// user is not bound) or (code is filled and the user is bound). For example, an unbound
		// user with only a code typed keeps the gray button.
		@Override
		public void afterTextChanged(Editable s) {
			// 判断editText内是否有输入
			if (!mTelephoneNumInput.getText().toString().trim().equals("")
					&& !mCodeInput.getText().toString().trim().equals("")
					&& !UserInfoUtils.isUserAlreadyBind(getApplicationContext())
					|| !mCodeInput.getText().toString().trim().equals("")
					&& UserInfoUtils.isUserAlreadyBind(getApplicationContext())) {

				// 已输入，提交按钮可点
				mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mSubmit.setClickable(true);

			} else {
				mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
				mSubmit.setClickable(false);
			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, meaning those not consumed by a child view, hide the
		// keyboard for both inputs.
		KeyBoardUtils.closeKeybord(mTelephoneNumInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the SMS observer registered in onCreate, so it stops receiving changes once the
		// activity is destroyed.
		getContentResolver().unregisterContentObserver(content);
	}
}

/*
 * Binds an email address to an account that signed in through a third-party login, then signs the
 * user in and opens the home page. Get-code sends a verification-code request for the typed
 * address and starts a countdown on the button. Submit runs three requests in a chain:
 * verifyHandler's success starts the login request, and loginHandler's success opens HomePageAct.
 * The shared TextWatcher enables Submit only while the email, code and password fields are all
 * filled. The countdown task is kept in mTimerTask so onDestroy can cancel it.
 */
package com.lanlebex.dollprint.activity;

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
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.thread.UserLoginTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.SmsUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后，未绑定邮箱的用户的绑定页面
 * 
 * */
public class UserThirdEmailBindActivity extends BaseActivity {

	private String TAG = "UserThirdEmailBindActivity";
	@ViewInject (click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;
	@ViewInject (click = "onClick", id = R.id.mEmailAddressInput)
	EditText mEmail;
	@ViewInject (click = "onClick", id = R.id.mCodeInput)
	EditText mCodeInput;
	@ViewInject (click = "onClick", id = R.id.mPwdInput)
	EditText mPwd;
	@ViewInject (click = "onClick", id = R.id.mGetCode)
	TextView mGetCode;
	@ViewInject (click = "onClick", id = R.id.mSubmit)
	Button mSubmit;
	
	SmsUtil content;
	/**
	 * Third-party login type from the launching intent; it selects the stored third-party info and
	 * is sent as "type" in the login request.
	 */
	private int mLoginType = 0;
	private GetCodeTimerTask mTimerTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_third_email_bind);
		// The launching intent must carry extras, or getExtras() is null and this line throws; a
		// missing "login_type" key yields 0.
		mLoginType = getIntent().getExtras().getInt("login_type");
		// One watcher serves all three fields, so an edit to any of them re-evaluates whether
		// Submit is usable.
		mEmail.addTextChangedListener(watcher);
		mCodeInput.addTextChangedListener(watcher);
		mPwd.addTextChangedListener(watcher);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Submit is enabled only while all three fields are non-blank, as the watcher decides.
		watcher.afterTextChanged(null);
	}
	
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			finish();
			break;
		case R.id.mGetCode:
			// An address that fails ToolUtil.isEmail sends no request and leaves the button
			// clickable.
			if (ToolUtil.isEmail(mEmail.getText().toString().trim())) {
				// The button stays unclickable until the countdown reaches zero or the code
				// request fails.
				mGetCode.setClickable(false);
				mCodeInput.requestFocus();
				startTimer();
				// Sends the country from Common.getCountry, the trimmed email and type "ver";
				// mTaskHandlerCode receives the reply.
				TaskService.newTask(new ConnectServerTask(this, mTaskHandlerCode,
						CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=email", new String[][] { { "lang", 
							Common.getCountry(getApplicationContext()) + "" } , {"userEmail", mEmail.getText().toString().trim() }, { "type", "ver" } }));
			}
			break;
		case R.id.mEmail:
			mEmail.setCursorVisible(true);
			break;
		case R.id.mCodeInput:
			mCodeInput.setCursorVisible(true);
			break;
		case R.id.mSubmit:
			if (ToolUtil.checkEmailRegist(getApplicationContext(), mEmail.getText()
					.toString().trim(), mPwd.getText().toString().trim(), mPwd.getText().toString().trim())) {
				// Only the email and code are verified here; the password stays in its field until
				// verifyHandler sends it with the login request.
				String[][] verifyEmailStr = new String[][]{
						{ "lang", CommonVariable.sCurrentCountry }, 
						{ "user_email", mEmail.getText().toString().trim() },
						{ "code", mCodeInput.getText().toString().trim() },
				};
				// The wheel dialog stays up across all three requests; it closes on verify failure
				// or on either login outcome.
				Common.showWheelDialog(this);
				TaskService.newTask(new ConnectServerTask(this,
						verifyHandler, CommonVariable.WEB_SERVER_ADDR + "/app/reg.aspx?act=verifyemail",
						verifyEmailStr));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the code request: on success it toasts the server's "msg"; on failure it restores
	 * the button so the user can retry.
	 */
	private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			try {
				// If the reply lacks "msg", the JSONException is printed and no toast is shown.
				String jsonResult = ((JSONObject) msg.obj).getString("msg");
				ToastUtil.showToast(getApplicationContext(),
						jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			mGetCode.setText(getResources().getString(R.string.str_GetCode_value));
			mGetCode.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};
	
	/**
	 * Second step after Submit: a passed email verification leads straight into the binding login.
	 */
	private TaskService.TaskHandler verifyHandler = new TaskService.TaskHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void onTaskOk(Message msg) {			
			// Reads the uid stored for this third-party login type, then sends it with the stored
			// gender, nickname, the email and the password.
			final String  uid = ThirdLoginInfoUtils.readThridLoginInfo(getApplicationContext(), mLoginType).Uid;
			String[][] str = new String[][] {
					{ "lang", CommonVariable.sCurrentCountry },
					{ "puid", uid },
					{ "sex", UserInfoUtils.getsUserGender(getApplicationContext()) },
					{ "user_email", mEmail.getText().toString().trim() },
					{ "nickname", UserInfoUtils.getNickName(getApplicationContext()) },
					{ "type", mLoginType + "" },
					{ "password", mPwd.getText().toString().trim() }
					};
			TaskService.newTask(new UserLoginTask(UserThirdEmailBindActivity.this,
					loginHandler, str, mLoginType));
		}
		@Override
		public void onTaskFailed(Message msg) {
			Common.dismissWheelDialog();
			ToastUtil.showToast(mContext, msg.obj.toString());
		}
	};
	
	/**
	 * Last step of the chain: success records the email as the user name and goes to the home
	 * page.
	 */
	TaskService.TaskHandler loginHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			// Raises the shared static login-success flag on MaterialSelectPopWindow before
			// leaving this screen.
			MaterialSelectPopWindow.is_click_login_success = true;
			String eMail = mEmail.getText().toString().trim();
			UserInfoUtils.setUserName(mContext, eMail);
			Common.dismissWheelDialog();
			ToastUtil.showToast(mContext, msg.obj.toString());
			Bundle bdl = new Bundle();
			bdl.putBoolean("isUser", true);
			Common.JumpActivity(UserThirdEmailBindActivity.this, HomePageAct.class, bdl, true);
		}
		@Override
		public void onTaskFailed(Message msg) {
			Common.dismissWheelDialog();
			// A failed login clears the stored user info before the error toast.
			ToolUtil.clearUserInfo(UserThirdEmailBindActivity.this);
			ToastUtil.showToast(mContext, msg.obj.toString());
		}
	};
	
	/**
	 * Each call creates a new timer task, and only the latest one is kept for cancelling in
	 * onDestroy.
	 */
	private void startTimer() {
		mTimerTask = new GetCodeTimerTask(mContext);
		mTimerTask.startTimer(new GetCodeTimerTask.TimerListener() {
			@Override
			public void onCountdown(int time_left) {
				// At zero the button becomes clickable again with the resend text; otherwise it
				// shows the seconds left, e.g. 42 plus the str_miao_value suffix.
				if (time_left <= 0){
					mGetCode.setClickable(true);
					mGetCode.setText(getApplicationContext()
							.getResources()
							.getString(R.string.str_resend_value));
				}else {
					mGetCode.setText(time_left + getApplicationContext()
							.getResources()
							.getString(R.string.str_miao_value));
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; every key, back included, returns false.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = false;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard for the email and code inputs.
		KeyBoardUtils.closeKeybord(mEmail, getApplicationContext());
		KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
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
			// Trimming makes whitespace-only input count as empty, so a code of "  " keeps Submit
			// gray and unclickable.
			if (mEmail.getText().toString().trim().equals("")
					|| mCodeInput.getText().toString().trim().equals("") || mPwd.getText().toString().trim().equals("")) {
				mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
				mSubmit.setClickable(false);
			} else {
				mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mSubmit.setClickable(true);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown runs on while the screen is paused and stops here.
		if(mTimerTask != null)
			mTimerTask.cancelTimer();
	}
}

/*
 * Sets a new password for the phone passed in the "userBindPhone" extra. Submit is clickable only
 * while both password fields are non-empty after trim. After local validation and a network check,
 * the click posts the password with the user token. On success, the password and the bound phone
 * are saved through UserInfoUtils and the screen is replaced by UserLoginActivity.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.view.CommonEdittext;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserUpdatePwdActivity extends BaseActivity {
	@ViewInject(click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;
	@ViewInject(click = "onClick", id = R.id.mPwdInput)
	CommonEdittext mPwdInput;
	@ViewInject(click = "onClick", id = R.id.mConfirmPwdInput)
	CommonEdittext mConfirmPwdInput;
	@ViewInject(click = "onClick", id = R.id.mSubmit)
	Button mSubmit;

	// 手机号
	private String mUserBindPhone;

	private String TAG = "UserLoginActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_setpwd);
		// getExtras() and the extra are dereferenced directly, so the activity must be started
		// with a non-null "userBindPhone" extra.
		mUserBindPhone = getIntent().getExtras().getString("userBindPhone").toString().trim();
		mPwdInput.addTextChangedListener(watcher);
		mConfirmPwdInput.addTextChangedListener(watcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the watcher once with null so the button matches the fields on every resume,
		// including restored text; the watcher never reads its argument.
		watcher.afterTextChanged(null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_back:
				this.finish();
				break;
			case R.id.mPwdInput:
				// 输入密码
				mPwdInput.setCursorVisible(true);
				break;
			case R.id.mConfirmPwdInput:
				// 再次输入密码
				mConfirmPwdInput.setCursorVisible(true);
				break;
			case R.id.mSubmit:
				// 设置密码
				if (ToolUtil.checkSettingPwd(getApplicationContext(), mPwdInput.getText().toString().trim(), mConfirmPwdInput.getText().toString().trim())) {
					if (NetUtils.isConnected(getApplicationContext())) {
						TaskService.newTask(new ConnectServerTask(UserUpdatePwdActivity.this, mTaskHandler, CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=uppd", new String[][] { { "lang", Common.getCountry(getApplicationContext()) + "" }, { "user_password", mPwdInput.getText().toString().trim() }, { "new_password", mPwdInput.getText().toString().trim() }, { "token", UserInfoUtils.getsUserToken(getApplicationContext()) } }, true));
					}
				}
				break;
		}
	}

	private TaskService.TaskHandler mTaskHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			// super.onTaskOk runs TaskHandler's default first. No failure override exists here, so
			// failures get TaskHandler's default handling.
			super.onTaskOk(msg);
			// 将新的密码进行保存
			UserInfoUtils.setsUserPwd(getApplicationContext(), mPwdInput.getText().toString());
			// 绑定手机号
			UserInfoUtils.setUserBindPhoneNum(getApplicationContext(), mUserBindPhone);
			Common.JumpActivity(UserUpdatePwdActivity.this, UserLoginActivity.class, true);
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
			// Both fields must be non-empty after trim for submit to become clickable.
			if (!mPwdInput.getText().toString().trim().equals("") && !mConfirmPwdInput.getText().toString().trim().equals("")) {
				mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mSubmit.setClickable(true);
			} else {
				mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
				mSubmit.setClickable(false);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here; each one hides the keyboard for
		// both fields.
		KeyBoardUtils.closeKeybord(mPwdInput, getApplicationContext());
		KeyBoardUtils.closeKeybord(mConfirmPwdInput, getApplicationContext());
		return super.onTouchEvent(event);
	}

}

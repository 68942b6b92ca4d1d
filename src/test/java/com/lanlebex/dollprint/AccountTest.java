package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.UserLoginActivity;
import com.lanlebex.dollprint.activity.UserRegisterActivity;
import com.lanlebex.dollprint.thread.UserInfoUtils;

import stubs.server.BackendServer;

/** Account jobs (screens.md jobs 2-7) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final long T = 20000;

	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Register screen: phone, code from the stand-in's SMS, password twice, agree, submit. */
	private static UserRegisterActivity register(String phone, String code) {
		UserRegisterActivity a = AppRunner.launch(UserRegisterActivity.class, null);
		type(a, R.id.mTelephoneNumInput, phone);
		a.findViewById(R.id.mGetCode).performClick();
		AppRunner.idleUntil(() -> BackendServer.lastSmsCode(phone) != null, T);
		type(a, R.id.mCodeInput, code != null ? code : BackendServer.lastSmsCode(phone));
		type(a, R.id.mPwdInput, "abc123");
		type(a, R.id.mConfirmPwdInput, "abc123");
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
		a.findViewById(R.id.mRegister).performClick();
		return a;
	}

	private static UserLoginActivity login(String name, String pwd) {
		UserLoginActivity a = AppRunner.launch(UserLoginActivity.class, null);
		type(a, R.id.mEdit_loginname, name);
		type(a, R.id.mEdit_loginpwd, pwd);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void registerByPhoneWithIssuedCodeThenLogIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserRegisterActivity reg = register("13800000001", null);
		assertTrue(AppRunner.idleUntil(reg::isFinishing, T));

		UserInfoUtils.setUserAlreadyLogin(ctx, false);
		UserInfoUtils.setsUserToken(ctx, "");
		UserLoginActivity a = login("13800000001", "abc123");
		assertTrue(AppRunner.idleUntil(a::isFinishing, T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertFalse(UserInfoUtils.getsUserToken(ctx).isEmpty());
		assertEquals("13800000001", UserInfoUtils.getUserBindPhoneNum(ctx));
	}
}

package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.AccessToken;
import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXEntryActivity;
import com.lanlebex.dollprint.activity.BindAccountAct;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.LogoActivity;
import com.lanlebex.dollprint.activity.UserBindPhoneActivity;
import com.lanlebex.dollprint.activity.UserForgetPasswordActivity;
import com.lanlebex.dollprint.activity.UserLoginActivity;
import com.lanlebex.dollprint.activity.UserRegisterActivity;
import com.lanlebex.dollprint.activity.UserThirdBindPhoneActivity;
import com.lanlebex.dollprint.activity.UserThirdEmailBindActivity;
import com.lanlebex.dollprint.activity.UserUpdatePhoneActivity;
import com.lanlebex.dollprint.activity.UserUpdatePwdActivity;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DecodeDataManager;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.server.BackendServer;

/** Account jobs (screens.md jobs 2-7) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final long T = 20000;

	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	/** The app caches the user in static fields; each test starts signed out like a fresh install. */
	@Before
	public void signedOut() {
		UserInfoUtils.clearUserInfo(RuntimeEnvironment.getApplication());
	}

	/** The code screens' countdowns run on a timer until their screen ends. */
	@After
	public void screensClosed() {
		AppRunner.closeAll();
	}

	/** Clicks a get-code button and returns the new code the stand-in sent to that phone. */
	private static String codeAfterClick(Activity a, int button, String to) {
		String before = BackendServer.lastSmsCode(to);
		a.findViewById(button).performClick();
		assertTrue(AppRunner.idleUntil(() -> BackendServer.lastSmsCode(to) != null && !BackendServer.lastSmsCode(to).equals(before), T));
		return BackendServer.lastSmsCode(to);
	}

	/** The class name of the next activity the app starts, without bringing it up. */
	private static String nextStarted() {
		Intent[] next = new Intent[1];
		assertTrue(AppRunner.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, T));
		return next[0].getComponent().getClassName();
	}

	/** Register screen: phone, code from the stand-in's SMS, password twice, agree, submit. */
	private static UserRegisterActivity register(String phone, boolean wrongCode) {
		UserRegisterActivity a = AppRunner.launch(UserRegisterActivity.class, null);
		AppRunner.type(a, R.id.mTelephoneNumInput, phone);
		String code = codeAfterClick(a, R.id.mGetCode, phone);
		AppRunner.type(a, R.id.mCodeInput, wrongCode ? code.substring(1) + (code.charAt(0) == '9' ? '0' : '9') : code);
		AppRunner.type(a, R.id.mPwdInput, "abc123");
		AppRunner.type(a, R.id.mConfirmPwdInput, "abc123");
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
		// the user reads the terms and comes back: the filled form can still be sent
		AppRunner.leaveAndReturn(a);
		assertTrue(a.findViewById(R.id.mRegister).isClickable());
		a.findViewById(R.id.mRegister).performClick();
		return a;
	}

	private static UserLoginActivity login(String name, String pwd) {
		// a person logs in once the device-info update after registering is done: it has the login's task id, and
		// TaskService drops a task whose id is queued or running
		assertTrue(AppRunner.idleUntil(() -> !TaskService.hasTask(Task.UserLoginTASK), T));
		UserLoginActivity a = AppRunner.launch(UserLoginActivity.class, null);
		for (int id : new int[] { R.id.mLogo, R.id.mEdit_loginname, R.id.mEdit_loginpwd }) {
			assertTrue(a.getResources().getResourceEntryName(id), AppRunner.seen(a.findViewById(id)));
		}
		AppRunner.type(a, R.id.mEdit_loginname, name);
		AppRunner.type(a, R.id.mEdit_loginpwd, pwd);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void registerByPhoneWithIssuedCodeThenLogIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserRegisterActivity reg = register("13800000001", false);
		assertTrue(AppRunner.idleUntil(reg::isFinishing, T));

		UserInfoUtils.setUserAlreadyLogin(ctx, false);
		UserInfoUtils.setsUserToken(ctx, "");
		UserLoginActivity a = login("13800000001", "abc123");
		assertTrue(AppRunner.idleUntil(a::isFinishing, T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertFalse(UserInfoUtils.getsUserToken(ctx).isEmpty());
		assertEquals("13800000001", UserInfoUtils.getUserBindPhoneNum(ctx));
	}

	@Test
	public void wrongCodeOrEmptyPhoneIsRefused() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserRegisterActivity reg = register("13800000002", true);
		assertTrue(AppRunner.idleUntil(() -> "验证码错误".equals(AppRunner.toast()), T));
		assertFalse(reg.isFinishing());
		assertEquals("", UserInfoUtils.getsUserToken(ctx));

		UserRegisterActivity empty = AppRunner.launch(UserRegisterActivity.class, null);
		empty.findViewById(R.id.mGetCode).performClick();
		assertEquals("请输入手机号", AppRunner.toast());
	}

	@Test
	public void forgotPasswordResetsItAndNewPasswordLogsIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000003", false)::isFinishing, T));

		UserForgetPasswordActivity f = AppRunner.launch(UserForgetPasswordActivity.class, null);
		AppRunner.type(f, R.id.mTelephoneNumInput, "13800000003");
		AppRunner.type(f, R.id.mCodeInput, codeAfterClick(f, R.id.mGetCode, "13800000003"));
		AppRunner.type(f, R.id.mPwdInput, "new456");
		AppRunner.type(f, R.id.mConfirmPwdInput, "new456");
		f.findViewById(R.id.mSubmit).performClick();
		assertTrue(AppRunner.idleUntil(f::isFinishing, T));

		UserLoginActivity a = login("13800000003", "new456");
		assertTrue(AppRunner.idleUntil(a::isFinishing, T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
	}

	@Test
	public void qqLoginOfNewAccountGoesOnToPhoneBindingThenLogsInDirectly() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UserLoginActivity a = AppRunner.launch(UserLoginActivity.class, null);
		assertTrue(AppRunner.seen(a.findViewById(R.id.logo_QQ_id)));
		a.findViewById(R.id.QQ).performClick();
		Activity bind = AppRunner.next(T);
		assertTrue(String.valueOf(bind), bind instanceof UserThirdBindPhoneActivity);

		AppRunner.type(bind, R.id.mTelephoneNumInput, "13800000004");
		AppRunner.type(bind, R.id.mCodeInput, codeAfterClick(bind, R.id.mGetCode, "13800000004"));
		bind.findViewById(R.id.mSubmit).performClick();
		assertEquals(HomePageAct.class.getName(), nextStarted());
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertEquals("13800000004", UserInfoUtils.getUserBindPhoneNum(ctx));

		// the same QQ account again: now bound, it logs straight in
		ToolUtil.clearUserInfo(ctx);
		UserLoginActivity again = AppRunner.launch(UserLoginActivity.class, null);
		again.findViewById(R.id.QQ).performClick();
		assertTrue(AppRunner.idleUntil(again::isFinishing, T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertEquals("13800000004", UserInfoUtils.getUserBindPhoneNum(ctx));
	}

	@Test
	public void wechatLoginOfNewAccountGoesOnToPhoneBindingThenRebindsFromAccountPage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class).setup();
		login.get().findViewById(R.id.wechat).performClick();
		assertTrue(AppRunner.next(T) instanceof WXEntryActivity);
		Activity bind = AppRunner.next(T);
		assertTrue(String.valueOf(bind), bind instanceof UserThirdBindPhoneActivity);

		AppRunner.type(bind, R.id.mTelephoneNumInput, "13800000010");
		AppRunner.type(bind, R.id.mCodeInput, codeAfterClick(bind, R.id.mGetCode, "13800000010"));
		bind.findViewById(R.id.mSubmit).performClick();
		assertEquals(HomePageAct.class.getName(), nextStarted());
		assertEquals("wechat", UserInfoUtils.getLogin_Type(ctx));
		login.pause().stop().destroy(); // its WeChat receiver goes with it

		BindAccountAct a = AppRunner.launch(BindAccountAct.class, null);
		a.findViewById(R.id.weichat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_bind_id).performClick();
		assertTrue(AppRunner.next(T) instanceof WXEntryActivity);
		assertTrue(AppRunner.idleUntil(() -> "绑定成功".equals(AppRunner.toast()), T));
	}

	@Test
	public void weiboBindOnPhoneAccountThenWeiboLoginLogsStraightIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000011", false)::isFinishing, T));
		assertTrue(AppRunner.idleUntil(login("13800000011", "abc123")::isFinishing, T));

		BindAccountAct a = AppRunner.launch(BindAccountAct.class, null);
		a.findViewById(R.id.weibo).performClick();
		assertTrue(AppRunner.idleUntil(() -> UserInfoUtils.isHasBindWeibo(ctx), T));
		assertEquals("绑定成功", AppRunner.toast());

		ToolUtil.clearUserInfo(ctx);
		UserLoginActivity again = AppRunner.launch(UserLoginActivity.class, null);
		again.findViewById(R.id.weibo).performClick();
		assertTrue(AppRunner.idleUntil(again::isFinishing, T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertEquals("13800000011", UserInfoUtils.getUserBindPhoneNum(ctx));
	}

	@Test
	public void changePasswordFromUserPageThenLogInWithIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000005", false)::isFinishing, T));
		assertTrue(AppRunner.idleUntil(login("13800000005", "abc123")::isFinishing, T));

		HomePageAct home = AppRunner.launch(HomePageAct.class, new Intent(ctx, HomePageAct.class).putExtra("isUser", true));
		// no avatar yet: the head picture still shows, and opens the profile detail
		assertTrue(AppRunner.seen(home.findViewById(R.id.mHeadPic)));
		home.findViewById(R.id.mHeadPic).performClick();
		AppRunner.idleUntil(() -> false, 200);
		assertTrue(AppRunner.seen(home.findViewById(R.id.mNickname)) && AppRunner.seen(home.findViewById(R.id.mUpdatePwd)));
		home.findViewById(R.id.mUpdatePwd).performClick();
		Activity pwd = AppRunner.next(T);
		assertTrue(String.valueOf(pwd), pwd instanceof UserUpdatePwdActivity);
		AppRunner.type(pwd, R.id.mPwdInput, "chg789");
		AppRunner.type(pwd, R.id.mConfirmPwdInput, "chg789");
		pwd.findViewById(R.id.mSubmit).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted());

		UserInfoUtils.clearUserInfo(ctx);
		UserInfoUtils.setUserAlreadyLogin(ctx, false);
		assertTrue(AppRunner.idleUntil(login("13800000005", "chg789")::isFinishing, T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
	}

	@Test
	public void bindThenUnbindQqAccount() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000006", false)::isFinishing, T));
		assertTrue(AppRunner.idleUntil(login("13800000006", "abc123")::isFinishing, T));

		BindAccountAct a = AppRunner.launch(BindAccountAct.class, null);
		a.findViewById(R.id.qq).performClick();
		assertTrue(AppRunner.idleUntil(() -> UserInfoUtils.isHasBindQQ(ctx), T));
		assertEquals("绑定成功", AppRunner.toast());

		a.findViewById(R.id.qq).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_unbind_id).performClick();
		assertTrue(AppRunner.idleUntil(() -> !UserInfoUtils.isHasBindQQ(ctx), T));
		assertEquals("解绑成功", AppRunner.toast());
	}

	@Test
	public void logoutFromUserPageClearsStoredUser() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000007", false)::isFinishing, T));
		assertTrue(AppRunner.idleUntil(login("13800000007", "abc123")::isFinishing, T));

		HomePageAct home = AppRunner.launch(HomePageAct.class, new Intent(ctx, HomePageAct.class).putExtra("isUser", true));
		home.findViewById(R.id.mCancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok).performClick();
		assertFalse(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertEquals("", UserInfoUtils.getsUserToken(ctx));
		assertEquals("", UserInfoUtils.getUserBindPhoneNum(ctx));
	}

	@Test
	public void changeBoundPhoneAfterVerifyingTheOldOne() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000008", false)::isFinishing, T));
		assertTrue(AppRunner.idleUntil(login("13800000008", "abc123")::isFinishing, T));

		HomePageAct home = AppRunner.launch(HomePageAct.class, new Intent(ctx, HomePageAct.class).putExtra("isUser", true));
		home.findViewById(R.id.mPhoneBind).performClick();
		Activity bind = AppRunner.next(T);
		assertTrue(String.valueOf(bind), bind instanceof UserBindPhoneActivity);
		bind.findViewById(R.id.mUpdatePhoneBind).performClick();
		AppRunner.type(bind, R.id.mCodeInput, codeAfterClick(bind, R.id.mGetCode, "13800000008"));
		bind.findViewById(R.id.mSubmit).performClick();
		Activity update = AppRunner.next(T);
		assertTrue(String.valueOf(update), update instanceof UserUpdatePhoneActivity);

		AppRunner.type(update, R.id.mTelephoneNumInput, "13800000009");
		AppRunner.type(update, R.id.mCodeInput, codeAfterClick(update, R.id.mGetCode, "13800000009"));
		update.findViewById(R.id.mSubmit).performClick();
		assertTrue(AppRunner.next(T) instanceof UserBindPhoneActivity);
		assertEquals("13800000009", UserInfoUtils.getUserBindPhoneNum(ctx));
		assertTrue(AppRunner.idleUntil(login("13800000009", "abc123")::isFinishing, T));
	}

	/** A new process: the app's static fields start over, its stored preferences stay; then the launcher's start chain. */
	private static void restartAndWaitForLogin() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String token = UserInfoUtils.getsUserToken(ctx);
		for (Field f : UserInfoUtils.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !f.getName().equals("TAG")) {
				f.setAccessible(true);
				f.set(null, f.getType() == boolean.class ? (Object) false : "");
			}
		DecodeDataManager.CODE = "1234";
		for (Class<?> c : new Class<?>[] { AccessToken.class, Tencent.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
		AppRunner.launch(LogoActivity.class, null);
		nextStarted();
		assertTrue(AppRunner.idleUntil(() -> !UserInfoUtils.getsUserToken(ctx).isEmpty() && !UserInfoUtils.getsUserToken(ctx).equals(token), T));
		assertTrue(UserInfoUtils.isUserAlreadyLogin(ctx));
	}

	@Test
	public void phoneQqAfterBindingAndFacebookUsersAreLoggedInAgainAfterRestart() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(AppRunner.idleUntil(register("13800000012", false)::isFinishing, T));
		assertTrue(AppRunner.idleUntil(login("13800000012", "abc123")::isFinishing, T));
		restartAndWaitForLogin();
		assertEquals("13800000012", UserInfoUtils.getUserName(ctx));

		ToolUtil.clearUserInfo(ctx);
		AppRunner.launch(UserLoginActivity.class, null).findViewById(R.id.QQ).performClick();
		Activity bind = AppRunner.next(T);
		AppRunner.type(bind, R.id.mTelephoneNumInput, "13800000013");
		AppRunner.type(bind, R.id.mCodeInput, codeAfterClick(bind, R.id.mGetCode, "13800000013"));
		bind.findViewById(R.id.mSubmit).performClick();
		assertEquals(HomePageAct.class.getName(), nextStarted());
		restartAndWaitForLogin();
		assertEquals("qq", UserInfoUtils.getLogin_Type(ctx));
		assertEquals("13800000013", UserInfoUtils.getUserBindPhoneNum(ctx));

		ToolUtil.clearUserInfo(ctx);
		CommonVariable.sCurrentVersion = "2"; // overseas version: Facebook sign-in, email binding
		try {
			AppRunner.launch(UserLoginActivity.class, null).findViewById(R.id.facebook_loginbutton).performClick();
			Activity email = AppRunner.next(T);
			assertTrue(String.valueOf(email), email instanceof UserThirdEmailBindActivity);
			AppRunner.type(email, R.id.mEmailAddressInput, "fb@example.com");
			AppRunner.type(email, R.id.mCodeInput, codeAfterClick(email, R.id.mGetCode, "fb@example.com"));
			AppRunner.type(email, R.id.mPwdInput, "abc123");
			email.findViewById(R.id.mSubmit).performClick();
			assertEquals(HomePageAct.class.getName(), nextStarted());
			restartAndWaitForLogin();
			assertEquals("fb@example.com", UserInfoUtils.getUserName(ctx));
		} finally {
			CommonVariable.sCurrentVersion = "1";
		}
	}
}

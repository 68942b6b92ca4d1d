/*
 * Drives the app's launch from LogoActivity under Robolectric and checks where the start chain
 * ends and what it leaves in storage. A first start fills the database, sets the hasBoot
 * preference, copies the asset tree to storage and opens the guide. A start with hasBoot already
 * set opens the home page instead. A start with no active network, or with a wechat login that
 * fails, clears the stored token and login flag. Each test seeds preferences or network state
 * through the application context before launching, because the launch reads them; startServer
 * runs once before all tests.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.dollprint.AppRunner;
import com.lanlebex.dollprint.activity.GuideActivity;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.LogoActivity;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.quaranor.db.entity.DbTabModel;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start chain from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	@Test
	public void firstStartFillsDatabaseFromAssetsAndShowsGuide() throws Exception {
		AppRunner.launch(LogoActivity.class, null);
		Activity next = AppRunner.next(20000);
		// String.valueOf(next) is the failure message, so a wrong or null activity is named in the
		// report.
		assertTrue(String.valueOf(next), next instanceof GuideActivity);
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(Common.getFinalDb(ctx).findAll(DbTabModel.class).isEmpty());
		assertTrue(Common.getSPBoolean(ctx, "hasBoot"));
		// SyncDirectoryTask mirrored the asset tree to storage
		assertTrue(new File(Sdcard3DprintUtil.getAppHomePath() + "/standard/body/1/config.json").exists());
	}

	@Test
	public void laterStartGoesToHomePage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Set before launch so LogoActivity treats this as a later start and skips the guide.
		Common.setSPBoolean(ctx, "hasBoot", true);
		AppRunner.launch(LogoActivity.class, null);
		assertTrue(AppRunner.next(20000) instanceof HomePageAct);
	}

	@Test
	public void startWithoutNetworkClearsStoredUser() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UserInfoUtils.setsUserToken(ctx, "t1");
		UserInfoUtils.setUserAlreadyLogin(ctx, true);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device looks offline to the launch code.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppRunner.launch(LogoActivity.class, null);
		// This is checked right after launch with no idleUntil, so the clearing must be done by
		// the time launch returns.
		assertFalse(UserInfoUtils.isUserAlreadyLogin(ctx));
		assertEquals("", UserInfoUtils.getsUserToken(ctx));
	}

	@Test
	public void failedWechatAutoLoginClearsStoredUser() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UserInfoUtils.setsLogin_Type(ctx, "wechat");
		UserInfoUtils.setsUserToken(ctx, "t1");
		UserInfoUtils.setUserAlreadyLogin(ctx, true);
		AppRunner.launch(LogoActivity.class, null);
		// This case waits with idleUntil for up to 20000 before asserting, unlike the offline
		// case.
		assertTrue(AppRunner.idleUntil(() -> !UserInfoUtils.isUserAlreadyLogin(ctx), 20000));
		assertEquals("", UserInfoUtils.getsUserToken(ctx));
	}
}

/*
 * Drives the settings screen's entries under Robolectric against a backend started once per class,
 * covering the terms page, feedback, update offers, storage management, the feedback chat and the
 * print guide. Most tests go through open(), which launches SettingActivity, clicks one entry and
 * takes the activity that starts next. Tests seed state directly before a screen reads it: files
 * under the app's storage folders, FinalDb rows, shared preferences and static flags in
 * CommonVariable. They then assert on views, toasts, started intents and the feedback the server
 * recorded. Background work is awaited with AppRunner.idleUntil and a timeout instead of fixed
 * sleeps.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.AppOwnWebActivity;
import com.lanlebex.dollprint.activity.SettingActivity;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.ManagerSpaceDetailActivity;
import com.lanlebex.dollprint.activity.ManagingSpaceActivity;
import com.lanlebex.dollprint.activity.SettingAboutActivity;
import com.lanlebex.dollprint.activity.SettingAdviceFeedbackActivity;
import com.lanlebex.dollprint.activity.SettingUserAdviceFeedbackActivity;
import com.lanlebex.dollprint.activity.SettingUserTremsActivity;
import com.lanlebex.dollprint.activity.UserGuidActivity;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.quaranor.pullrefresh.PullToRefreshListView;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.quaranor.db.entity.DbTabModel;
import com.selvedex.nativeclass.DbTabCreation;

import net.tsz.afinal.FinalDb;

import stubs.server.BackendServer;

/** Jobs 21-24: feedback, about/update and storage from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Application context, fetched again before each test; used for string resources, shared
	 * preferences, the database and the content resolver.
	 */
	private Context ctx;

	@BeforeClass
	public static void server() {
		// Started once before any test, so every activity launched in this class talks to the same
		// server instance.
		AppRunner.startServer();
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/** The text of the app's own toast view (ToastUtil). */
	private Activity open(int entry) throws Exception {
		// Launches the settings screen, clicks the view with the given id, and returns what
		// AppRunner.next yields within 20000 ms; each caller checks the returned activity's type
		// itself.
		SettingActivity settings = AppRunner.launch(SettingActivity.class, null);
		settings.findViewById(entry).performClick();
		return AppRunner.next(20000);
	}

	@Test
	public void termsOpenFromSettingsAndCloseWithBack() throws Exception {
		Activity a = open(R.id.mTerms);
		assertTrue(String.valueOf(a), a instanceof SettingUserTremsActivity);
		assertTrue(AppRunner.texts(a.getWindow().getDecorView()).contains("用户条款"));
		// The back image must finish the terms activity, not start another screen.
		a.findViewById(R.id.mImg_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void feedbackTextReachesServerAndHelpLeadsToTheFaq() throws Exception {
		Activity a = open(R.id.mFeedback);
		assertTrue(String.valueOf(a), a instanceof SettingAdviceFeedbackActivity);
		EditText text = a.findViewById(R.id.mAdvice_text);
		text.setText("打印得很好");
		a.findViewById(R.id.submit_advice).performClick();
		// The server's recorded feedback list shows the text left the app; both this wait and the
		// toast wait poll because the request and its reply are handled off the click.
		assertTrue(AppRunner.idleUntil(() -> BackendServer.current().feedback().contains("打印得很好"), 20000));
		assertTrue(AppRunner.idleUntil(() -> ctx.getString(R.string.str_Feedback_success_tip_value).equals(AppRunner.toast()), 20000));
		// A successful submit clears the field, so an empty string here confirms the reset.
		assertEquals("", text.getText().toString());

		// the help page's FAQ link runs its script, which calls the page's bridge (the host runs no script)
		android.webkit.WebView help = a.findViewById(R.id.web_help_id);
		String page;
		// Fetches the raw HTML the WebView was last told to load, so the test can find the script
		// call in it.
		try (java.io.InputStream in = new java.net.URL(shadowOf(help).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		// Captures the single-quoted argument of the first AndroidWebView.showInfoFromJs('...')
		// call; the page text becomes the failure message if there is none.
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("AndroidWebView\\.showInfoFromJs\\('([^']*)'\\)").matcher(page);
		assertTrue(page, link.find());
		// Calls the registered bridge method reflectively with that argument, as the page's script
		// would; setAccessible lets the call through even if the bridge class is not public.
		Object bridge = shadowOf(help).getJavascriptInterface("AndroidWebView");
		java.lang.reflect.Method show = bridge.getClass().getMethod("showInfoFromJs", String.class);
		show.setAccessible(true);
		show.invoke(bridge, link.group(1));
		Activity faq = AppRunner.next(20000);
		assertTrue(String.valueOf(faq), faq instanceof AppOwnWebActivity);
		// The FAQ screen must receive the full address built from CommonVariable.WEB_SERVER_ADDR,
		// not the relative one.
		assertEquals(CommonVariable.WEB_SERVER_ADDR + "/platform/api/FAQ1.do", faq.getIntent().getStringExtra("webUrl"));
		// an outside link opens in the browser, away from the bridge
		shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "https://example.com/faq");
		// The browser intent is taken from the application's started-activity queue, since no
		// activity is returned for it.
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		Activity a = open(R.id.mFeedback);
		// Feedback already recorded is counted first, because the server instance is shared by
		// every test in the class.
		int before = BackendServer.current().feedback().size();
		((EditText) a.findViewById(R.id.mAdvice_text)).setText("  ");
		// Whitespace-only text leaves the button unclickable; performClick still runs the
		// listener, which must answer with the empty-content toast and send nothing.
		assertFalse(a.findViewById(R.id.submit_advice).isClickable());
		a.findViewById(R.id.submit_advice).performClick();
		assertEquals(ctx.getString(R.string.str_sumbit_content_notempty_value), AppRunner.toast());
		assertEquals(before, BackendServer.current().feedback().size());
	}

	@Test
	public void newerVersionIsOfferedAndItsApkDownloads() throws Exception {
		Activity a = open(R.id.mAbout);
		assertTrue(String.valueOf(a), a instanceof SettingAboutActivity);
		// Requiring the title view picks out the update-offer dialog from whatever dialog was
		// shown last.
		assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mTitie) != null, 20000));
		Dialog offer = ShadowDialog.getLatestDialog();
		// The title shows the offered version in parentheses as the backend serves it.
		assertEquals("(1.1)", ((TextView) offer.findViewById(R.id.mTitie)).getText().toString());
		assertEquals("有最新版本", ((TextView) a.findViewById(R.id.mVersionStatus)).getText().toString());
		offer.findViewById(R.id.id_btn_ok).performClick();
		// A one-element array lets the lambda keep the intent it polls for, since a lambda can
		// only capture effectively final locals.
		Intent[] install = new Intent[1];
		assertTrue(AppRunner.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(apkLength(install[0]) > 0);
		assertEquals(ctx.getString(R.string.str_downloaded_value), AppRunner.toast());
	}

	@Test
	public void homePageOffersNewerVersionAndOnMobileDownloadsAfterConfirming() throws Exception {
		// Marks the boot flow as done and resets the static update-check flag left by earlier
		// tests, so the home page checks for an update on this launch.
		Common.setSPBoolean(ctx, "hasBoot", true);
		CommonVariable.alreadyCheckAppUpdate = false;
		AppRunner.launch(HomePageAct.class, null);
		assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新版本"), 20000));
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok).performClick();
		// Accepting the offer shows a second dialog asking to download anyway; the download only
		// starts after this one is confirmed too.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppRunner.texts(confirm.getWindow().getDecorView()).contains(ctx.getString(R.string.str_still_download)));
		confirm.findViewById(R.id.id_btn_ok).performClick();
		Intent[] install = new Intent[1];
		assertTrue(AppRunner.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(apkLength(install[0]) > 0);
	}

	/** The intent leaves the app as on a device from API 24 on (a file:// address throws), and the installer reads the apk. */
	private long apkLength(Intent install) throws Exception {
		StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
		Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(install, ctx);
		// Reads the whole apk through the content resolver; a length above zero shows the provider
		// serves real bytes.
		try (InputStream in = ctx.getContentResolver().openInputStream(install.getData())) {
			return in.readAllBytes().length;
		}
	}

	@Test
	public void deletingDownloadedModelRemovesItsFilesAndRow() throws Exception {
		// Seeds one downloaded model: its folder with a 2048-byte body file and a row with server
		// id 901 pointing at that folder.
		File dir = new File(Sdcard3DprintUtil.saveRes2SdDir(1, 901));
		dir.mkdirs();
		Files.write(new File(dir, "body.obj").toPath(), new byte[2048]);
		DbTabModel model = new DbTabModel();
		model.setModel_server_id(901);
		model.setModel_name("下载的模型");
		model.setBody_sdcard_url(dir.getPath());
		FinalDb db = Common.getFinalDb(ctx);
		db.save(model);
		// leftover folders with no row beside it: the list skips (and deletes) them
		for (int leftover = 900; leftover <= 910; leftover++) {
			if (leftover == 901) {
				continue; // the model's own folder
			}
			File other = new File(Sdcard3DprintUtil.saveRes2SdDir(1, leftover));
			other.mkdirs();
			Files.write(new File(other, "body.obj").toPath(), new byte[1024]);
		}

		Activity space = open(R.id.mSpaceManage);
		assertTrue(String.valueOf(space), space instanceof ManagingSpaceActivity);
		// Waits until the size text beside the entry is filled in before opening the detail list.
		assertTrue(AppRunner.idleUntil(() -> ((TextView) space.findViewById(R.id.mRoleView)).getText().length() > 0, 20000));
		space.findViewById(R.id.mRole).performClick();
		Activity detail = AppRunner.next(20000);
		assertTrue(String.valueOf(detail), detail instanceof ManagerSpaceDetailActivity);
		ListView list = detail.findViewById(R.id.mMemoryList);
		// Only the folder that has a row is listed: 1 entry, not 11.
		assertEquals(1, list.getAdapter().getCount());
		// Selecting item 0 then deleting must remove its folder, its database row and its list
		// entry together.
		list.performItemClick(null, 0, 0);
		detail.findViewById(R.id.mDelete).performClick();
		assertFalse(dir.exists());
		assertTrue(db.findAllByWhere(DbTabModel.class, "model_server_id=901").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		// A second delete with nothing selected only shows the no-selection toast.
		detail.findViewById(R.id.mDelete).performClick();
		assertEquals(ctx.getString(R.string.str_noselect_delete_item_value), AppRunner.toast());
	}

	@Test
	public void clearingCacheEmptiesItThenSaysThereIsNothing() throws Exception {
		// One 4096-byte file in the img folder of the app cache; 4096 / 1024 = 4, which shows as
		// 4.00KB.
		File cache = new File(Sdcard3DprintUtil.appCacheDir(), "img");
		cache.mkdirs();
		Files.write(new File(cache, "a.jpg").toPath(), new byte[4096]);
		Activity space = open(R.id.mSpaceManage);
		TextView cacheSize = space.findViewById(R.id.mHuancunView);
		assertTrue(AppRunner.idleUntil(() -> "4.00KB".equals(cacheSize.getText().toString()), 20000));
		space.findViewById(R.id.mHuancun).performClick();
		// Tapping the cache entry reveals the confirm layout holding the clear button.
		assertEquals(View.VISIBLE, space.findViewById(R.id.belowViewLayout).getVisibility());
		space.findViewById(R.id.clear).performClick();
		// After clearing, the size reads 0B and the img folder itself is gone, not just emptied.
		assertTrue(AppRunner.idleUntil(() -> "0B".equals(cacheSize.getText().toString()), 20000));
		assertFalse(cache.exists());
		// A tap on the now empty cache answers with a toast.
		space.findViewById(R.id.mHuancun).performClick();
		assertEquals("您的缓存目录下没有东西", AppRunner.toast());
	}

	@Test
	public void deletingAWorkAmongOrphanFoldersRemovesThatWork() throws Exception {
		String diy = Sdcard3DprintUtil.SDcardDiyDir();
		// Three work folders, a1, b2 and c3, each holding 0/face.obj; only b2 gets a creation row
		// below, so a1 and c3 are orphans.
		for (String head : new String[] {"a1", "b2", "c3"}) {
			new File(diy + head + "/0").mkdirs();
			Files.write(new File(diy + head + "/0/face.obj").toPath(), new byte[1024]);
		}
		DbTabCreation work = new DbTabCreation();
		work.setCreationName("我的作品");
		work.setHeadPath(diy + "b2/0/face.obj");
		FinalDb db = Common.getFinalDb(ctx);
		db.save(work);

		Activity space = open(R.id.mSpaceManage);
		assertTrue(AppRunner.idleUntil(() -> ((TextView) space.findViewById(R.id.mMyworkView)).getText().length() > 0, 20000));
		space.findViewById(R.id.mMyWork).performClick();
		Activity detail = AppRunner.next(20000);
		ListView list = detail.findViewById(R.id.mMemoryList);
		// Only b2's work is listed, and building the list has already removed orphan a1's folder.
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(diy + "a1/0").exists());
		list.performItemClick(null, 0, 0);
		detail.findViewById(R.id.mDelete).performClick();
		// Deleting removes b2's whole folder, not just its 0 subfolder, and the creation row.
		assertFalse(new File(diy + "b2").exists());
		assertTrue(db.findAll(DbTabCreation.class).isEmpty());
	}

	@Test
	public void feedbackChatSendsTheUserReply() throws Exception {
		SettingUserAdviceFeedbackActivity a = AppRunner.launch(SettingUserAdviceFeedbackActivity.class, null);
		EditText input = a.findViewById(R.id.fb_send_content);
		input.setText("模型什么时候到？");
		a.findViewById(R.id.fb_send_btn).performClick();
		// A fresh FeedbackAgent on the same context reads the stored conversation, so one reply
		// shows the send was stored.
		assertTrue(AppRunner.idleUntil(() -> new FeedbackAgent(ctx).getDefaultConversation().getReplyList().size() == 1, 20000));
		assertEquals("", input.getText().toString());
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.fb_reply_list)).getRefreshableView();
		// Row 0 is built straight from the adapter, so no layout pass is needed; the content
		// carries a fixed prefix before the user's text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("用  户 :模型什么时候到？", ((TextView) row.findViewById(R.id.umeng_fb_reply_content)).getText().toString());
	}

	@Test
	public void printGuidePagesThroughAndClosesWithResult() throws Exception {
		// PRINT_GUID picks the print guide's pages and texts.
		Intent in = new Intent(ctx, UserGuidActivity.class).putExtra("guidType", DialogUtil.PRINT_GUID);
		UserGuidActivity a = AppRunner.launch(UserGuidActivity.class, in);
		Dialog guide = ShadowDialog.getLatestDialog();
		TextView text = guide.findViewById(R.id.tv_guid_text_id);
		assertEquals(ctx.getString(R.string.str_print_guid1_value), text.getText().toString());
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(3);
		assertEquals(ctx.getString(R.string.str_print_guid4_value), text.getText().toString());
		assertTrue(AppRunner.seen(guide.findViewById(R.id.btn_i_see_id)));
		guide.findViewById(R.id.btn_i_see_id).performClick();
		assertTrue(AppRunner.idleUntil(a::isFinishing, 20000));
		// Closing sets result code 1 on the guide activity and stores isGuidGetPoint as true in
		// shared preferences.
		assertEquals(1, shadowOf(a).getResultCode());
		assertFalse(guide.isShowing());
		assertTrue(Common.getSPBoolean(ctx, "isGuidGetPoint"));
	}
}

/*
 * Checks the poster download screen and the share flows under Robolectric against the local
 * backend: fetching and unpacking a poster, the share page over the model engine, sharing to QQ,
 * QZone, WeChat and Weibo, and a web page's share bridge. The static WXUtils API field is cleared
 * before each test so each test's application builds its own. Share tests launch ShareActivity
 * with an intent from shareIntent, then wait for the activity to finish and for the static
 * ShareActivity.SHARE_SUCCESS flag. Reflection reaches private fields and bridge methods that the
 * UI does not expose.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXUtils;
import com.lanlebex.dollprint.activity.AppOwnWebActivity;
import com.lanlebex.dollprint.activity.DownloadPosterAct;
import com.lanlebex.dollprint.activity.ShareActivity;
import com.lanlebex.dollprint.interfaces.ThirdPlatformProxy;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabPoster;
import com.quaranor.pullrefresh.PullToRefreshWebView;
import com.selvedex.douou.activity.ModelEnginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Job 13: posters for the share picture, and sharing to the platforms. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@BeforeClass
	public static void server() {
		// Started once, before any activity in this class is launched.
		AppRunner.startServer();
	}

	/** WXUtils keeps its WeChat api in a static field: each test's app gets its own. */
	@Before
	public void freshWeChatApi() throws Exception {
		// The field is static, so it is set on a null target.
		Field api = WXUtils.class.getDeclaredField("mWeixinAPI");
		api.setAccessible(true);
		api.set(null, null);
	}

	@Test
	public void posterDownloadsUnzipsAndIsStored() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// On a device the start (SyncDirectoryTask) copies the asset folder 3DPrintApp/font out; under
		// Robolectric AssetManager.list also names nested files, so that copy stops before it.
		new File(Sdcard3DprintUtil.getFontsPath()).mkdirs();
		// Poster type "1" and number "10" are passed as strings, as DownloadPosterAct reads them.
		Intent in = new Intent(ctx, DownloadPosterAct.class);
		in.putExtra("poster_type", "1");
		in.putExtra("number", "10");
		Activity act = AppRunner.launch(DownloadPosterAct.class, in);
		GridView grid = (GridView) act.findViewById(R.id.list_download);
		// Waits for the backend's poster list to fill the grid with its one entry.
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 1, 20000));
		grid.performItemClick(null, 0, 0);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.seen(act.findViewById(R.id.show_pic)), 2000));
		act.findViewById(R.id.btn_download).performClick();
		TextView state = (TextView) act.findViewById(R.id.tv_download_status);
		// The status label changes to 使用 only after the download and unpacking have finished.
		assertTrue(AppRunner.idleUntil(() -> "使用".contentEquals(state.getText()), 20000));
		// Exactly one row must be stored for poster detail id '1', tied to type '1'.
		List<DbTabPoster> rows = Common.getFinalDb(ctx).findAllByWhere(DbTabPoster.class, "posterDetailID='1'");
		assertEquals(1, rows.size());
		assertEquals("1", rows.get(0).getPosterTypeID());
		// FormatView sizes the text as this fraction of its slot's height: it fits the slot
		double textSize = new org.json.JSONArray(rows.get(0).getTextInfo()).getJSONObject(0).getDouble("textSize");
		assertTrue(String.valueOf(textSize), textSize > 0 && textSize <= 1);
		// The big picture and the DejaVuSans font file must both be on storage after unpacking.
		assertTrue(new File(Sdcard3DprintUtil.getPosterBigPath("1")).isFile());
		assertTrue(new File(Sdcard3DprintUtil.getFontsPathByFileName("DejaVuSans")).isFile());

		// Tapping the finished status starts the next screen with VIEW_ID 1006 and this poster's
		// id.
		state.performClick();
		Intent use = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(1006, use.getExtras().getInt("VIEW_ID"));
		assertEquals("1", use.getExtras().getString("poster_id"));
	}

	@Test
	public void sharePageShowsThePosterOverTheModelAndOpensMorePosters() throws Exception {
		ModelEnginActivity act = EngineTest.openCreation(0);
		act.findViewById(R.id.btn_share_id).performClick();
		// Each poll re-delivers the engine's start events, until the share-picture view is active
		// and has more than one poster-type tab.
		assertTrue(EngineTest.run(() -> {
			EngineTest.deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_CREATE_SHARE_PIC && act.findViewById(R.id.lin_bottom_tab) != null
					&& ((ViewGroup) act.findViewById(R.id.lin_bottom_tab)).getChildCount() > 1;
		}));
		assertTrue(AppRunner.seen(act.findViewById(R.id.lin_text)));
		// the share background is decoded at its own size when memory allows
		assertEquals(BitmapFactory.decodeResource(act.getResources(), R.drawable.share_bg_pic).getWidth(),
				Utils.safeCreateBitmap(act, R.drawable.share_bg_pic).getWidth());
		// each poster-type tab reads against the bar, selected or not
		ViewGroup tabs = act.findViewById(R.id.lin_bottom_tab);
		// The cast expects a plain colour background on the bar; each tab's text colour is
		// compared with it.
		int bar = ((ColorDrawable) act.findViewById(R.id.lin_bottom).getBackground()).getColor();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			assertTrue(AppRunner.seen(tab) && tab.getCurrentTextColor() != bar);
		}
		// the switcher closes the poster strip and stays on screen to open it again
		View switcher = act.findViewById(R.id.iv_switcher), more = act.findViewById(R.id.lin_download);
		switcher.performClick();
		// After the first click the strip must be hidden while the switcher stays visible; the
		// second click must bring the strip back.
		assertTrue(AppRunner.idleUntil(() -> !AppRunner.seen(more) && AppRunner.seen(switcher), 2000));
		switcher.performClick();
		assertTrue(AppRunner.idleUntil(() -> AppRunner.seen(more), 2000));
		// The more-posters entry starts DownloadPosterAct, read from the application's
		// started-activity queue.
		act.findViewById(R.id.lin_download).performClick();
		assertEquals(DownloadPosterAct.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqShareOfPageCompletesAndCloses() throws Exception {
		// SHARE_SUCCESS is static, so it is reset first to prove this share set it.
		ShareActivity.SHARE_SUCCESS = false;
		// true adds a target URL, so this is a page share.
		ShareActivity share = AppRunner.launch(ShareActivity.class, shareIntent(true));
		assertTrue(AppRunner.seen(share.findViewById(R.id.QQ)));
		share.findViewById(R.id.QQ).performClick();
		assertTrue(AppRunner.idleUntil(share::isFinishing, 20000));
		assertTrue(ShareActivity.SHARE_SUCCESS);
		assertEquals("QQ分享成功。", AppRunner.toast());
	}

	@Test
	public void qzoneShareOfPictureUploadsItFirst() throws Exception {
		ShareActivity.SHARE_SUCCESS = false;
		// false leaves out the target URL, so only the picture is shared.
		ShareActivity share = AppRunner.launch(ShareActivity.class, shareIntent(false));
		assertTrue(AppRunner.seen(share.findViewById(R.id.QZone)));
		share.findViewById(R.id.QZone).performClick();
		assertTrue(AppRunner.idleUntil(share::isFinishing, 20000));
		assertTrue(ShareActivity.SHARE_SUCCESS);
		assertEquals("QQ分享成功。", AppRunner.toast());
	}

	@Test
	public void eachShareGoesOnceToTheTargetTapped() throws Exception {
		ShareActivity share = AppRunner.launch(ShareActivity.class, shareIntent(true));
		share.findViewById(R.id.wechat).performClick();
		// the WeChat stand-in answers each request by starting WXEntryActivity
		List<Intent> requests = new ArrayList<>();
		// Drains every started intent into requests and returns the running total, so repeated
		// polls keep counting.
		java.util.function.IntSupplier sent = () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				requests.add(i);
			}
			return requests.size();
		};
		assertTrue(AppRunner.idleUntil(() -> sent.getAsInt() > 0, 20000));
		// a second request would follow within a moment
		AppRunner.idleUntil(() -> sent.getAsInt() > 1, 1500);
		assertEquals(1, requests.size());
		// after a chat share Moments shares to Moments, and after QQ, QZone shares to QZone
		share.findViewById(R.id.wechatmoments).performClick();
		// Read from the activity's private proxy after the Moments tap; the QQ flag is checked the
		// same way after the QZone tap.
		assertFalse(proxy(share).getWeiChatPlatformUtils().isWeiChat());
		share.findViewById(R.id.QQ).performClick();
		share.findViewById(R.id.QZone).performClick();
		assertFalse(proxy(share).getQQPlatformUtils().isQQPlatformShare());
	}

	private static ThirdPlatformProxy proxy(ShareActivity share) throws Exception {
		// Reads ShareActivity's private thirdPlatformProxy by reflection so the tests can inspect
		// its platform helpers' flags.
		Field f = ShareActivity.class.getDeclaredField("thirdPlatformProxy");
		f.setAccessible(true);
		return (ThirdPlatformProxy) f.get(share);
	}

	@Test
	public void wechatMomentsAndWeiboSharesComplete() throws Exception {
		ShareActivity.SHARE_SUCCESS = false;
		ShareActivity share = AppRunner.launch(ShareActivity.class, shareIntent(true));
		assertTrue(AppRunner.seen(share.findViewById(R.id.wechatmoments)));
		share.findViewById(R.id.wechatmoments).performClick();
		// WeChat answers through the app's WXEntryActivity, which broadcasts the result
		AppRunner.next(20000);
		assertTrue(AppRunner.idleUntil(share::isFinishing, 20000));
		assertTrue(ShareActivity.SHARE_SUCCESS);

		// Reset again so the Weibo half proves its own success.
		ShareActivity.SHARE_SUCCESS = false;
		ShareActivity weibo = AppRunner.launch(ShareActivity.class, shareIntent(true));
		assertTrue(AppRunner.seen(weibo.findViewById(R.id.weibo_pic_id)));
		weibo.findViewById(R.id.weibo_pic_id).performClick();
		assertTrue(AppRunner.idleUntil(weibo::isFinishing, 20000));
		assertTrue(ShareActivity.SHARE_SUCCESS);
		assertEquals("微博分享成功。", AppRunner.toast());
	}

	@Test
	public void webPageShareOpensShareScreenWithItsTitleAndPicture() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String target = CommonVariable.WEB_SERVER_ADDR + "/platform/api/bonus.do";
		Activity page = AppRunner.launch(AppOwnWebActivity.class,
				new Intent(ctx, AppOwnWebActivity.class).putExtra("webUrl", target));
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.web_id)).getRefreshableView();
		// a link to an outside page opens in the browser, away from the page's AndroidWebView calls
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An outside link must start a VIEW intent with that Uri and must not be loaded in the
		// WebView.
		client.shouldOverrideUrlLoading(web, "https://example.com/news");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/news"), browser.getData());
		assertNotEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
		// A link under the target address stays in the WebView and is loaded there.
		client.shouldOverrideUrlLoading(web, target + "?page=2");
		assertEquals(target + "?page=2", shadowOf(web).getLastLoadedUrl());
		// the page's script calls AndroidWebView.shareInterface("title,picture,description,link")
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
		// Invoked reflectively with four comma-separated fields: title, picture address,
		// description and link.
		Method share = bridge.getClass().getMethod("shareInterface", String.class);
		share.setAccessible(true);
		share.invoke(bridge, "红包," + CommonVariable.WEB_SERVER_ADDR + "/files/img/bonus2.png,快来领," + target);
		Activity shareScreen = AppRunner.next(20000);
		assertTrue(String.valueOf(shareScreen), shareScreen instanceof ShareActivity);
		assertEquals("红包", shareScreen.getIntent().getStringExtra("title"));
		assertEquals(target, shareScreen.getIntent().getStringExtra("targetURL"));
		// The screen path must name a non-empty file, so the picture was fetched and saved before
		// the share screen opened.
		assertTrue(new File(shareScreen.getIntent().getStringExtra("screenPath")).length() > 0);
	}

	private static Intent shareIntent(boolean page) throws Exception {
		// Writes a blank 64×64 PNG into the cache dir as the shared picture and marks the share as
		// a picture; only when page is true is the target URL added.
		Context ctx = RuntimeEnvironment.getApplication();
		File pic = new File(ctx.getCacheDir(), "share.png");
		try (FileOutputStream os = new FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Intent in = new Intent(ctx, ShareActivity.class);
		in.putExtra("screenPath", pic.getAbsolutePath());
		in.putExtra("type", ShareActivity.TYPE_PIC);
		in.putExtra("haveTargetURL", page);
		if (page) {
			in.putExtra("targetURL", CommonVariable.WEB_SERVER_ADDR + "/platform/api/bonus.do");
		}
		in.putExtra("title", "我的3D人偶");
		in.putExtra("deco", "快来看看");
		return in;
	}
}

/*
 * Drives the model library screens under Robolectric against a server that is started once for the
 * class, then checks what each screen shows, which screen it opens next, and what it writes to the
 * app database and files. Almost every step that waits on loading goes through AppRunner.idleUntil
 * with a 20000 limit, and the test asserts the result so a timeout fails at that point. The tests
 * share static app state, such as ModLibraryAllModel.currentClassID, the CommonVariable choices
 * and the DbTabModel row for model 101, so a test that relies on that state sets it up itself. The
 * download helper starts a DownloadModelTask directly and reports the action of the broadcast that
 * ends it.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.AppOwnWebActivity;
import com.lanlebex.dollprint.activity.ModLibrary;
import com.lanlebex.dollprint.activity.ModLibraryAllModel;
import com.lanlebex.dollprint.activity.ModModelDetail;
import com.lanlebex.dollprint.activity.ModShowBigPicture;
import com.lanlebex.dollprint.activity.ModTopLeftDialog;
import com.lanlebex.dollprint.activity.ModlibraryThemeDetail;
import com.lanlebex.dollprint.activity.SeletedShowType;
import com.lanlebex.dollprint.activity.ShowBonus;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.thread.DownloadModelTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.ActionOperaUtils;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.quaranor.db.entity.DbTabClassModel;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.ModelClassEntity;
import com.quaranor.db.entity.Tab_Activity;

import java.io.File;

/** Jobs 11 and 12: the model library, its classes and models, downloading a model, action routes, bonuses. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	@Test
	public void libraryShowsThemesAndOpensThemeDetail() throws Exception {
		Activity lib = AppRunner.launch(ModLibrary.class, null);
		AdapterView<?> gallery = (AdapterView<?>) lib.findViewById(R.id.gallery);
		// A non-null adapter on the gallery is the sign that the library data has loaded and the
		// hot slots can be clicked.
		assertTrue(AppRunner.idleUntil(() -> gallery.getAdapter() != null, 20000));
		// slot 0: the theme "正装系列" (app://ModlibraryThemeDetail?theme_id=1)
		((ViewGroup) lib.findViewById(R.id.layoutHot1Image)).getChildAt(0).performClick();
		Activity detail = AppRunner.next(20000);
		// Passing the activity as the message puts a wrong or null screen into the failure report.
		assertTrue(String.valueOf(detail), detail instanceof ModlibraryThemeDetail);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("西装男士"), 20000));
		assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("正装系列"));
		// back from a model's detail, the wait wheel does not come back over the list
		AppRunner.leaveAndReturn(detail);
		assertFalse(Common.isWheelDislogShow());
	}

	@Test
	public void allModelsListsClassesAndModelsAndDownloadsOne() throws Exception {
		// The field is static, so it is set before the launch; the offline test sets it again
		// because JUnit does not promise any test order.
		ModLibraryAllModel.currentClassID = 1;
		// The start runs before the library opens, so the glasses row checked after the download
		// already exists.
		EngineTest.startApp(); // the start stores the bundled models and decorations
		Activity lib = AppRunner.launch(ModLibrary.class, null);
		lib.findViewById(R.id.mDisplayAll).performClick();
		Activity all = AppRunner.next(20000);
		assertTrue(String.valueOf(all), all instanceof ModLibraryAllModel);
		ViewGroup tabs = (ViewGroup) all.findViewById(R.id.lin_select_item);
		// Two tabs, one for each class, match the two names that the picker receives in tagName
		// below.
		assertTrue(AppRunner.idleUntil(() -> tabs.getChildCount() == 2, 20000));
		assertEquals("[人物, 卡通]", AppRunner.texts(tabs).toString());
		// 分类 opens the class picker with the classes
		assertTrue(AppRunner.seen(all.findViewById(R.id.tv_model_cate_id)));
		all.findViewById(R.id.tv_model_cate_id).performClick();
		Activity classes = AppRunner.next(20000);
		assertTrue(String.valueOf(classes), classes instanceof ModTopLeftDialog);
		assertEquals(2, classes.getIntent().getStringArrayExtra("tagName").length);
		// This picker is closed without a choice; the choice itself is tested with a second picker
		// opened below.
		classes.finish();
		// the first tab's models arrive before the user picks a tab (the list shows whichever reply comes last)
		ListView list = (ListView) all.findViewById(R.id.mModelDetail);
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
		// the class picker: choosing 卡通 shows that class's models
		((ModLibraryAllModel) all).mModelCate_Btn(null);
		Activity picker = AppRunner.next(20000);
		assertTrue(String.valueOf(picker), picker instanceof ModTopLeftDialog);
		((ListView) picker.findViewById(R.id.tagList_id)).performItemClick(null, 1, 1);
		// Both conditions are required, so the list must be replaced by the 卡通 models, not
		// extended with them.
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(list).contains("卡通小熊") && !AppRunner.texts(list).contains("西装男士"), 20000));
		assertEquals(1, ((ModLibraryAllModel) all).currentPosition);
		// Tab 0 goes back to the first class, whose list holds both 长裙女士 and 西装男士.
		tabs.getChildAt(0).performClick();
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(all.getWindow().getDecorView()).contains("长裙女士"), 20000));
		assertTrue(AppRunner.texts(all.getWindow().getDecorView()).contains("西装男士"));

		// The first row opens the model that the checks below look up as model_server_id 101.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = AppRunner.next(20000);
		assertTrue(String.valueOf(detail), detail instanceof ModModelDetail);
		detail.findViewById(R.id.mBtn_GetAll).performClick();
		Context ctx = RuntimeEnvironment.getApplication();
		// The row appears in DbTabModel only once the download is stored, so the wait polls the
		// database rather than the screen.
		assertTrue(AppRunner.idleUntil(() -> !Common.getFinalDb(ctx).findAllByWhere(DbTabModel.class, "model_server_id=101").isEmpty(), 20000));
		DbTabModel row = Common.getFinalDb(ctx).findAllByWhere(DbTabModel.class, "model_server_id=101").get(0);
		// The body path is a folder holding config.json, and the hair path must be a folder as
		// well.
		assertTrue(new File(row.getBody_sdcard_url(), "config.json").isFile());
		assertTrue(new File(row.getHair_sdcard_url()).isDirectory());
		// the model's hair is stored beside the bundled decorations, which keep their rows
		assertEquals("黑框眼镜", AppDBOperate.finaDbByDeco_Server_ID(ctx, CommonVariable.STANDARD_GLASSES_ID).getDeco_name());

		// chosen for the editor: preview, then "use"
		assertTrue(AppRunner.idleUntil(() -> detail.findViewById(R.id.mBtn_Preview).getVisibility() == android.view.View.VISIBLE, 20000));
		detail.findViewById(R.id.mBtn_Preview).performClick();
		Activity big = AppRunner.next(20000);
		assertTrue(String.valueOf(big), big instanceof ModShowBigPicture);
		// the model's one screenshot shows in the single picture view
		ImageView pic = (ImageView) big.findViewById(R.id.singlePic);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.seen(pic) && pic.getDrawable() != null, 20000));
		// The hair id expected in CommonVariable is taken from the stored row, so the two must
		// agree.
		big.findViewById(R.id.mUseAndCreate).performClick();
		assertEquals(101, CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID);
		assertEquals(row.getHair_server_id(), CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID);
		// Robolectric records the started intent, so the check reads its class name without
		// running TakePictureAct.
		assertEquals(TakePictureAct.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadAgainFetchesMissingGlassesAndReportsAFailedOne() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The first download leaves model 101 complete, whether or not an earlier test has already
		// fetched it.
		assertEquals("TMAX_UPDATE_DOWNSuccess_ROGRESS", download(ctx));
		File glasses = new File(Common.getFinalDb(ctx).findAllByWhere(DbTabModel.class, "model_server_id=101").get(0).getGlass_sdcard_url());
		// the body and hair are there, the glasses are gone: they are fetched again
		FileSizeUtil.delFolder(glasses.getPath());
		assertEquals("TMAX_UPDATE_DOWNSuccess_ROGRESS", download(ctx));
		assertTrue(AppDBOperate.isDownEffecFile(ctx, glasses.getPath()));
		// the glasses cannot be written: the download fails and the model keeps its row
		FileSizeUtil.delFolder(glasses.getPath());
		// A plain empty file now sits where the glasses folder was; createNewFile returns true
		// only if nothing was there, which also confirms the delete.
		assertTrue(glasses.createNewFile());
		assertEquals("TMAX_UPDATE_DOWNFail_ROGRESS", download(ctx));
		// A count of 1 means the failed download neither removed the row nor added a second one.
		assertEquals(1, Common.getFinalDb(ctx).findAllByWhere(DbTabModel.class, "model_server_id=101").size());
	}

	/** Downloads model 101 with its hair and glasses, as 立即获取 does; the action of the broadcast that ends it. */
	private static String download(Context ctx) {
		// the last download of this model has left the task list: DownloadModelTask refuses a model still in it
		assertTrue(AppRunner.idleUntil(() -> !TaskService.hasTask(101), 20000));
		// Old broadcasts are cleared first; otherwise a Success left by an earlier call would end
		// the wait at once.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		TaskService.newTask(new DownloadModelTask(ctx, new TaskService.TaskHandler(), 101, 0));
		// A one-element array lets the lambda store the action, since Java lambdas can only
		// capture effectively final locals.
		String[] end = new String[1];
		// The result is not asserted here: on a timeout end[0] stays null and the caller's
		// assertEquals fails instead.
		AppRunner.idleUntil(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// matches() needs the whole action to fit, so only TMAX_UPDATE_DOWNSuccess_ROGRESS
				// or TMAX_UPDATE_DOWNFail_ROGRESS is taken; the last match in the list wins.
				if (i.getAction() != null && i.getAction().matches("TMAX_UPDATE_DOWN(Success|Fail)_ROGRESS")) {
					end[0] = i.getAction();
				}
			}
			return end[0] != null;
		}, 20000);
		return end[0];
	}

	@Test
	public void decorationDownloadUpdatesOnlyItsOwnList() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// With position 1 the list first shows 圆框眼镜; tab 1 then shows 短发 and tab 2 shows the
		// glasses again.
		Activity deco = AppRunner.launch(SeletedShowType.class, new Intent(ctx, SeletedShowType.class).putExtra("position", 1));
		ListView list = (ListView) deco.findViewById(R.id.mModelDetail);
		ViewGroup tabs = (ViewGroup) deco.findViewById(R.id.lin_select_item);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(list).contains("圆框眼镜"), 20000));
		tabs.getChildAt(1).performClick();
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(list).contains("短发"), 20000));
		// a hair download starts, then the user turns to the glasses before it ends
		list.performItemClick(null, 0, 0);
		tabs.getChildAt(2).performClick();
		// The wait ends only when a deco row for 401 or 402 exists and the list shows the glasses
		// again.
		assertTrue(AppRunner.idleUntil(() -> !Common.getFinalDb(ctx).findAllByWhere(DbTabDeco.class, "deco_server_id in (401, 402)").isEmpty()
				&& AppRunner.texts(list).contains("圆框眼镜"), 20000));
		// A condition that is never true makes this a 500 ms idle, which gives late callbacks time
		// to start an activity before the check.
		AppRunner.idleUntil(() -> false, 500);
		// no glasses row is taken for the downloaded hair, so no glasses detail opens
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void offlineLibraryShowsCachedClassesAndModels() throws Exception {
		ModLibraryAllModel.currentClassID = 1;
		Activity online = AppRunner.launch(ModLibraryAllModel.class, null);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(online.getWindow().getDecorView()).contains("西装男士"), 20000));
		Context ctx = RuntimeEnvironment.getApplication();
		// the caching tasks run after the lists are shown
		assertTrue(AppRunner.idleUntil(() -> Common.getFinalDb(ctx).findAll(DbTabClassModel.class).size() == 2
				&& Common.getFinalDb(ctx).findAll(ModelClassEntity.class).size() == 2, 20000));
		online.finish();

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the screen launched next.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity offline = AppRunner.launch(ModLibraryAllModel.class, null);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(offline.getWindow().getDecorView()).contains("长裙女士"), 20000));
		// Offline, the tab names come from the cached classes and equal the ones shown online.
		assertEquals("[人物, 卡通]", AppRunner.texts(offline.findViewById(R.id.lin_select_item)).toString());
	}

	@Test
	public void actionRoutesOpenTheirScreens() throws Exception {
		Activity lib = AppRunner.launch(ModLibrary.class, null);
		AdapterView<?> gallery = (AdapterView<?>) lib.findViewById(R.id.gallery);
		assertTrue(AppRunner.idleUntil(() -> gallery.getAdapter() != null, 20000));
		// the focus picture is "卡通人物" with tag://2: the class 卡通 and its model
		gallery.performItemClick(null, 0, 0);
		Activity all = AppRunner.next(20000);
		assertTrue(String.valueOf(all), all instanceof ModLibraryAllModel);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(all.getWindow().getDecorView()).contains("卡通小熊"), 20000));
		assertFalse(AppRunner.texts(all.getWindow().getDecorView()).contains("西装男士"));

		// A hand-built Tab_Activity that has only an action; a web address on the test server
		// should open AppOwnWebActivity with the same string in webUrl.
		Tab_Activity web = new Tab_Activity();
		web.setAction(CommonVariable.WEB_SERVER_ADDR + "/platform/api/help.do");
		ActionOperaUtils.actionOpera(lib, web);
		Activity page = AppRunner.next(20000);
		assertTrue(String.valueOf(page), page instanceof AppOwnWebActivity);
		assertEquals(web.getAction(), page.getIntent().getExtras().getString("webUrl"));

		Tab_Activity noClass = new Tab_Activity();
		noClass.setAction("tag://");
		ActionOperaUtils.actionOpera(lib, noClass);
		assertEquals(lib.getString(R.string.str_module_unavailable), AppRunner.toast());
	}

	@Test
	public void bonusAsksForLoginThenShowsServerMessage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The user is logged out first, so the first click shows the register dialog rather than
		// claiming the bonus.
		UserInfoUtils.setUserAlreadyLogin(ctx, false);
		android.content.Intent in = new android.content.Intent(ctx, ShowBonus.class);
		in.putExtra("bonusId", 2);
		in.putExtra("bonusURL", CommonVariable.WEB_SERVER_ADDR + "/files/img/bonus2.png");
		Activity bonus = AppRunner.launch(ShowBonus.class, in);
		bonus.findViewById(R.id.mShowPic).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertTrue(AppRunner.texts(d.getWindow().getDecorView()).contains(bonus.getString(R.string.str_coupon_need_register)));
		d.dismiss();

		// nanoTime makes the address new on each run, so the register request never meets an
		// existing account.
		String email = "bonus-" + System.nanoTime() + "@example.com";
		JSONObject reg = Common.requestService(CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=email",
				new String[][] { { "lang", CommonVariable.sCurrentCountry }, { "userEmail", email }, { "type", "reg" },
						{ "password", "pw1234" } }, false);
		// The token from Output.token and the login flag are both stored, so the second click
		// claims the bonus as a logged-in user.
		UserInfoUtils.setsUserToken(ctx, reg.getJSONObject("Output").getString("token"));
		UserInfoUtils.setUserAlreadyLogin(ctx, true);
		bonus.findViewById(R.id.mShowPic).performClick();
		// The screen finishes after a successful claim; the toast with the server message is
		// checked next.
		assertTrue(AppRunner.idleUntil(bonus::isFinishing, 20000));
		assertEquals("领取成功，分享红包已放入您的账户", AppRunner.toast());

		// The same intent is reused with bonusId 99, an id the server rejects with 红包不存在.
		in.putExtra("bonusId", 99);
		Activity unknown = AppRunner.launch(ShowBonus.class, in);
		unknown.findViewById(R.id.mShowPic).performClick();
		assertTrue(AppRunner.idleUntil(() -> "红包不存在".equals(AppRunner.toast()), 20000));
	}
}

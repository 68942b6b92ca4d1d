/*
 * Robolectric tests for turning a photo into a head: picking a gallery picture, retouching it in
 * BeautyAct, placing face points by hand in GetPointAct, and following the engine start that
 * results through head creation and editing, including a busy server and a failed build. facePhoto
 * draws a plain synthetic face with java.awt. The launch helpers start each activity directly,
 * with the extras the earlier screens pass: frontImagePath and take_act_mode, the latter a
 * ModeParam as Gson JSON. Engine starts go through EngineTest's static helpers, so each test sets
 * EngineTest.engine to null before it expects a new engine screen.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.BeautyAct;
import com.lanlebex.dollprint.activity.GetPointAct;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.BeautyView;
import com.quaranor.db.entity.ModeParam;
import com.selvedex.douou.activity.ModelEnginActivity;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** Job 8: retouch a photo and build a head from it. */
@RunWith(RobolectricTestRunner.class)
public class HeadTest {
	@BeforeClass
	public static void server() {
		// Same server start as in EngineTest, once for this class.
		AppRunner.startServer();
	}

	/** A small JPEG with a face-coloured oval on a grey ground, written where TakePictureAct writes its picture. */
	static File facePhoto() throws Exception {
		// The picture is 320 by 470. The oval spans x 80 to 240 and y 110 to 330, centred at (160,
		// 220), and the two eyes are 20-pixel dots at y 190.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 470, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(90, 90, 100));
		g.fillRect(0, 0, 320, 470);
		g.setColor(new java.awt.Color(200, 150, 120));
		g.fillOval(80, 110, 160, 220);
		g.setColor(new java.awt.Color(40, 30, 30));
		g.fillOval(115, 190, 20, 20);
		g.fillOval(185, 190, 20, 20);
		g.dispose();
		// The parent directory is created first because ImageIO.write does not create folders.
		File f = new File(ImageHelper.getNextImageName(true));
		f.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(img, "jpg", f);
		return f;
	}

	/** BeautyAct as TakePictureAct starts it with the chosen photo (normal single mode). */
	static BeautyAct beauty() throws Exception {
		ModeParam mode = new ModeParam();
		mode.setCurrentMode(ModeParamHelper.TAKE_ACT_MODE.normal.getValueInt());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BeautyAct.class);
		i.putExtra("frontImagePath", facePhoto().getPath());
		// The mode goes in as JSON text, the same shape the tests later read back with fromJson.
		i.putExtra("take_act_mode", Utils.getGsonParser().toJson(mode));
		return AppRunner.launch(BeautyAct.class, i);
	}

	@Test
	public void galleryPhotoFromTheHomeMenuGoesOnToRetouching() throws Exception {
		HomePageAct home = EngineTest.startApp();
		// Menu item 1 leads to the camera screen.
		home.getSlidingMenu().getMenuItems().get(1).performClick();
		Activity take = AppRunner.next(20000);
		assertTrue(String.valueOf(take), take instanceof TakePictureAct);
		take.findViewById(R.id.rlayout_local_file_id).performClick();
		// The local-file button asks for a picture through ACTION_GET_CONTENT, with a result
		// expected.
		Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "DCIM/face.jpg");
		photo.getParentFile().mkdirs();
		// renameTo returns false instead of throwing, hence the assert.
		assertTrue(facePhoto().renameTo(photo));
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageView shown = take.findViewById(R.id.img_show_bitmap);
		assertTrue(AppRunner.idleUntil(() -> shown.getDrawable() != null, 20000));
		// The condition is always false, so this just idles for the 100 bound and then ignores the
		// result.
		AppRunner.idleUntil(() -> false, 100);
		assertTrue(AppRunner.seen(shown) && AppRunner.seen(take.findViewById(R.id.rlayout_next_id)));
		take.findViewById(R.id.rlayout_next_id).performClick();
		Activity next = AppRunner.next(20000);
		assertTrue(String.valueOf(next), next instanceof BeautyAct);
		// The path handed on must point at a file that is not empty.
		assertTrue(new File(next.getIntent().getStringExtra("frontImagePath")).length() > 0);
	}

	@Test
	public void photoIsRetouchedAndReachesGetPoint() throws Exception {
		BeautyAct beauty = beauty();
		BeautyView view = beauty.findViewById(R.id.beautyView);
		// The bitmap is copied, so the comparison still has the old pixels if the view changes its
		// bitmap in place.
		Bitmap before = view.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		beauty.findViewById(R.id.btn_beauty_id).performClick();
		assertTrue(AppRunner.idleUntil(() -> !view.getBitmap().sameAs(before), 20000));
		int x = before.getWidth() / 2, y = before.getHeight() / 2;
		// Whitening must raise the red channel of the centre pixel.
		assertTrue("whitened", Color.red(view.getBitmap().getPixel(x, y)) > Color.red(before.getPixel(x, y)));
		// in the retouch step the help square stays below the 取消/确定 bar and opens the acne guide over the screen
		beauty.findViewById(R.id.btn_remove_acne_id).performClick();
		View help = beauty.findViewById(R.id.image_ance_help_id), guide = beauty.findViewById(R.id.rlayout_antiance_guide_id);
		// The help square must sit at or below the bottom edge of the ok and cancel bar.
		assertTrue(AppRunner.idleUntil(() -> AppRunner.seen(help)
				&& help.getTop() >= beauty.findViewById(R.id.rlayout_beauty_ok_cancel_id).getBottom(), 2000));
		help.performClick();
		assertTrue(AppRunner.idleUntil(() -> AppRunner.seen(guide), 2000));
		guide.performClick();
		beauty.findViewById(R.id.btn_beauty_ok_id).performClick();
		// Confirming the retouch and then skipping moves on to GetPointAct.
		beauty.findViewById(R.id.rlayout_skip_id).performClick();
		Activity next = AppRunner.next(20000);
		assertTrue(String.valueOf(next), next instanceof GetPointAct);
		assertTrue(new File(next.getIntent().getStringExtra("frontImagePath")).exists());
		// the blinking guide point is on screen
		assertTrue(AppRunner.idleUntil(() -> AppRunner.seen(next.findViewById(R.id.stand_node)), 2000));
	}

	/** GetPointAct on the photo BeautyAct hands on, in the given mode: the points placed by hand, then "create". */
	static void placePointsAndCreate(ModeParam mode) throws Exception {
		// The flag is stored before the launch, so GetPointAct reads it when it is created.
		Common.setSPBoolean(RuntimeEnvironment.getApplication(), "isGuidGetPoint", true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GetPointAct.class);
		i.putExtra("frontImagePath", facePhoto().getPath());
		i.putExtra("code", 0);
		i.putExtra("take_act_mode", Utils.getGsonParser().toJson(mode));
		GetPointAct points = AppRunner.launch(GetPointAct.class, i);
		// With a false condition, run idles for its whole bound and its result is ignored; this
		// lets all posted work finish before the points are touched.
		EngineTest.run(() -> false);
		File saved = new File(Sdcard3DprintUtil.getCameraPath() + "xml", "front.bpt.xml");
		// The old file is deleted, so the later read proves that this run wrote it.
		saved.delete();
		// no face found on the device: the user places the eleven points on the face by hand
		int[][] at = { { 80, 220 }, { 240, 220 }, { 125, 200 }, { 195, 200 }, { 140, 250 }, { 180, 250 },
				{ 135, 280 }, { 185, 280 }, { 110, 280 }, { 210, 280 }, { 160, 325 } };
		// The eleven positions line up with ids in order, inside the drawn face. For example, the
		// first two are the oval's left and right edges at its centre height, x 80 and 240 at y
		// 220, and the last, (160, 325), is just above the oval's bottom at 330.
		int[] ids = { R.id.nodebtn1, R.id.nodebtn2, R.id.nodebtn3, R.id.nodebtn4, R.id.nodebtn5, R.id.nodebtn6,
				R.id.nodebtn7, R.id.nodebtn8, R.id.nodebtn9, R.id.nodebtn10, R.id.nodebtn11 };
		for (int n = 0; n < ids.length; n++) {
			View point = points.findViewById(ids[n]);
			assertTrue(AppRunner.seen(point));
			long t = SystemClock.uptimeMillis();
			// Each point gets a down, a move and an up at the same coordinates, 50 ms apart, which
			// is read as a drag to that spot.
			point.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[n][0], at[n][1], 0));
			point.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[n][0], at[n][1], 0));
			point.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[n][0], at[n][1], 0));
		}
		points.findViewById(R.id.btn_create_id).performClick();
		// the hand-placed points are saved for the head build, the class header on the first item
		String bpt = new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8");
		assertTrue(bpt, bpt.contains("<item_version>0</item_version><item class_id=\"1\""));
	}

	static ModeParam mode(ModeParamHelper.TAKE_ACT_MODE m) {
		ModeParam mode = new ModeParam();
		mode.setCurrentMode(m.getValueInt());
		return mode;
	}

	/** A single head: from the points straight to engine page 1001. */
	static ModelEnginActivity createHead() throws Exception {
		// startApp runs first so the database holds creations before the head is built.
		EngineTest.startApp();
		placePointsAndCreate(mode(ModeParamHelper.TAKE_ACT_MODE.normal));
		EngineTest.engine = null;
		// Not wrapped in run: the engine start must already be recorded when the create click
		// returns.
		EngineTest.deliverEngineStarts();
		assertEquals(ModelEnginActivity.VIEW_CREATE_HEAD, EngineTest.engine.get().getViewID());
		return EngineTest.engine.get();
	}

	@Test
	public void headIsBuiltFromThePhotoAndOpensInTheEditor() throws Exception {
		ModelEnginActivity engine = createHead();
		assertTrue(EngineTest.run(() -> {
			EngineTest.deliverEngineStarts();
			return engine.getViewID() == ModelEnginActivity.VIEW_EDIT_MODEL;
		}));
		String headId = engine.getHeadID();
		// the downloaded head, morphed and exported by FaceChangeTask: the face from its morphed mesh, with the mouth
		File face = new File(Sdcard3DprintUtil.getDiyPath() + headId + File.separator + "0", "face.obj");
		// Missing or unreadable files count as not yet exported, so run keeps polling.
		java.util.function.BooleanSupplier exported = () -> {
			try {
				String obj = new String(java.nio.file.Files.readAllBytes(face.toPath()), "UTF-8");
				return obj.contains("o faceSkinMorph.tri") && obj.contains("o tongue.tri");
			} catch (java.io.IOException e) {
				return false;
			}
		};
		assertTrue(EngineTest.run(exported));
		// Truncating the file to zero bytes means the next exported check can only pass if the
		// expression step writes the face again.
		java.nio.file.Files.write(face.toPath(), new byte[0]);

		// the new head gets an expression from the server's list, which exports the face again, and the doll is saved
		ListView types = engine.findViewById(R.id.listview_type_id);
		types.performItemClick(null, 1, 1);
		ListView details = engine.findViewById(R.id.listview_detail_id);
		// Detail row 1 only exists once the expression list has arrived, so this waits for more
		// than one entry.
		assertTrue(EngineTest.run(() -> details.getAdapter().getCount() > 1));
		details.performItemClick(null, 1, 1);
		assertTrue(EngineTest.run(() -> details.isEnabled()));
		assertTrue(EngineTest.run(exported));
		engine.findViewById(R.id.rlayout_next_id).performClick();
		// The headID match is built by string concatenation, so headId is expected to hold no
		// quote characters.
		assertTrue(EngineTest.run(() -> !Common.getFinalDb(engine).findAllByWhere(DbTabCreation.class, "headID=\"" + headId + "\"").isEmpty()));
		DbTabCreation saved = Common.getFinalDb(engine).findAllByWhere(DbTabCreation.class, "headID=\"" + headId + "\"").get(0);
		assertTrue(Common.String2Int(saved.getExpre_model_id()) > 0);
	}

	@Test
	public void overloadedServerStopsTheBuildWithItsMessage() throws Exception {
		// The busy level is raised before the head build starts and is restored in finally,
		// because the server is shared with the other tests.
		BackendServer.current().setBusyLevel(2);
		try {
			ModelEnginActivity engine = createHead();
			String overload = engine.getString(R.string.str_server_overload_value);
			assertTrue(EngineTest.run(() -> AppRunner.texts(engine.getWindow().getDecorView()).contains(overload)));
			assertEquals(View.VISIBLE, engine.findViewById(R.id.btn_y_id).getVisibility());
			// Idling for the full bound shows the screen does not move on later.
			EngineTest.run(() -> false);
			assertEquals(ModelEnginActivity.VIEW_CREATE_HEAD, engine.getViewID());
			// No saved creation may carry anything but the literal head id "-1".
			assertTrue(Common.getFinalDb(engine).findAll(DbTabCreation.class).stream().allMatch(c -> "-1".equals(c.getHeadID())));
		} finally {
			BackendServer.current().setBusyLevel(0);
		}
	}

	@Test
	public void doubleHeadWithAFailedSideReportsTheFailure() throws Exception {
		HomePageAct home = EngineTest.startApp();
		// 创作 pops up 单人 and 双人; 双人 asks for her photo first
		home.findViewById(R.id.iv_create_id).performClick();
		View two = home.findViewById(R.id.double_create);
		assertTrue(EngineTest.run(() -> AppRunner.seen(two) && AppRunner.seen(home.findViewById(R.id.single_create))));
		two.performClick();
		Intent[] next = new Intent[1];
		// The condition pops starts until one for TakePictureAct appears, so other starts in
		// between are consumed.
		assertTrue(EngineTest.run(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && TakePictureAct.class.getName().equals(next[0].getComponent().getClassName())));
		assertEquals(ModeParamHelper.TAKE_ACT_MODE.double_woman.getValueInt(),
				Utils.getGsonParser().fromJson(next[0].getStringExtra("take_act_mode"), ModeParam.class).getCurrentMode());
		// her photo is uploaded first, then the app asks for his
		placePointsAndCreate(mode(ModeParamHelper.TAKE_ACT_MODE.double_woman));
		assertTrue(EngineTest.run(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null));
		assertEquals(TakePictureAct.class.getName(), next[0].getComponent().getClassName());
		ModeParam mode = Utils.getGsonParser().fromJson(next[0].getStringExtra("take_act_mode"), ModeParam.class);
		assertEquals(ModeParamHelper.TAKE_ACT_MODE.double_man.getValueInt(), mode.getCurrentMode());
		// The mode read back from the intent is passed on, so whatever it carries after her upload
		// goes with his photo.
		placePointsAndCreate(mode);
		// peek instead of get leaves the intent queued, so deliverEngineStarts below can still
		// build the engine from it.
		assertTrue(EngineTest.run(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null));
		mode = Utils.getGsonParser().fromJson(next[0].getStringExtra("take_act_mode"), ModeParam.class);
		assertEquals(ModeParamHelper.TAKE_ACT_MODE.upload_double_photo_finish.getValueInt(), mode.getCurrentMode());
		// the modelling server cannot build his head
		BackendServer.current().failHead(mode.getMan_create_head_log_id());
		EngineTest.engine = null;
		EngineTest.deliverEngineStarts();
		ModelEnginActivity engine = EngineTest.engine.get();
		String failed = engine.getString(R.string.str_modle_build_error_value);
		assertTrue(EngineTest.run(() -> AppRunner.texts(engine.getWindow().getDecorView()).contains(failed)));
		assertEquals(View.VISIBLE, engine.findViewById(R.id.btn_y_id).getVisibility());
		// After the failure, the engine stays on the head-creation page.
		assertEquals(ModelEnginActivity.VIEW_CREATE_HEAD, engine.getViewID());
	}
}

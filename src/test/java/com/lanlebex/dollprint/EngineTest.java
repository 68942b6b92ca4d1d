/*
 * Robolectric tests that drive the app from its start screen, through the home menu, into the
 * single-task engine screen. They check its creation library, show, edit, print, delete and share
 * pages against the app's database and files. The static helpers build that path step by step:
 * startApp waits for the database to hold creations, openWorksFromHomeMenu clicks menu item 2, and
 * openCreation opens one grid entry on the show page. Every recorded activity start goes through
 * deliverEngineStarts, which keeps one static controller and hands later intents to it as new
 * intents. HeadTest reuses these helpers through the shared static state.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.LogoActivity;
import com.lanlebex.dollprint.activity.MaterialSelectPopWindow;
import com.lanlebex.dollprint.utils.Common;
import com.selvedex.douou.activity.ModelEnginActivity;
import com.selvedex.nativeclass.DbTabCreation;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the 3D screen from the home menu (my works, show, edit). */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@BeforeClass
	public static void server() {
		// AppRunner.startServer is called once for the class, before any test; the pricing in the
		// print step depends on that server.
		AppRunner.startServer();
	}

	/** Runs the main looper, delayed messages included, until the condition holds. */
	static boolean run(java.util.function.BooleanSupplier done) {
		// Each poll first advances the main looper by 200 ms, so messages posted with a delay also
		// run before the condition is read; the result is whatever AppRunner.idleUntil reports
		// within its bound of 20000.
		return AppRunner.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return done.getAsBoolean();
		}, 20000);
	}

	/** The engine screen is single-task: a later start of it reaches the running one. */
	static ActivityController<ModelEnginActivity> engine;

	/**
	 * Drains every start the application has recorded, so a start is handled once and never seen
	 * again by getNextStartedActivity. Starts of other activities are printed and dropped. The
	 * first engine intent builds and sets up a controller; later ones go through pause, newIntent,
	 * resume on that same controller, as a single-task activity already running would. Callers set
	 * engine to null when they expect a fresh engine screen.
	 */
	static void deliverEngineStarts() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() == null || !ModelEnginActivity.class.getName().equals(i.getComponent().getClassName())) {
				System.out.println("[test] other start: " + i);
				continue;
			}
			if (engine == null) {
				engine = Robolectric.buildActivity(ModelEnginActivity.class, i).setup();
			} else {
				engine.pause().newIntent(i).resume();
			}
			// The engine handles each intent before the next one is read, so a start that one
			// intent posts is picked up by the same loop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** A later start of the app: the start screen fills the database and opens the home page. */
	static HomePageAct startApp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// hasBoot is stored as true before the launch, so LogoActivity reads it on its first run.
		Common.setSPBoolean(ctx, "hasBoot", true);
		AppRunner.launch(LogoActivity.class, null);
		// The cast fails if the activity after the start screen is anything but the home page.
		HomePageAct home = (HomePageAct) AppRunner.next(20000);
		// The home page can appear before the table is filled; later steps compare grid size with
		// row count, so this waits for at least one DbTabCreation row.
		assertTrue(run(() -> !Common.getFinalDb(ctx).findAll(DbTabCreation.class).isEmpty()));
		return home;
	}

	static ModelEnginActivity openWorksFromHomeMenu() throws Exception {
		HomePageAct home = startApp();
		home.getSlidingMenu().getMenuItems().get(2).performClick();
		// Clearing engine after the click is enough, because the click only queues the start;
		// deliverEngineStarts inside run then builds a new controller instead of reusing one from
		// an earlier test.
		engine = null;
		assertTrue(run(() -> {
			deliverEngineStarts();
			// Waiting for the grid view, not just the controller, makes sure the engine has
			// inflated the library layout.
			return engine != null && engine.get().findViewById(R.id.dolls_gridview_id) != null;
		}));
		return engine.get();
	}

	/** My works lists every creation in the grid; the one at position opens on the show page (1005). */
	static ModelEnginActivity openCreation(int position) throws Exception {
		ModelEnginActivity act = openWorksFromHomeMenu();
		// The menu route opens the engine on the creation library page.
		assertEquals(ModelEnginActivity.VIEW_CREATION_LIB, act.getViewID());
		GridView grid = act.findViewById(R.id.dolls_gridview_id);
		// the grid opens on the first tap of the list icon
		assertFalse(grid.isShown());
		act.findViewById(R.id.llayout_dolls_list_id).performClick();
		assertTrue(run(() -> AppRunner.seen(grid) && AppRunner.seen(act.findViewById(R.id.btn_dolls_list_id))));
		// The grid shows one cell per DbTabCreation row, with no filtering.
		assertEquals(Common.getFinalDb(act).findAll(DbTabCreation.class).size(), grid.getAdapter().getCount());
		// The click has no view, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_CREATION_SHOW;
		}));
		// Reaching the show page must also set a creation id, which the tests later parse with
		// Integer.valueOf.
		assertNotNull(act.getCreationID());
		return act;
	}

	@Test
	public void myWorksOpensACreationAndEditSavesIt() throws Exception {
		ModelEnginActivity act = openCreation(0);
		List<DbTabCreation> all = Common.getFinalDb(act).findAll(DbTabCreation.class);

		act.findViewById(R.id.btn_ChangeEdit_id).performClick();
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_EDIT_MODEL;
		}));
		// The hair id is read before any change, so the saved row can be compared with it.
		String hairBefore = Common.getFinalDb(act).findById(Integer.valueOf(act.getCreationID()), DbTabCreation.class).getHair_model_id();
		// dress the doll with another hair, then save
		ListView types = act.findViewById(R.id.listview_type_id);
		// Type row 2, then detail row 2, puts on the other hair.
		types.performItemClick(null, 2, 2);
		ListView details = act.findViewById(R.id.listview_detail_id);
		details.performItemClick(null, 2, 2);
		// Saving waits until the detail list is enabled.
		assertTrue(run(() -> details.isEnabled()));
		act.findViewById(R.id.rlayout_next_id).performClick();
		// Saving an edit inserts a new row and leaves the original alone, so the count grows by
		// exactly one.
		assertTrue(run(() -> Common.getFinalDb(act).findAll(DbTabCreation.class).size() == all.size() + 1));
		List<DbTabCreation> now = Common.getFinalDb(act).findAll(DbTabCreation.class);
		// The last row of findAll is taken as the one just saved.
		DbTabCreation saved = now.get(now.size() - 1);
		assertEquals("-2", saved.getHeadID());
		assertNotEquals(hairBefore, saved.getHair_model_id());
		assertTrue(new java.io.File(saved.getHairPath()).exists());
		assertTrue(new java.io.File(saved.getScreen_thumb_nails_url()).exists());
	}

	@Test
	public void showPageStoresFavouritePrintsAndKeepsStandardCreations() throws Exception {
		ModelEnginActivity act = openCreation(1);
		String id = act.getCreationID();
		int count = Common.getFinalDb(act).findAll(DbTabCreation.class).size();
		act.findViewById(R.id.llayout_dolls_favor_id).performClick();
		// The favourite flag is in the database as soon as the click returns, with no waiting.
		assertTrue(Common.getFinalDb(act).findById(Integer.valueOf(id), DbTabCreation.class).isFavor());

		// print: the standard doll is priced at the server and the print choice opens with its 10 cm price
		act.findViewById(R.id.btn_ChangePrint_id).performClick();
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] print = new Intent[1];
		// The print start is polled raw, because deliverEngineStarts would drop it as an other
		// start.
		assertTrue(run(() -> (print[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(MaterialSelectPopWindow.class.getName(), print[0].getComponent().getClassName());
		// The popup is built as a separate activity from the recorded intent, since nothing starts
		// it on its own.
		MaterialSelectPopWindow choice = Robolectric.buildActivity(MaterialSelectPopWindow.class, print[0]).setup().get();
		assertEquals("159.0", ((TextView) choice.findViewById(R.id.tv_total_price_id)).getText().toString());

		act.findViewById(R.id.btn_ChangeDelete_id).performClick();
		// Confirming the delete dialog on a standard creation only shows the tip toast; the row
		// count below proves nothing was removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok).performClick();
		assertTrue(run(() -> ShadowToast.getLatestToast() != null
				&& AppRunner.texts(ShadowToast.getLatestToast().getView()).contains(act.getString(R.string.str_stand_delete_tip_value))));
		assertEquals(count, Common.getFinalDb(act).findAll(DbTabCreation.class).size());

		// share: the share picture page (1006) gets the creation shown
		act.findViewById(R.id.btn_share_id).performClick();
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_CREATE_SHARE_PIC;
		}));
		// The share page keeps the same creation id as the show page.
		assertEquals(id, act.getCreationID());
	}

	@Test
	public void standardDollKeepsItsFace() throws Exception {
		ModelEnginActivity act = openCreation(0);
		act.findViewById(R.id.btn_ChangeEdit_id).performClick();
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_EDIT_MODEL;
		}));
		ListView types = act.findViewById(R.id.listview_type_id);
		types.performItemClick(null, 1, 1);
		// The toast is checked right after the click, so the face-type refusal must happen
		// synchronously.
		assertTrue(AppRunner.texts(ShadowToast.getLatestToast().getView()).contains(act.getString(R.string.str_stand_change_face_tip_value)));
	}

	@Test
	public void ownCreationIsDeletedFromTheShowPage() throws Exception {
		ModelEnginActivity act = openCreation(0);
		int count = Common.getFinalDb(act).findAll(DbTabCreation.class).size();
		act.findViewById(R.id.btn_ChangeEdit_id).performClick();
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_EDIT_MODEL;
		}));
		// Saving without any change still adds a row of the user's own.
		act.findViewById(R.id.rlayout_next_id).performClick();
		assertTrue(run(() -> Common.getFinalDb(act).findAll(DbTabCreation.class).size() == count + 1));
		List<DbTabCreation> rows = Common.getFinalDb(act).findAll(DbTabCreation.class);
		DbTabCreation own = rows.get(rows.size() - 1);

		// home, then my works again: the saved doll comes first
		act.findViewById(R.id.rlayout_menu_id).performClick();
		HomePageAct home = (HomePageAct) AppRunner.next(20000);
		// engine is not reset here, so the single-task engine gets the new intent through
		// newIntent and act stays the live activity.
		home.getSlidingMenu().getMenuItems().get(2).performClick();
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_CREATION_LIB;
		}));
		act.findViewById(R.id.llayout_dolls_list_id).performClick();
		((GridView) act.findViewById(R.id.dolls_gridview_id)).performItemClick(null, 0, 0);
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_CREATION_SHOW;
		}));
		assertEquals(String.valueOf(own.getId()), act.getCreationID());

		act.findViewById(R.id.btn_ChangeDelete_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok).performClick();
		assertTrue(run(() -> {
			deliverEngineStarts();
			return act.getViewID() == ModelEnginActivity.VIEW_CREATION_LIB;
		}));
		assertEquals(count, Common.getFinalDb(act).findAll(DbTabCreation.class).size());
		// Deleting an own creation also removes the directory that holds its screenshot.
		assertFalse(new java.io.File(own.getScreen_shot_url()).getParentFile().exists());
	}
}

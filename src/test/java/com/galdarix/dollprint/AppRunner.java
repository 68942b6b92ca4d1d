package com.galdarix.dollprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/** Test helper: runs the app's screens as Android would join them, with the backend stand-in on loopback. */
public class AppRunner {
	private static BackendServer server;

	/** Starts the backend stand-in once per JVM, at the port of the server address setting. */
	public static synchronized void startServer() {
		if (server == null) {
			String addr = System.getProperty("dollprint.server", "http://127.0.0.1:8090");
			server = BackendServer.start(Integer.parseInt(addr.substring(addr.lastIndexOf(':') + 1)));
		}
	}

	/** Runs the main looper, letting background tasks post back, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	private static final List<ActivityController<?>> launched = new ArrayList<>();

	/** Ends the screens brought up so far, as the system does when the user leaves them: their timers stop. */
	public static void closeAll() {
		for (ActivityController<?> c : launched) {
			c.pause().stop().destroy();
		}
		launched.clear();
	}

	/** Waits for the next activity the app starts and brings it up as the system would. */
	public static Activity next(long timeoutMs) throws ClassNotFoundException {
		Intent[] found = new Intent[1];
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		if (!idleUntil(() -> (found[0] = app.getNextStartedActivity()) != null, timeoutMs)) {
			return null;
		}
		return launch(Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class), found[0]);
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		launched.add(c);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The user leaves the screen for another and comes back to it. */
	public static void leaveAndReturn(Activity a) {
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	/** Types into the activity's EditText. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the app's latest toast (ToastUtil shows it in its own view). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null || t.getView() == null ? null : String.join("", texts(t.getView()));
	}

	/** The texts a person sees on the screen. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A person sees the view: shown, with a size, wholly inside the window and its parents, with something drawn. */
	public static boolean seen(View v) {
		Rect r = new Rect();
		boolean drawn = v instanceof TextView ? ((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null
				: v.getBackground() != null || !(v instanceof ImageView) || ((ImageView) v).getDrawable() != null;
		return drawn && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r)
				&& r.width() >= v.getWidth() && r.height() >= v.getHeight();
	}

	/** Draws the activity's window to a PNG file. */
	public static File snapshot(Activity a, File dir) throws Exception {
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
		}
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		dir.mkdirs();
		File f = new File(dir, a.getClass().getSimpleName() + ".png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}
}

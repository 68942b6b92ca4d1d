package com.galdarix.dollprint;

import android.app.Activity;

import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the backend stand-in, then the manifest's launcher in Robolectric,
 * the main looper run through the start chain; prints each screen reached and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		AppRunner.startServer();
		File dir = new File("target/screens");
		Activity a = AppRunner.launch(LogoActivity.class, null);
		while (a != null) {
			System.out.println("== " + a.getClass().getName() + " " + AppRunner.texts(a.getWindow().getDecorView()));
			System.out.println("   saved " + AppRunner.snapshot(a, dir));
			if (a instanceof HomePageAct) {
				break;
			}
			if (a.getClass().getSimpleName().equals("GuideActivity")) {
				// a person swipes to the guide's last page and taps its start button
				Activity guide = a;
				android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_view_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppRunner.idleUntil(() -> guide.findViewById(R.id.start_btn) != null, 2000);
				guide.findViewById(R.id.start_btn).performClick();
			}
			a = AppRunner.next(20000);
		}
	}
}

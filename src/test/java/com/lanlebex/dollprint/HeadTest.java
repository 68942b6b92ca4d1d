package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.ImageView;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.AssetListShadow;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.BeautyAct;
import com.lanlebex.dollprint.activity.GetPointAct;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.view.BeautyView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: take a photo (from the gallery), retouch it and build a head. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetListShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadTest {
	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	/** A small JPEG with a face-coloured oval on a grey ground, as a gallery would hold it. */
	static File facePhoto() throws Exception {
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(90, 90, 100));
		Paint p = new Paint();
		p.setColor(Color.rgb(200, 150, 120));
		c.drawOval(120, 160, 360, 480, p);
		p.setColor(Color.rgb(40, 30, 30));
		c.drawCircle(190, 280, 14, p);
		c.drawCircle(290, 280, 14, p);
		File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "DCIM/face.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		return f;
	}

	/** Picks the photo from the gallery on TakePictureAct and goes on to BeautyAct. */
	static BeautyAct pickPhoto() throws Exception {
		File photo = facePhoto();
		TakePictureAct take = AppRunner.launch(TakePictureAct.class, new Intent(RuntimeEnvironment.getApplication(), TakePictureAct.class));
		take.findViewById(R.id.rlayout_local_file_id).performClick();
		Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageView shown = take.findViewById(R.id.img_show_bitmap);
		assertTrue(AppRunner.idleUntil(() -> shown.getDrawable() != null, 20000));
		take.findViewById(R.id.rlayout_next_id).performClick();
		Activity next = AppRunner.next(20000);
		assertTrue(String.valueOf(next), next instanceof BeautyAct);
		return (BeautyAct) next;
	}

	@Test
	public void galleryPhotoIsRetouchedAndReachesGetPoint() throws Exception {
		BeautyAct beauty = pickPhoto();
		BeautyView view = beauty.findViewById(R.id.beautyView);
		Bitmap before = view.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		beauty.findViewById(R.id.btn_beauty_id).performClick();
		assertTrue(AppRunner.idleUntil(() -> !view.getBitmap().sameAs(before), 20000));
		int x = before.getWidth() / 2, y = before.getHeight() / 2;
		assertTrue("whitened", Color.red(view.getBitmap().getPixel(x, y)) > Color.red(before.getPixel(x, y)));
		beauty.findViewById(R.id.btn_beauty_ok_id).performClick();
		beauty.findViewById(R.id.rlayout_skip_id).performClick();
		Activity next = AppRunner.next(20000);
		assertTrue(String.valueOf(next), next instanceof GetPointAct);
		assertTrue(new File(next.getIntent().getStringExtra("frontImagePath")).exists());
	}
}

// Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity holding a GLSurfaceView
// that renders nothing; once the activity is first resumed it reports "BOOTED" through
// handleCocosMsg, as the engine does when it has started.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class Cocos2dxActivity extends Activity {
	static {
		// the engine activity loads the game library (here the engine bridge stand-in) itself
		System.loadLibrary("cocos2dcpp");
	}

	private static Cocos2dxActivity sActivity;
	private GLSurfaceView mGLSurfaceView;
	private boolean mBooted = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mBoot = new Runnable() {
		@Override
		public void run() {
			handleCocosMsg("BOOTED");
		}
	};

	public static Object getJavaActivity() {
		return sActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		// 没有渲染器：表面回调什么也不做
		mGLSurfaceView = new GLSurfaceView(this) {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceRedrawNeeded(SurfaceHolder holder) {
			}

			@Override
			public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
				finishDrawing.run();
			}
		};
	}

	public GLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mBooted) {
			mBooted = true;
			mHandler.post(mBoot);
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mBoot);
		if (sActivity == this) {
			sActivity = null;
		}
		super.onDestroy();
	}

	/** Messages from the engine; subclasses override. */
	public void handleCocosMsg(String msg) {
	}
}

/*
 * Shows a custom centred toast built from the act_general_toast layout, with optional image, and
 * hides it after a caller-chosen number of milliseconds. All overloads share one static Toast, one
 * Handler and one dismiss Runnable, so each new call replaces the previous toast's view and timer.
 * The overloads that take string resource ids or no duration resolve the text, fill in 2000 ms
 * when no duration is given, and then delegate to one of the two overloads that do the work.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.dollprint.R;

public class ToastUtil {

	/**
	 * Posts the delayed cancel; it is shared by every call, so one removeCallbacks can drop the
	 * previous dismissal.
	 */
	private static Handler mHandler = new Handler();;
	/**
	 * Cancels whatever toast is current when it runs, not necessarily the one that scheduled it.
	 */
	private static Runnable dismissRunnable;
	/**
	 * Created once with the context of the first call and reused after that; each call only swaps
	 * its view.
	 */
	private static Toast mToast;
	private static View view;

	static {
		dismissRunnable = new Runnable() {
			public void run() {
				ToastUtil.mToast.cancel();
			}
		};
	}

	/**
	 * duration is in milliseconds and ends the toast early: with 2000 the Runnable cancels it 2000
	 * ms after show, even though LENGTH_LONG is set. A null context or a duration of 0 or less
	 * shows nothing.
	 */
	public static void showToast(Context mContext, String text, int duration) {
		if (mContext == null || duration <= 0) {
			return;
		}

		// 判断是否在主线程中调的Toast函数
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return;
		}

		view = LayoutInflater.from(mContext).inflate(
				R.layout.act_general_toast, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);

		// Clears the pending dismissal of an earlier toast so that its timer cannot cancel this
		// new one early.
		mHandler.removeCallbacks(dismissRunnable);
		if (mToast != null) {
			textView.setText(text);
		} else {
			mToast = new Toast(mContext);
		}
		textView.setText(text);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(view);
		mHandler.postDelayed(dismissRunnable, duration);
		mToast.show();
	}

	/**
	 * Works like the String overload but can also show an image; it does no context, duration or
	 * thread check first.
	 */
	public static void showToast(Context mContext, int bg, String text,
			int duration) {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.act_general_toast, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		ImageView mImg = (ImageView) view.findViewById(R.id.toast_img);

		mHandler.removeCallbacks(dismissRunnable);
		if (mToast != null) {
		} else {
			mToast = new Toast(mContext);
		}
		textView.setText(text);

		// A bg of 0 hides the image frame; the view is inflated fresh on each call, so the hidden
		// state never carries over to later calls.
		if (bg == 0) {
			view.findViewById(R.id.rl_toast_img).setVisibility(view.GONE);// 如果传入的图片ID=0则隐藏框
			mImg.setVisibility(view.GONE);
		} else {
			mImg.setBackgroundResource(bg);
		}
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(view);
		mHandler.postDelayed(dismissRunnable, duration);
		mToast.show();
	}

	/**
	 * 第一个是对象，第二个是图片资源Id，第三个String资源Id，第四个是时间
	 * 
	 * @param mContext
	 * @param bg
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context mContext, int bg, int text,
			int duration) {
		String toastText = mContext.getResources().getString(text);

		showToast(mContext, bg, toastText, duration);
	}

	/**
	 * 第一个是对象，第二个String资源Id，第三个则是时间
	 * 
	 * @param mContext
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context mContext, int text, int duration) {
		String toastText = mContext.getResources().getString(text);

		showToast(mContext, toastText, duration);
	}

	/**
	 * 没有时间，默认2秒
	 * 
	 * @param mContext
	 * @param text
	 */
	public static void showToast(Context mContext, int text) {
		// A resource id of 0 shows nothing instead of being looked up.
		if (text != 0) {
			String toastText = mContext.getResources().getString(text);
			showToast(mContext, toastText, 2000);
		}
	}

	public static void showToast(Context mContext, String text) {
		// Empty text shows nothing, as judged by ToolUtil.isEmpty.
		if (!ToolUtil.isEmpty(text)) {
			showToast(mContext, text, 2000);
		}
	}
}

/*
 * Reports a horizontal scroll state (TOUCH_SCROLL, FLING or IDLE) to one listener. While the
 * finger moves, the state is TOUCH_SCROLL and any pending poll is cancelled. After a lift that
 * travelled far enough, a Runnable on the handler compares scrollX every 10 ms and reports FLING
 * while it changes. It reports IDLE and stops once two polls see the same offset. currentX carries
 * the last polled offset between runs.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.lanlebex.dollprint.utils.Utils;

/** 
 *  Horizontal scroll view for the category list on the main screen,
 *  reporting its scroll state to a listener.
 */
public class SelectItemHorizontalView extends HorizontalScrollView {

	private Handler mHandler = new Handler();
	/**
	 * Starting with a large negative value means the first poll ever made records a position and
	 * reports FLING rather than IDLE.
	 */
	private int currentX = -9999999;
	private ScrollType scrollType = ScrollType.IDLE;
	private ScrollViewListener scrollViewListener ;
	/**
	 * Delay in milliseconds between two position polls.
	 */
	private int scrollDealy = 10;
	public enum ScrollType{
		IDLE,TOUCH_SCROLL,FLING,STOP
	}
	
	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}
	public SelectItemHorizontalView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public SelectItemHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SelectItemHorizontalView(Context context) {
		super(context);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * X of the last ACTION_DOWN, compared with the X at ACTION_UP.
	 */
	private float last_x = 0;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN is the only action not handed to the superclass, and for it the method
		// returns this default true.
		boolean result = true;
		Utils.LOGD(">>>>", "分类中类别列表onTouchEvent");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			last_x = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollType = ScrollType.TOUCH_SCROLL;
			if(scrollViewListener != null){
				scrollViewListener.onScrollChanged(scrollType);
			}
			// A new drag cancels any running poll, so a fling in progress stops being reported
			// until the next lift.
			mHandler.removeCallbacks(scrollRunnable);
			result =  super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			// Polling starts only if the finger travelled more than 10 px between down and up.
			// ACTION_UP is always passed to the superclass.
			result =  super.onTouchEvent(ev);
			// Example: down at x=100 and up at x=105 moves 5 px, so no poll runs and the last
			// state reported stays TOUCH_SCROLL.
			if(Math.abs(last_x - ev.getX()) > 10){
				mHandler.post(scrollRunnable);
			}
			break;
		default:
			result =  super.onTouchEvent(ev);
			break;
}
		return result;
	}

	public void setHandler(Handler handler) {
		// Polls already posted to the previous handler stay there, and later removeCallbacks calls
		// here only reach the new one.
		mHandler = handler;
	}
	
	public void setOnScrollStateChangedListener(ScrollViewListener scrollState){
		this.scrollViewListener = scrollState;
	}
	
	private Runnable scrollRunnable = new Runnable() {

		public void run() {
			// 滚动停止了
			if (getScrollX() == currentX) {
				Utils.LOGD("","停止滚动");
				scrollType = ScrollType.IDLE;
				if(scrollViewListener != null){
					scrollViewListener.onScrollChanged(scrollType);
				}
				
				mHandler.removeCallbacks(this);
				return;
			}else{
				Utils.LOGD("","Fling。。。。。");
				scrollType = ScrollType.FLING;
				if(scrollViewListener != null){
					scrollViewListener.onScrollChanged(scrollType);
				}

			}

			// The offset saved here is what the next poll compares against.
			currentX = getScrollX();

			mHandler.postDelayed(this, scrollDealy);
		}

	};
}

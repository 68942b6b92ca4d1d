/*
 * Activity base that builds a GestureDetector in onCreate and turns mostly horizontal flings of at
 * least 100 px into leftSlide or rightSlide calls. Subclasses must pass touch events to
 * gestureDetector and implement the three abstract hooks, while onRefresh is an empty default.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.quaranor.pullrefresh.PullToRefreshBase;

/**
 * 可左右滑动切换分类的页面基类：子类把滚动视图的触摸交给 gestureDetector，
 * 横向快速滑动时回调 leftSlide / rightSlide，其余触摸仍由滚动视图自己处理。
 */
public abstract class BaseSlideActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	/** 横向滑动的最小距离 */
	private static final int FLING_MIN_DISTANCE = 100;

	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector never saw the down event; such a fling is
				// ignored.
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// For example, dx = 150 with dy = 40 counts as horizontal. dx = 150 with dy = 200,
				// or dx = 80, returns false and is left to the scroll view.
				if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// 手势消费了抬起事件，先交给滚动视图结束它的拖动
				scrollViewOnTouchEvent(e2);
				if (dx > 0) {
					rightSlide(e2);
				} else {
					leftSlide(e2);
				}
				return true;
			}
		});
	}

	/** 下拉刷新，子类按需覆盖 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/** 向右滑动：切换到上一项 */
	public abstract void rightSlide(MotionEvent e);

	/** 向左滑动：切换到下一项 */
	public abstract void leftSlide(MotionEvent e);

	/** 把触摸事件分发到滚动视图 */
	public abstract void scrollViewOnTouchEvent(MotionEvent e2);
}

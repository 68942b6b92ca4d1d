/*
 * Wraps another BaseAdapter so that each row slides in from the left the first time its position
 * is shown. Count, items, ids, view types and the row views all come straight from the wrapped
 * adapter. An observer registered in the constructor forwards the wrapped adapter's change and
 * invalidation events, and an invalidation resets the high-water mark of animated positions.
 * getView records which recycled views are mid-animation in a weak map, and animateIn staggers
 * start times through one shared next-start value. setListView must be called first, because
 * getView skips animation while mListView is null.
 */
package com.galdarix.dollprint.listview.animation;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表动画装饰：包住另一个 BaseAdapter，行第一次出现时从左边滑入。
 * 数据、行视图都来自被包住的 adapter，它的 notifyDataSetChanged 会转给列表。
 * 同时出现的多行依次错开开始。须先 setListView 再把本 adapter 设给列表，否则不做动画。
 */
public class SwingLeftInAnimationAdapter extends BaseAdapter {
	/** 每行动画时长(ms) */
	private static final long ANIMATION_DURATION = 300;
	/** 同时出现的相邻两行动画开始的间隔(ms) */
	private static final long ANIMATION_DELAY = 100;

	private final BaseAdapter mDecoratedAdapter;
	private ListView mListView;
	/** 已经做过动画的最大行号 */
	private int mLastAnimatedPosition = -1;
	/** 下一行动画最早的开始时间 */
	private long mNextAnimationStart = 0;
	/** 正在做（或做过）进入动画的行视图及其行号 */
	private final Map<View, Integer> mAnimatingPositions = new WeakHashMap<View, Integer>();

	public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedAdapter = baseAdapter;
		// Without this observer the list would never hear the wrapped adapter's
		// notifyDataSetChanged, since the list only watches this decorator.
		mDecoratedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				// 数据整体失效后重新出现的行再做一次动画
				mLastAnimatedPosition = -1;
				notifyDataSetInvalidated();
			}
		});
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mDecoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			Integer animating = mAnimatingPositions.get(convertView);
			// 复用给别的行时，还在进行的动画先停下并复位（同一行再次取视图时让动画继续）
			if (animating == null || animating != position) {
				// Cancel the pending animator and then zero the translation, so a view reused for
				// another row is not left at -distance waiting out an old start delay.
				convertView.animate().cancel();
				convertView.setTranslationX(0);
				mAnimatingPositions.remove(convertView);
			}
		}
		View view = mDecoratedAdapter.getView(position, convertView, parent);
		// Only positions past the highest one already animated slide in, so scrolling back up
		// shows rows without animation. For example, once rows 0–7 have animated, getView(3) just
		// returns the view.
		if (mListView != null && position > mLastAnimatedPosition) {
			mLastAnimatedPosition = position;
			mAnimatingPositions.put(view, position);
			animateIn(view, parent);
		}
		return view;
	}

	private void animateIn(View view, ViewGroup parent) {
		// The list width is 0 before its first layout, so fall back to the parent's width and then
		// to the screen width.
		int distance = mListView.getWidth();
		if (distance <= 0 && parent != null) {
			distance = parent.getWidth();
		}
		if (distance <= 0) {
			distance = mListView.getResources().getDisplayMetrics().widthPixels;
		}
		long now = SystemClock.uptimeMillis();
		// If the last scheduled start is already past, restart from now. For example, three rows
		// requested together at time t get delays 0, 100 and 200, leaving mNextAnimationStart at
		// t+300; a row requested at t+500 gets delay 0.
		if (mNextAnimationStart < now) {
			mNextAnimationStart = now;
		}
		long delay = mNextAnimationStart - now;
		mNextAnimationStart += ANIMATION_DELAY;

		view.setTranslationX(-distance);
		view.animate().translationX(0).setStartDelay(delay).setDuration(ANIMATION_DURATION).start();
	}
}

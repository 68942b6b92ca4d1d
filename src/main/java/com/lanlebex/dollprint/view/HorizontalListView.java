/*
 * An AdapterView that lays out adapter items left to right and scrolls them by rebuilding its
 * children on every layout pass. onLayout recycles all children, clamps the target offset mNextX
 * into 0..mMaxX, and adds back only the items that overlap the visible area. Drags and flings from
 * the GestureDetector change mNextX or start the Scroller and then request a layout; during a
 * fling, each layout posts another one to advance it. Item widths are cached per position, so the
 * total width can be found without keeping every item view.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表：行从左到右排开，手指左右拖动或快速滑动来滚动，点击某一项回调 OnItemClickListener。
 * 只有可见的项作为子 View，移出屏幕的项回收复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 当前滚动位置(px)，0 为最左 */
	private int mCurrentX;
	/** 下一次布局要滚动到的位置 */
	private int mNextX;
	/** 最大滚动位置：全部项的宽度 - 控件宽度 */
	private int mMaxX = 0;
	/** 每一项量出的宽度，数据变化时清空 */
	private final SparseIntArray mItemWidths = new SparseIntArray();
	/** 当前子 View 对应的项位置 */
	private final LinkedList<Integer> mChildPositions = new LinkedList<Integer>();
	/**
	 * Holds views that left the screen or were only used for measuring, and obtainView offers them
	 * as convertView; poll takes the oldest first.
	 */
	private final LinkedList<View> mRecycledViews = new LinkedList<View>();
	/**
	 * The Scroller only drives flings; its current X is copied into mNextX at the start of each
	 * layout.
	 */
	private Scroller mScroller;
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Cached widths are dropped because items may have changed size, but the scroll
			// position is kept; the next layout clamps it into the new range.
			mItemWidths.clear();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set resets everything, returning the list to its left end.
			reset();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
	}

	private void reset() {
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = 0;
		mItemWidths.clear();
		mChildPositions.clear();
		mRecycledViews.clear();
		// The running fling is stopped so it cannot move the new content; removeAllViewsInLayout
		// removes children without requesting another layout.
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered first, so its later changes no longer trigger
			// layouts here.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// 横向列表没有选中项
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 没有选中项，不处理
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures the width normally; the height is replaced only when it is not EXACTLY.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不固定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Item 0 is built and measured with an unspecified height to get its natural height,
			// then queued for reuse. Padding is added and an AT_MOST bound caps the result: an 80
			// px item with 4 px padding top and bottom under AT_MOST 70 gives 70.
			View child = obtainView(0);
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			mRecycledViews.offer(child);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private View obtainView(int position) {
		View recycled = mRecycledViews.poll();
		// A recycled view is offered only when the adapter has a single view type, since a view of
		// another type could be wrong for this position; otherwise the polled view is discarded.
		View convertView = mAdapter.getViewTypeCount() == 1 ? recycled : null;
		View child = mAdapter.getView(position, convertView, this);
		if (child.getLayoutParams() == null) {
			// Default params of wrap width and match height are needed because measureChild and
			// childHeightSpec both read them.
			child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return child;
	}

	private void measureChild(View child, int heightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec;
		// Fixed widths are measured exactly, while wrap_content and match_parent get an
		// unspecified width, so match_parent items take their natural width rather than the list's
		// width.
		if (lp.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	private int childHeightSpec(View child) {
		// The available height is the view height minus vertical padding: a fixed height is exact,
		// match_parent is exactly the available height, and anything else is at most that height.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp.height > 0) {
			return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 先回收全部子 View，再按滚动位置把可见的项重新排上
		for (int i = 0; i < getChildCount(); i++) {
			// Every current child goes back to the recycle queue, so the loop below can reuse it
			// for whichever item now needs a view.
			mRecycledViews.offer(getChildAt(i));
		}
		removeAllViewsInLayout();
		mChildPositions.clear();
		if (mAdapter == null) {
			return;
		}

		// computeScrollOffset advances the fling to the current time, and its position becomes the
		// target offset.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		// 先算总宽度得出滚动范围（已量过的项用缓存的宽度）
		int totalWidth = 0;
		// itemWidth measures each item only the first time, so after that the loop is just cache
		// lookups.
		for (int i = 0; i < count; i++) {
			totalWidth += itemWidth(i);
		}
		// Example: five 120 px items in a 400 px content area give 600 - 400 = 200; content
		// narrower than the view gives 0, so nothing scrolls.
		mMaxX = Math.max(0, totalWidth - width);
		// Offsets pushed out of range by drags or flings are clamped, and any running fling is
		// stopped at the edge.
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		} else if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		mCurrentX = mNextX;

		// x starts at the left padding minus the offset, so item 0 sits at the padding when
		// mCurrentX is 0.
		int x = getPaddingLeft() - mCurrentX;
		int childTop = getPaddingTop();
		for (int i = 0; i < count; i++) {
			int w = itemWidth(i);
			// An item is kept when its right edge passes the left padding and its left edge is
			// before the content end. With offset 150, width 400 and 120 px items, item 0
			// (-150..-30) is skipped and items 1 to 4 (-30..450) are laid out.
			if (x + w > getPaddingLeft() && x < getPaddingLeft() + width) {
				View child = obtainView(i);
				// The final true adds the child without requesting another layout from inside this
				// one.
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				measureChild(child, childHeightSpec(child));
				child.layout(x, childTop, x + child.getMeasuredWidth(),
						childTop + child.getMeasuredHeight());
				// Positions are appended in the same order as the children, so index i in both
				// refers to the same item, which tap handling relies on.
				mChildPositions.add(i);
			}
			x += w;
		}

		if (!mScroller.isFinished()) {
			// While a fling runs, each pass posts one more layout, and this is what animates it;
			// the chain ends when the scroller finishes or clamping force-finishes it.
			post(mRequestLayout);
		}
	}

	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	/**
	 * 第 position 项的宽度，没量过时取出该项量一次
	 */
	private int itemWidth(int position) {
		// -1 marks an unmeasured position, because a measured width is never negative.
		int w = mItemWidths.get(position, -1);
		if (w < 0) {
			View child = obtainView(position);
			// The height spec comes from the view's height at measuring time, and the cached
			// widths are cleared only by data changes or reset.
			measureChild(child, childHeightSpec(child));
			w = child.getMeasuredWidth();
			mItemWidths.put(position, w);
			// The view is returned to the recycle queue right after it is measured.
			mRecycledViews.offer(child);
		}
		return w;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before normal dispatch, so drags and flings work even when
		// a child consumes the touch; the event counts as handled if either side handled it.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops any running fling; returning true keeps the detector tracking
			// the rest of the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向拖动时不让外层（如 ListView）抢走触摸
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, so adding it moves the content
			// left; the next layout clamps the result, and the int cast drops fractional pixels
			// from each event.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has a negative velocityX but must
			// raise the offset; the fling is bounded to 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The tap is tested against each child's bounds in this view's coordinates, and
			// mChildPositions maps the child index back to the adapter position; a tap that misses
			// every item returns false.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					int position = mChildPositions.get(i);
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
